package net.fenrilia.model.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.fenrilia.Fenrilia;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.model.MdlMethod;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MdlWeb;
import net.fenrilia.model.MdlXmdl;
import net.fenrilia.model.MyObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.spring.SprBeans;
import net.fenrilia.spring.SprList;
import net.fenrilia.util.ListMap;
import org.springframework.util.StringUtils;

public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
	private static final String CN_MYOBJECT = MyObject.class.getName();
	private static ClassInfo myobjectInfo = null;
	private static String adminSrcsPath;

	private void generate(String name, String path, MdlXmdl model, Map<String, Object> options) throws Exception {
		// A model without packages produces no files at all, not even web.xml.
		if (Fenrilia.isEmpty(model.getPackages())) {
			return;
		}
		SprList hbmList = new SprList();
		SprBeans beans = newBeans(model, hbmList);
		MdlWeb web = model.getWeb();
		String webXML = null;
		Properties webProps = new Properties();
		if (web != null) {
			webXML = Fenrilia.toString(web.getXml(), web.getValue());
			if (!Fenrilia.isEmpty(web.getContextConfigLocation())) {
				webProps.setProperty("contextConfigLocation", web.getContextConfigLocation());
			}
		}
		// The model's web section wins; only when it gives no location is one built from the
		// options as path + "/" + prefix + "*.xml", e.g. "conf" and "app-" give "conf/app-*.xml".
		if (!webProps.containsKey("contextConfigLocation")) {
			webProps.setProperty("contextConfigLocation", new StringBuffer(getString(options, "contextConfigPath")) //
					.append("/").append(getString(options, "contextConfigPrefix")).append("*.xml").toString());
		}
		StringBuffer webBuf = openWebBuf(name, webXML, webProps);
		appendOpenSessionInViewFilterDef(webBuf, toPrefix(model));
		StringBuffer adminHeaderBuf = openAdminHeaderBuf();
		generate(path, model, beans, hbmList, webBuf, adminHeaderBuf, options);
		// web.xml, the beans file and the admin pages are written only when webSource is set; the
		// generated packages are written either way.
		if (this.getBoolean(options, "webSource")) {
			String prefix = toPrefix(model);
			closeWebBuf(webBuf);
			Fenrilia.writeFileString(
					new StringBuffer(path).append(this.getString(options, "webappPath")).append("/WEB-INF/web.xml")
							.toString(),
					webBuf.toString(), true);
			writeBeansSource(beans, path, prefix, options);
			if (this.getBoolean(options, "adminEnabled")) {
				String adminPath = new StringBuffer(path).append(this.getString(options, "webappPath")).append("/admin")
						.toString();
				String username = null;
				String password = null;
				if (model.getAdmin() != null) {
					username = model.getAdmin().getUsername();
					password = model.getAdmin().getPassword();
				}
				writeAdminSource(adminPath, adminSrcsPath, adminHeaderBuf, username, password);
			}
		}
	}

	protected void writeBeansSource(SprBeans beans, String path, String suffix, Map<String, Object> options)
			throws Exception {
		String contextConfigRelPath = this.getString(options, "contextConfigPath");
		// A classpath*: location cannot be written to directly, so it is mapped into the webapp's
		// class folder, e.g. "classpath*:spring" becomes "/WEB-INF/classes/spring".
		if (contextConfigRelPath.indexOf("classpath*:") != -1) {
			String classpath = new StringBuffer("/WEB-INF/classes/").toString();
			contextConfigRelPath = StringUtils.replace(contextConfigRelPath, "classpath*:", classpath);
		}
		// The file is named prefix + "-" + suffix + ".xml"; with an empty suffix the dash is
		// dropped, giving prefix + ".xml".
		Fenrilia.writeFileString(
				new StringBuffer(path).append(this.getString(options, "webappPath")).append(contextConfigRelPath) //
						.append("/").append(this.getString(options, "contextConfigPrefix")) //
						.append(Fenrilia.isEmpty(suffix) ? "" : "-" + suffix).append(".xml").toString(),
				beans.toXMLString(), true);
	}

	protected void writeAdminSource(String adminPath, String adminSrcPath, StringBuffer adminHeaderBuf,
			String username, String password) throws Exception {
		Fenrilia.copyAll(adminSrcPath, adminPath, true);
		String adminDefault = newAdminDefaultJspSource(username, password);
		Fenrilia.writeFileString(
				new StringBuffer(adminPath).append("/common/include/default4Html.jsp").toString(),
				adminDefault, true);
		// These close the markup opened by openAdminHeaderBuf, so they must come after every
		// package has appended its entries, and this method must run only once per header buffer.
		adminHeaderBuf.append("\r\n\t</div>");
		adminHeaderBuf.append("\r\n</div>");
		Fenrilia.writeFileString(
				new StringBuffer(adminPath).append("/common/jspInclude/header.jsp").toString(),
				adminHeaderBuf.toString(), true);
	}

	protected void generate(String path, MdlXmdl model, SprBeans beans, SprList hbmList, StringBuffer webBuf,
			StringBuffer adminHeaderBuf, Map<String, Object> options) throws Exception {
		Map<String, ClassInfo> classInfoMap = new HashMap<String, ClassInfo>();
		// MyObject is seeded so generated classes can resolve it as a base type before any package
		// is processed.
		classInfoMap.put(CN_MYOBJECT, myobjectInfo);
		ListMap<String, MdlPackage> pkgMap = new ListMap();
		// pkg을 merge
		for (MdlPackage item : model.getPackages()) {
			String name = item.getName();
			// The first package with a given name is kept as the target, and later ones are folded
			// into it.
			if (!pkgMap.containsKey(name)) {
				pkgMap.put(name, item);
			} else if (Fenrilia.isEmpty(item.getClasses())) {
				// 같은 이름의 pkg에 메소드만 추가
				if (Fenrilia.isEmpty(item.getMethods())) {
					// A repeated package with neither classes nor methods adds nothing.
					continue;
				}
				MdlPackage preObj = pkgMap.get(name);
				if (preObj.getMethods() == null) {
					preObj.setMethods(new ArrayList<MdlMethod>());
				}
				for (MdlMethod method : item.getMethods()) {
					preObj.getMethods().add(method);
				}
			} else { // 같은 이름의 class에 field를 추가
				Map<String, net.fenrilia.model.MdlClass> classMap = new HashMap<String, net.fenrilia.model.MdlClass>();
				MdlPackage preObj = pkgMap.get(name);
				// Classes are matched by capitalised package prefix plus class name, so two
				// packages with the same name but different prefixes never merge fields.
				String prePrefix = Fenrilia.toUpperCase(Fenrilia.toNotNull(preObj.getPrefix()), 0);
				for (net.fenrilia.model.MdlClass clazz : preObj.getClasses()) {
					classMap.put(prePrefix + clazz.getName(), clazz);
				}
				String prefix = Fenrilia.toUpperCase(Fenrilia.toNotNull(item.getPrefix()), 0);
				// Only fields of classes that already exist in the first package are merged; a
				// class found only in a later same-named package is not added.
				for (net.fenrilia.model.MdlClass clazz : item.getClasses()) {
					String className = prefix + clazz.getName();
					if (classMap.containsKey(className) && !Fenrilia.isEmpty(clazz.getFields())) {
						net.fenrilia.model.MdlClass preClass = classMap.get(className);
						if (preClass.getFields() == null) {
							preClass.setFields(new ArrayList<>());
						}
						for (net.fenrilia.model.MdlField field : clazz.getFields()) {
							preClass.getFields().add(field);
						}
					}
				}
			}
		}
		for (MdlPackage item : pkgMap.values()) {
			generate(item, path, model, options, beans, hbmList, webBuf, adminHeaderBuf, classInfoMap);
		}
	}

	private void generate(MdlPackage pkg, String path, MdlXmdl model, Map<String, Object> options, SprBeans beans,
			SprList mappingList, StringBuffer webBuf, StringBuffer adminHeaderBuf, Map<String, ClassInfo> classInfoMap)
			throws Exception {
		if (Fenrilia.isEmpty(pkg.getClasses()) //
				&& Fenrilia.isEmpty(pkg.getMethods())) {
			return;
		}
		// The options map is shared and changed here, so any aopEnabled flag is cleared before
		// each package is generated.
		if (options.containsKey("aopEnabled")) {
			options.remove("aopEnabled");
		}

		// name, parent
		Map<String, String> childParentMap = populateChildParentMap(pkg);
		Map<String, Map<String, String>> classFieldColumnMap = new HashMap<String, Map<String, String>>();
		Map<String, String> classExtendsMap = new HashMap<String, String>();
		// name, pkg
		Map<String, MdlPackage> pkgMap = new HashMap<String, MdlPackage>();
		// With duplicate package names the last one listed wins in this lookup map, unlike the
		// merged map in the caller.
		for (MdlPackage item : model.getPackages()) {
			pkgMap.put(item.getName(), item);
		}

		String javaPath = this.getString(options, "javaPath");
		generateModels(pkg, path, javaPath, classInfoMap, pkgMap, options, childParentMap, classFieldColumnMap,
				classExtendsMap);
		generateServers(toPrefix(model), pkg, path, javaPath, this.getString(options, "webappPath"), pkgMap, options,
				classInfoMap, beans, mappingList, webBuf, adminHeaderBuf, childParentMap, classFieldColumnMap,
				classExtendsMap);
	}

	private static String toLowerGroupPrefix(Map<String, MdlPackage> pkgMap, String pkgName) {
		// Returns null for a package name not present in the map.
		if (!pkgMap.containsKey(pkgName)) {
			return null;
		}
		MdlPackage pkg = pkgMap.get(pkgName);
		String pkgSimpleName = toSimpleName(pkgName);
		String prefix = getPrefix(pkg);
		// An explicit prefix is used as given; otherwise the simple name is used with its first
		// letter upper-cased. Either way the result then has its first letter lower-cased.
		String groupPrefix = Fenrilia.isEmpty(prefix) ? Fenrilia.toUpperCase(pkgSimpleName, 0) : prefix;
		String lowerGroupPrefix = Fenrilia.toLowerCase(groupPrefix, 0);
		return lowerGroupPrefix;
	}

}
