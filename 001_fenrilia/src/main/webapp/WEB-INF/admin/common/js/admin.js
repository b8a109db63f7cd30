/*
 * The script behind the generated admin pages (index.jsp sets Admin.path to the context path).
 *
 * A list form (objs.jsp) carries menu, submenu, _parentId, divId, pageNo and pageSize. The list of
 * the page (no _parentId) is changed by loading a new page; a list of children (inside obj.jsp) is
 * reloaded into its div. The object form (obj.jsp) posts to doObj.jsp in the ajaxFrame frame, which
 * calls Admin.objDone.
 */
var Admin = {
	path: '',

	toQuery: function (params) {
		var query = [];
		for (var name in params) {
			var values = params[name];
			if (values === null || values === undefined)
				continue;
			if (!(values instanceof Array))
				values = [values];
			for (var i = 0; i < values.length; i++)
				query.push(encodeURIComponent(name) + '=' + encodeURIComponent(values[i]));
		}
		return query.join('&');
	},

	toUrl: function (page, params) {
		var query = params ? this.toQuery(params) : '';
		return this.path + page + (query ? '?' + query : '');
	},

	getValue: function (form, name) {
		var element = form.elements[name];
		return element && element.value !== undefined ? element.value : '';
	},

	getElements: function (form, name) {
		var element = form.elements[name];
		if (!element)
			return [];
		if (element.length === undefined || element.tagName)
			return [element];
		var list = [];
		for (var i = 0; i < element.length; i++)
			list.push(element[i]);
		return list;
	},

	getCheckedIds: function (formId) {
		var form = document.forms[formId];
		var ids = [];
		var boxes = this.getElements(form, formId + '_checkBox');
		for (var i = 0; i < boxes.length; i++)
			if (boxes[i].checked)
				ids.push(boxes[i].value);
		return ids;
	},

	modelPage: function (form, page) {
		return '/admin/model/' + this.getValue(form, 'menu') + '/' + this.getValue(form, 'submenu') + '/' + page;
	},

	isChildren: function (form) {
		return this.getValue(form, '_parentId') !== '';
	},

	// pageNo and pageSize of the page's own list, kept when the page is opened again
	pageParams: function (menu, submenu) {
		var form = document.forms['objsForm'];
		if (!form || this.getValue(form, 'menu') != menu || this.getValue(form, 'submenu') != submenu)
			return {};
		return {pageNo: this.getValue(form, 'pageNo'), pageSize: this.getValue(form, 'pageSize')};
	},

	open: function (params) {
		location.href = this.toUrl('/admin/', params);
	},

	// posts params to page in this window
	post: function (page, params) {
		var form = document.createElement('form');
		form.method = 'post';
		form.action = this.toUrl(page);
		for (var name in params) {
			var values = params[name];
			if (!(values instanceof Array))
				values = [values];
			for (var i = 0; i < values.length; i++) {
				var input = document.createElement('input');
				input.type = 'hidden';
				input.name = name;
				input.value = values[i];
				form.appendChild(input);
			}
		}
		document.body.appendChild(form);
		form.submit();
	},

	// posts params to page and puts the answer (a list from objs.jsp) into the list form's div
	load: function (form, page, params) {
		var div = document.getElementById(this.getValue(form, 'divId'));
		var xhr = new XMLHttpRequest();
		xhr.open('POST', this.toUrl(page), true);
		xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
		xhr.onreadystatechange = function () {
			if (xhr.readyState != 4)
				return;
			if (xhr.responseURL && xhr.responseURL.indexOf('/admin/login.jsp') != -1)
				location.href = xhr.responseURL;
			else if (xhr.status == 200)
				div.innerHTML = xhr.responseText;
			else
				alert('Error ' + xhr.status + ' from ' + page);
		};
		xhr.send(this.toQuery(params));
	},

	checkAll: function (formId) {
		var form = document.forms[formId];
		var all = form.elements[formId + '_checkAllCheckBox'];
		var boxes = this.getElements(form, formId + '_checkBox');
		for (var i = 0; i < boxes.length; i++)
			boxes[i].checked = all.checked;
	},

	getObj: function (menu, submenu, id) {
		var params = this.pageParams(menu, submenu);
		params.menu = menu;
		params.submenu = submenu;
		if (id)
			params.id = id;
		this.open(params);
	},

	createObj: function (formId) {
		var form = document.forms[formId];
		var params = {formId: formId};
		if (this.isChildren(form)) {
			params._parentId = this.getValue(form, '_parentId');
			this.load(form, this.modelPage(form, 'action/create.jsp'), params);
		} else {
			this.post(this.modelPage(form, 'action/create.jsp'), params);
		}
	},

	deleteObjs: function (formId) {
		var form = document.forms[formId];
		var ids = this.getCheckedIds(formId);
		if (ids.length == 0) {
			alert('Check the objects to delete.');
			return;
		}
		if (!confirm('Delete ' + ids.length + ' object(s)?'))
			return;
		var params = {formId: formId, id: ids};
		if (this.isChildren(form)) {
			params._parentId = this.getValue(form, '_parentId');
			this.load(form, this.modelPage(form, 'action/delete.jsp'), params);
		} else {
			this.post(this.modelPage(form, 'action/delete.jsp'), params);
		}
	},

	goPage: function (formId, pageNo) {
		var form = document.forms[formId];
		var params = {formId: formId, pageNo: pageNo, pageSize: this.getValue(form, 'pageSize')};
		if (this.isChildren(form)) {
			params.type = 'children';
			params._parentId = this.getValue(form, '_parentId');
			this.load(form, this.modelPage(form, 'objs.jsp'), params);
		} else {
			params.menu = this.getValue(form, 'menu');
			params.submenu = this.getValue(form, 'submenu');
			if (this.getValue(form, 'id'))
				params.id = this.getValue(form, 'id');
			this.open(params);
		}
	},

	// submits obj.jsp's objForm: method is get, create, update, set, delete or clear; save is
	// update for an object that was read and create for a new one.
	doObj: function (method) {
		var form = document.forms['objForm'];
		if (!form)
			return;
		if (method == 'save')
			method = form.elements['id'].defaultValue ? 'update' : 'create';
		if (method == 'delete') {
			if (!form.elements['id'].defaultValue)
				return;
			if (!confirm('Delete this object?'))
				return;
		}
		form.elements['method'].value = method;
		HTMLFormElement.prototype.submit.call(form);
	},

	// called from doObj.jsp in the ajaxFrame frame
	objDone: function (method, menu, submenu, id, error) {
		if (error) {
			alert(error);
			return;
		}
		this.getObj(menu, submenu, method == 'delete' || method == 'clear' ? '' : id);
	}
};
