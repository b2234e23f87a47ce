<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.web.form.RefCodeForm, com.brinorix.data.OrgReferenceCodeDescBean, java.util.Arrays, java.util.List" %>
<%-- OrgRefCodesEditAction "success": the codes of one reference type, a page at a time, and the
     fields of the code being added or edited. --%>
<%!
	private static String safe(Object value) {
		return (value == null) ? "" : UtilString.makeHtmlSafe(value.toString());
	}
%>
<%
	RefCodeForm rf = (RefCodeForm) session.getAttribute("RefCodeForm");
	List refList = rf.getRefList();
	List chosen = (rf.getChk() == null) ? java.util.Collections.EMPTY_LIST : Arrays.asList(rf.getChk());
	OrgReferenceCodeDescBean ref = rf.getRef();
	String base = request.getContextPath() + "/OrgRefCodesEdit.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= safe(rf.getTypeDesc()) %></title></head>
<body>
<h1><%= safe(rf.getTypeDesc()) %></h1>
<%= UtilString.getErrorsHtml(request) %>
<% if (rf.isCatNotRemoved()) { %>
<p>In use, not removed: <%= safe(String.join(", ", rf.getCategoriesNotRemoved())) %></p>
<% } %>
<form method="post" action="<%= base %>">
<input type="hidden" name="scrolly" value="<%= rf.getScrolly() %>">
<% if ("REPORTREFTYPE".equals(rf.getParentRefTypeCode())) { %>
<p>Name: <input type="text" name="refShortDesc" value="<%= safe(rf.getRefShortDesc()) %>"></p>
<% } %>
<table>
<tr><th></th><% if (rf.isShowCodes()) { %><th>Code</th><% } %><th>Description</th><% if (rf.isShowSort()) { %><th>Sort</th><% } %><th></th></tr>
<%
	for (int i = rf.getStart(); i < refList.size() && i < rf.getStart() + rf.getSize(); i++) {
		OrgReferenceCodeDescBean row = (OrgReferenceCodeDescBean) refList.get(i);
		if (row.getEBChangeStat() == 3) continue;
%>
<tr>
<td><input type="checkbox" name="chk" value="<%= i %>"<%= chosen.contains(String.valueOf(i)) ? " checked" : "" %>></td>
<% if (rf.isShowCodes()) { %><td><%= safe(row.getRefCode()) %></td><% } %>
<td><%= safe(row.getShortDescription()) %></td>
<% if (rf.isShowSort()) { %><td><%= safe(row.getScreenSortOrder()) %></td><% } %>
<td><a href="<%= base %>?action=editField&amp;subAction=<%= i %>">Edit</a></td>
</tr>
<% } %>
</table>
<button type="submit" name="action" value="back">&lt;</button>
<button type="submit" name="action" value="forward">&gt;</button>
<button type="submit" name="action" value="edit">Edit</button>
<button type="submit" name="action" value="delete">Delete</button>
<h2><%= rf.getEdit() >= 0 ? "Edit" : "Add" %></h2>
<% if (rf.isShowCodes()) { %>
<% if (rf.getEdit() < 0) { %>
<p>Code: <input type="text" name="ref.refCode" value="<%= safe(ref.getRefCode()) %>"></p>
<% } else { %>
<p>Code: <%= safe(ref.getRefCode()) %></p>
<% } %>
<% } %>
<p>Description: <input type="text" name="ref.shortDescription" value="<%= safe(ref.getShortDescription()) %>"></p>
<% if (rf.isShowSort()) { %>
<p>Sort order: <input type="text" name="ref.screenSortOrder" value="<%= safe(ref.getScreenSortOrder()) %>"></p>
<% } %>
<% if (rf.getEdit() >= 0) { %>
<button type="submit" name="action" value="update">Update</button>
<% } else { %>
<button type="submit" name="action" value="add">Add</button>
<% } %>
<button type="submit" name="action" value="clear">Clear</button>
<p>
<button type="submit" name="action" value="submit">Save</button>
<button type="submit" name="action" value="cancel">Cancel</button>
</p>
</form>
</body>
</html>
