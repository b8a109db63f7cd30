<%@page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@include file="/admin/common/include/default4Html.jsp"%>
<%
String menu = Fenrilia.toNotNull(request.getParameter("menu"));
String submenu = Fenrilia.toNotNull(request.getParameter("submenu"));
String formId = Fenrilia.toString(request.getParameter("formId"), "objsForm");
if (!menu.matches("\\w*"))
	menu = "";
if (!submenu.matches("\\w*"))
	submenu = "";
if (!formId.matches("\\w+Form"))
	formId = "objsForm";
String divId = new StringBuffer(formId.substring(0, formId.lastIndexOf("Form"))).append("Div").toString();
String submenuUrl = new StringBuffer("/admin/model/").append(menu).append("/submenu.jsp").toString();
String objsUrl = new StringBuffer("/admin/model/").append(menu).append("/").append(submenu).append("/objs.jsp").toString();
String objUrl = new StringBuffer("/admin/model/").append(menu).append("/").append(submenu).append("/obj.jsp").toString();
boolean hasMenu = menu.length() > 0 && application.getResource(submenuUrl) != null;
boolean hasSubmenu = hasMenu && submenu.length() > 0 && application.getResource(objsUrl) != null;
%>
<!DOCTYPE html>
<html>
<head>
	<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
	<title>Administrator<%=hasSubmenu ? " - " + menu + " / " + submenu : ""%></title>
	<style type="text/css">
	a, .titleField { cursor: pointer; }
	.titleField:empty:after { content: "(empty)"; color: #888; }
	a { color: #00c; text-decoration: underline; }
	.menuSelected, .submenuSelected { font-weight: bold; }
	#submenu, .objsScope, .objScope, .subObjsWrapper { margin: 1em 0; }
	.scopeTitle { font-weight: bold; }
	.scopeTitleButton { display: inline; margin-left: 1em; font-weight: normal; }
	td { vertical-align: top; }
	</style>
	<script type="text/javascript" src="<%=path%>/admin/common/js/admin.js"></script>
	<script type="text/javascript">Admin.path = '<%=path%>';</script>
</head>
<body>
<jsp:include page="/admin/common/jspInclude/header.jsp"/>
<%if (hasMenu) {%>
<div id="submenu">
	<jsp:include page="<%=submenuUrl%>"/>
</div>
<%}%>
<%if (hasSubmenu) {%>
<div class="objsScope">
	<div class="scopeTitle"><%=submenu%> list
		<div class="scopeTitleButton">
			<input type="button" value="new" class="button" onclick="Admin.createObj('<%=formId%>')"
			/><input type="button" value="delete" class="button" onclick="Admin.deleteObjs('<%=formId%>')"
			/>
		</div>
	</div>
	<div id="<%=divId%>" class="tableWrapper">
		<jsp:include page="<%=objsUrl%>">
			<jsp:param name="formId" value="<%=formId%>"/>
		</jsp:include>
	</div>
</div>
<div class="objScope">
	<div class="scopeTitle"><%=submenu%>
		<div class="scopeTitleButton">
			<input type="button" value="save" class="button" onclick="Admin.doObj('save')"
			/><input type="button" value="delete" class="button" onclick="Admin.doObj('delete')"
			/><input type="button" value="clear" class="button" onclick="Admin.getObj('<%=menu%>', '<%=submenu%>', '')"
			/>
		</div>
	</div>
	<jsp:include page="<%=objUrl%>"/>
</div>
<%} else if (!hasMenu) {%>
<p>Choose a menu.</p>
<%} else {%>
<p>Choose a submenu.</p>
<%}%>
<iframe id="ajaxFrame" name="ajaxFrame" src="about:blank" style="display: none;"></iframe>
</body>
</html>
