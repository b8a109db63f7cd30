/*
 * Exposes objects over HTTP as XML through abstract hooks a subclass supplies. GET reads one
 * object by path id or a list by conditions, POST creates, PUT updates or sets, and DELETE
 * removes. The action parameter reroutes requests whatever the verb: set ends in doPut, load in
 * doGet, and other values go to action. A _method parameter lets GET and POST act as another verb.
 * Every data hook gets an options map that populateOptions fills with the servlet context.
 */
package net.fenrilia.rest;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.Conds;
import net.fenrilia.model.Query;

import org.springframework.util.StringUtils;

public abstract class AbstractRestServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Turns the objectXML request parameter into the object that create, update and set receive.
	 */
	protected abstract Object toObject(String xml) throws Exception;

	protected abstract Object get(HttpServletRequest request, HttpServletResponse response, String id, Map<String, Object> options) throws Exception;

	/**
	 * set serves action=set and update serves a plain PUT; both receive options holding level and
	 * servletContext.
	 */
	protected abstract Object set(HttpServletRequest request, HttpServletResponse response, String username, Object object, Map<String, Object> options) throws Exception;

	protected abstract Object create(HttpServletRequest request, HttpServletResponse response, String username, Object object, Map<String, Object> options) throws Exception;

	protected abstract Object update(HttpServletRequest request, HttpServletResponse response, String username, Object object, Map<String, Object> options) throws Exception;

	protected abstract Object delete(HttpServletRequest request, HttpServletResponse response, String id, Map<String, Object> options) throws Exception;

	/**
	 * Receives the conditions parsed from the conds parameter; printList writes the returned list.
	 */
	protected abstract List<?> getList(HttpServletRequest request, HttpServletResponse response, Query conds, Map<String, Object> options) throws Exception;

	/**
	 * Handles any action value other than set and load and writes its own body to out, whose
	 * content type is already text/xml.
	 */
	protected abstract void action(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws Exception;

	/**
	 * Fills and returns the given map, creating one when it is null. An existing servletContext
	 * entry is kept, so a caller may supply its own.
	 */
	private Map<String, Object> populateOptions(HttpServletRequest request, HttpServletResponse response, Map<String, Object> options) {
		if (options == null) {
			options = new HashMap<String, Object>();
		}

		if (!options.containsKey("servletContext")) {
			options.put("servletContext", getServletContext());
		}

		return options;
	}

	/**
	 * Groups request parameters by object name: user[name]=x becomes {user={name=x}} and
	 * owner_id=7 becomes {owner={id=7}}. Parameters in neither form are dropped, and each value is
	 * the parameter's first value as a string.
	 */
	public static Map<String, Map<String, Object>> toObjectParameterMap(HttpServletRequest request) {
		Map<String, Map<String, Object>> paramMap = new HashMap<String, Map<String, Object>>();

		appendParameterMap(request, paramMap, request.getParameterNames());

		return paramMap;
	}

	private static void appendParameterMap(HttpServletRequest request, Map<String, Map<String, Object>> paramMap, Enumeration<String> paramNames) {
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();

			if (paramName.indexOf("[") != -1) {
				// Spring trims tokens and drops empty ones. So a[b] gives a and b], while [b]
				// gives only b] and is skipped; for a[b][c] only b is used.
				String[] paramNameTokens = StringUtils.tokenizeToStringArray(paramName, "[");
				if (paramNameTokens.length < 2) continue;
				String name = paramNameTokens[0];
				String field = paramNameTokens[1];

				// Strips closing brackets and both quote kinds, so user['name'] also maps to the
				// key name.
				field = StringUtils.replace(StringUtils.replace(StringUtils.replace(field, "]", ""), "\"", ""), "'", "").trim();

				if (!paramMap.containsKey(name)) {
					paramMap.put(name, new HashMap<String, Object>());
				}

				// A later parameter naming the same object and field replaces the earlier value,
				// and parameter order is up to the container.
				paramMap.get(name).put(field, request.getParameter(paramName));
			} else if (paramName.indexOf("_id") != -1) {
				// Cuts at the first _id, so owner_id files its value under owner with key id. A
				// name holding [ never reaches this branch.
				String name = paramName.substring(0, paramName.indexOf("_id"));

				if (!paramMap.containsKey(name)) {
					paramMap.put(name, new HashMap<String, Object>());
				}

				paramMap.get(name).put("id", request.getParameter(paramName));
			}
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// action=set wins over both the HTTP verb and _method, so it goes to doPut before anything
		// else.
		String action = request.getParameter("action");
		boolean isAction = !Fenrilia.isEmpty(action);

		if (isAction && action.equals("set")) {
			doPut(request, response);
			return;
		}

		String method = request.getParameter("_method");

		// A load is answered here whatever the override, as doPost, doPut and doDelete pass it on here.
		if (!Fenrilia.isEmpty(method) && !method.equalsIgnoreCase("get") && !(isAction && action.equals("load"))) {
			if (method.equalsIgnoreCase("post")) {
				// doPost treats _method=post as its own method, so this hop goes no further.
				doPost(request, response);
			} else if (method.equalsIgnoreCase("put")) {
				doPut(request, response);
			} else if (method.equalsIgnoreCase("delete")) {
				doDelete(request, response);
			} else {
				throw new ServletException("No such action:" + method + " found.");
			}

			return;
		}

		// The encoding is set before getWriter so that the writer uses UTF-8.
		response.setContentType("text/xml");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		// Any action other than load goes to the subclass; load falls through to the normal read
		// below.
		if (isAction && !action.equals("load")) {
			try {
				action(request, response, out);
			} catch (ServletException e) {
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}

			return;
		}

		String pathInfo = request.getPathInfo();
		// A path of /42.xml gives the id 42.xml, which is trimmed below to 42. A missing path or a
		// bare / gives null and therefore a list request.
		String id = (pathInfo != null && pathInfo.length() > 1) ? pathInfo.substring(1) : null;

		if (Fenrilia.isEmpty(id)) {
			// Without a conds parameter the default asks for page 0 with 10 items.
			Query conds = new Conds().toObject(Fenrilia.toString(request.getParameter("conds"), "<conds pageNo=\"0\" pageSize=\"10\"/>"));

			try {
				List<?> list = getList(request, response, conds, populateOptions(request, response, null));

				printList(request, response, out, list, null);
			} catch (ServletException e) {
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}
		} else {
			try {
				if (id.endsWith(".xml")) {
					id = id.substring(0, id.indexOf(".xml"));
				}

				Object obj = get(request, response, id, populateOptions(request, response, null));

				// With action=load a missing object is printed as <empty/> instead of failing, so
				// a load of an unknown id still returns a document.
				if ((obj == null) && !isAction) {
					throw new ServletException("Not exist object: " + id);
				}

				print(request, response, out, obj, null);
			} catch (ServletException e) {
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	/**
	 * Writes a complete XML document. _level defaults to all for a single object, against lite for
	 * list items.
	 */
	protected void print(HttpServletRequest request, HttpServletResponse response, PrintWriter out, Object obj, String itemName) {
		if (obj == null) {
			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<empty/>");
		} else {
			out.print(Fenrilia.toXMLString(obj, true, itemName, null, Fenrilia.toString(request.getParameter("_level"), "all")));
		}
	}

	protected void printList(HttpServletRequest request, HttpServletResponse response, PrintWriter out, List<?> list, String itemName) {
		// The whole list is built in a buffer and printed once, each item on its own CRLF-prefixed
		// line. A list that Fenrilia.isEmpty accepts gives <list/>.
		StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		if (Fenrilia.isEmpty(list)) {
			buf.append("\r\n<list/>");
		} else {
			buf.append("\r\n<list>");

			for (Object obj : list) {
				buf.append("\r\n").append(
						Fenrilia.toXMLString(obj, false, itemName, "\t",
								Fenrilia.toString(request.getParameter("_level"), "lite")));
			}

			buf.append("\r\n</list>");
		}

		out.print(buf);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("action");
		boolean isAction = !Fenrilia.isEmpty(action);

		// set and load are checked before _method, so here too they override it.
		if (isAction && action.equals("set")) {
			doPut(request, response);
			return;
		}

		if (isAction && action.equals("load")) {
			doGet(request, response);
			return;
		}

		String method = request.getParameter("_method");

		// _method=post is the normal path; get, put and delete forward, and any other value is
		// rejected.
		if (!Fenrilia.isEmpty(method) && !method.equalsIgnoreCase("post")) {
			if (method.equalsIgnoreCase("get")) {
				doGet(request, response);
			} else if (method.equalsIgnoreCase("put")) {
				doPut(request, response);
			} else if (method.equalsIgnoreCase("delete")) {
				doDelete(request, response);
			} else {
				throw new ServletException("No such action:" + method + " found.");
			}

			return;
		}

		response.setContentType("text/xml");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		// Unlike doGet, every exception from action, ServletException included, is wrapped in a
		// new ServletException.
		if (isAction) {
			try {
				action(request, response, out);
			} catch (Exception e) {
				throw new ServletException(e);
			}

			return;
		}

		try {
			String username = request.getParameter("username");
			String xml = request.getParameter("objectXML");
			// A plain POST creates: the parsed object and the username parameter go to create, and
			// the result's string form follows the XML declaration.
			Object obj = toObject(xml);

			obj = create(request, response, username, obj, populateOptions(request, response, null));

			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print(obj);
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Does not read _method, so only action steers it: load goes to doGet, set or no action saves
	 * the posted object, and any other value goes to action.
	 */
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("action");
		boolean isAction = !Fenrilia.isEmpty(action);

		if (isAction && action.equals("load")) {
			doGet(request, response);
			return;
		}

		response.setContentType("text/xml");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		if (isAction && !action.equals("set")) {
			try {
				action(request, response, out);
			} catch (Exception e) {
				throw new ServletException(e);
			}

			return;
		}

		try {
			String username = request.getParameter("username");
			String xml = request.getParameter("objectXML");
			Object obj = toObject(xml);
			Map<String, Object> options = new HashMap<String, Object>();
			
			// level comes from _level, defaulting to flat, and is added before populateOptions so
			// the hooks see both entries.
			options.put("level", Fenrilia.toString(request.getParameter("_level"), "flat"));
			options = populateOptions(request, response, options);

			// action=set, whether sent here directly or rerouted from another verb, calls set;
			// otherwise update runs.
			if (isAction) {
				obj = set(request, response, username, obj, options);
			} else {
				obj = update(request, response, username, obj, options);
			}

			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print(obj);
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("action");
		boolean isAction = !Fenrilia.isEmpty(action);

		if (isAction && action.equals("set")) {
			doPut(request, response);
			return;
		}

		if (isAction && action.equals("load")) {
			doGet(request, response);
			return;
		}

		response.setContentType("text/xml");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		// set and load were rerouted above, so any action left here goes to the subclass before an
		// id is read.
		if (isAction) {
			try {
				action(request, response, out);
			} catch (Exception e) {
				throw new ServletException(e);
			}

			return;
		}

		String pathInfo = request.getPathInfo();
		// Same path rule as doGet: /42.xml deletes id 42, while a missing path or a bare / fails
		// with Not exist object: null.
		String id = (pathInfo != null && pathInfo.length() > 1) ? pathInfo.substring(1) : null;

		if (id == null) {
			throw new ServletException("Not exist object: " + id);
		}

		try {
			if (id.endsWith(".xml")) {
				id = id.substring(0, id.indexOf(".xml"));
			}

			Object obj = delete(request, response, id, populateOptions(request, response, null));

			// A null from delete is reported as a missing object rather than as an empty response.
			if (obj == null) {
				throw new ServletException("Not exist object: " + id);
			}

			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print(obj);
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

}
