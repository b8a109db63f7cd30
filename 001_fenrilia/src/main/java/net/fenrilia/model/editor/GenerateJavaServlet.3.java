package net.fenrilia.model.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrilia.Fenrilia;
import net.fenrilia.dao.AbstractDaoHibernate;
import net.fenrilia.dao.IDao;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.hibernate.HbnClass;
import net.fenrilia.hibernate.HbnHibernate_mapping;
import net.fenrilia.interceptor.AbstractManagerInterceptor;
import net.fenrilia.model.AdviceParameters;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.Conds;
import net.fenrilia.model.CreateObjectParameters;
import net.fenrilia.model.DeleteObjectListParameters;
import net.fenrilia.model.DeleteObjectParameters;
import net.fenrilia.model.Filter;
import net.fenrilia.model.GetObjectListParameters;
import net.fenrilia.model.GetObjectParameters;
import net.fenrilia.model.GetObjectSizeParameters;
import net.fenrilia.model.MdlMethod;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MdlParameter;
import net.fenrilia.model.Order;
import net.fenrilia.model.SetObjectParameters;
import net.fenrilia.model.UpdateObjectParameters;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.spring.SprBean;
import net.fenrilia.spring.SprBeans;
import net.fenrilia.spring.SprList;
import net.fenrilia.util.ListMap;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.util.StringUtils;

