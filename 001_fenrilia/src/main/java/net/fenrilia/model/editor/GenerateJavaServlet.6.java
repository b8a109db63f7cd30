package net.fenrilia.model.editor;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.fenrilia.Fenrilia;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MdlXmdl;
import net.fenrilia.model.MyObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.spring.SprBeans;
import net.fenrilia.spring.SprList;

public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
	private final static String CN_OBJECT = Object.class.getName();
	private final static String CN_BOOLEAN = Boolean.class.getName();
	private final static String CN_DATE = Date.class.getName();
	private final static String CN_STRING = String.class.getName();
	private final static String CN_LIST = List.class.getName();
	private final static String CN_MAP = Map.class.getName();
	private final static String CN_LONG = Long.class.getName();
	private final static String CN_INTEGER = Integer.class.getName();
	private final static String CN_FLOAT = Float.class.getName();
	private final static String CN_DOUBLE = Double.class.getName();
	private final static String CN_BASEOBJECT = BaseObject.class.getName();
	private final static String CN_MYOBJECT = MyObject.class.getName();

	private static net.fenrilia.model.MdlClass myobject = null;
	private static ClassInfo myobjectInfo = null;

	private static String toJavaType(String modelType, Map<String, MdlPackage> pkgMap) {
		if (Fenrilia.isEmpty(modelType))
			return CN_STRING;
		if (modelType.indexOf(".") != -1) {
			String pkgName = toPackageName(modelType);
			if (!pkgMap.containsKey(pkgName))
				return modelType;
			MdlPackage pkg = pkgMap.get(pkgName);
			if (Fenrilia.isEmpty(pkg.getPrefix()))
				return modelType;
			return new StringBuffer(pkgName).append(".").append(getPrefix(pkg)).append(toSimpleName(modelType)).toString();
		} else if (modelType.equals("boolean"))
			return CN_BOOLEAN;
		else if (modelType.equals("date") || modelType.equals("creationDate") || modelType.equals("modificationDate"))
			return CN_DATE;
		else if (modelType.equals("creator") || modelType.equals("modifier") || modelType.equals("id") || modelType.equals("string") || modelType.equals("text"))
			return CN_STRING;
		else if (modelType.equals("int") || modelType.equals("idInt"))
			return CN_INTEGER;
		else if (modelType.equals("long") || modelType.equals("idLong"))
			return CN_LONG;
		else if (modelType.equals("float"))
			return CN_FLOAT;
		else if (modelType.equals("double"))
			return CN_DOUBLE;
		else if (modelType.equals("BaseObject"))
			return CN_BASEOBJECT;
		else if (modelType.equals("MyObject"))
			return CN_MYOBJECT;
		else if (modelType.equals("List"))
			return CN_LIST;
		else if (modelType.equals("Map"))
			return CN_MAP;
		else if (modelType.equals("Object"))
			return CN_OBJECT;
		return modelType;
	}

	private static String toPlural(net.fenrilia.model.MdlField field) {
		String plural = field.getPlural();
		if (!Fenrilia.isEmpty(plural) && !plural.equals("auto"))
			return plural;
		String name = field.getName();
		if (name.equals("child"))
			return "children";
		else if (name.equals("person"))
			return "people";
		else if (name.endsWith("y"))
			return new StringBuffer(name.substring(0, name.length() - 1)).append("ies").toString();
		else if (name.endsWith("s") || name.endsWith("ch") || name.endsWith("sh"))
			return new StringBuffer(name).append("es").toString();
		return new StringBuffer(name).append("s").toString();
	}

	private static String toPrefix(MdlXmdl model) {
		return Fenrilia.isEmpty(model.getPrefix())? "" : Fenrilia.toLowerCase(model.getPrefix(), 0);
	}

	private static String getPrefix(MdlPackage pkg) {
		return Fenrilia.isEmpty(pkg.getPrefix())? "" : toValidName(Fenrilia.toUpperCase(pkg.getPrefix(), 0));
	}

	private static void setMyObject() {
		StringBuffer buf = new StringBuffer();
		buf.append("<class name=\"MyObject\" titleField=\"name\">");
		buf.append("\r\n\t<attribute name=\"id\" type=\"id\"/>");
		buf.append("\r\n\t<attribute name=\"name\" length=\"100\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"creator\" type=\"creator\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"created\" type=\"creationDate\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"modifier\" type=\"modifier\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"modified\" type=\"modificationDate\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"status\" index=\"enabled\"/>");
		buf.append("\r\n\t<element name=\"description\" column=\"desc\" type=\"text\"/>");
		buf.append("\r\n</class>");
		myobject = (net.fenrilia.model.MdlClass) new net.fenrilia.model.MdlClass().toObject(buf.toString());

		myobjectInfo = new ClassInfo();
		myobjectInfo.setClazz(myobject);
		myobjectInfo.setPkg("net.fenrilia.model");
		myobjectInfo.setName("MyObject");

		FieldInfo id = new FieldInfo("id", CN_STRING, "getId", "setId");
		FieldInfo name = new FieldInfo("name", CN_STRING, "getName", "setName");
		FieldInfo creator = new FieldInfo("creator", CN_STRING, "getCreator", "setCreator");
		FieldInfo created = new FieldInfo("created", CN_DATE, "getCreated", "setCreated");
		FieldInfo modifier = new FieldInfo("modifier", CN_STRING, "getModifier", "setModifier");
		FieldInfo modified = new FieldInfo("modified", CN_DATE, "getModified", "setModified");
		FieldInfo status = new FieldInfo("status", CN_STRING, "getStatus", "setStatus");
		FieldInfo description = new FieldInfo("description", CN_STRING, "getDescription", "setDescription");

		myobjectInfo.setId(id);
		myobjectInfo.setTitle(name);
		myobjectInfo.setCreator(creator);
		myobjectInfo.setCreated(created);
		myobjectInfo.setModifier(modifier);
		myobjectInfo.setModified(modified);
		myobjectInfo.setFieldInfo("id", id);
		myobjectInfo.setFieldInfo("name", name);
		myobjectInfo.setFieldInfo("creator", creator);
		myobjectInfo.setFieldInfo("created", created);
		myobjectInfo.setFieldInfo("modifier", modifier);
		myobjectInfo.setFieldInfo("modified", modified);
		myobjectInfo.setFieldInfo("status", status);
		myobjectInfo.setFieldInfo("description", description);
		for (net.fenrilia.model.MdlField field : myobject.getFields()) {
			String fieldName = field.getName();
			if (fieldName.equals("id"))
				id.setField(field);
			else if (fieldName.equals("name"))
				name.setField(field);
			else if (fieldName.equals("creator"))
				creator.setField(field);
			else if (fieldName.equals("created"))
				created.setField(field);
			else if (fieldName.equals("modifier"))
				modifier.setField(field);
			else if (fieldName.equals("modified"))
				modified.setField(field);
			else if (fieldName.equals("status"))
				status.setField(field);
			else if (fieldName.equals("description"))
				description.setField(field);
		}
	}

	private static StringBuffer populateAdminSubMenu() {
		StringBuffer buf = new StringBuffer("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>");
		buf.append("\r\n<%@include file=\"/admin/common/include/default4Html.jsp\"%>");
		buf.append("\r\n<%");
		buf.append("\r\nString menu = Fenrilia.toNotNull(request.getParameter(\"menu\"));");
		buf.append("\r\nString submenu = Fenrilia.toNotNull(request.getParameter(\"submenu\"));");
		buf.append("\r\n%>");
		return buf;
	}

	private String newAdminDefaultJspSource(String username, String password) {
		StringBuffer buf = new StringBuffer("<%@page import=\"net.fenrilia.Fenrilia\"%>");
		buf.append("\r\n<%");
		buf.append("\r\nresponse.setDateHeader(\"Expires\", 0);");
		buf.append("\r\nresponse.setHeader(\"Pragma\", \"no-cache\");");
		buf.append("\r\nresponse.setHeader(\"Cache-Control\", request.getProtocol().equals(\"HTTP/1.1\")? \"no-cache\" : \"no-store\");");
		buf.append("\r\n");
		buf.append("\r\ntry {");
		buf.append("\r\n%>");
		buf.append(getAuthenticationSource(username, password));
		buf.append("\r\n<%");
		buf.append("\r\n} finally {");
		buf.append("\r\n}");
		buf.append("\r\n%>");
		buf.append("\r\n<%@include file=\"/admin/common/include/path.jsp\"%>");
		return buf.toString();
	}

	protected String getAuthenticationSource(String username, String password) {
		if (Fenrilia.isEmpty(username))
			return "";
		// escaped for use inside a Java string literal of the generated page
		String usernameLiteral = username.replace("\\", "\\\\").replace("\"", "\\\"");
		String passwordLiteral = password == null ? null : password.replace("\\", "\\\\").replace("\"", "\\\"");
		StringBuffer buf = new StringBuffer();
		buf.append("\r\n<%");
		buf.append("\r\nString username = (String) session.getAttribute(\"username\");");
		buf.append("\r\nString password = (String) session.getAttribute(\"password\");");
		buf.append("\r\nif (");
		if (!Fenrilia.isEmpty(username) || !Fenrilia.isEmpty(password))
			buf.append("username == null || !username.equals(\"").append(usernameLiteral).append("\")");
		if (!Fenrilia.isEmpty(username) && !Fenrilia.isEmpty(password))
			buf.append(" || ");
		if (!Fenrilia.isEmpty(password))
			buf.append("password == null || !password.equals(\"").append(passwordLiteral).append("\")");
		buf.append(") {");
		buf.append("\r\n\tusername = request.getParameter(\"username\");");
		buf.append("\r\n\tpassword = request.getParameter(\"password\");");
		buf.append("\r\n\tif (");
		buf.append("username != null && username.equals(\"").append(usernameLiteral).append("\")");
		if (!Fenrilia.isEmpty(username) && !Fenrilia.isEmpty(password))
			buf.append(" && ");
		if (!Fenrilia.isEmpty(password))
			buf.append("password != null && password.equals(\"").append(passwordLiteral).append("\")");
		buf.append(") {");
		buf.append("\r\n\t\tsession.setAttribute(\"username\", username);");
		buf.append("\r\n\t\tsession.setAttribute(\"password\", password);");
		buf.append("\r\n\t} else {");
		buf.append("\r\n\t\tresponse.sendRedirect(request.getContextPath() + \"/admin/login.jsp?username=\" + Fenrilia.toNotNull(username));");
		buf.append("\r\n\t\treturn;");
		buf.append("\r\n\t}");
		buf.append("\r\n}");
		buf.append("\r\n%>");
		return buf.toString();
	}

	protected StringBuffer openAdminHeaderBuf() {
		StringBuffer buf = new StringBuffer("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>");
		buf.append("\r\n<%@page import=\"net.fenrilia.Fenrilia\"%>");
		buf.append("\r\n<%@include file=\"/admin/common/include/path.jsp\"%>");
		buf.append("\r\n<%String menu = Fenrilia.toNotNull(request.getParameter(\"menu\"));%>");
		buf.append("\r\n<div id=\"header\">");
		buf.append("\r\n\t<div id=\"logoTitle\"><a href=\"<%=path%>/admin\">Administrator</a></div>");
		buf.append("\r\n\t<div id=\"headerMenu\"><a onclick=\"location.href = '<%=path%>/admin/login.jsp'\">logout</a></div>");
		buf.append("\r\n\t<div id=\"menu\">");
		return buf;
	}

	protected SprBeans newBeans(MdlXmdl model, SprList hbmList) {
		SprBeans beans = new SprBeans();
		populateBeans(beans, hbmList, toPrefix(model), model.getDataSource(), model.getTransaction());
		return beans;
	}
}
