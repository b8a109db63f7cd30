/*
 * Exposes one kind of stored object over REST by calling a manager object's methods through
 * reflection, using the Spring web application context to find both the manager and the object's
 * class. Each CRUD hook first calls preload, which reads the objectName, classId and factoryId
 * init parameters and throws if any is empty. It then invokes a manager method whose name is a
 * verb prefix plus objectName, found on first use and cached in a field. set and update first
 * merge the request's XML into the stored copy through populate. toObject turns XML into an
 * instance of the class of the bean named by classId.
 */
package net.fenrilia.rest;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.Query;
import net.fenrilia.model.util.IdGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RestServlet extends AbstractRestServlet {
	
	private static final long serialVersionUID	= 1L;
	
	protected static Log logger = LogFactory.getLog(RestServlet.class);
	
	/**
	 * Suffix for every manager method name, for example "User" gives "getUser" and "deleteUser".
	 */
	private String objectName;
	private Class<?> clazz;
	/**
	 * Bean name whose class is instantiated to parse XML in toObject; factoryId names the bean
	 * whose class supplies a static getManager.
	 */
	private String classId;
	
	/**
	 * Cached reflective id field of the object class, volatile so a value stored by one request
	 * thread is visible to the others.
	 */
	private volatile Field idField;
	private String factoryId;
	private Object manager;
	
	/**
	 * Cached manager methods, each filled by its accessor on first use; one stays null while no
	 * public method of that name exists.
	 */
	private Method getLister;
	private Method getter;
	private Method setter;
	private Method creator;
	private Method updater;
	private Method deleter;
	

	@Override
	protected List<?> getList(
		HttpServletRequest request, 
		HttpServletResponse response, 
		Query conds, 
		Map<String, Object> options)
		throws Exception {
		preload();
		// Calls get<objectName>List with the query and options and casts its result to a List.
		return (List<?>)getGetLister().invoke(
				getManager(), 
				conds, 
				options);
	}

	@Override
	protected Object get(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String id, 
		Map<String, Object> options)
		throws Exception {
		preload();
		// The getter receives an empty map here rather than null; populate calls it with null
		// options itself.
		if (options == null)
			options = new HashMap<String, Object>();
		return getGetter().invoke(
				getManager(), 
				id, 
				options);
	}
	/**
	 * Returns obj itself when level is "all" or when no stored object has obj's id. Otherwise it
	 * reapplies the request XML onto the stored object at that level and returns the stored
	 * object, so the caller gets a different instance from the one it passed.
	 */
	private Object populate(
			Object obj,
			String xml,
			Map<String, Object> options)
			throws Exception {
		String level = (String)options.get("level");
		if ("all".equals(level))
			return obj;
		if (idField == null) {
			// Stored only once accessible, as other requests read it without a lock.
			Field field = IdGenerator.getIdField(obj.getClass());
			if (!field.isAccessible())
				field.setAccessible(true);
			idField = field;
		}
		// The id is read from the parsed object and turned into a string for the getter lookup.
		String id = Fenrilia.toString(idField.get(obj), null);
		Object oldObj = getGetter().invoke(
				getManager(), 
				id, 
				null);
		if (oldObj == null)
			return obj;
		// Read from the request's XML, not copied from obj, whose constructor defaults were not sent.
		Fenrilia.populate(xml, oldObj, level);
		return oldObj;
	}

	@Override
	protected Object set(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String username, 
		Object obj, 
		Map<String, Object> options)
		throws Exception {
		preload();
		// The raw objectXML parameter is passed along because populate needs the XML itself, not
		// only the parsed obj.
		obj = populate(obj, request.getParameter("objectXML"), options);
		getSetter().invoke(
				getManager(), 
				username, 
				obj, 
				options);
		return obj;
	}

	@Override
	protected Object create(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String username, 
		Object obj, 
		Map<String, Object> options)
		throws Exception {
		preload();
		getCreator().invoke(
				getManager(), 
				username, 
				obj, 
				options);
		// Unlike set and update, create skips populate, so the freshly parsed object is stored as
		// is.
		return obj;
	}

	@Override
	protected Object update(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String username, 
		Object obj, 
		Map<String, Object> options)
		throws Exception {
		preload();
		obj = populate(obj, request.getParameter("objectXML"), options);
		getUpdater().invoke(
				getManager(),
				username, 
				obj, 
				options);
		return obj;
	}

	@Override
	protected Object delete(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String id,
		Map<String, Object> options)
		throws Exception {
		preload();
		// Returns whatever the manager's delete<objectName> method returns.
		return getDeleter().invoke(
				getManager(), 
				id, 
				options);
	}

	
	/**
	 * Checked both before and inside the monitor, so the lock is taken only while this flag is
	 * false.
	 */
	private boolean preloaded = false;
	private Object monitor = new Object();
	private void preload()
		throws ServletException {
		if (preloaded)
			return;
		synchronized (monitor) {
			if (preloaded)
				return;
			objectName	= getInitParameter("objectName");
			classId		= getInitParameter("classId");
			factoryId		= getInitParameter("factoryId");
			// All three names are needed: objectName builds method names, classId and factoryId
			// are bean lookups.
			if (
					Fenrilia.isEmpty(objectName) ||
					Fenrilia.isEmpty(classId) ||
					Fenrilia.isEmpty(factoryId))
				throw new ServletException("Init parameters are not enough to load.");
		}
	}
	
	/**
	 * The manager is fetched by calling a static getManager, with a null target, on the class of
	 * the bean named factoryId. A failure is logged and leaves manager null, so the lookup is
	 * tried again on the next call.
	 */
	private Object getManager() {
		if (manager == null) {
			try {
				manager = WebApplicationContextUtils.getWebApplicationContext(
						getServletContext()).getBean(factoryId).getClass().getMethod("getManager").invoke(null);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return manager;
	}
	/**
	 * Scans the manager's public methods and keeps the first whose name equals
	 * get<objectName>List. Overloads sharing that name are not told apart.
	 */
	private Method getGetLister() {
		if (getLister == null) {
			try {
				Method [] methods = getManager().getClass().getMethods();
				if (!Fenrilia.isEmpty(methods)) {
					String methodName = new StringBuffer()
						.append("get")
						.append(objectName)
						.append("List")
						.toString();
					for (Method method : methods) {
						if (method.getName().equals(methodName)) {
							getLister = method;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return getLister;
	}
	
	/**
	 * Uses the same scan with "get" + objectName. Because names are compared whole, "getUser"
	 * never matches "getUserList".
	 */
	private Method getGetter() {
		if (getter == null) {
			
			try {
				Method [] methods = getManager().getClass().getMethods();
				if (!Fenrilia.isEmpty(methods)) {
					String methodName = new StringBuffer()
						.append("get")
						.append(objectName)
						.toString();
					for (Method method : methods) {
						if (method.getName().equals(methodName)) {
							getter = method;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return getter;
	}
	/**
	 * The same scan for "set" + objectName; the creator, updater and deleter below use the
	 * "create", "update" and "delete" prefixes.
	 */
	private Method getSetter() {
		if (setter == null) {
			
			try {
				Method [] methods = getManager().getClass().getMethods();
				if (!Fenrilia.isEmpty(methods)) {
					String methodName = new StringBuffer()
						.append("set")
						.append(objectName)
						.toString();
					for (Method method : methods) {
						if (method.getName().equals(methodName)) {
							setter = method;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return setter;
	}
	private Method getCreator() {
		if (creator == null) {
			
			try {
				Method [] methods = getManager().getClass().getMethods();
				if (!Fenrilia.isEmpty(methods)) {
					String methodName = new StringBuffer()
						.append("create")
						.append(objectName)
						.toString();
					for (Method method : methods) {
						if (method.getName().equals(methodName)) {
							creator = method;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return creator;
	}
	private Method getUpdater() {
		if (updater == null) {
			
			try {
				Method [] methods = getManager().getClass().getMethods();
				if (!Fenrilia.isEmpty(methods)) {
					String methodName = new StringBuffer()
						.append("update")
						.append(objectName)
						.toString();
					for (Method method : methods) {
						if (method.getName().equals(methodName)) {
							updater = method;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return updater;
	}
	
	private Method getDeleter() {
		if (deleter == null) {
			
			try {
				Method [] methods = getManager().getClass().getMethods();
				if (!Fenrilia.isEmpty(methods)) {
					String methodName = new StringBuffer()
						.append("delete")
						.append(objectName)
						.toString();
					for (Method method : methods) {
						if (method.getName().equals(methodName)) {
							deleter = method;
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return deleter;
	}
	
	@Override
	protected void action(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws Exception {
	}
	
	/**
	 * Passes a null target so a new instance is created for every parse.
	 */
	@Override
	protected Object toObject(String xml)
		throws Exception {
		return toObject(xml, null);
	}
	/**
	 * The class is resolved once from the classId bean, after preload has set classId. Its public
	 * toObject(String) is then called on obj, or on a new instance made through newInstance, which
	 * needs an accessible no-argument constructor. The value that call returns is the result.
	 */
	private Object toObject(String xml, Object obj)
		throws Exception {
		try {
			if (clazz == null) {
				preload();
				clazz = WebApplicationContextUtils.getWebApplicationContext(
						getServletContext()).getBean(classId).getClass();
			}
			return clazz.getMethod("toObject", String.class).invoke(
					obj == null ? clazz.newInstance() : obj,
					xml);
		} catch (Exception e) {
			throw e;
		}
	}
}
