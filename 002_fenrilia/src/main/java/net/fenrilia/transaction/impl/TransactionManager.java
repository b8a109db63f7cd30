/*
 * Implements the transaction interface on top of an injected Spring PlatformTransactionManager.
 * Every shorter getStatus overload fills in the settings it lacks and forwards to the
 * four-argument form: PROPAGATION_REQUIRED, not read-only, ISOLATION_DEFAULT and TIMEOUT_DEFAULT.
 * That form builds a DefaultTransactionDefinition and asks the platform manager for a transaction.
 * setTransactionManager must be called before any other method is used.
 */
package net.fenrilia.transaction.impl;

import net.fenrilia.transaction.ITransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class TransactionManager implements ITransactionManager {
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Null until injected; until then getStatus, and commit or rollback with a non-null status,
	 * would fail on a null dereference.
	 */
	private PlatformTransactionManager transactionManager = null;
	
	@Override
	public TransactionStatus getStatus() throws Exception {
		return getStatus(
				TransactionDefinition.PROPAGATION_REQUIRED,	
				false,	TransactionDefinition.ISOLATION_DEFAULT, 
				TransactionDefinition.TIMEOUT_DEFAULT);
	}
	
	@Override
	public TransactionStatus getStatus(int propagation)	throws Exception {
		return getStatus(propagation, false, TransactionDefinition.ISOLATION_DEFAULT, TransactionDefinition.TIMEOUT_DEFAULT);
	}
	
	@Override
	public TransactionStatus getStatus(boolean readOnly) throws Exception {
		return getStatus(TransactionDefinition.PROPAGATION_REQUIRED, readOnly, TransactionDefinition.ISOLATION_DEFAULT, TransactionDefinition.TIMEOUT_DEFAULT);
	}
	
	@Override
	public TransactionStatus getStatus(int propagation,	boolean readOnly)	throws Exception {
		return getStatus(propagation, readOnly, TransactionDefinition.ISOLATION_DEFAULT, TransactionDefinition.TIMEOUT_DEFAULT);
	}
	
	@Override
	public TransactionStatus getStatus(int propagation,	boolean readOnly, int isolation) throws Exception {
		return getStatus(propagation, readOnly, isolation, TransactionDefinition.TIMEOUT_DEFAULT);
	}
	
	/**
	 * For example, getStatus(true) arrives here as REQUIRED, read-only, default isolation and
	 * default timeout. Whether a new transaction starts or an existing one is joined follows
	 * Spring's propagation rules.
	 */
	@Override
	public TransactionStatus getStatus(int propagation,	boolean readOnly, int isolation, int timeout) throws Exception {
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();  
        def.setPropagationBehavior(propagation);
        def.setReadOnly(readOnly);
        def.setIsolationLevel(isolation);
        def.setTimeout(timeout);
		return getTransactionManager().getTransaction(def);
	}
	
	@Override
	public void commit(TransactionStatus status)	throws Exception {
		// A null status, such as one left unassigned because getStatus threw, is ignored rather
		// than passed to Spring.
		if (status == null)
			return;
		getTransactionManager().commit(status);
	}
	
	@Override
	public void rollback(TransactionStatus status) {
		if (status == null)
			return;
		// A failing rollback is logged as a warning and not rethrown, so it cannot replace an
		// exception the caller is already handling.
		try {
			getTransactionManager().rollback(status);
		} catch (Exception e) {
			logger.warn(e, e);
		}
	}
	
	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}
	
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
	
}
