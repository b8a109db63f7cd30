<%@page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@page import="net.fenrilia.Fenrilia"%>
<%@page import="org.springframework.util.StringUtils"%>
<%
String formId = Fenrilia.toNotNull(request.getParameter("formId"));
// formId goes into a quoted JavaScript string inside an HTML attribute
String formIdJs = Fenrilia.escapeXml(StringUtils.replace(StringUtils.replace(formId, "\\", "\\\\"), "'", "\\'"));
String type = Fenrilia.toNotNull(request.getParameter("type"));
int pageNo = Fenrilia.toInteger(request.getParameter("pageNo"), 0);
int pageSize = Fenrilia.toInteger(request.getParameter("pageSize"), 10);
long totalSize = Fenrilia.toLong(request.getParameter("totalSize"), Long.valueOf(0)).longValue();
long pageCount = pageSize > 0 ? (totalSize + pageSize - 1) / pageSize : 1;
if (pageCount < 1)
	pageCount = 1;
%>
<div class="pagination">
	<%if (pageNo > 0) {%><a onclick="Admin.goPage('<%=formIdJs%>', <%=pageNo - 1%>)">&laquo; prev</a><%} else {%>&laquo; prev<%}%>
	| page <%=pageNo + 1%> / <%=pageCount%> (<%=totalSize%>) |
	<%if (pageNo + 1 < pageCount) {%><a onclick="Admin.goPage('<%=formIdJs%>', <%=pageNo + 1%>)">next &raquo;</a><%} else {%>next &raquo;<%}%>
</div>
