<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.web.form.RefCodeForm, com.brinorix.data.RefCodeUtilBean, java.util.Map" %>
<%-- RefCodesEditAction "success": the field categories of the view's category (in) and the others
     (out); a new category; moving categories in and out. --%>
<%!
	private static String options(Map list) {
		StringBuilder html = new StringBuilder();
		for (Object value : list.values()) {
			RefCodeUtilBean code = (RefCodeUtilBean) value;
			html.append("<option value=\"").append(UtilString.makeHtmlSafe(code.getValue2())).append("\">")
				.append(UtilString.makeHtmlSafe(code.getValue3())).append("</option>\n");
		}
		return html.toString();
	}
%>
<%
	RefCodeForm rf = (RefCodeForm) session.getAttribute("RefCodeForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Field categories</title></head>
<body>
<h1>Field categories</h1>
<%= UtilString.getErrorsHtml(request) %>
<% if (rf.isCatNotRemoved()) { %>
<p>In use, not removed: <%= UtilString.makeHtmlSafe(String.join(", ", rf.getCategoriesNotRemoved())) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/RefCodesEdit.do"
	onsubmit="var b = document.activeElement; return !b || !b.dataset.needs || this[b.dataset.needs].value != '';">
<p>New category: <input type="text" name="newCategory" value="">
<button type="submit" name="action" value="add" data-needs="newCategory">Add</button></p>
<table><tr>
<td>Other categories<br><select name="catOptions" multiple size="8"><%= options(rf.getColumnListOut()) %></select></td>
<td><button type="submit" name="action" value="addValue" data-needs="catOptions">&gt;&gt;</button><br>
<button type="submit" name="action" value="removeValue" data-needs="catValues">&lt;&lt;</button></td>
<td>In this view's category<br><select name="catValues" multiple size="8"><%= options(rf.getColumnListIn()) %></select></td>
</tr></table>
<button type="submit" name="action" value="saveCategories">Save</button>
</form>
</body>
</html>