public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
	// Class names
	private static final String CN_FENRILIA = Fenrilia.class.getName();
	private static final String CN_BOOLEAN = Boolean.class.getName();
	private static final String CN_DATE = Date.class.getName();
	private static final String CN_STRING = String.class.getName();
	private static final String CN_LIST = List.class.getName();
	private static final String CN_ARRAYLIST = ArrayList.class.getName();
	private static final String CN_MAP = Map.class.getName();
	private static final String CN_LONG = Long.class.getName();
	private static final String CN_INTEGER = Integer.class.getName();
	private static final String CN_FLOAT = Float.class.getName();
	private static final String CN_BASEOBJECT = BaseObject.class.getName();
	private static final String CN_IDAO = IDao.class.getName();
	private static final String CN_ABSTRACTDAO = AbstractDaoHibernate.class.getName();
	private static final String CN_ABSTRACTINTERCEPTOR = AbstractManagerInterceptor.class.getName();
	private static final String CN_CONDS = Conds.class.getName();
	private static final String CN_FILTER = Filter.class.getName();
	private static final String CN_ORDER = Order.class.getName();
	private static final String CN_GETOBJECTPARAMETERS = GetObjectParameters.class.getName();
	private static final String CN_SETOBJECTPARAMETERS = SetObjectParameters.class.getName();
	private static final String CN_CREATEOBJECTPARAMETERS = CreateObjectParameters.class.getName();
	private static final String CN_UPDATEOBJECTPARAMETERS = UpdateObjectParameters.class.getName();
	private static final String CN_DELETEOBJECTPARAMETERS = DeleteObjectParameters.class.getName();
	private static final String CN_GETOBJECTLISTPARAMETERS = GetObjectListParameters.class.getName();
	private static final String CN_GETOBJECTSIZEPARAMETERS = GetObjectSizeParameters.class.getName();
	private static final String CN_DELETEOBJECTLISTPARAMETERS = DeleteObjectListParameters.class.getName();
	private static final String CN_ADVICEPARAMETERS = AdviceParameters.class.getName();
	private static final String CN_BEANSEXCEPTION = BeansException.class.getName();
	private static final String CN_BEANFACTORY = BeanFactory.class.getName();
	private static final String CN_BEANFACTORYAWARE = BeanFactoryAware.class.getName();

	private void generateServers(String modelPrefix, MdlPackage pkg, String path, String javaPath, String webappPath, Map<String, MdlPackage> pkgMap, Map<String, Object> options, Map<String, ClassInfo> classInfoMap, SprBeans beans, SprList mappingList, StringBuffer webBuf, StringBuffer adminHeaderBuf, Map<String, String> childParentMap, Map<String, Map<String, String>> classFieldColumnMap, Map<String, String> classExtendsMap) throws Exception {
		String pkgName = pkg.getName();
		String pkgSimpleName = toSimpleName(pkgName);
		String implPkgName = new StringBuffer(pkgName).append(".impl").toString();
		String pkgPath = toPackagePath(path, javaPath, pkgName);
		String prefix = getPrefix(pkg);
		String lowerPrefix = Fenrilia.isEmpty(prefix)? "" : Fenrilia.toLowerCase(prefix, 0);
		String groupPrefix = Fenrilia.isEmpty(prefix)? Fenrilia.toUpperCase(pkgSimpleName, 0) : prefix;
		String lowerGroupPrefix = Fenrilia.toLowerCase(groupPrefix, 0);
		String exception = new StringBuffer(groupPrefix).append("Exception").toString();
		String exceptionSource = generateException(pkgName, exception);
		String exceptionClassName = new StringBuffer(pkgName).append(".").append(exception).toString();
		
		HbnHibernate_mapping hbm = new HbnHibernate_mapping();
		hbm.setPackage(pkgName);
		
		/*
		 * IDao
		 */
		String idaoName = new StringBuffer("I").append(groupPrefix).append("Dao").toString();
		String daoName = new StringBuffer(groupPrefix).append("Dao").toString();
		String imngName = new StringBuffer("I").append(groupPrefix).append("Manager").toString();
		String mngName = new StringBuffer(groupPrefix).append("Manager").toString();
		String mngFieldName = Fenrilia.toLowerCase(mngName, 0);
		String aopName = new StringBuffer(groupPrefix).append("Manager").append("Interceptor").toString();
		
		ListMap<String, String> idaoImportMap = new ListMap<String, String>();
		String idaoCn = addImportClassName(idaoImportMap, CN_IDAO);
		StringBuffer idaoClassBuf = new StringBuffer("public interface ").append(idaoName).append(" extends ").append(idaoCn);
		StringBuffer idaoMethodsBuf = new StringBuffer();

		ListMap<String, String> daoImportMap = new ListMap<String, String>();
		addImportClassName(daoImportMap, new StringBuffer(pkgName).append(".").append(idaoName).toString());
		String absDaoCn = addImportClassName(daoImportMap, CN_ABSTRACTDAO);
		addImportClassName(daoImportMap, exceptionClassName);
		StringBuffer daoClassBuf = new StringBuffer("public class ").append(daoName);
		daoClassBuf.append(" extends ").append(absDaoCn).append(" implements ").append(idaoName);
		StringBuffer daoMethodsBuf = new StringBuffer();
		
		ListMap<String, String> imngImportMap = new ListMap<String, String>();
		StringBuffer imngClassBuf = new StringBuffer("public interface ").append(imngName).append(" extends ").append(idaoName);
		StringBuffer imngMethodsBuf = new StringBuffer();

		ListMap<String, String> mngImportMap = new ListMap<String, String>();
		addImportClassName(mngImportMap, new StringBuffer(pkgName).append(".").append(imngName).toString());
		StringBuffer mngClassBuf = new StringBuffer("public class ").append(mngName).append(" extends ").
			append(daoName).append(" implements ").append(imngName);
		StringBuffer mngMethodsBuf = new StringBuffer();

		ListMap<String, String> aopImportMap = new ListMap<String, String>();
		addImportClassName(aopImportMap, CN_ABSTRACTINTERCEPTOR);
		StringBuffer aopClassBuf = new StringBuffer("public class ").append(aopName).append(" extends AbstractManagerInterceptor");
		StringBuffer aopMethodsBuf = new StringBuffer();
		
		adminHeaderBuf.append("\r\n\t\t<a href=\"<%=path%>/admin/?menu=").append(lowerGroupPrefix);
		adminHeaderBuf.append("\"<%=menu.equals(\"").append(lowerGroupPrefix).append("\")? \" class=\\\"menuSelected\\\"\" : \"\"%>>");
		adminHeaderBuf.append(Fenrilia.toUpperCase(pkgSimpleName, 0)).append("</a>");
		
		StringBuffer adminSubMenuBuf = populateAdminSubMenu();
		
		String fcName = new StringBuffer(pkgName).append(".").append(groupPrefix).append("Factory").toString();
		String fcSimpleName = new StringBuffer(groupPrefix).append("Factory").toString();
		
		List<net.fenrilia.model.MdlClass> classes = pkg.getClasses();
		if (!Fenrilia.isEmpty(classes)) {
			for (net.fenrilia.model.MdlClass clazz : classes) {
				if (!clazz.getDaoEnabled())
					continue;

				options.put("daoEnabled", true);
				boolean aop = clazz.getAopEnabled();
				if (aop)
					options.put("aopEnabled", true);
				if (clazz.getAdminEnabled())
					options.put("adminEnabled", true);
				
				addImportClassName(idaoImportMap, CN_MAP);
				addImportClassName(daoImportMap, CN_MAP);
				addImportClassName(idaoImportMap, CN_LIST);
				addImportClassName(daoImportMap, CN_LIST);
				addImportClassName(idaoImportMap, CN_CONDS);
				addImportClassName(daoImportMap, CN_CONDS);
				
				String modelClassSimpleName = clazz.getName();
				String lowerModelClassSimpleName = Fenrilia.toLowerCase(modelClassSimpleName, 0);
				String modelClassName = new StringBuffer(pkgName).append(".").append(modelClassSimpleName).toString();
				String objName = toObjName(modelClassSimpleName);
				String simpleName = toSimpleName(prefix, objName);
				String className = new StringBuffer(pkgName).append(".").append(simpleName).toString();

				ClassInfo classInfo = classInfoMap.get(className);
				populate(classInfo, classInfoMap);

				// SprBean
				SprBean classBean = new SprBean();
				String classBeanId = toId(lowerGroupPrefix, objName);
				classBean.setId(classBeanId);
				classBean.setClazz(className);
				beans.addBean(classBean);

				// web menu
				if (clazz.getAdminEnabled()) {
					adminSubMenuBuf.append("\r\n<a href=\"?menu=<%=menu%>&submenu=").append(lowerModelClassSimpleName);
					adminSubMenuBuf.append("\"<%=submenu.equals(\"").append(lowerModelClassSimpleName);
					adminSubMenuBuf.append("\")? \" class=\\\"submenuSelected\\\"\" : \"\"%>\">").append(modelClassSimpleName).append("</a>");
				}
				
				HbnClass hbClass = new HbnClass();
				hbm.addClazz(hbClass);
				hbClass.setName(simpleName);
				String tableName = Fenrilia.isEmpty(clazz.getTable())? simpleName : clazz.getTable();
				if (!simpleName.equals(tableName))
					hbClass.setTable(tableName);
				Map<String, Integer> indexMap = new HashMap<>();
				appendHibernateProperties(childParentMap.containsKey(modelClassName)? prefix + toValidName(childParentMap.get(modelClassName)) : null, hbClass, pkgName, lowerPrefix, className, tableName, clazz, pkgMap, indexMap, classFieldColumnMap, classExtendsMap);
				
				idaoMethodsBuf.append("\r\n\t// ").append(objName).append(" scope begin");
				daoMethodsBuf.append("\r\n\t// ").append(objName).append(" scope begin");
				if (aop)
					aopMethodsBuf.append("\r\n\t// ").append(objName).append(" scope begin");
				
				// get method
				addImportClassName(daoImportMap, className);
				idaoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("get").append(objName);
				idaoMethodsBuf.append("(String id, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("get").append(objName);
				daoMethodsBuf.append("(String id, Map<String,Object> options) throws ").append(exception).append(" {");				
				wrapExceptionHandler(daoMethodsBuf, new StringBuffer("\r\n\t\t\treturn (").append(simpleName).append(") get(").append(simpleName).append(".class, id, options);").toString(), exception, "\t\t");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeGet", objName, null, CN_GETOBJECTPARAMETERS, clazz.getBeforeGet(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterGet", objName, null, CN_GETOBJECTPARAMETERS, clazz.getAfterGet(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsGet", objName, null, CN_GETOBJECTPARAMETERS, clazz.getThrowsGet(), aopImportMap);
				}
				
				// set method
				idaoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("set").append(objName);
				idaoMethodsBuf.append("(String user, ").append(simpleName).append(" obj, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("set").append(objName);
				daoMethodsBuf.append("(String user, ").append(simpleName).append(" obj, Map<String,Object> options) throws ").append(exception).append(" {");
				wrapExceptionHandler(daoMethodsBuf, "\r\n\t\t\tset(user, obj, options);", exception, "\t\t");
				daoMethodsBuf.append("\r\n\t\treturn obj;");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeSet", objName, null, CN_SETOBJECTPARAMETERS, clazz.getBeforeSet(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterSet", objName, null, CN_SETOBJECTPARAMETERS, clazz.getAfterSet(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsSet", objName, null, CN_SETOBJECTPARAMETERS, clazz.getThrowsSet(), aopImportMap);
				}
				
				// create method
				idaoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("create").append(objName);
				idaoMethodsBuf.append("(String user, ").append(simpleName).append(" obj, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("create").append(objName);
				daoMethodsBuf.append("(String user, ").append(simpleName).append(" obj, Map<String,Object> options) throws ").append(exception).append(" {");
				wrapExceptionHandler(daoMethodsBuf, "\r\n\t\t\tcreate(user, obj, options);", exception, "\t\t");
				daoMethodsBuf.append("\r\n\t\treturn obj;");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeCreate", objName, null, CN_CREATEOBJECTPARAMETERS, clazz.getBeforeCreate(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterCreate", objName, null, CN_CREATEOBJECTPARAMETERS, clazz.getAfterCreate(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsCreate", objName, null, CN_CREATEOBJECTPARAMETERS, clazz.getThrowsCreate(), aopImportMap);
				}

				// update method
				idaoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("update").append(objName);
				idaoMethodsBuf.append("(String user, ").append(simpleName).append(" obj, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("update").append(objName);
				daoMethodsBuf.append("(String user, ").append(simpleName).append(" obj, Map<String,Object> options) throws ").append(exception).append(" {");
				wrapExceptionHandler(daoMethodsBuf, "\r\n\t\t\tupdate(user, obj, options);", exception, "\t\t");
				daoMethodsBuf.append("\r\n\t\treturn obj;");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeUpdate", objName, null, CN_UPDATEOBJECTPARAMETERS, clazz.getBeforeUpdate(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterUpdate", objName, null, CN_UPDATEOBJECTPARAMETERS, clazz.getAfterUpdate(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsUpdate", objName, null, CN_UPDATEOBJECTPARAMETERS, clazz.getThrowsUpdate(), aopImportMap);
				}

				// delete method
				idaoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("delete").append(objName);
				idaoMethodsBuf.append("(String id, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("delete").append(objName);
				daoMethodsBuf.append("(String id, Map<String,Object> options) throws ").append(exception).append(" {");
				wrapExceptionHandler(daoMethodsBuf, new StringBuffer("\r\n\t\t\treturn (").append(simpleName).append(") delete(").append(simpleName).append(".class, id, options);").toString(), exception, "\t\t");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeDelete", objName, null, CN_DELETEOBJECTPARAMETERS, clazz.getBeforeDelete(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterDelete", objName, null, CN_DELETEOBJECTPARAMETERS, clazz.getAfterDelete(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsDelete", objName, null, CN_DELETEOBJECTPARAMETERS, clazz.getThrowsDelete(), aopImportMap);
				}
				
				// get list method
				idaoMethodsBuf.append("\r\n\tpublic List<").append(simpleName).append("> ").append("get").append(objName).append("List");
				idaoMethodsBuf.append("(Conds conds, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic List<").append(simpleName).append("> ").append("get").append(objName).append("List");
				daoMethodsBuf.append("(Conds conds, Map<String,Object> options) throws ").append(exception).append(" {");
				String arrayList = addImportClassName(daoImportMap, CN_ARRAYLIST);
				String baseObject = addImportClassName(daoImportMap, CN_BASEOBJECT);
				wrapExceptionHandler(daoMethodsBuf, new StringBuffer("\r\n\t\t\treturn to").append(objName).append("List(getList(").append(simpleName).append(".class, conds, options));").toString(), exception, "\t\t");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeGet", objName, "List", CN_GETOBJECTLISTPARAMETERS, clazz.getBeforeGetList(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterGet", objName, "List", CN_GETOBJECTLISTPARAMETERS, clazz.getAfterGetList(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsGet", objName, "List", CN_GETOBJECTLISTPARAMETERS, clazz.getThrowsGetList(), aopImportMap);
				}
				
				// get size method
				idaoMethodsBuf.append("\r\n\tpublic long ").append("get").append(objName).append("Size");
				idaoMethodsBuf.append("(Conds conds, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic long ").append("get").append(objName).append("Size");			
				daoMethodsBuf.append("(Conds conds, Map<String,Object> options) throws ").append(exception).append(" {");
				wrapExceptionHandler(daoMethodsBuf, new StringBuffer("\r\n\t\t\treturn getSize(").append(simpleName).append(".class, conds, options);").toString(), exception, "\t\t");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeGet", objName, "Size", CN_GETOBJECTSIZEPARAMETERS, clazz.getBeforeGetSize(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterGet", objName, "Size", CN_GETOBJECTSIZEPARAMETERS, clazz.getAfterGetSize(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsGet", objName, "Size", CN_GETOBJECTSIZEPARAMETERS, clazz.getThrowsGetSize(), aopImportMap);
				}
				
				// delete list method
				idaoMethodsBuf.append("\r\n\tpublic List<").append(simpleName).append("> ").append("delete").append(objName).append("List");
				idaoMethodsBuf.append("(Conds conds, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic List<").append(simpleName).append("> ").append("delete").append(objName).append("List");
				daoMethodsBuf.append("(Conds conds, Map<String,Object> options) throws ").append(exception).append(" {");
				wrapExceptionHandler(daoMethodsBuf, new StringBuffer("\r\n\t\t\treturn to").append(objName).append("List(deleteList(").append(simpleName).append(".class, conds, options));").toString(), exception, "\t\t");
				daoMethodsBuf.append("\r\n\t}");
				String fenrilia = addImportClassName(daoImportMap, CN_FENRILIA);
				daoMethodsBuf.append("\r\n\tprivate static List<").append(simpleName).append("> to").append(objName).append("List(List<").append(baseObject).append("> boList) {");				
				daoMethodsBuf.append("\r\n\t\tList<").append(simpleName).append("> list = new ").append(arrayList).append("<").append(simpleName).append(">();");
				daoMethodsBuf.append("\r\n\t\tif (").append(fenrilia).append(".isEmpty(boList))");
				daoMethodsBuf.append("\r\n\t\t\treturn list;");
				daoMethodsBuf.append("\r\n\t\tfor (").append(baseObject).append(" obj : boList)");
				daoMethodsBuf.append("\r\n\t\t\tlist.add((").append(simpleName).append(") obj);");
				daoMethodsBuf.append("\r\n\t\treturn list;");
				daoMethodsBuf.append("\r\n\t}");
				if (aop) {
					appendInterceptor(aopMethodsBuf, "beforeDelete", objName, "List", CN_DELETEOBJECTLISTPARAMETERS, clazz.getBeforeDeleteList(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "afterDelete", objName, "List", CN_DELETEOBJECTLISTPARAMETERS, clazz.getAfterDeleteList(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throwsDelete", objName, "List", CN_DELETEOBJECTLISTPARAMETERS, clazz.getThrowsDeleteList(), aopImportMap);
				}
				
				idaoMethodsBuf.append("\r\n\t// ").append(objName).append(" scope end\r\n");
				daoMethodsBuf.append("\r\n\t// ").append(objName).append(" scope end\r\n");
				if (aop)
					aopMethodsBuf.append("\r\n\t// ").append(objName).append(" scope end\r\n");

				if (getBoolean(options, "webSource") && clazz.getRestEnabled()) {
					String servletName = new StringBuffer(lowerGroupPrefix).append(objName).append("Servlet").toString();
					String submenu = lowerModelClassSimpleName;
					
					webBuf.append("\r\n\t<servlet>");
					webBuf.append("\r\n\t\t<servlet-name>").append(servletName).append("</servlet-name>");
					webBuf.append("\r\n\t\t<servlet-class>net.fenrilia.rest.RestServlet</servlet-class>");
					webBuf.append("\r\n\t\t<init-param>");
					webBuf.append("\r\n\t\t\t<param-name>objectName</param-name>");
					webBuf.append("\r\n\t\t\t<param-value>").append(objName).append("</param-value>");
					webBuf.append("\r\n\t\t</init-param>");
					webBuf.append("\r\n\t\t<init-param>");
					webBuf.append("\r\n\t\t\t<param-name>classId</param-name>");
					webBuf.append("\r\n\t\t\t<param-value>").append(classBeanId).append("</param-value>");
					webBuf.append("\r\n\t\t</init-param>");
					webBuf.append("\r\n\t\t<init-param>");
					webBuf.append("\r\n\t\t\t<param-name>idField</param-name>");
					webBuf.append("\r\n\t\t\t<param-value>").append(classInfo.getId().getName()).append("</param-value>");
					webBuf.append("\r\n\t\t</init-param>");
					webBuf.append("\r\n\t\t<init-param>");
					webBuf.append("\r\n\t\t\t<param-name>factoryId</param-name>");
					webBuf.append("\r\n\t\t\t<param-value>").append(Fenrilia.toLowerCase(fcSimpleName, 0)).append("</param-value>");
					webBuf.append("\r\n\t\t</init-param>");
					webBuf.append("\r\n\t\t<load-on-startup>1</load-on-startup>");
					webBuf.append("\r\n\t</servlet>");
					
					webBuf.append("\r\n\t<servlet-mapping>");
					webBuf.append("\r\n\t\t<servlet-name>").append(servletName).append("</servlet-name>");
					webBuf.append("\r\n\t\t<url-pattern>/").append(submenu).append("</url-pattern>");
					webBuf.append("\r\n\t\t<url-pattern>/").append(submenu).append(".xml</url-pattern>");
					webBuf.append("\r\n\t\t<url-pattern>/").append(submenu).append("/*</url-pattern>");
					webBuf.append("\r\n\t</servlet-mapping>");
				}
				
				// jsp
				if (getBoolean(options, "webSource") && clazz.getAdminEnabled() && classInfo != null && classInfo.getId() != null && classInfo.getTitle() != null) {
					ListMap<String, String> objsImportMap = new ListMap<String, String>();
					StringBuffer objsBuf = new StringBuffer();
					ListMap<String, String> objsTdsImportMap = new ListMap<String, String>();
					StringBuffer objsTdsBuf = new StringBuffer();
					ListMap<String, String> objImportMap = new ListMap<String, String>();
					StringBuffer objBuf = new StringBuffer();
					ListMap<String, String> createImportMap = new ListMap<String, String>();
					StringBuffer createBuf = new StringBuffer();
					ListMap<String, String> deleteImportMap = new ListMap<String, String>();
					StringBuffer deleteBuf = new StringBuffer();

					String titleType = classInfo.getTitle().getType();
					
					objsBuf.append("<%");
					objsBuf.append("\r\nString formId = Fenrilia.toString(request.getParameter(\"formId\"), \"objsForm\");");
					objsBuf.append("\r\nString method = Fenrilia.toNotNull(request.getParameter(\"method\"));");
					objsBuf.append("\r\nif (!Fenrilia.isEmpty(method) && method.equals(\"delete\")) {");
					objsBuf.append("\r\n\tString checkBoxId = new StringBuffer(formId).append(\"_checkBox\").toString();");
					objsBuf.append("\r\n\tString[] ids = request.getParameterValues(checkBoxId);");
					objsBuf.append("\r\n\tif (!Fenrilia.isEmpty(ids)) {");
					objsBuf.append("\r\n\t\tFilter idFilter = new Filter();");
					objsBuf.append("\r\n\t\tidFilter.setLeftOperand(\"").append(classInfo.getId().getName()).append("\");");
					objsBuf.append("\r\n\t\tfor (String id : ids)");
					objsBuf.append("\r\n\t\t\tidFilter.addRightOperand(id);");
					objsBuf.append("\r\n\t\tConds conds = new Conds();");
					objsBuf.append("\r\n\t\tconds.addFilter(idFilter);");
					String facName = addImportClassName(objsImportMap, fcName);
					objsBuf.append("\r\n\t\t").append(facName).append(".getManager().delete").append(objName).append("List(conds, null);");
					objsBuf.append("\r\n\t}");
					objsBuf.append("\r\n}");
					objsBuf.append("\r\nString id = Fenrilia.toNotNull(request.getParameter(\"id\"));");
					objsBuf.append("\r\nString _parentId = Fenrilia.toNotNull(request.getParameter(\"_parentId\"));");
					objsBuf.append("\r\nString type = Fenrilia.toString(request.getParameter(\"type\"), Fenrilia.isEmpty(_parentId)? \"\" : \"children\");");
					String condsName = addImportClassName(objsImportMap, CN_CONDS);
					objsBuf.append("\r\n").append(condsName).append(" conds = (").append(condsName).append(") new ").append(condsName).append("().toObject(Fenrilia.toString(request.getParameter(\"conds\"), \"<conds pageNo=\\\"0\\\" pageSize=\\\"10\\\"/>\"));");
					objsBuf.append("\r\nconds.setPageNo(Fenrilia.isEmpty(request.getParameter(\"pageNo\"))? conds.getPageNo() : Integer.parseInt(request.getParameter(\"pageNo\")));");
					objsBuf.append("\r\nconds.setPageSize(Fenrilia.isEmpty(request.getParameter(\"pageSize\"))? conds.getPageSize() : Integer.parseInt(request.getParameter(\"pageSize\")));");
					
					String orderField = null;
					if (classInfo.getCreated() != null)
						orderField = classInfo.getCreated().getName();
					else if (classInfo.getModified() != null)
						orderField = classInfo.getModified().getName();
					if (orderField != null) {
						String orderName = addImportClassName(objsImportMap, CN_ORDER);
						objsBuf.append("\r\nconds.addOrder(new ").append(orderName).append("(\"").append(orderField).append("\", false));");
					}
					
					objsBuf.append("\r\nif (!Fenrilia.isEmpty(_parentId))");
					String filterName = addImportClassName(objsImportMap, CN_FILTER);
					objsBuf.append("\r\n\tconds.addFilter(new ").append(filterName).append("(\"_parent.id\", _parentId));");
					
					String objsObjClassName = addImportClassName(objsImportMap, className);
					String listName = addImportClassName(objsImportMap, CN_LIST);
					
					objsBuf.append("\r\n").append(listName).append("<").append(objsObjClassName).append("> objs = null;");
					objsBuf.append("\r\nString divId = new StringBuffer(formId.substring(0, formId.lastIndexOf(\"Form\"))).append(\"Div\").toString();");
					objsBuf.append("\r\nint pageNo = conds.getPageNo();");
					objsBuf.append("\r\nint pageSize = conds.getPageSize();");
					objsBuf.append("\r\nlong totalSize = 0;");
					objsBuf.append("\r\nif (!type.equals(\"children\") || !Fenrilia.isEmpty(_parentId)) {");
					objsBuf.append("\r\n\tobjs = ").append(facName).append(".getManager().get").append(objName).append("List").append("(conds, null);");
					objsBuf.append("\r\n\ttotalSize = ").append(facName).append(".getManager().get").append(objName).append("Size(conds, null);");
					objsBuf.append("\r\n}");
					objsBuf.append("\r\n%>");
					
					objsBuf.append("\r\n<jsp:include page=\"/admin/common/jspInclude/pagination.jsp\">");
					objsBuf.append("\r\n\t<jsp:param name=\"formId\" value=\"<%=formId%>\"/>");
					objsBuf.append("\r\n\t<jsp:param name=\"type\" value=\"<%=type%>\"/>");
					objsBuf.append("\r\n\t<jsp:param name=\"pageNo\" value=\"<%=pageNo%>\"/>");
					objsBuf.append("\r\n\t<jsp:param name=\"pageSize\" value=\"<%=pageSize%>\"/>");
					objsBuf.append("\r\n\t<jsp:param name=\"totalSize\" value=\"<%=totalSize%>\"/>");
					objsBuf.append("\r\n</jsp:include>");
					
					objsBuf.append("\r\n<form id=\"<%=formId%>\" name=\"<%=formId%>\" method=\"post\">");
					objsBuf.append("\r\n\t<input name=\"method\" type=\"hidden\"/>");
					objsBuf.append("\r\n\t<input name=\"id\" type=\"hidden\" value=\"<%=id%>\"/>");
					objsBuf.append("\r\n\t<input name=\"_parentId\" type=\"hidden\" value=\"<%=_parentId%>\"/>");
					objsBuf.append("\r\n\t<input name=\"menu\" type=\"hidden\" value=\"").append(lowerGroupPrefix).append("\"/>");
					objsBuf.append("\r\n\t<input name=\"submenu\" type=\"hidden\" value=\"").append(lowerModelClassSimpleName).append("\"/>");
					objsBuf.append("\r\n\t<input name=\"divId\" type=\"hidden\" value=\"<%=divId%>\"/>");
					objsBuf.append("\r\n\t<input name=\"pageNo\" type=\"hidden\" value=\"<%=pageNo%>\"/>");
					objsBuf.append("\r\n\t<input name=\"pageSize\" type=\"hidden\" value=\"<%=pageSize%>\"/>");
					objsBuf.append("\r\n\t<table>");
					objsBuf.append("\r\n\t\t<thead>");
					objsBuf.append("\r\n\t\t\t<tr class=\"objsRowHeader\">");
					objsBuf.append("\r\n\t\t\t\t<th class=\"shortFieldHeader\"><input name=\"<%=formId%>_checkAllCheckBox\" type=\"checkbox\" onclick=\"Admin.checkAll('<%=formId%>')\"/></th>");
					objsBuf.append("\r\n\t\t\t\t<th class=\"titleFieldHeader\">").append(classInfo.getTitle().getName()).append("</th>");
					if (classInfo.getCreator() != null)
						objsBuf.append("\r\n\t\t\t\t<th class=\"shortFieldHeader\">").append(classInfo.getCreator().getName()).append("</th>");
					if (classInfo.getCreated() != null)
						objsBuf.append("\r\n\t\t\t\t<th class=\"shortFieldHeader\">").append(classInfo.getCreated().getName()).append("</th>");
					if (classInfo.getModifier() != null)
						objsBuf.append("\r\n\t\t\t\t<th class=\"shortFieldHeader\">").append(classInfo.getModifier().getName()).append("</th>");
					if (classInfo.getModified() != null)
						objsBuf.append("\r\n\t\t\t\t<th class=\"shortFieldHeader\">").append(classInfo.getModified().getName()).append("</th>");
					objsBuf.append("\r\n\t\t\t</tr>");
					objsBuf.append("\r\n\t\t</thead>");
					objsBuf.append("\r\n\t\t<tbody>");
					objsBuf.append("\r\n\t\t<%");
					objsBuf.append("\r\n\t\tif (!Fenrilia.isEmpty(objs)) {");
					objsBuf.append("\r\n\t\t\tfor (").append(objsObjClassName).append(" obj : objs) {");
					objsBuf.append("\r\n\t\t\t%>");
					
					objsTdsBuf.append("<%");
					objsTdsBuf.append("\r\nString formId = Fenrilia.toString(request.getParameter(\"formId\"), \"objsForm\");");
					objsTdsBuf.append("\r\nString id = Fenrilia.toNotNull(request.getParameter(\"id\"));");
					
					String objsTdsObjClassName = addImportClassName(objsTdsImportMap, className);
					objsTdsBuf.append("\r\n").append(objsTdsObjClassName).append(" obj = null;");
					objsTdsBuf.append("\r\nif (Fenrilia.isEmpty(id)) {");
					objsTdsBuf.append("\r\n\tobj = new ").append(objsTdsObjClassName).append("();");
					objsTdsBuf.append("\r\n} else {");
					
					String objsTdsFcName = addImportClassName(objsTdsImportMap, fcName);
					objsTdsBuf.append("\r\n\tobj = ").append(objsTdsFcName).append(".getManager().get").append(objName).append("(id, null);");
					objsTdsBuf.append("\r\n\tif (obj == null)");
					objsTdsBuf.append("\r\n\t\tobj = new ").append(objsTdsObjClassName).append("();");
					objsTdsBuf.append("\r\n}");
					objsTdsBuf.append("\r\n%>");
					
					objsBuf.append("\r\n\t\t\t<tr id=\"<%=formId%>_<%=obj.").append(classInfo.getId().getGetter()).append("()%>\" class=\"objsRow\">");
					
					objsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><input name=\"<%=formId%>_checkBox\" type=\"checkbox\" value=\"<%=obj.").append(classInfo.getId().getGetter()).append("()%>\"/></td>");
					objsBuf.append("\r\n\t\t\t\t<td class=\"titleField\" onclick=\"Admin.getObj('").append(lowerGroupPrefix).append("', '").append(lowerModelClassSimpleName).append("', '<%=obj.").append(classInfo.getId().getGetter()).append("()%>')\"><%=");
					if (CN_STRING.equals(titleType))
						objsBuf.append("StringUtils.replace(Fenrilia.toNotNull(");
					objsBuf.append("obj.").append(classInfo.getTitle().getGetter()).append("()");
					if (CN_STRING.equals(titleType))
						objsBuf.append("), \"&\", \"&amp;\")");
					objsBuf.append("%></td>");
					if (classInfo.getCreator() != null)
						objsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toNotNull(obj.").append(classInfo.getCreator().getGetter()).append("())%></td>");
					if (classInfo.getCreated() != null)
						objsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toXsdDateString(obj.").append(classInfo.getCreated().getGetter()).append("())%></td>");
					if (classInfo.getModifier() != null)
						objsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toNotNull(obj.").append(classInfo.getModifier().getGetter()).append("())%></td>");
					if (classInfo.getModified() != null)
						objsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toXsdDateString(obj.").append(classInfo.getModified().getGetter()).append("())%></td>");
					objsBuf.append("\r\n\t\t\t</tr>");

					objsTdsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><input name=\"<%=formId%>_checkBox\" type=\"checkbox\" value=\"<%=obj.").append(classInfo.getId().getGetter()).append("()%>\"/></td>");
					objsTdsBuf.append("\r\n\t\t\t\t<td class=\"titleField\" onclick=\"Admin.getObj('").append(lowerGroupPrefix).append("', '").append(lowerModelClassSimpleName).append("', '<%=obj.").append(classInfo.getId().getGetter()).append("()%>')\"><%=");
					if (CN_STRING.equals(titleType))
						objsTdsBuf.append("StringUtils.replace(Fenrilia.toNotNull(");
					objsTdsBuf.append("obj.").append(classInfo.getTitle().getGetter()).append("()");
					if (CN_STRING.equals(titleType))
						objsTdsBuf.append("), \"&\", \"&amp;\")");
					objsTdsBuf.append("%></td>");
					if (classInfo.getCreator() != null)
						objsTdsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toNotNull(obj.").append(classInfo.getCreator().getGetter()).append("())%></td>");
					if (classInfo.getCreated() != null)
						objsTdsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toXsdDateString(obj.").append(classInfo.getCreated().getGetter()).append("())%></td>");
					if (classInfo.getModifier() != null)
						objsTdsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toNotNull(obj.").append(classInfo.getModifier().getGetter()).append("())%></td>");
					if (classInfo.getModified() != null)
						objsTdsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><%=Fenrilia.toXsdDateString(obj.").append(classInfo.getModified().getGetter()).append("())%></td>");
					
					objsBuf.append("\r\n\t\t\t<%");
					objsBuf.append("\r\n\t\t\t}");
					objsBuf.append("\r\n\t\t}");
					objsBuf.append("\r\n\t\t%>");
					objsBuf.append("\r\n\t\t</tbody>");
					objsBuf.append("\r\n\t</table>");
					objsBuf.append("\r\n</form>");
					
					objBuf.append("<%");
					objBuf.append("\r\nString id = Fenrilia.toNotNull(request.getParameter(\"id\"));");
					objBuf.append("\r\nString method = Fenrilia.toNotNull(request.getParameter(\"method\"));");
					String objClassName = addImportClassName(objImportMap, className);
					objBuf.append("\r\n").append(objClassName).append(" obj = null;");
					objBuf.append("\r\nif (Fenrilia.isEmpty(method) || method.equals(\"get\")) {");
					String objFcName = addImportClassName(objImportMap, fcName);
					objBuf.append("\r\n\tif (Fenrilia.isEmpty(id) || (obj = ").append(objFcName).append(".getManager().get").append(objName).append("(id, null)) == null)");
					objBuf.append("\r\n\t\tobj = new ").append(objClassName).append("();");
					objBuf.append("\r\n} else if (method.equals(\"clear\") || method.equals(\"delete\")) {");
					objBuf.append("\r\n\tif (!Fenrilia.isEmpty(id) && method.equals(\"delete\"))");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().delete").append(objName).append("(id, null);");
					objBuf.append("\r\n\tobj = new ").append(objClassName).append("();");					
					objBuf.append("\r\n} else {");
					objBuf.append("\r\n\tif (method.equals(\"create\") || Fenrilia.isEmpty(id)) {");
					objBuf.append("\r\n\t\tobj = new ").append(objClassName).append("();");		
					objBuf.append("\r\n\t\tobj.").append(classInfo.getId().getSetter());
					String idType = classInfo.getId().getType();
					objBuf.append("(Fenrilia.");
					if (idType.equals(CN_STRING))
						objBuf.append("toString(id, obj.");
					else if (idType.equals(CN_INTEGER))
						objBuf.append("toInteger(id, obj.");
					else if (idType.equals(CN_LONG))
						objBuf.append("toLong(id, obj.");
					objBuf.append(classInfo.getId().getGetter()).append("()));");
					objBuf.append("\r\n\t} else {");
					objBuf.append("\r\n\t\tobj = ").append(objFcName).append(".getManager().get").append(objName).append("(id, null);");
					objBuf.append("\r\n\t}");
					
					Collection<FieldInfo> objFields = classInfo.getFieldInfoMap().values();
					Collection<FieldInfo> objCols = new ArrayList<FieldInfo>();
					for (FieldInfo objField : objFields) {
						if (!Fenrilia.isEmpty(objField.getGeneric())) {
							if (!"disabled".equals(objField.getField().getColumn()))
								objCols.add(objField);
							continue;
						}
						
						if (objField.equals(classInfo.getId())
								|| objField.equals(classInfo.getCreator())
								|| objField.equals(classInfo.getCreated())
								|| objField.equals(classInfo.getModifier())
								|| objField.equals(classInfo.getModified()))
							continue;
						
						String type = objField.getType();
						if (type.equals(CN_STRING))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toString(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
						else if (type.equals(CN_BOOLEAN))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toBoolean(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
						else if (type.equals(CN_DATE))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toDate(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
						else if (type.equals(CN_INTEGER))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toInteger(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
						else if (type.equals(CN_LONG))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toLong(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
						else if (type.equals(CN_FLOAT))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toFloat(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
						else if (type.equals(CN_LONG))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toLong(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
					}
					
					objBuf.append("\r\n\tif (method.equals(\"create\")) {");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().create").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					objBuf.append("\r\n\t} else if (method.equals(\"update\")) {");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().update").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					objBuf.append("\r\n\t} else if (method.equals(\"set\")) {");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().set").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					objBuf.append("\r\n\t}");
					objBuf.append("\r\n}");
					objBuf.append("\r\nid = obj.").append(classInfo.getId().getGetter()).append("() == null? null : obj.").append(classInfo.getId().getGetter()).append("().toString();");
					objBuf.append("\r\n%>");
					
					objBuf.append("\r\n<form id=\"objForm\" name=\"objForm\" method=\"post\" action=\"<%=path%>/admin/common/action/doObj.jsp\" target=\"ajaxFrame\">");
					objBuf.append("\r\n\t<input name=\"method\" type=\"hidden\"/>");
					objBuf.append("\r\n\t<input name=\"menu\" type=\"hidden\" value=\"").append(lowerGroupPrefix).append("\"/>");
					objBuf.append("\r\n\t<input name=\"submenu\" type=\"hidden\" value=\"").append(lowerModelClassSimpleName).append("\"/>");
					objBuf.append("\r\n\t<table>");
					objBuf.append("\r\n\t\t<tbody>");
					if (classInfo.getParent() != null) {
						String pType = classInfo.getParent().getType();
						if (classInfoMap.containsKey(pType)) {
							ClassInfo pInfo = classInfoMap.get(pType);
							FieldInfo pId = pInfo.getId();
							FieldInfo pTitle = pInfo.getTitle();
							if (pId != null && pTitle != null) {
								objBuf.append("\r\n\t\t\t<tr>");
								objBuf.append("\r\n\t\t\t\t<td class=\"label\">_parent (").append(pInfo.getClazz().getName()).append(")</td>");
								objBuf.append("\r\n\t\t\t\t<td<%=obj.get_parent() == null? \" class=\\\"value\\\"\" : \"\"%>>");
								objBuf.append("\r\n\t\t\t\t\t<%if (obj.get_parent() != null) {%>");
								objBuf.append("\r\n\t\t\t\t\t<a class=\"valueRef\" onclick=\"Admin.getObj('").append(toLowerGroupPrefix(pkgMap, pInfo.getPkg())).append("', '").append(Fenrilia.toLowerCase(pInfo.getClazz().getName(), 0)).append("', '<%=obj.get_parent().").append(pId.getGetter()).append("()%>')\">");
								objBuf.append("\r\n\t\t\t\t\t\t<%=Myjung.toString(obj.get_parent().").append(pTitle.getGetter()).append("(), obj.get_parent().").append(pId.getGetter()).append("().toString())%>");
								objBuf.append("\r\n\t\t\t\t\t</a>");
								objBuf.append("\r\n\t\t\t\t\t<%}%>");
								objBuf.append("\r\n\t\t\t\t\t<input type=\"button\" class=\"valueRefButton\" value=\"ref...\" disabled=\"disabled\"/>");
								objBuf.append("\r\n\t\t\t\t</td>");
								objBuf.append("\r\n\t\t\t</tr>");
							}
						}
					}
					
					for (FieldInfo objField : objFields) {
						if (!Fenrilia.isEmpty(objField.getGeneric()))
							continue;
						populateObjField(objBuf, objField, classInfo, classInfoMap, pkgMap);
					}
					
					objBuf.append("\r\n\t\t</tbody>");
					objBuf.append("\r\n\t</table>");
					objBuf.append("\r\n</form>");
					
					for (FieldInfo objCol : objCols) {
						String name = objCol.getName();
						if (!classInfoMap.containsKey(objCol.getGeneric()))
							continue;
						
						ClassInfo childInfo = classInfoMap.get(objCol.getGeneric());
						
						objBuf.append("\r\n<%String ").append(name).append("Url = new StringBuffer(\"/admin/model/").append(lowerGroupPrefix).append("/").append(Fenrilia.toLowerCase(childInfo.getClazz().getName(), 0)).append("/objs.jsp\").toString();%>");
						objBuf.append("\r\n<div class=\"subObjsWrapper\">");
						objBuf.append("\r\n\t<div class=\"objsScope\">");
						objBuf.append("\r\n\t\t<div class=\"scopeTitle\">").append(name);
						objBuf.append("\r\n\t\t\t<%if (!Fenrilia.isEmpty(id)) {%>");
						objBuf.append("\r\n\t\t\t<div class=\"scopeTitleButton\">");
						objBuf.append("\r\n\t\t\t\t<input type=\"button\" value=\"new\" class=\"button\" onclick=\"Admin.createObj('").append(name).append("Form')\"");
						objBuf.append("\r\n\t\t\t\t/><input type=\"button\" value=\"delete\" class=\"button\" onclick=\"Admin.deleteObjs('").append(name).append("Form')\"");
						objBuf.append("\r\n\t\t\t\t/>");
						objBuf.append("\r\n\t\t\t</div>");
						objBuf.append("\r\n\t\t\t<%}%>");
						objBuf.append("\r\n\t\t</div>");
						objBuf.append("\r\n\t\t<div id=\"").append(name).append("Div\" class=\"tableWrapper\">");
						objBuf.append("\r\n\t\t\t<jsp:include page=\"<%=").append(name).append("Url%>\">");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"id\" value=\"\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"formId\" value=\"").append(name).append("Form\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"type\" value=\"children\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"_parentId\" value=\"<%=id%>\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"conds\" value=\"\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"pageNo\" value=\"<%=0%>\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"pageSize\" value=\"<%=10%>\"/>");
						objBuf.append("\r\n\t\t\t</jsp:include>");
						objBuf.append("\r\n\t\t</div>");
						objBuf.append("\r\n\t</div>");
						objBuf.append("\r\n</div>");
					}
					
					createBuf.append("<%");
	
					String createClassName = addImportClassName(createImportMap, className);
					createBuf.append("\r\n").append(createClassName).append(" obj = new ").append(createClassName).append("();");
					createBuf.append("\r\nString formId = Fenrilia.toNotNull(request.getParameter(\"formId\"));");
					createBuf.append("\r\nString _parentId = Fenrilia.toNull(request.getParameter(\"_parentId\"));");
					createBuf.append("\r\nif (_parentId != null) {");
					String createFcName = addImportClassName(createImportMap, fcName);
					if (classInfo.getParent() != null) {
						String pType = classInfo.getParent().getType();
						if (classInfoMap.containsKey(pType)) {
							ClassInfo pInfo = classInfoMap.get(pType);
							String createPcName = addImportClassName(createImportMap, pType);
							createBuf.append("\r\n\t").append(createPcName).append(" _parent = ").append(createFcName).append(".getManager().get").append(toObjName(pInfo.getClazz().getName())).append("(_parentId, null);");
							createBuf.append("\r\n\tobj.set_parent(_parent);");
						}
					}
					createBuf.append("\r\n}");
					createBuf.append("\r\n").append(createFcName).append(".getManager().create").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					createBuf.append("\r\nif (_parentId == null) {");
					createBuf.append("\r\n\tresponse.sendRedirect(new StringBuffer(path).append(\"/admin/?menu=").append(lowerGroupPrefix).append("&submenu=").append(lowerModelClassSimpleName).append("&id=\").append(obj.").append(classInfo.getId().getGetter()).append("()).append(\"&formId=\").append(formId).toString());");
					createBuf.append("\r\n} else {");
					createBuf.append("\r\n\tresponse.sendRedirect(new StringBuffer(path).append(\"/admin/model/").append(lowerGroupPrefix).append("/").append(lowerModelClassSimpleName).append("/objs.jsp?type=children&_parentId=\").append(_parentId).append(\"&formId=\").append(formId).toString());");
					createBuf.append("\r\n}");
					createBuf.append("\r\n%>");
					
					deleteBuf.append("<%");
					deleteBuf.append("\r\nString formId = Fenrilia.toNotNull(request.getParameter(\"formId\"));");
					deleteBuf.append("\r\nString[] ids = request.getParameterValues(\"id\");");
					deleteBuf.append("\r\nif (!Fenrilia.isEmpty(ids)) {");
					String deleteCondsName = addImportClassName(deleteImportMap, CN_CONDS);
					deleteBuf.append("\r\n\t").append(deleteCondsName).append(" conds = new ").append(deleteCondsName).append("();");
					String deleteFilterName = addImportClassName(deleteImportMap, CN_FILTER);
					deleteBuf.append("\r\n\t").append(deleteFilterName).append(" idsFilter = new ").append(deleteFilterName).append("();");
					deleteBuf.append("\r\n\tidsFilter.setLeftOperand(\"").append(classInfo.getId().getName()).append("\");");
					deleteBuf.append("\r\n\tfor (int i=0; i<ids.length; i++)");
					deleteBuf.append("\r\n\t\tidsFilter.addRightOperand(ids[i]);");
					deleteBuf.append("\r\n\tconds.addFilter(idsFilter);");
					String deleteFcName = addImportClassName(deleteImportMap, fcName);
					deleteBuf.append("\r\n\t").append(deleteFcName).append(".getManager().delete").append(objName).append("List(conds, null);");
					deleteBuf.append("\r\n}");
					deleteBuf.append("\r\nString _parentId = Fenrilia.toNull(request.getParameter(\"_parentId\"));");
					deleteBuf.append("\r\nif (_parentId == null) {");
					deleteBuf.append("\r\n\tresponse.sendRedirect(new StringBuffer(path).append(\"/admin/?menu=").append(lowerGroupPrefix).append("&submenu=").append(lowerModelClassSimpleName).append("\").append(\"&formId=\").append(formId).toString());");
					deleteBuf.append("\r\n} else {");
					deleteBuf.append("\r\n\tresponse.sendRedirect(new StringBuffer(path).append(\"/admin/model/").append(lowerGroupPrefix).append("/").append(lowerModelClassSimpleName).append("/objs.jsp?type=children&_parentId=\").append(_parentId).append(\"&formId=\").append(formId).toString());");
					deleteBuf.append("\r\n}");
					deleteBuf.append("\r\n%>");
					
					String objsJsp = generateJsp(objsImportMap, objsBuf.toString());
					String objsTdsJsp = generateJsp(objsTdsImportMap, objsTdsBuf.toString());
					String objJsp = generateJsp(objImportMap, objBuf.toString());
					String createJsp = generateJsp(createImportMap, createBuf.toString());
					String deleteJsp = generateJsp(deleteImportMap, deleteBuf.toString());
					
					String adminObjPath = new StringBuffer(path).append(webappPath).append("/admin/model/").append(lowerGroupPrefix).append("/").append(lowerModelClassSimpleName).toString();
					String adminActionPath = new StringBuffer(adminObjPath).append("/action").toString();
					Fenrilia.writeFileString(new StringBuffer(adminObjPath).append("/").append("objs.jsp").toString(), objsJsp, true);
					Fenrilia.writeFileString(new StringBuffer(adminObjPath).append("/").append("objsTds.jsp").toString(), objsTdsJsp, true);
					Fenrilia.writeFileString(new StringBuffer(adminObjPath).append("/").append("obj.jsp").toString(), objJsp, true);
					Fenrilia.writeFileString(new StringBuffer(adminActionPath).append("/").append("create.jsp").toString(), createJsp, true);
					Fenrilia.writeFileString(new StringBuffer(adminActionPath).append("/").append("delete.jsp").toString(), deleteJsp, true);
				}
			}
		}
		
		List<MdlMethod> methods = pkg.getMethods();
		if (!Fenrilia.isEmpty(methods)) {
			for (MdlMethod method : methods) {
				options.put("daoEnabled", true);
				if (method.getAopEnabled())
					options.put("aopEnabled", true);
				if (method.getAdminEnabled())
					options.put("adminEnabled", true);
				
				String methodName = method.getName();
				String methodUpperName = Fenrilia.toUpperCase(methodName, 0);
				String returnType = Fenrilia.isEmpty(method.getReturns())? "void" : toJavaType(method.getReturns(), pkgMap);
				List<MdlParameter> params = method.getParameters();
				String throwType = Fenrilia.toNull(method.getThrows());
				
				boolean hasReturn = !returnType.equals("void");
				if (hasReturn) {
					addImportClassName(imngImportMap, returnType);
					returnType = addImportClassName(mngImportMap, returnType);
				}
				
				if (throwType != null && !throwType.equals("Exception")) {
					addImportClassName(imngImportMap, throwType);
					throwType = addImportClassName(mngImportMap, throwType);
				}
					
				if (imngMethodsBuf.length() > 0)
					imngMethodsBuf.append("\r\n");
				imngMethodsBuf.append("\tpublic ").append(returnType).append(" ").append(methodName).append("(");
				mngMethodsBuf.append("\r\n\tpublic ").append(returnType).append(" ").append(methodName).append("(");
				
				if (!Fenrilia.isEmpty(params)) {
					int i = 0;
					for (MdlParameter param : params) {
						String paramType = toJavaType(param.getType(), pkgMap);
						String paramName = toFieldName(param.getName());
						if (i++ > 0) {
							imngMethodsBuf.append(", ");
							mngMethodsBuf.append(", ");
						}
						imngMethodsBuf.append(addImportClassName(imngImportMap, paramType));
						mngMethodsBuf.append(addImportClassName(mngImportMap, paramType));
						imngMethodsBuf.append(" ");
						mngMethodsBuf.append(" ");
						imngMethodsBuf.append(paramName);
						mngMethodsBuf.append(paramName);
					}
				}
				
				imngMethodsBuf.append(")");
				mngMethodsBuf.append(")");
				if (throwType != null) {
					imngMethodsBuf.append(" throws ").append(throwType);
					mngMethodsBuf.append(" throws ").append(throwType);
				}
				imngMethodsBuf.append(";");
				mngMethodsBuf.append(" {\r\n");
				appendImplementation(mngMethodsBuf, null, method.getImplementation(), mngImportMap, hasReturn);
				mngMethodsBuf.append("\r\n\t}\r\n");
				
				if (method.getAopEnabled()) {
					appendInterceptor(aopMethodsBuf, "before", methodUpperName, null, CN_ADVICEPARAMETERS, method.getBeforeAdvice(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "after", methodUpperName, null, CN_ADVICEPARAMETERS, method.getAfterAdvice(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throws", methodUpperName, null, CN_ADVICEPARAMETERS, method.getThrowsAdvice(), aopImportMap);
					aopMethodsBuf.append("\r\n");
				}
			}
		}
		
		if (getBoolean(options, "daoEnabled")) {
			// fc
			ListMap<String, String> fcImportMap = new ListMap<String, String>();
			addImportClassName(fcImportMap, CN_BEANSEXCEPTION);
			addImportClassName(fcImportMap, CN_BEANFACTORY);
			addImportClassName(fcImportMap, CN_BEANFACTORYAWARE);
			StringBuffer fcClassBuf = new StringBuffer("public class ").append(fcSimpleName).append(" implements BeanFactoryAware");
			StringBuffer fcFieldsBuf = new StringBuffer("\tprivate static BeanFactory bf = null;");
			fcFieldsBuf.append("\r\n\tprivate static ").append(imngName).append(" ").append(mngFieldName).append(";");
			StringBuffer fcMethodsBuf = new StringBuffer("\tpublic static ").append(imngName).append(" getManager() {");
			fcMethodsBuf.append("\r\n\t\tif (").append(mngFieldName).append(" == null)");
			fcMethodsBuf.append("\r\n\t\t\t").append(mngFieldName).append(" = (").append(imngName).append(") bf.getBean(\"").append(mngFieldName).append("\");");
			fcMethodsBuf.append("\r\n\t\treturn ").append(mngFieldName).append(";");
			fcMethodsBuf.append("\r\n\t}");
			fcMethodsBuf.append("\r\n\tpublic void setBeanFactory(BeanFactory value) throws BeansException {");
			fcMethodsBuf.append("\r\n\t\tbf = value;");
			fcMethodsBuf.append("\r\n\t}");
			SprBean fcBean = new SprBean();
			fcBean.setId(Fenrilia.toLowerCase(fcSimpleName, 0));
			fcBean.setClazz(fcName);
			beans.addBean(fcBean);

			appendManagerBean(beans, modelPrefix, pkgName, mngName, aopName, pkg.getExternalInterceptorBeanId(), options);
			String idao = toClassSource(pkgName, idaoImportMap.valueList(), idaoClassBuf, null, idaoMethodsBuf);
			String dao = toClassSource(implPkgName, daoImportMap.valueList(), daoClassBuf, null, daoMethodsBuf);
			String imng = toClassSource(pkgName, imngImportMap.valueList(), imngClassBuf, null, imngMethodsBuf);
			String mng = toClassSource(implPkgName, mngImportMap.valueList(), mngClassBuf, null, mngMethodsBuf);
			String aop = toClassSource(implPkgName, aopImportMap.valueList(), aopClassBuf, null, aopMethodsBuf);
			String fc = toClassSource(pkgName, fcImportMap.valueList(), fcClassBuf, fcFieldsBuf, fcMethodsBuf);
			
			mappingList.addValue(new StringBuffer(StringUtils.replace(pkgName, ".", "/")).append("/hbm.xml").toString());
			
			if (getBoolean(options, "javaSource")) {
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(exception).append(".java").toString(), exceptionSource, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(idaoName).append(".java").toString(), idao, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/impl/").append(daoName).append(".java").toString(), dao, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append("hbm.xml").toString(), hbm.toXMLString(), true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(imngName).append(".java").toString(), imng, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/impl/").append(mngName).append(".java").toString(), mng, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(fcSimpleName).append(".java").toString(), fc, true);
				if (getBoolean(options, "aopEnabled"))
					Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/impl/").append(aopName).append(".java").toString(), aop, true);
			}
			
			if (getBoolean(options, "webSource") && getBoolean(options, "adminEnabled"))
				Fenrilia.writeFileString(new StringBuffer(path).append(webappPath).append("/admin/model/").append(lowerGroupPrefix).append("/submenu.jsp").toString(), adminSubMenuBuf.toString(), true);
		}
	}

}
