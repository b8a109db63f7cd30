/*
 * Runs optional advice around each intercepted call. The advice is found by reflection on the
 * subclass as public methods named before, throws or after, followed by the call's method name as
 * returned by Fenrilia.toUpperCase(methodName, 0). Each advice takes one argument: a typed
 * parameter object chosen by the call's name prefix, its argument count and the advice's declared
 * parameter type, or else any type that AdviceParameters can be assigned to. Before advice can
 * rewrite the arguments and, by setting a non-null result, skip the target call; throws advice can
 * swap the throwable before it is rethrown; after advice can rewrite the result.
 */
package net.fenrilia.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.AdviceParameters;
import net.fenrilia.model.CreateObjectParameters;
import net.fenrilia.model.DeleteObjectListParameters;
import net.fenrilia.model.DeleteObjectParameters;
import net.fenrilia.model.GetObjectListParameters;
import net.fenrilia.model.GetObjectParameters;
import net.fenrilia.model.GetObjectSizeParameters;
import net.fenrilia.model.Query;
import net.fenrilia.model.SetObjectParameters;
import net.fenrilia.model.UpdateObjectParameters;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractManagerInterceptor implements MethodInterceptor {
	/**
	 * getClass() is resolved at runtime, so entries are logged under the concrete subclass's name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Prefixes of the advice method names looked up for each call.
	 */
	private static final String BEFORE = "before";
	private static final String AFTER = "after";
	private static final String THROWS = "throws";

	/**
	 * Name prefixes that select a typed parameter object; getList, getSize and deleteList only
	 * label the category, since those names already start with get or delete and are matched in
	 * those branches.
	 */
	private static final String GET = "get";
	private static final String SET = "set";
	private static final String CREATE = "create";
	private static final String UPDATE = "update";
	private static final String DELETE = "delete";
	private static final String GETLIST = "getList";
	private static final String GETSIZE = "getSize";
	private static final String DELETELIST = "deleteList";

	/**
	 * Returns the first public method, inherited ones included, whose name equals name, or null;
	 * parameters are ignored, so with overloaded advice the pick depends on getMethods order,
	 * which Java leaves unspecified.
	 */
	private Method getMethod(String name) {
		Method[] methods = getClass().getMethods();
		if (!Fenrilia.isEmpty(methods)) {
			for (Method method : methods) {
				if (method.getName().equals(name))
					return method;
			}
		}

		return null;
	}

	/**
	 * The three phases share args, res and cached: before advice may fill res, the target runs
	 * only while res is still null, throws advice sees failures of that call, and after advice
	 * sees the final res.
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();
		String methodName = method.getName();
		Object[] args = invocation.getArguments();

		try {
			// Computed once and reused to build all three advice names.
			String upperMethodName= Fenrilia.toUpperCase(methodName, 0);
			// i is a cursor over args: each block resets it to 0, reads positions in order with
			// i++, then resets again to write the values back in the same order.
			int i = 0;
			Object res = null;
			boolean cached = false;

			// A missing before advice skips this whole phase, leaving res null and cached false.
			Method beforeAdvice = getMethod(new StringBuffer(BEFORE).append(upperMethodName).toString());
			if (beforeAdvice != null) {
				Class<?>[] paramTypes = beforeAdvice.getParameterTypes();
				String methodCategory = null;
				// With no arguments no typed category can match, so only the generic
				// AdviceParameters path below can apply.
				if (!Fenrilia.isEmpty(args)) {
					// Names such as getList or getSize also start with get, so the advice's
					// declared parameter type, not the name, decides between the single-object,
					// size and list wrappers.
					if (methodName.startsWith(GET)) {
						// Typed get and delete wrappers need exactly two arguments: args[0] must
						// be a String for the id forms or a Query for the others, and args[1] a
						// Map, or the cast throws ClassCastException.
						if (args.length == 2
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1) {
							if (paramTypes[0] == GetObjectParameters.class) {
								methodCategory = GET;
								i = 0;
								// Java evaluates constructor arguments left to right, so the i++
								// cursor reads args[0] and then args[1].
								GetObjectParameters params = new GetObjectParameters((String)args[i++], (Map<String, Object>)args[i++]);
								beforeAdvice.invoke(this, params);

								i = 0;
								// Writing into the invocation's argument array is how a changed id
								// and options reach the target when proceed is called.
								args[i++] = params.getId();
								args[i++] = params.getOptions();
								// A non-null result here makes the target call be skipped below;
								// cached is carried on to the throws and after advice.
								res = params.getResult();
								cached = params.isCached();
							} else if (paramTypes[0] == GetObjectSizeParameters.class) {
								methodCategory = GETSIZE;
								i = 0;
								GetObjectSizeParameters params = new GetObjectSizeParameters((Query)args[i++], (Map<String, Object>)args[i++]);
								beforeAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getConds();
								args[i++] = params.getOptions();
								res = params.getResult();
								cached = params.isCached();
							} else if (paramTypes[0] == GetObjectListParameters.class) {
								methodCategory = GETLIST;
								i = 0;
								GetObjectListParameters params = new GetObjectListParameters((Query)args[i++], (Map<String, Object>)args[i++]);
								beforeAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getConds();
								args[i++] = params.getOptions();
								res = params.getResult();
								cached = params.isCached();
							}
						}
					} else if (methodName.startsWith(SET)) {
						// Set, create and update wrappers take three arguments: a String user, the
						// object of any type, and a Map of options.
						if (args.length == 3
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1
								&& paramTypes[0] == SetObjectParameters.class) {
							methodCategory = SET;

							i = 0;
							SetObjectParameters params = new SetObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++]);
							beforeAdvice.invoke(this, params);

							i = 0;
							args[i++] = params.getUser();
							args[i++] = params.getObject();
							args[i++] = params.getOptions();
							res = params.getResult();
							cached = params.isCached();
						}
					} else if (methodName.startsWith(CREATE)) {
						// Create and update follow the same pattern as set, each with its own
						// wrapper type.
						if (args.length == 3
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1
								&& paramTypes[0] == CreateObjectParameters.class) {
							methodCategory = CREATE;

							i = 0;
							CreateObjectParameters params = new CreateObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++]);
							beforeAdvice.invoke(this, params);

							i = 0;
							args[i++] = params.getUser();
							args[i++] = params.getObject();
							args[i++] = params.getOptions();
							res = params.getResult();
							cached = params.isCached();
						}
					} else if (methodName.startsWith(UPDATE)) {
						if (args.length == 3
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1
								&& paramTypes[0] == UpdateObjectParameters.class) {
							methodCategory = UPDATE;

							i = 0;
							UpdateObjectParameters params = new UpdateObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++]);
							beforeAdvice.invoke(this, params);

							i = 0;
							args[i++] = params.getUser();
							args[i++] = params.getObject();
							args[i++] = params.getOptions();
							res = params.getResult();
							cached = params.isCached();
						}
					} else if (methodName.startsWith(DELETE)) {
						// Delete mirrors get: two arguments, with the advice's parameter type
						// choosing between the single-id and the Query-based list wrapper.
						if (args.length == 2
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1) {
							if (paramTypes[0] == DeleteObjectParameters.class) {
								methodCategory = DELETE;
								i = 0;
								DeleteObjectParameters params = new DeleteObjectParameters((String)args[i++], (Map<String, Object>)args[i++]);
								beforeAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getId();
								args[i++] = params.getOptions();
								res = params.getResult();
								cached = params.isCached();
							} else if (paramTypes[0] == DeleteObjectListParameters.class) {
								methodCategory = DELETELIST;
								i = 0;
								DeleteObjectListParameters params = new DeleteObjectListParameters((Query)args[i++], (Map<String, Object>)args[i++]);
								beforeAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getConds();
								args[i++] = params.getOptions();
								res = params.getResult();
								cached = params.isCached();
							}
						}
					}
				}

				// No typed wrapper matched (because of the prefix, the argument count or the
				// parameter type), so fall back to a generic wrapper if the advice accepts
				// AdviceParameters or a supertype such as Object.
				if (methodCategory == null) {
					// An advice with any other number of parameters is never called.
					if (paramTypes.length == 1
							&& paramTypes[0].isAssignableFrom(
									AdviceParameters.class)) {
						AdviceParameters params = new AdviceParameters(args);
						beforeAdvice.invoke(this, params);

						// Copy-back is skipped for calls without arguments, since there is no slot
						// to write into.
						if (!Fenrilia.isEmpty(args)) {
							Object[] newArgs = params.getArgs();

							if (!Fenrilia.isEmpty(newArgs)) {
								// Changed arguments are copied back only when the advice returns a
								// non-empty array of the same length; otherwise the original
								// arguments stand.
								if (args.length == newArgs.length) {
									int j = 0;
									for (Object arg : newArgs) {
										args[j++] = arg;
									}
								}
							}
						}

						res = params.getResult();
						cached = params.isCached();
					}
				}
			}
			
			try {
				// If before advice left res non-null, proceed is never called and that value goes
				// straight to the after advice.
				if (res == null) {
					res = invocation.proceed();
				}
			} catch (Throwable t) {
				// Throws advice gets the same wrappers as before advice plus the throwable and
				// cached; the arguments it sees already include any rewrite by before advice.
				Method throwsAdvice = getMethod(new StringBuffer(THROWS).append(upperMethodName).toString());
				if (throwsAdvice != null) {
					Class<?>[] paramTypes = throwsAdvice.getParameterTypes();
					String methodCategory = null;
					if (!Fenrilia.isEmpty(args)) {
						if (methodName.startsWith(GET)) {
							if (args.length == 2
									&& !Fenrilia.isEmpty(paramTypes)
									&& paramTypes.length == 1) {
								if (paramTypes[0] == GetObjectParameters.class) {
									methodCategory = GET;
									i = 0;
									GetObjectParameters params = new GetObjectParameters((String)args[i++], (Map<String, Object>)args[i++], res, t);
									// cached is copied in so throws advice sees the value that
									// before advice set.
									params.setCached(cached);
									throwsAdvice.invoke(this, params);

									i = 0;
									args[i++] = params.getId();
									args[i++] = params.getOptions();
									// A result set by throws advice is read back but never
									// returned, because the throwable is rethrown below in every
									// case.
									res = params.getResult();
									t = params.getThrowable();
								} else if (paramTypes[0] == GetObjectSizeParameters.class) {
									methodCategory = GETSIZE;
									i = 0;
									GetObjectSizeParameters params = new GetObjectSizeParameters((Query)args[i++], (Map<String, Object>)args[i++], res, t);
									params.setCached(cached);
									throwsAdvice.invoke(this, params);

									i = 0;
									args[i++] = params.getConds();
									args[i++] = params.getOptions();
									res = params.getResult();
									t = params.getThrowable();
								} else if (paramTypes[0] == GetObjectListParameters.class) {
									methodCategory = GETLIST;
									i = 0;
									GetObjectListParameters params = new GetObjectListParameters((Query)args[i++], (Map<String, Object>)args[i++], res, t);
									params.setCached(cached);
									throwsAdvice.invoke(this, params);

									i = 0;
									args[i++] = params.getConds();
									args[i++] = params.getOptions();
									res = params.getResult();
									t = params.getThrowable();
								}
							}
						} else if (methodName.startsWith(SET)) {
							if (args.length == 3
									&& !Fenrilia.isEmpty(paramTypes)
									&& paramTypes.length == 1
									&& paramTypes[0] == SetObjectParameters.class) {
								methodCategory = SET;

								i = 0;
								SetObjectParameters params = new SetObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++], res, t);
								params.setCached(cached);
								throwsAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getUser();
								args[i++] = params.getObject();
								args[i++] = params.getOptions();
								res = params.getResult();
								t = params.getThrowable();
							}
						} else if (methodName.startsWith(CREATE)) {
							if (args.length == 3
									&& !Fenrilia.isEmpty(paramTypes)
									&& paramTypes.length == 1
									&& paramTypes[0] == CreateObjectParameters.class) {
								methodCategory = CREATE;

								i = 0;
								CreateObjectParameters params = new CreateObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++], res, t);
								params.setCached(cached);
								throwsAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getUser();
								args[i++] = params.getObject();
								args[i++] = params.getOptions();
								res = params.getResult();
								t = params.getThrowable();
							}
						} else if (methodName.startsWith(UPDATE)) {
							if (args.length == 3
									&& !Fenrilia.isEmpty(paramTypes)
									&& paramTypes.length == 1
									&& paramTypes[0] == UpdateObjectParameters.class) {
								methodCategory = UPDATE;

								i = 0;
								UpdateObjectParameters params = new UpdateObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++], res, t);
								params.setCached(cached);
								throwsAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getUser();
								args[i++] = params.getObject();
								args[i++] = params.getOptions();
								res = params.getResult();
								t = params.getThrowable();
							}
						} else if (methodName.startsWith(DELETE)) {
							if (args.length == 2
									&& !Fenrilia.isEmpty(paramTypes)
									&& paramTypes.length == 1) {
								if (paramTypes[0] == DeleteObjectParameters.class) {
									methodCategory = DELETE;
									i = 0;
									DeleteObjectParameters params = new DeleteObjectParameters((String)args[i++], (Map<String, Object>)args[i++], res, t);
									params.setCached(cached);
									throwsAdvice.invoke(this, params);

									i = 0;
									args[i++] = params.getId();
									args[i++] = params.getOptions();
									res = params.getResult();
									t = params.getThrowable();
								} else if (paramTypes[0] == DeleteObjectListParameters.class) {
									methodCategory = DELETELIST;
									i = 0;
									// The delete-list wrapper is built without res, and no result
									// is read back from it.
									DeleteObjectListParameters params = new DeleteObjectListParameters((Query)args[i++], (Map<String, Object>)args[i++], t);
									params.setCached(cached);
									throwsAdvice.invoke(this, params);

									i = 0;
									args[i++] = params.getConds();
									args[i++] = params.getOptions();
									t = params.getThrowable();
								}
							}
						}
					}

					// Same generic fallback as in the before phase; here only the arguments and
					// the throwable are read back.
					if (methodCategory == null) {
						if (paramTypes.length == 1
								&& paramTypes[0].isAssignableFrom(
										AdviceParameters.class)) {
							AdviceParameters params = new AdviceParameters(args, res,	t);
							params.setCached(cached);
							throwsAdvice.invoke(this, params);

							if (!Fenrilia.isEmpty(args)) {
								Object[] newArgs = params.getArgs();

								if (!Fenrilia.isEmpty(newArgs)) {
									if (args.length == newArgs.length) {
										int j = 0;
										for (Object arg : newArgs) {
											args[j++] = arg;
										}
									}
								}
							}

							// The advice may hand back a different throwable from the one caught,
							// and that one is what the caller then receives.
							t = params.getThrowable();
						}
					}
				}

				// This throw sits inside the outer try, so a throwable that is itself an
				// InvocationTargetException is unwrapped by the outer catch before it leaves
				// invoke.
				throw t;
			}

			// Reached only when the target returned or was skipped; after advice runs in both
			// cases.
			Method afterAdvice = getMethod(new StringBuffer(AFTER).append(upperMethodName).toString());
			if (afterAdvice != null) {
				Class<?>[] paramTypes = afterAdvice.getParameterTypes();
				String methodCategory = null;
				if (!Fenrilia.isEmpty(args)) {
					if (methodName.startsWith(GET)) {
						if (args.length == 2
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1) {
							if (paramTypes[0] == GetObjectParameters.class) {
								methodCategory = GET;
								i = 0;
								GetObjectParameters params = new GetObjectParameters((String)args[i++], (Map<String, Object>)args[i++], res);
								params.setCached(cached);
								afterAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getId();
								args[i++] = params.getOptions();
								// The result from after advice replaces what the target returned.
								res = params.getResult();
							} else if (paramTypes[0] == GetObjectSizeParameters.class) {
								methodCategory = GETSIZE;
								i = 0;
								GetObjectSizeParameters params = new GetObjectSizeParameters((Query)args[i++], (Map<String, Object>)args[i++], res);
								params.setCached(cached);
								afterAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getConds();
								args[i++] = params.getOptions();
								res = params.getResult();
							} else if (paramTypes[0] == GetObjectListParameters.class) {
								methodCategory = GETLIST;
								i = 0;
								GetObjectListParameters params = new GetObjectListParameters((Query)args[i++], (Map<String, Object>)args[i++], res);
								params.setCached(cached);
								afterAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getConds();
								args[i++] = params.getOptions();
								res = params.getResult();
							}
						}
					} else if (methodName.startsWith(SET)) {
						if (args.length == 3
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1
								&& paramTypes[0] == SetObjectParameters.class) {
							methodCategory = SET;

							i = 0;
							SetObjectParameters params = new SetObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++], res);
							params.setCached(cached);
							afterAdvice.invoke(this, params);

							i = 0;
							args[i++] = params.getUser();
							args[i++] = params.getObject();
							args[i++] = params.getOptions();
							res = params.getResult();
						}
					} else if (methodName.startsWith(CREATE)) {
						if (args.length == 3
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1
								&& paramTypes[0] == CreateObjectParameters.class) {
							methodCategory = CREATE;

							i = 0;
							CreateObjectParameters params = new CreateObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++], res);
							params.setCached(cached);
							afterAdvice.invoke(this, params);

							i = 0;
							args[i++] = params.getUser();
							args[i++] = params.getObject();
							args[i++] = params.getOptions();
							res = params.getResult();
						}
					} else if (methodName.startsWith(UPDATE)) {
						if (args.length == 3
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1
								&& paramTypes[0] == UpdateObjectParameters.class) {
							methodCategory = UPDATE;

							i = 0;
							UpdateObjectParameters params = new UpdateObjectParameters((String)args[i++], args[i++], (Map<String, Object>)args[i++], res);
							params.setCached(cached);
							afterAdvice.invoke(this, params);

							i = 0;
							args[i++] = params.getUser();
							args[i++] = params.getObject();
							args[i++] = params.getOptions();
							res = params.getResult();
						}
					} else if (methodName.startsWith(DELETE)) {
						if (args.length == 2
								&& !Fenrilia.isEmpty(paramTypes)
								&& paramTypes.length == 1) {
							if (paramTypes[0] == DeleteObjectParameters.class) {
								methodCategory = DELETE;
								i = 0;
								DeleteObjectParameters params = new DeleteObjectParameters((String)args[i++], (Map<String, Object>)args[i++], res);
								params.setCached(cached);
								afterAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getId();
								args[i++] = params.getOptions();
								res = params.getResult();
							} else if (paramTypes[0] == DeleteObjectListParameters.class) {
								methodCategory = DELETELIST;
								i = 0;
								// The delete-list wrapper carries no result, so after advice here
								// cannot change the returned value.
								DeleteObjectListParameters params = new DeleteObjectListParameters((Query)args[i++], (Map<String, Object>)args[i++]);
								params.setCached(cached);
								afterAdvice.invoke(this, params);

								i = 0;
								args[i++] = params.getConds();
								args[i++] = params.getOptions();
							}
						}
					}
				}

				// Generic fallback again; the result it sets becomes the return value.
				if (methodCategory == null) {
					if (paramTypes.length == 1
							&& paramTypes[0].isAssignableFrom(
									AdviceParameters.class)) {
						AdviceParameters params = new AdviceParameters(args, res);
						params.setCached(cached);
						afterAdvice.invoke(this, params);

						if (!Fenrilia.isEmpty(args)) {
							Object[] newArgs = params.getArgs();

							if (!Fenrilia.isEmpty(newArgs)) {
								if (args.length == newArgs.length) {
									int j = 0;
									for (Object arg : newArgs) {
										args[j++] = arg;
									}
								}
							}
						}

						res = params.getResult();
					}
				}
			}

			// res is the target's return value unless before or after advice replaced it.
			return res;
		} catch (InvocationTargetException e) {
			// Advice is called by reflection, so an exception thrown by advice is unwrapped here.
			throw e.getTargetException();
		}
	}
}
