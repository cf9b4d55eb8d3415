<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>软件许可证</title>
</head>
<body data-context-path="${pageContext.request.contextPath}">
	<p>${showMsg}</p>
	<% if ("true".equals(request.getParameter("showComputerId"))) { %>
	<p>机器码：<b id="computerId">${computerId}</b></p>
	<% } %>
	<p>License：</p>
	<textarea id="licenseStr" rows="4" cols="80"></textarea>
	<p><button id="register">注册</button> <span id="msg"></span></p>
	<script src="${pageContext.request.contextPath}/license/main.js"></script>
</body>
</html>
