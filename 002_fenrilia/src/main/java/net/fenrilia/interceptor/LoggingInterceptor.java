/*
 * Logs each intercepted call's name and arguments before it runs, its return value afterwards, and
 * any throwable it throws, which is then rethrown unchanged. Each of the three logs has its own
 * flag, and only the throwable log is on by default. Argument and return values are rendered by
 * appendItems, which walks arrays, collections and maps recursively and indents one more tab per
 * nesting level.
 */
package net.fenrilia.interceptor;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.BaseObject;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggingInterceptor implements MethodInterceptor {
	private static Log logger = LogFactory.getLog(LoggingInterceptor.class);

	/**
	 * Call and return logging are off unless they are turned on.
	 */
	private Boolean beforeLoggerEnabled = false;
	private Boolean afterLoggerEnabled = false;
	private Boolean throwsLoggerEnabled = true;

	private static final String RN = "\r\n";
	private static final String TAB = "\t";
	private static final String ITEM = "item";

	    public Object invoke(MethodInvocation invocation) throws Throwable {
	    	Method method = invocation.getMethod();
			String methodName = method.getName();
			Object[] args = invocation.getArguments();

			// Failures inside beforeLogging or afterLogging are caught here too, and are logged as
			// if the target had thrown them.
			try {
			
			beforeLogging(methodName, args);

			Object res = invocation.proceed();

			afterLogging(methodName, res);

			return res;
			
			} catch (Throwable t){
				throwsLogging(methodName, t);
				throw t;
			}
	    }

	    private void beforeLogging(
	            String methodName, Object[] args) {

	    	if (!beforeLoggerEnabled) {
				return;
			}

			// Each entry starts with a line break and a tab, so the multi-line message begins on
			// its own line.
			StringBuffer buf = new StringBuffer(RN).append(TAB)
					.append("mehtod: ").append(methodName);

			if (!Fenrilia.isEmpty(args)) {
				for (int i = 0; i < args.length; i++) {
					buf.append(RN).append(TAB).append(TAB)
					.append("parameter").append(i).append(": ");

					// Argument values start three tabs in, one level deeper than the parameter
					// label.
					appendItems(buf, args[i], "\t\t\t");
				}
			}

			logger.info(buf);
	    }

	    private void afterLogging(
	            String methodName, Object res) {

	    	if (!afterLoggerEnabled) {
				return;
			}

			StringBuffer buf = new StringBuffer(RN).append(TAB)
					.append("mehtod: ").append(methodName);

			buf.append(RN).append(TAB).append(TAB)
			.append("returns: ");

        	appendItems(buf, res, "\t\t\t");

			logger.info(buf);
	    }

	    private void throwsLogging(
	            String methodName, Throwable t) {

	    	if (!throwsLoggerEnabled) {
				return;
			}

			StringBuffer buf = new StringBuffer(RN).append(TAB)
					.append("mehtod: ").append(methodName);

			buf.append(RN).append(TAB).append(TAB)
			.append("throws: ");

			logger.error(buf);

			// Logs the throwable both as the message object and as the cause, so its stack trace
			// is written.
			logger.error(t,t);
	    }

	    /**
	     * Example: a List of "a" and "b" with tab "\t\t\t" appends "\r\n\t\t\titem0:
	     * a\r\n\t\t\titem1: b". A null item appends the text null, and a primitive array such as
	     * int[] is not an Object[], so it falls through to its plain toString.
	     */
	    public static void appendItems(
	            StringBuffer buf, Object item, String tab) {

	        String tab2 = tab + TAB;
	        
	        if (item == null) {
	            buf.append(item);
	        } else if (item instanceof Object[]) {
	            Object[] objs = (Object[])item;
	            int i = 0;
	            for (Object obj : objs){
			    	buf.append(RN).append(tab).append(ITEM).append(i++).append(": ");
			    	appendItems(buf, obj, tab2);
	            }
	        } else if (item instanceof Collection<?>) {
	        	Collection<?> col = (Collection<?>)item;
	        	int i = 0;
	        	for (Object obj : col){
			    	buf.append(RN).append(tab).append(ITEM).append(i++)
			    	.append(": ");
			    	appendItems(buf, obj, tab2);
	            }
	        } else if (item instanceof Map<?, ?>) {
	        	String tab3 = tab2 + TAB;
	        	@SuppressWarnings("unchecked")
				Map<Object, Object> map = (Map<Object, Object>)item;
	        	Set<Object> keySet = map.keySet();
	        	int i = 0;
	        	for (Object key : keySet){
			    	Object value = map.get(key);
			    	buf.append(RN).append(tab).append(ITEM).append(i++)
			    	.append(":");
			    	buf.append(RN).append(tab2).append("key: ").append(key);
			    	buf.append(RN).append(tab2).append("value: ");
			    	appendItems(buf, value, tab3);
	            }
	        } else if (item instanceof BaseObject) {
	            BaseObject obj = (BaseObject)item;
	            buf.append(RN).append(obj.toString(null, tab, "1"));
	        } else if (item instanceof Date) {
	        	// Dates are written through Fenrilia.toXsdDateTimeString instead of Date.toString.
	        	buf.append(Fenrilia.toXsdDateTimeString((Date)item));
	        } else {
	            buf.append(item);
	        }
	    }

		public Boolean getBeforeLoggerEnabled() {
			return beforeLoggerEnabled;
		}

		public void setBeforeLoggerEnabled(Boolean beforeLoggerEnabled) {
			this.beforeLoggerEnabled = beforeLoggerEnabled;
		}

		public Boolean getAfterLoggerEnabled() {
			return afterLoggerEnabled;
		}

		public void setAfterLoggerEnabled(Boolean afterLoggerEnabled) {
			this.afterLoggerEnabled = afterLoggerEnabled;
		}

		public Boolean getThrowsLoggerEnabled() {
			return throwsLoggerEnabled;
		}

		public void setThrowsLoggerEnabled(Boolean throwsLoggerEnabled) {
			this.throwsLoggerEnabled = throwsLoggerEnabled;
		}

}
