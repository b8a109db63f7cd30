/*
 * Declares how callers obtain a Spring TransactionStatus for a chosen propagation, read-only flag,
 * isolation and timeout, and how they end it by commit or rollback.
 */
package net.fenrilia.transaction;

import org.springframework.transaction.TransactionStatus;

public interface ITransactionManager {
	
	public TransactionStatus getStatus() throws Exception;
	public TransactionStatus getStatus(int propagation)	throws Exception;
	public TransactionStatus getStatus(boolean readOnly) throws Exception;
	public TransactionStatus getStatus(int propagation,	boolean readOnly)	throws Exception;
	public TransactionStatus getStatus(int propagation,	boolean readOnly, int isolation) throws Exception;
	public TransactionStatus getStatus(int propagation,	boolean readOnly, int isolation, int timeout) throws Exception;
	
	/**
	 * commit may throw to its caller, while rollback declares no checked exception.
	 */
	public void commit(TransactionStatus status)	throws Exception;
	public void rollback(TransactionStatus status);
}
