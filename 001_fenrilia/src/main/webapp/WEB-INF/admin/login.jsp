<%@page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@page import="net.fenrilia.Fenrilia"%>
<%@include file="/admin/common/include/path.jsp"%>
<%
// Coming here logs out; default4Html.jsp sends a visitor here with the username that failed.
session.removeAttribute("username");
session.removeAttribute("password");
String username = Fenrilia.toNotNull(request.getParameter("username"));
%>
<!DOCTYPE html>
<html>
<head>
	<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
	<title>Administrator - login</title>
	<script type="text/javascript">
	if (window.top != window.self)
		window.top.location.href = window.self.location.href;
	</script>
</head>
<body>
	<h1>Administrator</h1>
	<form id="loginForm" name="loginForm" method="post" action="<%=path%>/admin/">
		<%if (username.length() > 0) {%>
		<p class="error">Wrong username or password.</p>
		<%}%>
		<table>
			<tr>
				<td><label for="username">username</label></td>
				<td><input id="username" name="username" value="<%=StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(username, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"), "\"", "&quot;"), "'", "&#39;")%>"/></td>
			</tr>
			<tr>
				<td><label for="password">password</label></td>
				<td><input id="password" name="password" type="password"/></td>
			</tr>
		</table>
		<input type="submit" value="login"/>
	</form>
</body>
</html>
