<%@page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%request.setCharacterEncoding("UTF-8");%>
<%@include file="/admin/common/include/default4Html.jsp"%>
<%!
private static String toJs(String value) {
	if (value == null)
		return "";
	String js = StringUtils.replace(value, "\\", "\\\\");
	js = StringUtils.replace(js, "'", "\\'");
	js = StringUtils.replace(js, "\r", "\\r");
	js = StringUtils.replace(js, "\n", "\\n");
	return StringUtils.replace(js, "<", "\\x3c");
}
%>
<%
// objForm of obj.jsp posts here, into the ajaxFrame frame; this runs that class's obj.jsp for the
// posted method and then tells the page around the frame (Admin.objDone) what came of it.
String menu = Fenrilia.toNotNull(request.getParameter("menu"));
String submenu = Fenrilia.toNotNull(request.getParameter("submenu"));
String method = Fenrilia.toNotNull(request.getParameter("method"));
String objUrl = new StringBuffer("/admin/model/").append(menu).append("/").append(submenu).append("/obj.jsp").toString();
String error = null;
if (!menu.matches("\\w+") || !submenu.matches("\\w+") || application.getResource(objUrl) == null)
	error = new StringBuffer("Unknown class: ").append(menu).append("/").append(submenu).toString();
%>
<!DOCTYPE html>
<html>
<head>
	<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
</head>
<body>
<%
if (error == null) {
	try {
%>
<jsp:include page="<%=objUrl%>"/>
<%
	} catch (Exception e) {
		Throwable cause = e;
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		error = cause.toString();
	}
}
%>
<script type="text/javascript">
var objForm = document.forms['objForm'];
var objId = objForm && objForm.elements['id'] ? objForm.elements['id'].value : '';
parent.Admin.objDone('<%=toJs(method)%>', '<%=toJs(menu)%>', '<%=toJs(submenu)%>', objId, '<%=toJs(error)%>');
</script>
</body>
</html>
