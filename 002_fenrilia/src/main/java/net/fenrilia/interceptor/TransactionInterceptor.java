/*
 * Wraps each intercepted method call in a transaction from the injected ITransactionManager, and
 * opens a read-only status when the method name starts with one of the read-only prefixes. The
 * call proceeds between getStatus and commit. Any Throwable thrown after the status is obtained
 * rolls it back and is rethrown unchanged. With no manager set, calls proceed with no transaction
 * at all.
 */
package net.fenrilia.interceptor;

import java.util.List;

import net.fenrilia.Fenrilia;
import net.fenrilia.transaction.ITransactionManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

public class TransactionInterceptor implements MethodInterceptor {
    protected final Log logger = LogFactory.getLog(getClass());
    private ITransactionManager transactionManager;
    private String readOnlyPrefixes = "get";
    /**
     * Declared after readOnlyPrefixes so that the initializer sees its default;
     * setReadOnlyPrefixes rebuilds this list to keep the two in step.
     */
    private List<String> readOnlyPrefixList = Fenrilia.toList(new String[]{readOnlyPrefixes});

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        String methodName = invocation.getMethod().getName();
        TransactionStatus ts = null;
        try {
            if (transactionManager != null) {
                boolean readOnly = false;
                if (!Fenrilia.isEmpty(readOnlyPrefixList)) {
                    for (String readOnlyPrefix : readOnlyPrefixList) {
                        if (methodName.startsWith(readOnlyPrefix)) {
                            readOnly = true;
                            break;
                        }
                    }
                }
                // With the default prefix "get", getUser gets a read-only status and saveUser a
                // read-write one.
                ts = transactionManager.getStatus(readOnly);
            }
            Object res = invocation.proceed();
            if (ts != null) transactionManager.commit(ts);
            return res;
        } catch (Throwable t) {
            if (ts != null) transactionManager.rollback(ts);
            throw t;
        }
    }

    public ITransactionManager getTransactionManager() {
        return transactionManager;
    }

    public void setTransactionManager(ITransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public String getReadOnlyPrefixes() {
        return readOnlyPrefixes;
    }

    public void setReadOnlyPrefixes(String readOnlyPrefixes) {
        this.readOnlyPrefixes = readOnlyPrefixes;
        this.readOnlyPrefixList = Fenrilia.toList(new String[]{readOnlyPrefixes});
    }
}
