<%@page import="org.springframework.util.StringUtils"%>
<%String path = request.getContextPath();%>
