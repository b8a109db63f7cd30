/*
 * Turns an XML model posted as the "xmdl" request parameter into a project tree: model classes,
 * per-package DAO, manager, interceptor and factory sources, hbm.xml mappings, a Spring beans
 * file, web.xml, persistence.xml, a pom and admin JSP pages. After parsing, same-named packages
 * and classes are merged, an options map is built, and each package is generated with its model
 * classes first, because their ClassInfo records and their column and extends maps feed the server
 * pass. Those passes switch on the modelEnabled, daoEnabled, aopEnabled and adminEnabled options,
 * which later select files and library sets. The MyObject definition and the template paths are
 * static and shared.
 */
package net.fenrilia.model.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.fenrilia.Fenrilia;
import net.fenrilia.dao.AbstractDaoHibernate;
import net.fenrilia.dao.IDao;
import net.fenrilia.exception.MyException;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.hibernate.HbnClass;
import net.fenrilia.hibernate.HbnCollection;
import net.fenrilia.hibernate.HbnElement;
import net.fenrilia.hibernate.HbnGenerator;
import net.fenrilia.hibernate.HbnHibernate_mapping;
import net.fenrilia.hibernate.HbnId;
import net.fenrilia.hibernate.HbnKey;
import net.fenrilia.hibernate.HbnList;
import net.fenrilia.hibernate.HbnList_index;
import net.fenrilia.hibernate.HbnMany_to_one;
import net.fenrilia.hibernate.HbnOne_to_many;
import net.fenrilia.hibernate.HbnProperty;
import net.fenrilia.hibernate.HbnSet;
import net.fenrilia.hibernate.dialect.DB2Dialect;
import net.fenrilia.interceptor.AbstractManagerInterceptor;
import net.fenrilia.interceptor.LoggingInterceptor;
import net.fenrilia.interceptor.TransactionInterceptor;
import net.fenrilia.maven.MvnActivation;
import net.fenrilia.maven.MvnBuild;
import net.fenrilia.maven.MvnConfiguration;
import net.fenrilia.maven.MvnDependency;
import net.fenrilia.maven.MvnPlugin;
import net.fenrilia.maven.MvnProfile;
import net.fenrilia.maven.MvnProject;
import net.fenrilia.maven.MvnRepository;
import net.fenrilia.maven.MvnResource;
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
import net.fenrilia.model.MdlDataSource;
import net.fenrilia.model.MdlImplementation;
import net.fenrilia.model.MdlMethod;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MdlParameter;
import net.fenrilia.model.MdlProject;
import net.fenrilia.model.MdlTransaction;
import net.fenrilia.model.MdlWeb;
import net.fenrilia.model.MdlXmdl;
import net.fenrilia.model.MyObject;
import net.fenrilia.model.Order;
import net.fenrilia.model.SetObjectParameters;
import net.fenrilia.model.UpdateObjectParameters;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.annotation.MdlText;
import net.fenrilia.model.util.IdGenerator;
import net.fenrilia.spring.SprBean;
import net.fenrilia.spring.SprBeans;
import net.fenrilia.spring.SprList;
import net.fenrilia.spring.SprProp;
import net.fenrilia.spring.SprProperty;
import net.fenrilia.transaction.impl.TransactionManager;
import net.fenrilia.util.ListMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.MySQL5InnoDBDialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.Oracle9iDialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.dialect.SQLServerDialect;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.springframework.jndi.JndiObjectFactoryBean;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.util.StringUtils;

/**
 * Every generated artefact is built as text in StringBuffers and written through
 * Fenrilia.writeFileString. The class declares no instance fields, so request data lives only in
 * the maps and buffers passed between methods, beside the static fields below.
 */
@SuppressWarnings({"serial", "unchecked"})
public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
	protected static Log logger = LogFactory.getLog(GenerateJavaServlet.class);
	private static final long serialVersionUID = 1L;

	// Keys of the options map built in generate(path, request). Most lookups below spell the same
	// keys as string literals, such as "javaSource" and "daoEnabled", so these values and those
	// literals have to stay equal.
	protected static final String OPTION_JAVASOURCE = "javaSource";
	protected static final String OPTION_POM = "pom";
	protected static final String OPTION_WEBSOURCE = "webSource";
	protected static final String OPTION_LIBS = "libs";
	protected static final String OPTION_MODELENABLED = "modelEnabled";
	protected static final String OPTION_DAOENABLED = "daoEnabled";
	protected static final String OPTION_AOPENABLED = "aopEnabled";
	protected static final String OPTION_ADMINENABLED = "adminEnabled";

	// Class names
	private static final String CN_FENRILIA = Fenrilia.class.getName();
	// Fully qualified names written into generated sources and compared with the results of
	// toJavaType, so they must match the strings that method returns, for example
	// "java.lang.String" for the model types "string", "text" and "id".
	private static final String CN_OBJECT = Object.class.getName();
	private static final String CN_BOOLEAN = Boolean.class.getName();
	private static final String CN_DATE = Date.class.getName();
	private static final String CN_STRING = String.class.getName();
	private static final String CN_LIST = List.class.getName();
	private static final String CN_ARRAYLIST = ArrayList.class.getName();
	private static final String CN_SET = Set.class.getName();
	private static final String CN_HASHSET = HashSet.class.getName();
	private static final String CN_MAP = Map.class.getName();
	private static final String CN_LONG = Long.class.getName();
	private static final String CN_INTEGER = Integer.class.getName();
	private static final String CN_FLOAT = Float.class.getName();
	private static final String CN_DOUBLE = Double.class.getName();

	// Framework classes that the generated DAOs, managers, interceptors and JSP pages extend or
	// import; addImportClassName reduces each one to its simple name when that name does not
	// clash.
	private static final String CN_BASEOBJECT = BaseObject.class.getName();
	private static final String CN_MYOBJECT = MyObject.class.getName();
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
	private static final String CN_PROXYFACTORYBEAN = ProxyFactoryBean.class.getName();
	
	// Transaction and interceptor classes that populateBeans names in the generated Spring bean
	// definitions.
	private static final String CN_TRANSACTIONMANAGER = TransactionManager.class.getName();
	private static final String CN_TRANSACTIONINTERCEPTER = TransactionInterceptor.class.getName();
	private static final String CN_LOGGINGINTERCEPTER = LoggingInterceptor.class.getName();

	// Class names for the data source, session factory, entity manager factory, lob handler,
	// dialect and transaction manager beans; getHibernateDialectClassName picks among the dialect
	// names by database.
	private static final String CN_DRIVERDATASOURCE = BasicDataSource.class.getName();
	private static final String CN_JNDIDATASOURCE = JndiObjectFactoryBean.class.getName();
	private static final String CN_ENTITYMANAGERFACTORY = LocalContainerEntityManagerFactoryBean.class.getName();
	private static final String CN_SESSIONFACTORY = LocalSessionFactoryBean.class.getName();
	private static final String CN_DEFAULTLOBHANDLER = DefaultLobHandler.class.getName();
	private static final String CN_ORACLELOBHANDLER = OracleLobHandler.class.getName();
	private static final String CN_MYSQLDIALECT = MySQLDialect.class.getName();
	private static final String CN_MYSQL5DIALECT = MySQL5InnoDBDialect.class.getName();
	private static final String CN_POSTGRESQLDIALECT = PostgreSQLDialect.class.getName();
	private static final String CN_SQLSERVERDIALECT = SQLServerDialect.class.getName();
	private static final String CN_ORACLE9IDIALECT = Oracle9iDialect.class.getName();
	private static final String CN_ORACLE10GDIALECT = Oracle10gDialect.class.getName();
	private static final String CN_DB2DIALECT = DB2Dialect.class.getName();
	private static final String CN_HIBERNATETRANSACTIONMANAGER = HibernateTransactionManager.class.getName();
	private static final String CN_JPATRANSACTIONMANAGER = JpaTransactionManager.class.getName();
	private static final String CN_JTATRANSACTIONMANAGER = JtaTransactionManager.class.getName();

	// IdGenerator is the generator class of string ids in hbm.xml; the bean-factory names are
	// imported by the generated factory class.
	private static final String CN_IDGENERATOR = IdGenerator.class.getName();
	private static final String CN_BEANSEXCEPTION = BeansException.class.getName();
	private static final String CN_BEANFACTORY = BeanFactory.class.getName();
	private static final String CN_BEANFACTORYAWARE = BeanFactoryAware.class.getName();

	// Annotations that generateModel places on generated model classes and fields, chosen by the
	// kind of model field.
	private static final String AN_MDLCLASS = MdlClass.class.getName();
	private static final String AN_MDLATTRIBUTE = MdlAttribute.class.getName();
	private static final String AN_MDLELEMENT = MdlElement.class.getName();
	private static final String AN_MDLTEXT = MdlText.class.getName();
	private static final String AN_MDLFIELD = MdlField.class.getName();

	// Prefixes and suffixes of generated method and type names; the builders below write the same
	// pieces as literals such as "get", "Dao" and "Manager".
	private static final String PF_GET = "get";
	private static final String PF_SET = "set";
	private static final String PF_CREATE = "create";
	private static final String PF_UPDATE = "update";
	private static final String PF_DELETE = "delete";
	private static final String PF_BEFORE = "before";
	private static final String PF_AFTER = "after";
	private static final String PF_THROWS = "throws";
	private static final String PF_BEFOREGET = "beforeGet";
	private static final String PF_AFTERGET = "afterGet";
	private static final String PF_THROWSGET = "throwsGet";
	private static final String PF_BEFORESET = "beforeSet";
	private static final String PF_AFTERSET = "afterSet";
	private static final String PF_THROWSSET = "throwsSet";
	private static final String PF_BEFORECREATE = "beforeCreate";
	private static final String PF_AFTERCREATE = "afterCreate";
	private static final String PF_THROWSCREATE = "throwsCreate";
	private static final String PF_BEFOREUPDATE = "beforeUpdate";
	private static final String PF_AFTERUPDATE = "afterUpdate";
	private static final String PF_THROWSUPDATE = "throwsUpdate";
	private static final String PF_BEFOREDELETE = "beforeDelete";
	private static final String PF_AFTERDELETE = "afterDelete";
	private static final String PF_THROWSDELETE = "throwsDelete";
	private static final String PF_INTERFACE = "I";
	private static final String SF_LIST = "List";
	private static final String SF_SIZE = "Size";
	private static final String SF_DAO = "Dao";
	private static final String SF_MANAGER = "Manager";
	private static final String SF_TARGET = "Target";
	private static final String SF_INTERCEPTOR = "Interceptor";
	private static final String SF_FACTORY = "Factory";

	// Built-in MyObject class definition, parsed from XML in setMyObject on the first
	// construction; appendHibernateProperties maps its fields into any class that extends
	// MyObject.
	private static net.fenrilia.model.MdlClass myobject = null;
	// ClassInfo for MyObject, seeded into every run's classInfoMap so that populate can copy its
	// id, title and audit fields into subclasses.
	private static ClassInfo myobjectInfo = null;
	// Lock for the one-time setup of myobject and myobjectInfo.
	private static Object monitor = new Object();

	// These are static, so a setter called on any instance changes the path for all of them;
	// generation reads them when copying libraries and admin templates.
	private static String modelLibsPath;
	private static String daoLibsPath;
	private static String adminLibsPath;
	private static String adminSrcsPath;

	// The unlocked check skips the lock once setup is done. The second check inside the lock stops
	// a thread that waited on it from parsing MyObject again.
	public GenerateJavaServlet() {
		if(myobject != null) {
			return;
		}

		synchronized(monitor) {
			if(myobject != null) {
				return;
			}

			setMyObject();
		}
	}

	// Merges duplicates before generation. The first package of each name and the first class of
	// each package-qualified name are kept, and later ones are folded into them. Both maps span
	// all packages. Returns at once for a null model or one without packages.
	protected void refine(MdlXmdl model) {
		if(model == null || Fenrilia.isEmpty(model.getPackages())) {
			return;
		}

		Map<String,MdlPackage> pkgMap = new HashMap<String,MdlPackage>();
		Map<String,net.fenrilia.model.MdlClass> classMap = new HashMap<String,net.fenrilia.model.MdlClass>();
		// Packages are removed after the loop, because removing from the list being iterated would
		// make the for-each throw ConcurrentModificationException.
		List<MdlPackage> removePkgs = new ArrayList<MdlPackage>();

		for(MdlPackage pkg : model.getPackages()) {
			refine(pkg, pkgMap, classMap, removePkgs);
		}

		if(!Fenrilia.isEmpty(removePkgs)) {
			model.getPackages().removeAll(removePkgs);
		}
	}

	/**
	 * Package names are compared as-is, so the first package with a given name is kept and later
	 * ones are queued for removal. A dropped package's classes are still refined, so their fields
	 * are merged into the kept classes of the same name; its other classes and its methods move
	 * to the kept package.
	 */
	private void refine(MdlPackage pkg, Map<String,MdlPackage> pkgMap, Map<String,net.fenrilia.model.MdlClass> classMap,
		List<MdlPackage> removePkgs) {
		String pkgName = pkg.getName();
		boolean remove = pkgMap.containsKey(pkgName);
		// Null when the name is new. It is only used on the remove branch, where containsKey has
		// shown it to be present.
		MdlPackage keptPkg = pkgMap.get(pkgName);

		if(remove) {
			removePkgs.add(pkg);

			if(!Fenrilia.isEmpty(pkg.getMethods())) {
				if(keptPkg.getMethods() == null) {
					keptPkg.setMethods(new ArrayList<MdlMethod>());
				}

				// Methods of a dropped package are appended in order after the kept package's own;
				// repeated method names are not checked.
				keptPkg.getMethods().addAll(pkg.getMethods());
			}
		} else {
			pkgMap.put(pkgName, pkg);
		}

		if(Fenrilia.isEmpty(pkg.getClasses())) {
			return;
		}

		List<net.fenrilia.model.MdlClass> removeClasses = new ArrayList<net.fenrilia.model.MdlClass>();

		for(net.fenrilia.model.MdlClass clazz : pkg.getClasses()) {
			// Classes of a dropped package are looked up under the same package name, so a class
			// already seen is merged into the kept copy here.
			refine(clazz, pkgName, classMap, removeClasses);
		}

		if(!Fenrilia.isEmpty(removeClasses)) {
			// Merged classes are removed before the rest are moved, so they are not added to the
			// kept package a second time. Example: A{X,Y} then A{X,Z} leaves the first A as {X
			// with both field lists, Y, Z}.
			pkg.getClasses().removeAll(removeClasses);
		}

		if(remove) {
			if(keptPkg.getClasses() == null) {
				keptPkg.setClasses(new ArrayList<net.fenrilia.model.MdlClass>());
			}

			keptPkg.getClasses().addAll(pkg.getClasses());
		}
	}

	// The key is the package name plus the class name, for example "net.x.shop.Item"; prefixes
	// play no part here. A repeated class is always queued for removal, even when it brings no
	// fields.
	private void refine(net.fenrilia.model.MdlClass clazz, String pkgName,
		Map<String,net.fenrilia.model.MdlClass> classMap, List<net.fenrilia.model.MdlClass> removeClasses) {
		String className = pkgName + "." + clazz.getName();

		if(classMap.containsKey(className)) {
			removeClasses.add(clazz);

			net.fenrilia.model.MdlClass originClass = classMap.get(className);

			if(Fenrilia.isEmpty(clazz.getFields())) {
				return;
			}

			for(net.fenrilia.model.MdlField field : clazz.getFields()) {
				if(originClass.getFields() == null) {
					originClass.setFields(new ArrayList<net.fenrilia.model.MdlField>());
				}

				// Fields are appended as they are, so a field name present in both copies appears
				// twice in the kept class.
				originClass.getFields().add(field);
			}
		} else {
			classMap.put(className, clazz);
		}
	}

	// Request entry point. An empty "xmdl" parameter raises MyException before anything is
	// written; otherwise the model is parsed, merged by refine, and generated into the folder
	// given by path.
	protected void generate(String path, HttpServletRequest request) throws Exception {
		String xmdl = request.getParameter("xmdl");

		if(Fenrilia.isEmpty(xmdl)) {
			throw new MyException("xmdl parameter is null");
		}

		MdlXmdl model = new MdlXmdl().toObject(xmdl);
		refine(model);
		// The last path segment becomes the name passed to openWebBuf. Both slash kinds split the
		// path and empty tokens are dropped, so "/work/shop/" gives "shop". A path with no segment
		// leaves an empty array, and the index then fails.
		String[] names = StringUtils.tokenizeToStringArray(path, "/\\");
		String name = names[names.length - 1];
		Map<String,Object> options = new HashMap<String,Object>();

		options.put(OPTION_JAVASOURCE, Fenrilia.toBoolean(request.getParameter(OPTION_JAVASOURCE)));
		options.put(OPTION_WEBSOURCE, Fenrilia.toBoolean(request.getParameter(OPTION_WEBSOURCE)));
		// The pom needs Java sources and the libraries need web sources. With javaSource false,
		// pom is off whatever its own parameter says; webSource governs libs the same way.
		options.put(OPTION_POM, getBoolean(options, OPTION_JAVASOURCE) && Fenrilia.toBoolean(request.getParameter(OPTION_POM)));
		options.put(OPTION_LIBS, getBoolean(options, OPTION_WEBSOURCE) && Fenrilia.toBoolean(request.getParameter(OPTION_LIBS)));
		populateOptions(options, model.getProject());
		// lazyFetching becomes the default_lazy attribute of each package's hbm.xml.
		options.put("lazyFetching", model.getLazyFetching());
		// Runs before the pom and library steps, because the package passes are what set
		// modelEnabled, daoEnabled and adminEnabled, which the library copying below reads.
		generate(name, path, model, options);

		// Both groupId and artifactId must be set; otherwise no pom.xml is written, even with the
		// option on.
		if(getBoolean(options, OPTION_POM) && model.getProject() != null &&
			!Fenrilia.isEmpty(model.getProject().getGroupId()) && !Fenrilia.isEmpty(model.getProject().getArtifactId())) {
			MvnProject pom = new MvnProject();
			populatePom(pom, model.getProject(), options);
			Fenrilia.writeFileString(new StringBuffer(path).append("/pom.xml").toString(), pom.toXMLString(), true);
		}

		if(getBoolean(options, OPTION_LIBS)) {
			// Libraries go into WEB-INF/lib under the web root, for example path +
			// "/WebContent/WEB-INF/lib" with the default layout.
			String libPath = new StringBuffer(path).append(getString(options, "webappPath")).append("/WEB-INF/lib").toString();

			// Each library set is copied only if some class or method switched its feature on
			// during generation.
			if(getBoolean(options, OPTION_MODELENABLED)) {
				Fenrilia.copyAll(getModelLibsPath(), libPath, true);
			}

			if(getBoolean(options, OPTION_DAOENABLED)) {
				Fenrilia.copyAll(getDaoLibsPath(), libPath, true);
			}

			if(getBoolean(options, OPTION_ADMINENABLED)) {
				Fenrilia.copyAll(getAdminLibsPath(), libPath, true);
			}
		}
	}

	/**
	 * Fills in the four layout options. Each one falls back to its default when the project is
	 * null or the value is empty: "/src", "/WebContent", "/WEB-INF" and "beans". Paths that are
	 * set go through toPath and then checkRelativePath; the prefix, a file-name start, only through
	 * checkRelativePath.
	 */
	protected void populateOptions(Map<String,Object> options, MdlProject project) {
		String javaPath = null;
		String webappPath = null;
		String contextConfigPath = null;
		String contextConfigPrefix = null;

		if(project == null) {
			javaPath = "/src";
			webappPath = "/WebContent";
			contextConfigPath = "/WEB-INF";
			contextConfigPrefix = "beans";
		} else {
			javaPath = Fenrilia.isEmpty(project.getJavaPath()) ? "/src": checkRelativePath(toPath(project.getJavaPath()));
			webappPath = Fenrilia.isEmpty(project.getWebappPath()) ? "/WebContent" : checkRelativePath(toPath(project.getWebappPath()));
			contextConfigPath = Fenrilia.isEmpty(project.getContextConfigPath()) ? "/WEB-INF" : checkRelativePath(toPath(project.getContextConfigPath()));
			contextConfigPrefix = Fenrilia.isEmpty(project.getContextConfigPrefix()) ? "beans" : checkRelativePath(project.getContextConfigPrefix());
		}

		options.put("javaPath", javaPath);
		options.put("webappPath", webappPath);
		options.put("contextConfigPath", contextConfigPath);
		options.put("contextConfigPrefix", contextConfigPrefix);
	}

	// Splits on both slash kinds and rejects any segment that is exactly "..". So "a/../b" throws
	// IllegalArgumentException, while "a..b" passes as a single segment. Null is returned
	// unchanged.
	private static String checkRelativePath(String relativePath) {
		if(relativePath == null) {
			return relativePath;
		}

		for(String token : StringUtils.tokenizeToStringArray(relativePath, "/\\")) {
			if("..".equals(token)) {
				throw new IllegalArgumentException("path must stay inside the project folder: " + relativePath);
			}
		}

		return relativePath;
	}

	// Fills the pom from the project: coordinates, build directories taken from the layout
	// options, the war and compiler plugins, an optional repository and two fixed dependencies.
	// populateOptions must already have stored javaPath and webappPath.
	protected void populatePom(MvnProject pom, MdlProject project, Map<String,Object> options) {
		pom.setGroupId(project.getGroupId());
		pom.setArtifactId(project.getArtifactId());
		// The version defaults to "0.1.0-SNAPSHOT" when the project gives none.
		pom.setVersion(Fenrilia.toString(project.getVersion(), "0.1.0-SNAPSHOT"));
		MvnBuild build = new MvnBuild();
		pom.setBuild(build);

		String javaPath = getString(options, "javaPath");
		// Maven resolves these directories, and the resource directory below, relative to the pom,
		// so a leading slash is dropped. For example, "/src" becomes "src".
		build.setSourceDirectory(javaPath.startsWith("/") ? javaPath.substring(1) : javaPath);

		MvnPlugin warPlugin = new MvnPlugin();
		warPlugin.setArtifactId("maven-war-plugin");
		build.addPlugin(warPlugin);

		MvnConfiguration warConfig = new MvnConfiguration();
		String webappPath = getString(options, "webappPath");
		// Uses the same leading-slash stripping as the source directory, so "/WebContent" becomes
		// "WebContent".
		warConfig.setWarSourceDirectory(webappPath.startsWith("/") ? webappPath.substring(1) : webappPath);
		warPlugin.setConfiguration(warConfig);

		MvnPlugin compilerPlugin = new MvnPlugin();
		compilerPlugin.setGroupId("org.apache.maven.plugins");
		compilerPlugin.setArtifactId("maven-compiler-plugin");
		compilerPlugin.setVersion("2.0.2");
		build.addPlugin(compilerPlugin);

		MvnResource srcRsc = new MvnResource();
		srcRsc.setDirectory(javaPath.startsWith("/") ? javaPath.substring(1) : javaPath);
		// The resource set puts each package's hbm.xml and META-INF/persistence.xml, both written
		// into the Java source tree, on the class path. The .java files under the same directory
		// are left to the compiler.
		srcRsc.addInclude("**/hbm.xml");
		srcRsc.addInclude("META-INF/persistence.xml");
		srcRsc.addExclude("**/*.java");
		build.addResource(srcRsc);

		MvnConfiguration compilerConfig = new MvnConfiguration();
		// Compiles for Java 1.8, the oldest level that current JDKs accept and the library is built for.
		compilerConfig.setSource("1.8");
		compilerConfig.setTarget("1.8");
		compilerPlugin.setConfiguration(compilerConfig);

		MvnProfile jdkProfile = new MvnProfile();
		// A profile with only a JDK activation and no settings of its own.
		jdkProfile.setId("jdk1.5");
		pom.addProfile(jdkProfile);

		MvnActivation jdkAct = new MvnActivation();
		jdkAct.setJdk("1.5");
		jdkProfile.setActivation(jdkAct);

		if(!Fenrilia.isEmpty(project.getMavenRepositoryUrl())) {
			String repoUrl = project.getMavenRepositoryUrl();
			String repoId = StringUtils.replace(repoUrl, "http://", "");
			repoId = StringUtils.replace(repoId, ".", "_");
			repoId = StringUtils.replace(repoId, "/", "_");
			MvnRepository repo = new MvnRepository();
			repo.setId(repoId);
			repo.setUrl(repoUrl);
			pom.addRepository(repo);
		}

		// Two dependencies are always added: junit for tests, and the framework library that the
		// generated code extends.
		MvnDependency junitDep = new MvnDependency();
		junitDep.setGroupId("junit");
		junitDep.setArtifactId("junit");
		junitDep.setVersion("3.8.1");
		junitDep.setScope("test");
		pom.addDependency(junitDep);

		MvnDependency fenriliaDep = new MvnDependency();
		fenriliaDep.setGroupId("net.fenrilia");
		fenriliaDep.setArtifactId("fenrilia");
		fenriliaDep.setVersion("1.0.9-SNAPSHOT");
		pom.addDependency(fenriliaDep);
	}

	// Builds the shared outputs (beans, the web.xml buffer and the admin header), runs the package
	// passes, then writes the files that need every package: persistence.xml, web.xml, the beans
	// file and the admin pages. Returns without writing anything when the model has no packages.
	private void generate(String name, String path, MdlXmdl model, Map<String, Object> options) throws Exception {
		if (Fenrilia.isEmpty(model.getPackages())) {
			return;
		}
		// hbmList is handed to populateBeans as the session factory's mappingResources list.
		// generateServers fills it later with one entry per package, and the beans file is written
		// after that pass.
		SprList hbmList = new SprList();
		SprBeans beans = newBeans(model, hbmList);
		MdlWeb web = model.getWeb();
		String webXML = null;
		Properties webProps = new Properties();
		if (web != null) {
			// The web descriptor's own XML is used when given, otherwise its value.
			webXML = Fenrilia.toString(web.getXml(), web.getValue());
			if (!Fenrilia.isEmpty(web.getContextConfigLocation())) {
				webProps.setProperty("contextConfigLocation", web.getContextConfigLocation());
			}
		}
		// Without an explicit location, the default pattern is contextConfigPath + "/" + prefix +
		// "*.xml", for example "/WEB-INF/beans*.xml". It matches the file that writeBeansSource
		// writes, such as "/WEB-INF/beans-shop.xml" for model prefix "shop".
		if (!webProps.containsKey("contextConfigLocation")) {
			webProps.setProperty("contextConfigLocation", new StringBuffer(getString(options, "contextConfigPath")) //
					.append("/").append(getString(options, "contextConfigPrefix")).append("*.xml").toString());
		}
		StringBuffer webBuf = openWebBuf(name, webXML, webProps);
		// The open-session-in-view filter gets the lowercased model prefix, the same prefix that
		// the session-factory bean ids are built from.
		appendOpenSessionInViewFilterDef(webBuf, toPrefix(model));
		StringBuffer adminHeaderBuf = openAdminHeaderBuf();
		// The package pass appends servlets to webBuf and menu links to adminHeaderBuf, so both
		// buffers are closed and written only after it returns.
		generate(path, model, beans, hbmList, webBuf, adminHeaderBuf, options);
		// persistence.xml is written only for a "jpa" transaction, whose entity manager factory
		// reads a persistence unit instead of a session factory configuration.
		if (this.getBoolean(options, "javaSource") && model.getTransaction() != null && "jpa".equals(model.getTransaction().getType()))
			writePersistenceSource(hbmList, path, model.getDataSource(), options);
		if (this.getBoolean(options, "webSource")) {
			String prefix = toPrefix(model);
			// closeWebBuf runs only here, after every servlet entry has been appended; web.xml is
			// not written when webSource is off.
			closeWebBuf(webBuf);
			Fenrilia.writeFileString(
					new StringBuffer(path).append(this.getString(options, "webappPath")).append("/WEB-INF/web.xml")
							.toString(),
					webBuf.toString(), true);
			// The model prefix becomes the suffix of the beans file name.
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
				// Admin pages are written only if some class or method enabled admin. The username
				// and password come from the model's admin section and may both be null.
				writeAdminSource(adminPath, adminSrcsPath, adminHeaderBuf, username, password);
			}
		}
	}

	// Writes the Spring beans file under the web root. A "classpath*:" in contextConfigPath is
	// rewritten to "/WEB-INF/classes/", the folder that the class path maps to in a web
	// application. With defaults and suffix "shop" the target is path +
	// "/WebContent/WEB-INF/beans-shop.xml"; an empty suffix gives ".../beans.xml".
	protected void writeBeansSource(SprBeans beans, String path, String suffix, Map<String, Object> options)
			throws Exception {
		String contextConfigRelPath = this.getString(options, "contextConfigPath");
		if (contextConfigRelPath.indexOf("classpath*:") != -1) {
			contextConfigRelPath = StringUtils.replace(contextConfigRelPath, "classpath*:", "/WEB-INF/classes/");
		}
		Fenrilia.writeFileString(
				new StringBuffer(path).append(this.getString(options, "webappPath")).append(contextConfigRelPath) //
						.append("/").append(this.getString(options, "contextConfigPrefix")) //
						.append(Fenrilia.isEmpty(suffix) ? "" : "-" + suffix).append(".xml").toString(),
				beans.toXMLString(), true);
	}

	/**
	 * The persistence unit that the entity manager factory of a "jpa" transaction reads from the
	 * class path: Hibernate's provider with the hbm.xml mappings and the dialect that the session
	 * factory gets under a "hibernate" transaction.
	 */
	protected void writePersistenceSource(SprList hbmList, String path, MdlDataSource ds, Map<String, Object> options)
			throws Exception {
		StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("\r\n<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"2.0\">");
		buf.append("\r\n\t<persistence-unit name=\"default\" transaction-type=\"RESOURCE_LOCAL\">");
		buf.append("\r\n\t\t<provider>org.hibernate.ejb.HibernatePersistence</provider>");
		// Lists the hbm.xml paths collected by the package pass, so this must run after that pass.
		if (hbmList.getValue() != null) {
			for (String hbm : hbmList.getValue())
				buf.append("\r\n\t\t<mapping-file>").append(hbm).append("</mapping-file>");
		}
		buf.append("\r\n\t\t<properties>");
		// The value goes through toNotNull because getHibernateDialectClassName gives null for an
		// unknown database.
		buf.append("\r\n\t\t\t<property name=\"hibernate.dialect\" value=\"").append(Fenrilia.toNotNull(getHibernatePropertyValue(ds, "hibernate.dialect"))).append("\"/>");
		buf.append("\r\n\t\t</properties>");
		buf.append("\r\n\t</persistence-unit>");
		buf.append("\r\n</persistence>");
		Fenrilia.writeFileString(new StringBuffer(path).append(this.getString(options, "javaPath")).append("/META-INF/persistence.xml").toString(),
				buf.toString(), true);
	}

	// Copies the admin template tree, then writes the generated include and header pages into it.
	// Writing them after the copy makes them the files that stay at those paths.
	protected void writeAdminSource(String adminPath, String adminSrcPath, StringBuffer adminHeaderBuf,
			String username, String password) throws Exception {
		Fenrilia.copyAll(adminSrcPath, adminPath, true);
		String adminDefault = newAdminDefaultJspSource(username, password);
		Fenrilia.writeFileString(
				new StringBuffer(adminPath).append("/common/include/default4Html.jsp").toString(),
				adminDefault, true);
		// Closes the "menu" and "header" divs opened by openAdminHeaderBuf; the package links were
		// appended between them.
		adminHeaderBuf.append("\r\n\t</div>");
		adminHeaderBuf.append("\r\n</div>");
		Fenrilia.writeFileString(
				new StringBuffer(adminPath).append("/common/jspInclude/header.jsp").toString(),
				adminHeaderBuf.toString(), true);
	}

	// Merges packages of the same name a second time, keying classes by capitalized prefix plus
	// class name, then generates each merged package. classInfoMap is shared by the whole run and
	// starts with MyObject's ClassInfo.
	protected void generate(String path, MdlXmdl model, SprBeans beans, SprList hbmList, StringBuffer webBuf,
			StringBuffer adminHeaderBuf, Map<String, Object> options) throws Exception {
		Map<String, ClassInfo> classInfoMap = new HashMap<String, ClassInfo>();
		classInfoMap.put(CN_MYOBJECT, myobjectInfo);
		// The ListMap keeps the first package of each name; later ones are merged into it rather
		// than generated separately.
		ListMap<String, MdlPackage> pkgMap = new ListMap();
		// pkg을 merge
		for (MdlPackage item : model.getPackages()) {
			// A repeated package with no classes only contributes methods; one with neither
			// classes nor methods is skipped.
			String name = item.getName();
			if (!pkgMap.containsKey(name)) {
				pkgMap.put(name, item);
			} else if (Fenrilia.isEmpty(item.getClasses())) {
				// 같은 이름의 pkg에 메소드만 추가
				if (Fenrilia.isEmpty(item.getMethods())) {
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
				// Classes are keyed by the package prefix with its first letter upper-cased, plus
				// the class name. With prefix "shop", class "Item" is keyed "ShopItem"; an empty
				// prefix leaves the plain class name.
				String prePrefix = Fenrilia.toUpperCase(Fenrilia.toNotNull(preObj.getPrefix()), 0);
				if (preObj.getClasses() == null) {
					preObj.setClasses(new ArrayList<net.fenrilia.model.MdlClass>());
				}
				for (net.fenrilia.model.MdlClass clazz : preObj.getClasses()) {
					classMap.put(prePrefix + clazz.getName(), clazz);
				}
				String prefix = Fenrilia.toUpperCase(Fenrilia.toNotNull(item.getPrefix()), 0);
				// Fields of classes that already exist in the first package are merged; a class
				// found only in a later same-named package is added to it.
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
					} else if (!classMap.containsKey(className)) {
						preObj.getClasses().add(clazz);
					}
				}
			}
		}
		// Packages are generated one after another, and each runs its model pass just before its
		// server pass. So while a package's servers are built, ClassInfo exists only for that
		// package, earlier packages and MyObject.
		for (MdlPackage item : pkgMap.values()) {
			generate(item, path, model, options, beans, hbmList, webBuf, adminHeaderBuf, classInfoMap);
		}
	}

	// Generates one package: model classes first, then the DAO, manager, interceptor, factory,
	// mapping and admin sources. Packages with neither classes nor methods are skipped.
	private void generate(MdlPackage pkg, String path, MdlXmdl model, Map<String, Object> options, SprBeans beans,
			SprList mappingList, StringBuffer webBuf, StringBuffer adminHeaderBuf, Map<String, ClassInfo> classInfoMap)
			throws Exception {
		if (Fenrilia.isEmpty(pkg.getClasses()) //
				&& Fenrilia.isEmpty(pkg.getMethods())) {
			return;
		}
		// aopEnabled is cleared per package because the interceptor source and bean belong to one
		// package. daoEnabled, adminEnabled and modelEnabled are not cleared, so once set they
		// stay on for the packages that follow.
		if (options.containsKey("aopEnabled")) {
			options.remove("aopEnabled");
		}

		// name, parent
		Map<String, String> childParentMap = populateChildParentMap(pkg);
		// Filled by generateModels: for each model class name, its field-to-column map and the
		// class it extends. appendHibernateProperties uses both to translate orderBy field names.
		Map<String, Map<String, String>> classFieldColumnMap = new HashMap<String, Map<String, String>>();
		Map<String, String> classExtendsMap = new HashMap<String, String>();
		// name, pkg
		Map<String, MdlPackage> pkgMap = new HashMap<String, MdlPackage>();
		// Lookup of every package by name; if two packages share a name, the later one wins in
		// this map.
		for (MdlPackage item : model.getPackages()) {
			pkgMap.put(item.getName(), item);
		}

		String javaPath = this.getString(options, "javaPath");
		// Must run first, because generateModels stores the ClassInfo records and the column and
		// extends maps that generateServers reads.
		generateModels(pkg, path, javaPath, classInfoMap, pkgMap, options, childParentMap, classFieldColumnMap,
				classExtendsMap);
		generateServers(toPrefix(model), pkg, path, javaPath, this.getString(options, "webappPath"), pkgMap, options,
				classInfoMap, beans, mappingList, webBuf, adminHeaderBuf, childParentMap, classFieldColumnMap,
				classExtendsMap);
	}

	// Returns the menu key of a package: its prefix, or failing that its last name segment
	// capitalized, then with the first letter lowered. "net.x.shop" without a prefix gives "shop";
	// an unknown package gives null.
	private static String toLowerGroupPrefix(Map<String, MdlPackage> pkgMap, String pkgName) {
		if (!pkgMap.containsKey(pkgName)) {
			return null;
		}
		MdlPackage pkg = pkgMap.get(pkgName);
		String pkgSimpleName = toSimpleName(pkgName);
		String prefix = getPrefix(pkg);
		String groupPrefix = Fenrilia.isEmpty(prefix) ? Fenrilia.toUpperCase(pkgSimpleName, 0) : prefix;
		return Fenrilia.toLowerCase(groupPrefix, 0);
	}

	// Builds the server side of one package. Each generated type has its own import map and
	// buffers, filled class by class and then method by method. The Java sources, hbm.xml and
	// submenu are written once at the end, and only if daoEnabled is on. REST servlet entries go
	// to webBuf, and admin JSPs are written per class along the way.
	private void generateServers(String modelPrefix, MdlPackage pkg, String path, String javaPath, String webappPath, Map<String, MdlPackage> pkgMap, Map<String, Object> options, Map<String, ClassInfo> classInfoMap, SprBeans beans, SprList mappingList, StringBuffer webBuf, StringBuffer adminHeaderBuf, Map<String, String> childParentMap, Map<String, Map<String, String>> classFieldColumnMap, Map<String, String> classExtendsMap) throws Exception {
		String pkgName = pkg.getName();
		String pkgSimpleName = toSimpleName(pkgName);
		String implPkgName = new StringBuffer(pkgName).append(".impl").toString();
		String pkgPath = toPackagePath(path, javaPath, pkgName);
		String prefix = getPrefix(pkg);
		String lowerPrefix = Fenrilia.isEmpty(prefix)? "" : Fenrilia.toLowerCase(prefix, 0);
		// With no prefix, package "net.x.shop" yields the group prefix "Shop", and from it
		// ShopException, IShopDao, ShopDao, IShopManager, ShopManager, ShopManagerInterceptor and
		// ShopFactory.
		String groupPrefix = Fenrilia.isEmpty(prefix)? Fenrilia.toUpperCase(pkgSimpleName, 0) : prefix;
		String lowerGroupPrefix = Fenrilia.toLowerCase(groupPrefix, 0);
		String exception = new StringBuffer(groupPrefix).append("Exception").toString();
		// The exception source is built now but written only with the other sources at the end.
		String exceptionSource = generateException(pkgName, exception);
		String exceptionClassName = new StringBuffer(pkgName).append(".").append(exception).toString();
		
		HbnHibernate_mapping hbm = new HbnHibernate_mapping();
		hbm.setPackage(pkgName);
		// One mapping file per package; lazyFetching from the model sets its default_lazy.
		hbm.setDefault_lazy((Boolean) getOption(options, "lazyFetching"));
		
		/*
		 * IDao
		 */
		String idaoName = new StringBuffer("I").append(groupPrefix).append("Dao").toString();
		String daoName = new StringBuffer(groupPrefix).append("Dao").toString();
		String imngName = new StringBuffer("I").append(groupPrefix).append("Manager").toString();
		String mngName = new StringBuffer(groupPrefix).append("Manager").toString();
		String mngFieldName = Fenrilia.toLowerCase(mngName, 0);
		String aopName = new StringBuffer(groupPrefix).append("Manager").append("Interceptor").toString();
		
		// Import maps are kept per generated type because addImportClassName decides per map
		// whether a simple name is free; a name already taken by another class comes back fully
		// qualified.
		ListMap<String, String> idaoImportMap = new ListMap<String, String>();
		String idaoCn = addImportClassName(idaoImportMap, CN_IDAO);
		StringBuffer idaoClassBuf = new StringBuffer("public interface ").append(idaoName).append(" extends ").append(idaoCn);
		StringBuffer idaoMethodsBuf = new StringBuffer();

		ListMap<String, String> daoImportMap = new ListMap<String, String>();
		// The DAO lives in the impl subpackage, so it must import its interface, the base DAO and
		// the package exception.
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
		// The manager extends the DAO to inherit every generated CRUD method, and IManager extends
		// IDao, so custom methods are added on top of them.
		StringBuffer mngClassBuf = new StringBuffer("public class ").append(mngName).append(" extends ").
			append(daoName).append(" implements ").append(imngName);
		StringBuffer mngMethodsBuf = new StringBuffer();

		ListMap<String, String> aopImportMap = new ListMap<String, String>();
		addImportClassName(aopImportMap, CN_ABSTRACTINTERCEPTOR);
		// The literal simple name works because the import was just added to a fresh map, where it
		// cannot clash.
		StringBuffer aopClassBuf = new StringBuffer("public class ").append(aopName).append(" extends AbstractManagerInterceptor");
		StringBuffer aopMethodsBuf = new StringBuffer();
		
		// One menu link per package; the generated JSP marks it selected when the request's menu
		// parameter equals the group key.
		adminHeaderBuf.append("\r\n\t\t<a href=\"<%=path%>/admin/?menu=").append(lowerGroupPrefix);
		adminHeaderBuf.append("\"<%=menu.equals(\"").append(lowerGroupPrefix).append("\")? \" class=\\\"menuSelected\\\"\" : \"\"%>>");
		adminHeaderBuf.append(Fenrilia.toUpperCase(pkgSimpleName, 0)).append("</a>");
		
		// Submenu page for this package. Each admin-enabled class adds a link to it, and it is
		// written only when webSource and adminEnabled are on.
		StringBuffer adminSubMenuBuf = populateAdminSubMenu();
		
		// Factory class name, also used by the admin JSPs to reach the manager through
		// getManager().
		String fcName = new StringBuffer(pkgName).append(".").append(groupPrefix).append("Factory").toString();
		String fcSimpleName = new StringBuffer(groupPrefix).append("Factory").toString();
		
		List<net.fenrilia.model.MdlClass> classes = pkg.getClasses();
		if (!Fenrilia.isEmpty(classes)) {
			for (net.fenrilia.model.MdlClass clazz : classes) {
				// Classes with daoEnabled off get no bean, mapping, DAO methods, REST servlet or
				// admin pages.
				if (!clazz.getDaoEnabled())
					continue;

				// These flags in the shared options decide later which files, beans and libraries
				// are produced.
				options.put("daoEnabled", true);
				boolean aop = clazz.getAopEnabled();
				if (aop)
					options.put("aopEnabled", true);
				if (clazz.getAdminEnabled())
					options.put("adminEnabled", true);
				
				// These imports are added for every class; adding the same name again changes
				// nothing.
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
				// className must equal the key that generateModel stored (package, package prefix
				// and class name). Otherwise classInfo below is null, as it also is when model
				// generation is off for the class.
				String simpleName = toSimpleName(prefix, objName);
				String className = new StringBuffer(pkgName).append(".").append(simpleName).toString();

				ClassInfo classInfo = classInfoMap.get(className);
				// Copies id, title and audit fields inherited through extends into classInfo
				// before they are used; a null classInfo is ignored.
				populate(classInfo, classInfoMap);

				// SprBean
				SprBean classBean = new SprBean();
				// The same id is passed to the REST servlet below as its classId.
				String classBeanId = toId(lowerGroupPrefix, objName);
				classBean.setId(classBeanId);
				classBean.setClazz(className);
				beans.addBean(classBean);

				// web menu
				if (clazz.getAdminEnabled()) {
					adminSubMenuBuf.append("\r\n<a href=\"?menu=<%=menu%>&submenu=").append(lowerModelClassSimpleName);
					adminSubMenuBuf.append("\"<%=submenu.equals(\"").append(lowerModelClassSimpleName);
					adminSubMenuBuf.append("\")? \" class=\\\"submenuSelected\\\"\" : \"\"%>>").append(modelClassSimpleName).append("</a>");
				}
				
				HbnClass hbClass = new HbnClass();
				hbm.addClazz(hbClass);
				hbClass.setName(simpleName);
				// The table attribute is written only when it differs from the class name.
				String tableName = Fenrilia.isEmpty(clazz.getTable())? simpleName : clazz.getTable();
				if (!simpleName.equals(tableName))
					hbClass.setTable(tableName);
				// Counter store for index and foreign-key name numbers. There is one map per
				// class, shared by the recursive calls for inherited fields, so numbering
				// continues across them.
				Map<String, Integer> indexMap = new HashMap<>();
				// A class held by a non-reference field of another class in this package gets a
				// _parent relation to that owner. For example, if Order has a field of type
				// "net.x.shop.Line", Line's parent is prefix + "Order".
				appendHibernateProperties(childParentMap.containsKey(modelClassName)? prefix + toValidName(childParentMap.get(modelClassName)) : null, hbClass, pkgName, lowerPrefix, className, tableName, clazz, pkgMap, indexMap, classFieldColumnMap, classExtendsMap);
				
				// Scope markers bracket each class's generated methods in the sources.
				idaoMethodsBuf.append("\r\n\t// ").append(objName).append(" scope begin");
				daoMethodsBuf.append("\r\n\t// ").append(objName).append(" scope begin");
				if (aop)
					aopMethodsBuf.append("\r\n\t// ").append(objName).append(" scope begin");
				
				// get method
				addImportClassName(daoImportMap, className);
				// The interface shares the model class's package and needs no import of it; the
				// DAO in impl got its import just above.
				idaoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("get").append(objName);
				idaoMethodsBuf.append("(String id, Map<String,Object> options) throws ").append(exception).append(";");
				daoMethodsBuf.append("\r\n\tpublic ").append(simpleName).append(" ").append("get").append(objName);
				daoMethodsBuf.append("(String id, Map<String,Object> options) throws ").append(exception).append(" {");				
				// Each DAO method calls the generic base operation and rethrows any Exception as
				// the package exception; the "\t\t" argument indents the try block inside the
				// method.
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
				// set, create and update hand back the same object that was passed in, after the
				// base call.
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
				// These simple names are used by the list helper written after the delete-list
				// method.
				String arrayList = addImportClassName(daoImportMap, CN_ARRAYLIST);
				String baseObject = addImportClassName(daoImportMap, CN_BASEOBJECT);
				// List results come back typed as BaseObject and are converted by the generated
				// to<Name>List helper, which both the get-list and delete-list methods call.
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
				// The size method returns the base getSize result as a long.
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
				// Helper generated once per class: an empty or null input list gives an empty
				// list, otherwise each element is cast to the model class.
				daoMethodsBuf.append("\r\n\tprivate static List<").append(simpleName).append("> to").append(objName).append("List(List<? extends ").append(baseObject).append("> boList) {");				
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

				// A REST servlet is registered per class when web sources are written and the
				// class enables REST. The id field name is read from classInfo, so the class needs
				// an id field of its own or an inherited one.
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
					// factoryId is the factory class name with a lowered first letter, the same id
					// as the factory bean added when daoEnabled is on.
					webBuf.append("\r\n\t\t\t<param-value>").append(Fenrilia.toLowerCase(fcSimpleName, 0)).append("</param-value>");
					webBuf.append("\r\n\t\t</init-param>");
					webBuf.append("\r\n\t\t<load-on-startup>1</load-on-startup>");
					webBuf.append("\r\n\t</servlet>");
					
					webBuf.append("\r\n\t<servlet-mapping>");
					webBuf.append("\r\n\t\t<servlet-name>").append(servletName).append("</servlet-name>");
					// Class "Item" is served at "/item", "/item.xml" and everything under
					// "/item/".
					webBuf.append("\r\n\t\t<url-pattern>/").append(submenu).append("</url-pattern>");
					webBuf.append("\r\n\t\t<url-pattern>/").append(submenu).append(".xml</url-pattern>");
					webBuf.append("\r\n\t\t<url-pattern>/").append(submenu).append("/*</url-pattern>");
					webBuf.append("\r\n\t</servlet-mapping>");
				}
				
				// jsp
				if (getBoolean(options, "webSource") && clazz.getAdminEnabled() && classInfo != null && classInfo.getId() != null && classInfo.getTitle() != null) {
					// Admin pages are generated only for classes with a known id field and title
					// field, own or inherited through populate.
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
					
					// objs.jsp lists objects page by page. When posted with method=delete, it
					// first deletes the ids checked in the boxes named formId + "_checkBox".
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
					// id and _parentId are written back into hidden fields, and type goes to the
					// pagination include, so paging and deleting stay in the same context.
					objsBuf.append("\r\nString id = Fenrilia.toNotNull(request.getParameter(\"id\"));");
					objsBuf.append("\r\nString _parentId = Fenrilia.toNotNull(request.getParameter(\"_parentId\"));");
					// type defaults to "children" when a parent id is given, and to empty
					// otherwise.
					objsBuf.append("\r\nString type = Fenrilia.toString(request.getParameter(\"type\"), Fenrilia.isEmpty(_parentId)? \"\" : \"children\");");
					String condsName = addImportClassName(objsImportMap, CN_CONDS);
					// Without a conds parameter the page starts at page 0 with 10 rows; pageNo and
					// pageSize parameters then override the values from conds.
					objsBuf.append("\r\n").append(condsName).append(" conds = (").append(condsName).append(") new ").append(condsName).append("().toObject(Fenrilia.toString(request.getParameter(\"conds\"), \"<conds pageNo=\\\"0\\\" pageSize=\\\"10\\\"/>\"));");
					objsBuf.append("\r\nconds.setPageNo(Fenrilia.isEmpty(request.getParameter(\"pageNo\"))? conds.getPageNo() : Integer.parseInt(request.getParameter(\"pageNo\")));");
					objsBuf.append("\r\nconds.setPageSize(Fenrilia.isEmpty(request.getParameter(\"pageSize\"))? conds.getPageSize() : Integer.parseInt(request.getParameter(\"pageSize\")));");
					
					// The list is ordered on the creation-date field, or failing that the
					// modification-date field; with neither field, no order is added.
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
					// In children mode only objects whose _parent has the given id are listed.
					objsBuf.append("\r\n\tconds.addFilter(new ").append(filterName).append("(\"_parent.id\", _parentId));");
					
					String objsObjClassName = addImportClassName(objsImportMap, className);
					String listName = addImportClassName(objsImportMap, CN_LIST);
					
					objsBuf.append("\r\n").append(listName).append("<").append(objsObjClassName).append("> objs = null;");
					objsBuf.append("\r\nString divId = new StringBuffer(formId.substring(0, formId.lastIndexOf(\"Form\"))).append(\"Div\").toString();");
					objsBuf.append("\r\nint pageNo = conds.getPageNo();");
					objsBuf.append("\r\nint pageSize = conds.getPageSize();");
					objsBuf.append("\r\nlong totalSize = 0;");
					// A children list with no parent id runs no query, so objs stays null and
					// totalSize stays 0.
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
					
					// formId comes from the request, so every place it is written into HTML goes
					// through toHtmlText.
					objsBuf.append("\r\n<form id=\"<%=").append(toHtmlText("formId")).append("%>\" name=\"<%=").append(toHtmlText("formId")).append("%>\" method=\"post\">");
					objsBuf.append("\r\n\t<input name=\"method\" type=\"hidden\"/>");
					objsBuf.append("\r\n\t<input name=\"id\" type=\"hidden\" value=\"<%=").append(toHtmlText("id")).append("%>\"/>");
					objsBuf.append("\r\n\t<input name=\"_parentId\" type=\"hidden\" value=\"<%=").append(toHtmlText("_parentId")).append("%>\"/>");
					objsBuf.append("\r\n\t<input name=\"menu\" type=\"hidden\" value=\"").append(lowerGroupPrefix).append("\"/>");
					objsBuf.append("\r\n\t<input name=\"submenu\" type=\"hidden\" value=\"").append(lowerModelClassSimpleName).append("\"/>");
					objsBuf.append("\r\n\t<input name=\"divId\" type=\"hidden\" value=\"<%=").append(toHtmlText("divId")).append("%>\"/>");
					objsBuf.append("\r\n\t<input name=\"pageNo\" type=\"hidden\" value=\"<%=pageNo%>\"/>");
					objsBuf.append("\r\n\t<input name=\"pageSize\" type=\"hidden\" value=\"<%=pageSize%>\"/>");
					objsBuf.append("\r\n\t<table>");
					objsBuf.append("\r\n\t\t<thead>");
					objsBuf.append("\r\n\t\t\t<tr class=\"objsRowHeader\">");
					// The select-all box passes formId into a JavaScript string, so the value is
					// escaped for JavaScript first and then for HTML.
					objsBuf.append("\r\n\t\t\t\t<th class=\"shortFieldHeader\"><input name=\"<%=").append(toHtmlText("formId")).append("%>_checkAllCheckBox\" type=\"checkbox\" onclick=\"Admin.checkAll('<%=").append(toHtmlText(toJsText("formId"))).append("%>')\"/></th>");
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
					
					// objsTds.jsp renders the same cells as one objs.jsp row, for the object with
					// the given id, or for a new empty object when id is empty or unknown.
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
					
					// A String title is written as HTML text.
					String titleValue = new StringBuffer("obj.").append(classInfo.getTitle().getGetter()).append("()").toString();
					// Titles of other types are printed with their own toString, without escaping.
					if (CN_STRING.equals(titleType))
						titleValue = toHtmlText(new StringBuffer("Fenrilia.toNotNull(").append(titleValue).append(")").toString());

					// Row and checkbox ids come from the object's id getter.
					objsBuf.append("\r\n\t\t\t<tr id=\"<%=").append(toHtmlText("formId")).append("%>_<%=obj.").append(classInfo.getId().getGetter()).append("()%>\" class=\"objsRow\">");
					
					objsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><input name=\"<%=").append(toHtmlText("formId")).append("%>_checkBox\" type=\"checkbox\" value=\"<%=obj.").append(classInfo.getId().getGetter()).append("()%>\"/></td>");
					objsBuf.append("\r\n\t\t\t\t<td class=\"titleField\" onclick=\"Admin.getObj('").append(lowerGroupPrefix).append("', '").append(lowerModelClassSimpleName).append("', '<%=obj.").append(classInfo.getId().getGetter()).append("()%>')\"><%=");
					objsBuf.append(titleValue);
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

					objsTdsBuf.append("\r\n\t\t\t\t<td class=\"shortField\" nowrap=\"nowrap\"><input name=\"<%=").append(toHtmlText("formId")).append("%>_checkBox\" type=\"checkbox\" value=\"<%=obj.").append(classInfo.getId().getGetter()).append("()%>\"/></td>");
					objsTdsBuf.append("\r\n\t\t\t\t<td class=\"titleField\" onclick=\"Admin.getObj('").append(lowerGroupPrefix).append("', '").append(lowerModelClassSimpleName).append("', '<%=obj.").append(classInfo.getId().getGetter()).append("()%>')\"><%=");
					objsTdsBuf.append(titleValue);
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
					
					// obj.jsp dispatches on method. Empty or "get" loads the object; "clear" or
					// "delete" empties the form after an optional delete; any other value binds
					// request parameters and then creates, updates or sets.
					objBuf.append("<%");
					objBuf.append("\r\nString id = Fenrilia.toNotNull(request.getParameter(\"id\"));");
					objBuf.append("\r\nString method = Fenrilia.toNotNull(request.getParameter(\"method\"));");
					String objClassName = addImportClassName(objImportMap, className);
					objBuf.append("\r\n").append(objClassName).append(" obj = null;");
					objBuf.append("\r\nif (Fenrilia.isEmpty(method) || method.equals(\"get\")) {");
					String objFcName = addImportClassName(objImportMap, fcName);
					objBuf.append("\r\n\tif (Fenrilia.isEmpty(id) || (obj = ").append(objFcName).append(".getManager().get").append(objName).append("(id, null)) == null)");
					objBuf.append("\r\n\t\tobj = new ").append(objClassName).append("();");
					// After "delete", the form shows a new empty object.
					objBuf.append("\r\n} else if (method.equals(\"clear\") || method.equals(\"delete\")) {");
					objBuf.append("\r\n\tif (!Fenrilia.isEmpty(id) && method.equals(\"delete\"))");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().delete").append(objName).append("(id, null);");
					objBuf.append("\r\n\tobj = new ").append(objClassName).append("();");					
					objBuf.append("\r\n} else {");
					// For create, or when no id is given, the new object's id is converted from
					// the request, falling back to the object's own id. String, Integer and Long
					// ids are handled.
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
					// update and set load the stored object first, so fields whose parameters are
					// absent keep their stored values.
					objBuf.append("\r\n\t\tobj = ").append(objFcName).append(".getManager().get").append(objName).append("(id, null);");
					objBuf.append("\r\n\t}");
					
					// Collection fields are not bound from the request. Those not disabled and not
					// references are gathered into objCols for the child lists below.
					Collection<FieldInfo> objFields = classInfo.getFieldInfoMap().values();
					Collection<FieldInfo> objCols = new ArrayList<FieldInfo>();
					for (FieldInfo objField : objFields) {
						if (!Fenrilia.isEmpty(objField.getGeneric())) {
							if (!"disabled".equals(objField.getField().getColumn()) && !Fenrilia.toBoolean(objField.getField().getReference()))
								objCols.add(objField);
							continue;
						}
						
						// The id and the four audit fields are never read from request parameters.
						if (objField.equals(classInfo.getId())
								|| objField.equals(classInfo.getCreator())
								|| objField.equals(classInfo.getCreated())
								|| objField.equals(classInfo.getModifier())
								|| objField.equals(classInfo.getModified()))
							continue;
						
						// Only String, Boolean, Date, Integer, Long, Float and Double fields are
						// bound. Each falls back to its current value, and the parameter name goes
						// through toParameter.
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
						else if (type.equals(CN_DOUBLE))
							objBuf.append("\r\n\tobj.").append(objField.getSetter()).append("(Fenrilia.toDouble(request.getParameter(\"").append(toParameter(objField.getName())).append("\"), obj.").append(objField.getGetter()).append("()));");
					}
					
					// The session's username is passed as the acting user.
					objBuf.append("\r\n\tif (method.equals(\"create\")) {");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().create").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					objBuf.append("\r\n\t} else if (method.equals(\"update\")) {");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().update").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					objBuf.append("\r\n\t} else if (method.equals(\"set\")) {");
					objBuf.append("\r\n\t\t").append(objFcName).append(".getManager().set").append(objName).append("((String) session.getAttribute(\"username\"), obj, null);");
					objBuf.append("\r\n\t}");
					objBuf.append("\r\n}");
					// id is taken again from the object, so the form and the child lists below use
					// the id assigned by create.
					objBuf.append("\r\nid = obj.").append(classInfo.getId().getGetter()).append("() == null? null : obj.").append(classInfo.getId().getGetter()).append("().toString();");
					objBuf.append("\r\n%>");
					
					objBuf.append("\r\n<form id=\"objForm\" name=\"objForm\" method=\"post\" action=\"<%=path%>/admin/common/action/doObj.jsp\" target=\"ajaxFrame\">");
					objBuf.append("\r\n\t<input name=\"method\" type=\"hidden\"/>");
					objBuf.append("\r\n\t<input name=\"menu\" type=\"hidden\" value=\"").append(lowerGroupPrefix).append("\"/>");
					objBuf.append("\r\n\t<input name=\"submenu\" type=\"hidden\" value=\"").append(lowerModelClassSimpleName).append("\"/>");
					objBuf.append("\r\n\t<table>");
					objBuf.append("\r\n\t\t<tbody>");
					// The parent is shown as a read-only link when its class has a known id and
					// title; the ref button is disabled.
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
								objBuf.append("\r\n\t\t\t\t\t\t<%=Fenrilia.toString(obj.get_parent().").append(pTitle.getGetter()).append("(), obj.get_parent().").append(pId.getGetter()).append("().toString())%>");
								objBuf.append("\r\n\t\t\t\t\t</a>");
								objBuf.append("\r\n\t\t\t\t\t<%}%>");
								objBuf.append("\r\n\t\t\t\t\t<input type=\"button\" class=\"valueRefButton\" value=\"ref...\" disabled=\"disabled\"/>");
								objBuf.append("\r\n\t\t\t\t</td>");
								objBuf.append("\r\n\t\t\t</tr>");
							}
						}
					}
					
					// Single-valued fields, including the id and audit fields, each get a row from
					// populateObjField.
					for (FieldInfo objField : objFields) {
						if (!Fenrilia.isEmpty(objField.getGeneric()))
							continue;
						populateObjField(objBuf, objField, classInfo, classInfoMap, pkgMap);
					}
					
					objBuf.append("\r\n\t\t</tbody>");
					objBuf.append("\r\n\t</table>");
					objBuf.append("\r\n</form>");
					
					// Each child collection embeds the child class's objs.jsp in children mode,
					// with this object's id as _parentId. Collections whose element class has no
					// ClassInfo are skipped. The URL uses this package's group key.
					for (FieldInfo objCol : objCols) {
						String name = objCol.getName();
						if (!classInfoMap.containsKey(objCol.getGeneric()))
							continue;
						
						ClassInfo childInfo = classInfoMap.get(objCol.getGeneric());
						
						// A scriptlet variable named after the collection holds the child page URL
						// used by the include below.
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
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"_parentId\" value=\"<%=Fenrilia.toNotNull(id)%>\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"conds\" value=\"\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"pageNo\" value=\"<%=0%>\"/>");
						objBuf.append("\r\n\t\t\t\t<jsp:param name=\"pageSize\" value=\"<%=10%>\"/>");
						objBuf.append("\r\n\t\t\t</jsp:include>");
						objBuf.append("\r\n\t\t</div>");
						objBuf.append("\r\n\t</div>");
						objBuf.append("\r\n</div>");
					}
					
					// create.jsp makes an empty object, attaches the parent when _parentId is
					// given, and creates it. It then redirects to the admin page for the new id,
					// or back to the parent's child list.
					createBuf.append("<%");
	
					String createClassName = addImportClassName(createImportMap, className);
					createBuf.append("\r\n").append(createClassName).append(" obj = new ").append(createClassName).append("();");
					createBuf.append("\r\nString formId = Fenrilia.toNotNull(request.getParameter(\"formId\"));");
					createBuf.append("\r\nString _parentId = Fenrilia.toNull(request.getParameter(\"_parentId\"));");
					createBuf.append("\r\nif (_parentId != null) {");
					String createFcName = addImportClassName(createImportMap, fcName);
					// Without a parent field or a known parent class, the parent id is read but
					// nothing is attached.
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
					
					// delete.jsp deletes all ids given as "id" parameters through one filter, then
					// redirects the same way as create.jsp.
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
					
					// Each page gets the page directive, its sorted imports and the default4Html
					// include before its body.
					String objsJsp = generateJsp(objsImportMap, objsBuf.toString());
					String objsTdsJsp = generateJsp(objsTdsImportMap, objsTdsBuf.toString());
					String objJsp = generateJsp(objImportMap, objBuf.toString());
					String createJsp = generateJsp(createImportMap, createBuf.toString());
					String deleteJsp = generateJsp(deleteImportMap, deleteBuf.toString());
					
					// Pages go to admin/model/<group>/<class>, with the create and delete actions
					// in an action subfolder; for group "shop" and class "Item" this is
					// .../admin/model/shop/item/objs.jsp.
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
		
		// Custom package methods become IManager declarations and manager bodies, plus optional
		// before, after and throws advice in the interceptor. Any method switches daoEnabled on.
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
				// An empty returns gives void; model types map to Java types as they do for
				// fields.
				String returnType = Fenrilia.isEmpty(method.getReturns())? "void" : toJavaType(method.getReturns(), pkgMap);
				List<MdlParameter> params = method.getParameters();
				// toNull turns an empty throws into null, so no throws clause is written.
				String throwType = Fenrilia.toNull(method.getThrows());
				
				boolean hasReturn = !returnType.equals("void");
				if (hasReturn) {
					addImportClassName(imngImportMap, returnType);
					// The name written into both signatures is the one mngImportMap returns; for
					// IManager only the import is recorded.
					returnType = addImportClassName(mngImportMap, returnType);
				}
				
				// A plain "Exception" needs no import; other throws types are imported into both
				// maps.
				if (throwType != null && !throwType.equals("Exception")) {
					addImportClassName(imngImportMap, throwType);
					throwType = addImportClassName(mngImportMap, throwType);
				}
					
				// Interface declarations are separated by a line break, with none before the
				// first.
				if (imngMethodsBuf.length() > 0)
					imngMethodsBuf.append("\r\n");
				imngMethodsBuf.append("\tpublic ").append(returnType).append(" ").append(methodName).append("(");
				mngMethodsBuf.append("\r\n\tpublic ").append(returnType).append(" ").append(methodName).append("(");
				
				if (!Fenrilia.isEmpty(params)) {
					int i = 0;
					for (MdlParameter param : params) {
						String paramType = toJavaType(param.getType(), pkgMap);
						String paramName = toFieldName(param.getName());
						// A comma precedes every parameter but the first.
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
					// Advice methods are named from the capitalized method name, so method "save"
					// gets beforeSave, afterSave and throwsSave.
					appendInterceptor(aopMethodsBuf, "before", methodUpperName, null, CN_ADVICEPARAMETERS, method.getBeforeAdvice(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "after", methodUpperName, null, CN_ADVICEPARAMETERS, method.getAfterAdvice(), aopImportMap);
					appendInterceptor(aopMethodsBuf, "throws", methodUpperName, null, CN_ADVICEPARAMETERS, method.getThrowsAdvice(), aopImportMap);
					aopMethodsBuf.append("\r\n");
				}
			}
		}
		
		// Sources are written only with daoEnabled on, and an earlier package may have set it.
		if (getBoolean(options, "daoEnabled")) {
			// fc
			ListMap<String, String> fcImportMap = new ListMap<String, String>();
			addImportClassName(fcImportMap, CN_BEANSEXCEPTION);
			addImportClassName(fcImportMap, CN_BEANFACTORY);
			addImportClassName(fcImportMap, CN_BEANFACTORYAWARE);
			StringBuffer fcClassBuf = new StringBuffer("public class ").append(fcSimpleName).append(" implements BeanFactoryAware");
			// The factory keeps the BeanFactory in a static field set by Spring through
			// BeanFactoryAware, so getManager works only after the factory bean has been created.
			// The manager is then looked up once and cached.
			StringBuffer fcFieldsBuf = new StringBuffer("\tprivate static BeanFactory bf = null;");
			fcFieldsBuf.append("\r\n\tprivate static ").append(imngName).append(" ").append(mngFieldName).append(";");
			StringBuffer fcMethodsBuf = new StringBuffer("\tpublic static ").append(imngName).append(" getManager() {");
			fcMethodsBuf.append("\r\n\t\tif (").append(mngFieldName).append(" == null)");
			// The bean name is the lowered manager name, which is the id that appendManagerBean
			// gives the ProxyFactoryBean, so callers get the proxied manager.
			fcMethodsBuf.append("\r\n\t\t\t").append(mngFieldName).append(" = (").append(imngName).append(") bf.getBean(\"").append(mngFieldName).append("\");");
			fcMethodsBuf.append("\r\n\t\treturn ").append(mngFieldName).append(";");
			fcMethodsBuf.append("\r\n\t}");
			fcMethodsBuf.append("\r\n\tpublic void setBeanFactory(BeanFactory value) throws BeansException {");
			fcMethodsBuf.append("\r\n\t\tbf = value;");
			fcMethodsBuf.append("\r\n\t}");
			SprBean fcBean = new SprBean();
			fcBean.setId(Fenrilia.toLowerCase(fcSimpleName, 0));
			fcBean.setClazz(fcName);
			// The factory bean id is the lowered factory name, the same value the REST servlets
			// use as factoryId.
			beans.addBean(fcBean);

			appendManagerBean(beans, modelPrefix, pkgName, mngName, aopName, pkg.getExternalInterceptorBeanId(), options);
			// idao, imng and the factory go in the package itself; dao, mng and the interceptor go
			// in impl.
			String idao = toClassSource(pkgName, idaoImportMap.valueList(), idaoClassBuf, null, idaoMethodsBuf);
			String dao = toClassSource(implPkgName, daoImportMap.valueList(), daoClassBuf, null, daoMethodsBuf);
			String imng = toClassSource(pkgName, imngImportMap.valueList(), imngClassBuf, null, imngMethodsBuf);
			String mng = toClassSource(implPkgName, mngImportMap.valueList(), mngClassBuf, null, mngMethodsBuf);
			String aop = toClassSource(implPkgName, aopImportMap.valueList(), aopClassBuf, null, aopMethodsBuf);
			String fc = toClassSource(pkgName, fcImportMap.valueList(), fcClassBuf, fcFieldsBuf, fcMethodsBuf);
			
			// The mapping path is the package with dots turned into slashes, for example
			// "net/x/shop/hbm.xml", matching where hbm.xml is written below and the pom's resource
			// include.
			mappingList.addValue(new StringBuffer(StringUtils.replace(pkgName, ".", "/")).append("/hbm.xml").toString());
			
			if (getBoolean(options, "javaSource")) {
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(exception).append(".java").toString(), exceptionSource, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(idaoName).append(".java").toString(), idao, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/impl/").append(daoName).append(".java").toString(), dao, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append("hbm.xml").toString(), hbm.toXMLString(), true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(imngName).append(".java").toString(), imng, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/impl/").append(mngName).append(".java").toString(), mng, true);
				Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/").append(fcSimpleName).append(".java").toString(), fc, true);
				// The interceptor source is written only if this package enabled AOP, matching the
				// interceptor bean added by appendManagerBean.
				if (getBoolean(options, "aopEnabled"))
					Fenrilia.writeFileString(new StringBuffer(pkgPath).append("/impl/").append(aopName).append(".java").toString(), aop, true);
			}
			
			// The submenu is written whenever adminEnabled is on, which an earlier package may
			// have set.
			if (getBoolean(options, "webSource") && getBoolean(options, "adminEnabled"))
				Fenrilia.writeFileString(new StringBuffer(path).append(webappPath).append("/admin/model/").append(lowerGroupPrefix).append("/submenu.jsp").toString(), adminSubMenuBuf.toString(), true);
		}
	}

    // Writes one table row per single-valued field of obj.jsp, choosing the control by model type,
    // with "string" when none is given. Input names go through toParameter so they match the
    // parameters the page binds.
    private static void populateObjField(StringBuffer buf, FieldInfo fieldInfo, ClassInfo classInfo, Map<String, ClassInfo> classInfoMap, Map<String, MdlPackage> pkgMap) {
        String name = toParameter(fieldInfo.getName());

        net.fenrilia.model.MdlField field = fieldInfo.getField();

        String fieldType = Fenrilia.toString(field.getType(), "string");

        buf.append("\r\n\t\t\t<tr>");
        buf.append("\r\n\t\t\t\t<td class=\"label\">").append(fieldInfo.getName()).append("</td>");
        buf.append("\r\n\t\t\t\t<td class=\"value\">");
        // String and text values are escaped with toHtmlText. text always gets a text area; string
        // gets one only when its length is over 100, for example 255, and otherwise a one-line
        // input.
        if (fieldType.equals("string") || fieldType.equals("text")) {
            String value = toHtmlText(new StringBuffer("Fenrilia.toNotNull(obj.").append(fieldInfo.getGetter()).append("())").toString());

            if (fieldType.equals("text")) {
                buf.append("\r\n\t\t\t\t\t<textarea name=\"").append(name).append("\" class=\"textArea\"><%=").append(value).append("%></textarea>");
            } else if (field.getLength() != null && field.getLength() > 100L) {
                buf.append("\r\n\t\t\t\t\t<textarea name=\"").append(name).append("\" class=\"textInputLong\"><%=").append(value).append("%></textarea>");
            } else {
                buf.append("\r\n\t\t\t\t\t<input name=\"").append(name).append("\" class=\"textInput\" value=\"<%=").append(value).append("%>\"/>");
            }
        } else if (fieldType.startsWith("id")) {
            // Id fields show the page's id variable in an input named "id", not the value of the
            // object's getter.
            buf.append("\r\n\t\t\t\t\t<input name=\"id\" class=\"textInput\" value=\"<%=").append(toHtmlText("String.valueOf(Fenrilia.toNotNull(id))")).append("%>\"/>");
        } else if (fieldType.equals("creator") || fieldType.equals("modifier")) {
            // Creator and modifier are shown as plain escaped text and cannot be edited.
            buf.append("\r\n\t\t\t\t\t<%=").append(toHtmlText(new StringBuffer("Fenrilia.toNotNull(obj.").append(fieldInfo.getGetter()).append("())").toString())).append("%>");
        } else if (fieldType.equals("date") || fieldType.equals("creationDate") || fieldType.equals("modificationDate")) {
            // Dates are formatted as XSD date-times. Only plain "date" fields are editable;
            // creation and modification dates are shown as text.
            String value = new StringBuffer().append("Fenrilia.toNotNull(Fenrilia.toXsdDateTimeString(obj.").append(fieldInfo.getGetter()).append("()))").toString();

            if (fieldType.equals("date")) {
                buf.append("\r\n\t\t\t\t\t<input name=\"").append(name).append("\" class=\"textInput\" value=\"<%=").append(value).append("%>\"/>");
            } else {
                buf.append("\r\n\t\t\t\t\t<%=").append(value).append("%>");
            }
        } else if (fieldType.equals("boolean") || fieldType.equals("int") || fieldType.equals("long") || fieldType.equals("float") || fieldType.equals("double")) {
            // Numbers and booleans print their toString, or an empty value when null.
            String value = new StringBuffer().append("obj.").append(fieldInfo.getGetter()).append("() == null? \"\" : obj.").append(fieldInfo.getGetter()).append("().toString()").toString();
            buf.append("\r\n\t\t\t\t\t<input name=\"").append(name).append("\" class=\"textInput\" value=\"<%=").append(value).append("%>\"/>");
        } else if (fieldType.indexOf(".") != -1 && classInfoMap.containsKey(fieldType)) {
            // A field typed by a known generated class links to the referenced object. Its
            // ClassInfo is populated on demand so an inherited id and title can be used; without
            // them only the disabled ref button appears.
            ClassInfo fClassInfo = classInfoMap.get(fieldType);
            populate(fClassInfo, classInfoMap);

            FieldInfo fId = fClassInfo.getId();
            FieldInfo fTitle = fClassInfo.getTitle();

            buf.append("\r\n\t\t\t\t\t<%if (obj.").append(fieldInfo.getGetter()).append("() != null) {%>");
            if (fId != null && fTitle != null) {
                String idValue = new StringBuffer("String.valueOf(obj.").append(fieldInfo.getGetter()).append("().").append(fId.getGetter()).append("())").toString();
                String titleValue = new StringBuffer("Fenrilia.toString(obj.").append(fieldInfo.getGetter()).append("().").append(fTitle.getGetter()).append("(), obj.").append(fieldInfo.getGetter()).append("().").append(fId.getGetter()).append("().toString())").toString();
                // The id goes into a JavaScript string inside an HTML attribute, so it is escaped
                // for JavaScript and then for HTML.
                buf.append("\r\n\t\t\t\t\t<a class=\"valueRef\" onclick=\"Admin.getObj('").append(toLowerGroupPrefix(pkgMap, fClassInfo.getPkg())).append("', '").append(Fenrilia.toLowerCase(fClassInfo.getClazz().getName(), 0)).append("', '<%=").append(toHtmlText(toJsText(idValue))).append("%>')\">");
                buf.append("\r\n\t\t\t\t\t\t<%=").append(toHtmlText(titleValue)).append("%>");
                buf.append("\r\n\t\t\t\t\t</a>");
            }
            buf.append("\r\n\t\t\t\t\t<%}%>");

            buf.append("\r\n\t\t\t\t\t<input type=\"button\" class=\"valueRefButton\" value=\"ref...\" disabled=\"disabled\"/>");
        }
        buf.append("\r\n\t\t\t\t</td>");
        buf.append("\r\n\t\t\t</tr>");
    }

    // Wraps a JSP string expression so that its value is written as HTML text.
    private static String toHtmlText(String expr) {
        // The replacements run innermost first, so "&" is escaped before the entities that the
        // later steps introduce; escaping "&" later would turn "&lt;" into "&amp;lt;". For
        // example, a&<" becomes a&amp;&lt;&quot;.
        return new StringBuffer("StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(").append(expr).append(", \"&\", \"&amp;\"), \"<\", \"&lt;\"), \">\", \"&gt;\"), \"\\\"\", \"&quot;\"), \"'\", \"&#39;\")").toString();
    }

    // Wraps a JSP string expression so that its value can stand inside a single-quoted JavaScript string.
    private static String toJsText(String expr) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: O'Neil\x becomes O\'Neil\\x.
        return new StringBuffer("StringUtils.replace(StringUtils.replace(").append(expr).append(", \"\\\\\", \"\\\\\\\\\"), \"'\", \"\\\\'\")").toString();
    }

    // Prefixes field names that clash with the request parameters of the admin pages.
    private static String toParameter(String name) {
        // These names are also request parameters of the admin pages, so a field named "id" is
        // posted as "_id", while "name" stays "name".
        if (name.equals("method") || name.equals("menu") || name.equals("submenu") || name.equals("formId") || name.equals("_parentId") || name.equals("id") || name.equals("type") || name.equals("conds") || name.equals("pageNo") || name.equals("pageSize")) {
            return "_" + name;
        }
        return name;
    }

    // Fills a class's missing id, title and audit fields and its field map from the class it
    // extends, populating that parent first. A class whose parent has no ClassInfo, such as
    // BaseObject, is only marked populated. Example: a class extending MyObject with no id field
    // gets MyObject's "id", and "name" as its title.
    private static void populate(ClassInfo classInfo, Map<String, ClassInfo> classInfoMap) {
        if (classInfo == null || classInfo.isPopulated()) {
            return;
        }

        String extendz = classInfo.getExtendz();
        // extendz holds the Java type from toJavaType, the same form used for classInfoMap keys.
        if (!Fenrilia.isEmpty(extendz) && classInfoMap.containsKey(extendz)) {
            ClassInfo parent = classInfoMap.get(extendz);
            if (!parent.isPopulated()) {
                populate(parent, classInfoMap);
            }

            if (classInfo.getId() == null) {
                classInfo.setId(parent.getId());
            }
            if (classInfo.getTitle() == null) {
                classInfo.setTitle(parent.getTitle());
            }
            if (classInfo.getCreator() == null) {
                classInfo.setCreator(parent.getCreator());
            }
            if (classInfo.getCreated() == null) {
                classInfo.setCreated(parent.getCreated());
            }
            if (classInfo.getModifier() == null) {
                classInfo.setModifier(parent.getModifier());
            }
            if (classInfo.getModified() == null) {
                classInfo.setModified(parent.getModified());
            }

            // The parent's field infos are merged in through ListMap.putAll, with 0 as its second
            // argument.
            classInfo.getFieldInfoMap().putAll(parent.getFieldInfoMap(), 0);

            // The populated flag makes later calls return at once, so each class is resolved once
            // per run.
            classInfo.setPopulated(true);
        } else {
            classInfo.setPopulated(true);
        }
    }

    private static String generateJsp(ListMap<String, String> importMap, String src) {
        StringBuffer buf = new StringBuffer("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>");

        List<String> importClasses = importMap.valueList();
        // A TreeSet sorts the imports and drops duplicates, so the page directives come out in
        // alphabetical order.
        SortedSet<String> importClassSet = new TreeSet<String>(importClasses);

        if (!Fenrilia.isEmpty(importClassSet)) {
            for (String importClass : importClassSet) {
                buf.append("\r\n<%@page import=\"").append(importClass).append("\"%>");
            }
        }

        // default4Html.jsp, written by writeAdminSource, holds the login check and the path.jsp
        // include, and it comes before the body.
        buf.append("\r\n<%@include file=\"/admin/common/include/default4Html.jsp\"%>");

        if (!Fenrilia.isEmpty(src)) {
            buf.append("\r\n").append(src);
        }
        return buf.toString();
    }

    // Adds one class's Hibernate mapping to hbClass in this order: inherited fields through
    // recursion, then its own properties, ids and many-to-one relations, then the _parent
    // relation, then collections. Recursive calls pass a null parent, so _parent is added once, by
    // the outermost call.
    private static void appendHibernateProperties(String parent, HbnClass hbClass, String pkgName, String lowerPrefix, String className, String tableName, net.fenrilia.model.MdlClass clazz, Map<String, MdlPackage> pkgMap, Map<String, Integer> indexMap, Map<String, Map<String, String>> classFieldColumnMap, Map<String, String> classExtendsMap) {
        if (!Fenrilia.isEmpty(clazz.getExtends())) {
            String exts = clazz.getExtends();
            // BaseObject contributes no mapped fields and MyObject uses the built-in definition.
            // Any other parent is looked up by package and simple name, and is skipped when not
            // found.
            if (exts.equals(CN_BASEOBJECT)) {
                // do nothing
            } else if (exts.equals("MyObject") || exts.equals(CN_MYOBJECT)) {
                appendHibernateProperties(null, hbClass, pkgName, lowerPrefix, className, tableName, myobject, pkgMap, indexMap, classFieldColumnMap, classExtendsMap);
            } else {
                String extsPkgName = toPackageName(exts);

                if (pkgMap.containsKey(extsPkgName)) {
                    String extSimpleName = toSimpleName(exts);

                    MdlPackage extsPkg = pkgMap.get(extsPkgName);

                    List<net.fenrilia.model.MdlClass> extClasses = extsPkg.getClasses();
                    if (!Fenrilia.isEmpty(extClasses)) {
                        for (net.fenrilia.model.MdlClass extClass : extClasses) {
                            if (extClass.getName().equals(extSimpleName)) {
                                appendHibernateProperties(null, hbClass, pkgName, lowerPrefix, className, tableName, extClass, pkgMap, indexMap, classFieldColumnMap, classExtendsMap);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A class with no fields of its own still gets the "_parent" relation.
        List<net.fenrilia.model.MdlField> fields = clazz.getFields() == null ? new ArrayList<net.fenrilia.model.MdlField>() : clazz.getFields();
        // With neither fields nor a parent there is nothing to map, and the counters are not
        // written back.
        if (Fenrilia.isEmpty(fields) && Fenrilia.isEmpty(parent)) {
            return;
        }

        List<net.fenrilia.model.MdlField> cols = null;

        // Index and foreign-key names are numbered per table: table "Item" gives IxItem0, IxItem1
        // and FkItem0, FkItem1 in field order.
        String ixPrefix = new StringBuffer("Ix").append(tableName).toString();
        // Counters are read here, after the recursive call for the parent class has stored its
        // own, so inherited and own names never share a number.
        int ixIndex = indexMap.containsKey("ixIndex") ? indexMap.get("ixIndex") : 0;

        String fkPrefix = new StringBuffer("Fk").append(tableName).toString();
        int fkIndex = indexMap.containsKey("fkIndex") ? indexMap.get("fkIndex") : 0;

        for (net.fenrilia.model.MdlField field : fields) {
            // A field whose column is "disabled" is not mapped at all.
            if ("disabled".equals(field.getColumn())) {
                continue;
            }

            // A missing type defaults to "string", and the short name MyObject is widened to its
            // full class name.
            String type = Fenrilia.toString(field.getType(), "string");
            if (type.equals("MyObject")) {
                type = CN_MYOBJECT;
            }

            String multi = field.getMultiplicity();
            // Collections are set aside and mapped after the _parent relation; id types are never
            // treated as collections.
            if (!type.startsWith("id") && "*".equals(multi)) {
                if (cols == null) {
                    cols = new ArrayList<net.fenrilia.model.MdlField>();
                }
                cols.add(field);
            } else {
                String fieldName = toGetterSetterName(field.getName());

                String columnName = toDbColumnName(lowerPrefix, field);
                // The computed column is written back into the model field, so later lookups of
                // this field get the same name.
                field.setColumn(columnName);

                // A qualified type names another class and becomes a many-to-one. A reference
                // field does not cascade; any other field cascades all operations.
                if (type.indexOf(".") != -1) {
                    HbnMany_to_one manyToOne = new HbnMany_to_one();
                    manyToOne.setName(fieldName);

                    if (!fieldName.equals(columnName)) {
                        manyToOne.setColumn(columnName);
                    }
                    manyToOne.setForeign_key(new StringBuffer(fkPrefix).append(fkIndex++).toString());
                    manyToOne.setNot_found("ignore");

                    manyToOne.setCascade(Fenrilia.toBoolean(field.getReference()) ? "none" : "all");

                    hbClass.addMany_to_one(manyToOne);
                } else {
                    HbnProperty prop = null;

                    if (type.startsWith("id")) {
                        HbnId id = new HbnId();
                        prop = id;

                        HbnGenerator idGen = new HbnGenerator();
                        // Type "id" is a string id produced by IdGenerator, of length 50 unless
                        // given, with unsaved-value "undefined". idInt and idLong use database
                        // identity columns.
                        if (type.equals("id")) {
                            idGen.setClazz(CN_IDGENERATOR);
                            id.setUnsaved_value("undefined");

                            prop.setType("string");
                            prop.setLength(Fenrilia.toString(field.getLength() == null ? null : field.getLength().toString(), "50"));
                        } else if (type.equals("idInt")) {
                            idGen.setClazz("identity");

                            prop.setType("int");
                        } else if (type.equals("idLong")) {
                            idGen.setClazz("identity");

                            prop.setType("long");
                        }
                        id.setGenerator(idGen);

                        hbClass.setId(id);
                    } else {
                        prop = new HbnProperty();

                        // string, creator and modifier map to string columns of length 50 unless a
                        // length is given, and the date types map to timestamp. Any other type
                        // name, such as int or text, is passed to Hibernate as it is.
                        if (type.equals("string") || type.equals("creator") || type.equals("modifier")) {
                            prop.setType("string");
                            prop.setLength(Fenrilia.toString(field.getLength() == null ? null : field.getLength().toString(), "50"));
                        } else if (type.equals("date") || type.equals("creationDate") || type.equals("modificationDate")) {
                            prop.setType("timestamp");
                        } else {
                            prop.setType(type);
                        }

                        // Index "enabled" gets a generated name such as IxItem0, and any other
                        // value is used as the index name; text fields are never indexed.
                        if (!type.equals("text") && !Fenrilia.isEmpty(field.getIndex())) {
                            String index = field.getIndex();
                            prop.setIndex(index.equals("enabled") ? new StringBuffer(ixPrefix).append(ixIndex++).toString() : index);
                        }

                        hbClass.addProperty(prop);
                    }
                    // Name and column are set for both ids and properties; the column attribute is
                    // written only when it differs from the property name.
                    prop.setName(fieldName);

                    if (!fieldName.equals(columnName)) {
                        prop.setColumn(columnName);
                    }
                }
            }
        }

        if (!Fenrilia.isEmpty(parent)) {
            HbnMany_to_one parentRel = new HbnMany_to_one();
            parentRel.setName("_parent");
            // The parent column is built with toId from the prefix and "_parentId", and the
            // foreign key is "Fk" + class name + "PId", for example FkItemPId.
            parentRel.setColumn(toId(lowerPrefix, "_parentId"));
            parentRel.setForeign_key(new StringBuffer("Fk").append(hbClass.getName()).append("PId").toString());
            parentRel.setClazz(parent);
            parentRel.setCascade("none");
            parentRel.setNot_found("ignore");

            hbClass.addMany_to_one(parentRel);
        }

        if (cols != null) {
            // Collections without orderBy become indexed lists; those with orderBy become sets
            // ordered by the translated columns.
            String listIndexName = toId(lowerPrefix, "listIndex");

            for (net.fenrilia.model.MdlField field : cols) {
                String type = Fenrilia.toString(field.getType(), "string");
                if (type.equals("MyObject")) {
                    type = CN_MYOBJECT;
                }

                HbnCollection col = null;

                if (Fenrilia.isEmpty(field.getOrderBy())) {
                    HbnList list = new HbnList();

                    HbnList_index listIndex = new HbnList_index();
                    // A list whose element type equals the owning class uses the index column name
                    // with "Self" appended.
                    listIndex.setColumn(type.equals(className) ? listIndexName + "Self" : listIndexName);
                    list.setList_index(listIndex);

                    hbClass.addList(list);

                    col = list;
                } else {
                    HbnSet set = new HbnSet();

                    // orderBy is a comma-separated list of "field [direction]" pairs. Each field
                    // is replaced by its column, so "name desc, created", with name mapped to
                    // "shop_name", becomes "shop_name desc, created".
                    String[] commaTokens = StringUtils.tokenizeToStringArray(field.getOrderBy(), ",");

                    StringBuffer orderByBuf = new StringBuffer();
                    int i = 0;
                    for (String commaToken : commaTokens) {
                        if (i++ != 0) {
                            orderByBuf.append(", ");
                        }

                        String[] tokens = StringUtils.tokenizeToStringArray(commaToken, " ");
                        orderByBuf.append(toColumnName(type, tokens[0], classFieldColumnMap, classExtendsMap));
                        if (tokens.length > 1) {
                            orderByBuf.append(" ").append(tokens[1]);
                        }
                    }
                    set.setOrder_by(orderByBuf.toString());

                    hbClass.addSet(set);

                    col = set;
                }

                String fieldName = toGetterSetterName(field.getName());
                String pluralFieldName = toFieldName(toPlural(field));
                // The collection is named by the plural, unless the plural is "none" or empty;
                // then the field's own name is used.
                col.setName(!Fenrilia.isEmpty(pluralFieldName) && !pluralFieldName.equals("none") ? pluralFieldName : fieldName);

                HbnKey key = new HbnKey();
                // Child rows point at their owner through lowerPrefix + "_parentId", with the next
                // numbered foreign key.
                key.setColumn(new StringBuffer(lowerPrefix).append("_parentId").toString());
                key.setForeign_key(new StringBuffer(fkPrefix).append(fkIndex++).toString());
                col.setKey(key);

                col.setCascade("all");

                // Collections of simple values get their own table, named from the owner's table
                // plus the field's column or its accessor-form name.
                if (type.indexOf(".") == -1) {
                    col.setTable(new StringBuffer(tableName).append(Fenrilia.isEmpty(field.getColumn()) ? fieldName : field.getColumn()).toString());

                    HbnElement elem = new HbnElement();
                    // An element has no name in a mapping, and Hibernate needs its type.
                    elem.setType(type.equals("date") ? "timestamp" : type);

                    String columnName = toDbColumnName(lowerPrefix, field);
                    if (!fieldName.equals(columnName)) {
                        elem.setColumn(columnName);
                    }

                    // The element is attached to whichever collection kind was built.
                    if (col instanceof HbnList) {
                        ((HbnList) col).setElement(elem);
                    } else if (col instanceof HbnSet) {
                        ((HbnSet) col).setElement(elem);
                    }
                } else {
                    // Collections of classes become one-to-many. A class in the same package is
                    // named by its simple name, because the mapping sets the package.
                    HbnOne_to_many oneToMany = new HbnOne_to_many();
                    type = toJavaType(type, pkgMap);
                    if (pkgName.equals(toPackageName(type))) {
                        type = toSimpleName(type);
                    }
                    oneToMany.setClazz(type);
                    oneToMany.setNot_found("ignore");

                    if (col instanceof HbnList) {
                        ((HbnList) col).setOne_to_many(oneToMany);
                    } else if (col instanceof HbnSet) {
                        ((HbnSet) col).setOne_to_many(oneToMany);
                    }
                }
            }
        }

        // Counters are stored so that the caller, or the subclass's own call after this recursion,
        // continues the numbering.
        indexMap.put("ixIndex", ixIndex);
        indexMap.put("fkIndex", fkIndex);
    }

    // Returns the column of the named field in class type, climbing the extends chain through
    // classExtendsMap. An unknown class, or a field found nowhere, returns the name unchanged.
    private static String toColumnName(String type, String name, Map<String, Map<String, String>> classFieldColumnMap, Map<String, String> classExtendsMap) {
        if (Fenrilia.isEmpty(type) || !classFieldColumnMap.containsKey(type)) {
            return name;
        }

        Map<String, String> fieldColumnMap = classFieldColumnMap.get(type);
        if (fieldColumnMap.containsKey(name)) {
            return fieldColumnMap.get(name);
        }

        return classExtendsMap.containsKey(type) ? toColumnName(classExtendsMap.get(type), name, classFieldColumnMap, classExtendsMap) : name;
    }

    // Adds the beans for a package manager: a ProxyFactoryBean under the lowered manager name, its
    // target manager implementation and, when AOP is on, the package interceptor. For ShopManager
    // the ids are shopManager, shopManagerTarget and shopManagerInterceptor.
    private void appendManagerBean(SprBeans beans, String prefix, String pkgName, String managerName, String interceptorName, String extInterceptorBeanId, Map<String, Object> options) {
        String id = Fenrilia.toLowerCase(managerName, 0);
        String targetId = new StringBuffer(id).append("Target").toString();
        String advId = new StringBuffer(id).append("Interceptor").toString();

        SprBean bean = new SprBean();
        bean.setId(id);
        bean.setClazz(CN_PROXYFACTORYBEAN);

        SprProperty targetProp = new SprProperty();
        targetProp.setName("target");
        targetProp.setRef(targetId);

        bean.addProperty(targetProp);

        SprProperty advNamesProp = new SprProperty();
        advNamesProp.setName("interceptorNames");

        SprList advList = new SprList();
        // Interceptor order is logging, then transaction, then an external interceptor named by
        // the package, then the package's own interceptor. Logging is listed first, so it runs
        // outside the others.
        advList.addValue(toId(prefix, "loggingInterceptor"));
        advList.addValue(toId(prefix, "transactionInterceptor"));

        if (!Fenrilia.isEmpty(extInterceptorBeanId)) {
            advList.addValue(extInterceptorBeanId);
        }

        if (getBoolean(options, "aopEnabled")) {
            advList.addValue(advId);
        }
        advNamesProp.setList(advList);

        bean.addProperty(advNamesProp);

        SprBean targetBean = new SprBean();
        // The target class is the package's impl manager, the class generateServers writes.
        targetBean.setClazz(new StringBuffer(pkgName).append(".impl.").append(managerName).toString());
        targetBean.setId(targetId);

        SprProperty sfProp = new SprProperty();
        sfProp.setName("sessionFactory");
        // The target gets the session factory whose id populateBeans built from the same model
        // prefix.
        sfProp.setRef(toId(prefix, "sessionFactory"));

        targetBean.addProperty(sfProp);

        SprBean advBean = null;
        if (getBoolean(options, "aopEnabled")) {
            advBean = new SprBean();
            advBean.setId(advId);
            advBean.setClazz(new StringBuffer(pkgName).append(".impl.").append(interceptorName).toString());
        }

        // The proxy bean is added before its target and interceptor beans.
        beans.addBean(bean);
        beans.addBean(targetBean);
        if (getBoolean(options, "aopEnabled")) {
            beans.addBean(advBean);
        }
    }
	
	private static void appendInterceptor(StringBuffer buf, String prefix, String objName, String suffix, String paramsClassName, 
									MdlImplementation impl, Map<String, String> importMap) {
		
		prefix = (prefix == null ? "" : prefix);
		suffix = (suffix == null ? "" : suffix);

		String ann = (impl == null || Fenrilia.isEmpty(impl.getSource()) ? "//" : "");
		// The parameters class is imported and written under the name addImportClassName returns.
		paramsClassName = addImportClassName(importMap, paramsClassName);
		
		buf.append("\r\n").append(ann).append("\tpublic void ").append(prefix).append(objName).append(suffix);
		buf.append("(").append(paramsClassName).append(" params) throws Exception {\r\n");
		
		appendImplementation(buf, ann, impl, importMap, false);
		
		buf.append("\r\n").append(ann).append("\t}");
	}

	
	private static void appendImplementation(StringBuffer buf, String ann, MdlImplementation impl,
									Map<String, String> importMap, boolean hasReturn) {
		
		ann = (ann == null ? "" : ann);
		String source = null;
		if (impl != null) {
			List<String> imports = impl.getImports();
			source = impl.getSource();
			if (!Fenrilia.isEmpty(imports)) {
				for (String ipt : imports) {
					addImportClassName(importMap, ipt);
				}
			}
		}
		if (!Fenrilia.isEmpty(source)) {
			buf.append(toSource(source, "\t\t", ann));
		} else {
			buf.append(ann).append("\t\t// TODO");
			if (hasReturn) {
				buf.append("\r\n").append(ann).append("\t\treturn null;");
			}
		}
	}
	

	// Generates the model source of each class with modelEnabled on, which also fills classInfoMap
	// and the column and extends maps; the Java file is written only when javaSource is on.
	private void generateModels(MdlPackage pkg, String path, String javaPath, 
			Map<String, ClassInfo> classInfoMap, Map<String, MdlPackage> pkgMap, 
			Map<String, Object> options, Map<String, String> childParentMap, 
			Map<String, Map<String, String>> classFieldColumnMap,
			Map<String, String> classExtendsMap) throws Exception {
		
		if (Fenrilia.isEmpty(pkg.getClasses())) {
			return;
		}
		String pkgPath = toPackagePath(path, javaPath, pkg.getName());
		
		// generate model java source
		for (net.fenrilia.model.MdlClass clazz : pkg.getClasses()) {
			
			if (!clazz.getModelEnabled()) {
				continue;
			}
			options.put("modelEnabled", true);
			
			String source = generateModel(clazz, pkg, classInfoMap, pkgMap, childParentMap, classFieldColumnMap, classExtendsMap);
			
			if (getBoolean(options, "javaSource")) {
				// The file name, package prefix plus valid class name, matches the class name that
				// generateModel declares.
				String srcPath = new StringBuffer(pkgPath)
						.append("/").append(getPrefix(pkg)).append(toValidName(clazz.getName())).append(".java").toString();
				
				Fenrilia.writeFileString(srcPath, source, true);
			}
		}
	}
	
	// Writes the field declaration and a getter and setter when they are named. For collections it
	// also writes an adder and remover on the singular name. Types are written as
	// addImportClassName returns them, with the generic type in angle brackets.
	private static void populateField(FieldInfo field, StringBuffer fieldsBuf, 
									StringBuffer methodsBuf, Map<String, String> importMap) {
		
		String name = field.getName();
		String type = field.getType();
		
		type = addImportClassName(importMap, type);
		
		String generic = field.getGeneric();
		if (!Fenrilia.isEmpty(generic)) {
			generic = addImportClassName(importMap, generic);
			type = new StringBuffer(type).append("<").append(generic).append(">").toString();
		}
		
		String getter = field.getGetter();
		String setter = field.getSetter();
		String adder = field.getAdder();
		String remover = field.getRemover();
		
		//-- fields
		fieldsBuf.append("\r\n\tprivate ").append(type).append(" ").append(name).append(";");
		
		//-- getter
		if (!Fenrilia.isEmpty(getter)) {
			methodsBuf.append("\r\n\tpublic ").append(type).append(" ").append(getter).append("() {");
			methodsBuf.append("\r\n\t\treturn ").append(name).append(";");
			methodsBuf.append("\r\n\t}");
		}
		
		//-- setter
		if (!Fenrilia.isEmpty(setter)) {
			methodsBuf.append("\r\n\tpublic void ").append(setter).append("(").append(type).append(" ").append(name).append(") {");
			methodsBuf.append("\r\n\t\tthis.").append(name).append(" = ").append(name).append(";");
			methodsBuf.append("\r\n\t}");
		}
		
		if (Fenrilia.isEmpty(generic)) return;
		
		// Adder and remover parameters use the singular name, or the field name when no singular
		// is set.
		String singular = Fenrilia.toString(field.getSingular(), name);
		
		//-- adder
		if (!Fenrilia.isEmpty(adder)) {
			methodsBuf.append("\r\n\tpublic void ").append(adder).append("(").append(generic).append(" ").append(singular).append(") {");
			methodsBuf.append("\r\n\t\tif (this.").append(name).append(" == null)");
			// The adder creates the collection on first use: a HashSet when the declared type name
			// contains "Set", and an ArrayList otherwise.
			methodsBuf.append("\r\n\t\t\tthis.").append(name).append(" = new ")
					.append(type.indexOf("Set") == -1 ? addImportClassName(importMap, CN_ARRAYLIST) : addImportClassName(importMap, CN_HASHSET))
					.append("<").append(generic).append(">();");
			methodsBuf.append("\r\n\t\tthis.").append(name).append(".add(").append(singular).append(");");
			methodsBuf.append("\r\n\t}");
		}
		//-- remover
		if (!Fenrilia.isEmpty(remover)) {
			methodsBuf.append("\r\n\tpublic void ").append(remover).append("(").append(generic).append(" ").append(singular).append(") {");
			// Removing an element that is absent, or removing from a null collection, does
			// nothing.
			methodsBuf.append("\r\n\t\tif (this.").append(name).append(" == null || !this.").append(name).append(".contains(").append(singular).append("))");
			methodsBuf.append("\r\n\t\t\treturn;");
			methodsBuf.append("\r\n\t\tthis.").append(name).append(".remove(").append(singular).append(");");
			methodsBuf.append("\r\n\t}");
		}
	}	
	
	// Builds one model class source and its ClassInfo, which is stored in classInfoMap under
	// package + prefix + valid name. Also records the class's field columns and extends link under
	// package + model name, for appendHibernateProperties.
	private static String generateModel(net.fenrilia.model.MdlClass clazz, MdlPackage pkg, 
			Map<String, ClassInfo> classInfoMap, Map<String, MdlPackage> pkgMap,
			Map<String, String> childParentMap, 
			Map<String, Map<String, String>> classFieldColumnMap, 
			Map<String, String> classExtendsMap) throws Exception {
		
		ClassInfo classInfo = new ClassInfo();
		classInfo.setClazz(clazz);
		
		// Declared as a Map but created as a ListMap, whose ordered value list is passed to
		// toClassSource.
		Map<String, String> importMap = new ListMap<String, String>();
		StringBuffer classBuf = new StringBuffer();
		StringBuffer fieldsBuf = new StringBuffer();
		StringBuffer constrBuf = new StringBuffer();
		StringBuffer methodsBuf = new StringBuffer();
		
		String pkgName = pkg.getName();
		classInfo.setPkg(pkgName);
		
		// A class without extends extends BaseObject; a qualified parent gets its package's prefix
		// through toJavaType.
		String extendz = toJavaType(Fenrilia.isEmpty(clazz.getExtends()) ? CN_BASEOBJECT : clazz.getExtends(), pkgMap);
		classInfo.setExtendz(extendz);
		
		// From here on, extendz holds the name to write in source, simple or qualified.
		extendz = addImportClassName(importMap, extendz);
		
		String prefix = getPrefix(pkg);
		String lowerPrefix = Fenrilia.isEmpty(prefix) ? "" : Fenrilia.toLowerCase(prefix, 0);

		String modelSimpleName = clazz.getName();
		String modelClassName = new StringBuffer(pkgName).append(".").append(modelSimpleName).toString();
		// The column map is keyed by the model name without a prefix, as childParentMap keys and
		// orderBy types are.
		classFieldColumnMap.put(modelClassName, new HashMap<String, String>());
		if (!Fenrilia.isEmpty(clazz.getExtends())) {
			classExtendsMap.put(modelClassName, clazz.getExtends());
		}
		
		String simpleName = toValidName(modelSimpleName);
		String dtd = clazz.getDtd();
		
		// The @MdlClass name keeps the model name whenever the Java name differs from it, through
		// toValidName or a prefix. Prefix "Shop" and class "Item" give @MdlClass(name = "Item") on
		// class ShopItem.
		boolean hasName = !simpleName.equals(modelSimpleName);
		boolean hasPrefix = !Fenrilia.isEmpty(prefix);
		boolean hasDtd = !Fenrilia.isEmpty(dtd);
		
		// The Java class name is the package prefix plus the valid name.
		simpleName = new StringBuffer(prefix).append(simpleName).toString();
		classInfo.setName(simpleName);

		classBuf.append("@").append(addImportClassName(importMap, AN_MDLCLASS));
		if (hasName || hasPrefix || hasDtd) {
			classBuf.append("(");
			int annIndex = 0;
			if (hasName || hasPrefix) 
				classBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(modelSimpleName).append("\"");
			if (hasDtd) 
				classBuf.append(annIndex++ > 0 ? ", " : "").append("dtd = \"").append(StringUtils.replace(dtd, "\"", "\\\"")).append("\"");
			classBuf.append(")");
		}
		classBuf.append("\r\n").append("@SuppressWarnings(\"serial\")");
		classBuf.append("\r\n").append("public class ").append(simpleName);
		classBuf.append(" extends ").append(extendz);

		// prefix + valid owner name, computed the same way as generateServers does for the _parent
		// mapping.
		String parentSimpleName = (childParentMap.containsKey(modelClassName) ? 
				new StringBuffer(prefix).append(toValidName(childParentMap.get(modelClassName))).toString() : null);
		
		if (parentSimpleName != null) {
			// A class owned by another class gets a synthetic _parent field typed by the owner's
			// generated class and annotated with that type.
			FieldInfo parent = new FieldInfo();
			parent.setName("_parent");
			parent.setGetter("get_parent");
			parent.setSetter("set_parent");
			parent.setType(new StringBuffer(pkgName).append(".").append(parentSimpleName).toString());
			
			fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLFIELD));
			fieldsBuf.append("(type = \"").append(parent.getType()).append("\")");
			
			populateField(parent, fieldsBuf, methodsBuf, importMap);
			// Recorded as the ClassInfo parent so that obj.jsp and create.jsp can link and set it.
			classInfo.setParent(parent);
		}
		
		//-- fields
		List<net.fenrilia.model.MdlField> fields = clazz.getFields();
		if (!Fenrilia.isEmpty(fields)) {
			for (net.fenrilia.model.MdlField field : fields) {
				
				String name = field.getName();
				
				// Stores the column Hibernate will use: the explicit column, or one derived by
				// toDbColumnName.
				classFieldColumnMap.get(modelClassName).put(name, toDbColumnName(lowerPrefix, field));

				String singular = null;
				
				String type = toJavaType(field.getType(), pkgMap);
				String fieldName = toFieldName(name);
				
				// Multiplicity "*" makes a collection; only single fields can have default values.
				boolean collection = "*".equals(field.getMultiplicity());
				String plural = collection ? toPlural(field) : null;
				
				String defaultValue = field.getDefaultValue();
				
				if (!collection && !Fenrilia.isEmpty(defaultValue)) {
					// The constructor is opened on the first default value and closed after the
					// loop.
					if (constrBuf.length() == 0) {
						constrBuf.append("\r\n").append("\tpublic ").append(simpleName).append("() {\r\n\t\tsuper();");
					}
					if (CN_STRING.equals(type)) {
						// Backslashes are masked first so the line-break replacements below cannot
						// match inside escape sequences, then restored escaped once splitting is
						// done; quotes are escaped, so the value stands inside a Java string literal.
						String tmp = StringUtils.replace(StringUtils.replace(defaultValue, "\\", "<rep:\\>"), "\"", "\\\"");
						if (tmp.indexOf("\r") == -1 && tmp.indexOf("\n") == -1) {
							constrBuf.append("\r\n\t\t").append(fieldName).append(" = \"").append(StringUtils.replace(tmp, "<rep:\\>", "\\\\")).append("\";");
						} else {
							tmp = StringUtils.replace(tmp, "\r\n", "<rep:rn>");
							tmp = StringUtils.replace(tmp, "\r", "<rep:rn>");
							tmp = StringUtils.replace(tmp, "\n", "<rep:rn>");
							tmp = StringUtils.replace(tmp, "<rep:\\>", "\\\\");
							
							// All three kinds of line break are unified and split on. Each line is
							// then appended, with a literal \r\n before all but the first, so
							// "a\nb" gives _buf.append("a"); _buf.append("\r\nb");.
							String[] values = tmp.split("<rep:rn>");
							
							// _buf is declared at the first multi-line default and reused by later
							// ones.
							if (constrBuf.indexOf("StringBuffer _buf = ") == -1) {
								constrBuf.append("\r\n\t\tStringBuffer _buf = new StringBuffer();");
							} else {
								constrBuf.append("\r\n\t\t_buf = new StringBuffer();");
							}
							int i = 0;
							for (String value : values) {
								constrBuf.append("\r\n\t\t_buf.append(\"").append(i++ == 0 ? "" : "\\r\\n").append(value).append("\");");
							}
							constrBuf.append("\r\n\t\t").append(fieldName).append(" = _buf.toString();");
						}	
					} else if (CN_BOOLEAN.equals(type)) {
						// Other types insert the trimmed default into a conversion call; types not
						// listed here get no default.
						String fenrilia = addImportClassName(importMap, CN_FENRILIA);
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = ").append(fenrilia).append(".toBoolean(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_DATE.equals(type)) {
						String fenrilia = addImportClassName(importMap, CN_FENRILIA);
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = ").append(fenrilia).append(".toDate(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_INTEGER.equals(type)) {
						// Numeric defaults are parsed when the generated class is constructed, so
						// a non-numeric value compiles but throws NumberFormatException on
						// instantiation.
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Integer.parseInt(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_LONG.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Long.parseLong(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_FLOAT.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Float.parseFloat(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_DOUBLE.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Double.parseDouble(\"").append(defaultValue.trim()).append("\");");
					}
				}

				int annIndex = 0;
				
				// Field blocks are separated by a line break.
				if (fieldsBuf.length() > 0) {
					fieldsBuf.append("\r\n");
				}
				// The annotation follows the kind of model field: attribute, text, element or
				// plain field. Only element and plain fields describe collections.
				if (field instanceof net.fenrilia.model.MdlAttribute) {
					fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLATTRIBUTE));
					fieldsBuf.append("(");
					if (!name.equals(fieldName))
						fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
				} else if (field instanceof net.fenrilia.model.MdlText) {
					fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLTEXT));
					fieldsBuf.append("(");
				} else {
					if (field instanceof net.fenrilia.model.MdlElement) {
						fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLELEMENT));
					} else {
						fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLFIELD));
					}
					fieldsBuf.append("(");
					if (collection) {
						// Plural "none" keeps the field's own name. Otherwise the Java field is
						// named from the plural and the annotation records the model name as
						// singular, so field "child" is stored as children with singular =
						// "child".
						if (plural.equals("none")) {
							if (!name.equals(fieldName)) {
								fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
							}
						} else {
							fieldName = toFieldName(plural);
							singular = name;
							name = plural;
							if (!fieldName.equals(name)) {
								fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
							}
							fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("singular = \"").append(singular).append("\"");
						}
						// generic records the element type of the collection.
						fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("generic = \"").append(type).append("\"");
					} else {
						if (!name.equals(fieldName)) {
							fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
						}
					}
				}
				
				// An explicit column is recorded in the annotation.
				if (!Fenrilia.isEmpty(field.getColumn())) {
					fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("column = \"").append(field.getColumn()).append("\"");
				}
				// The type argument is always written, and always last, so it closes the
				// annotation; it defaults to "string".
				fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("type = \"").append(Fenrilia.toString(field.getType(), "string")).append("\")");
				
				name = toGetterSetterUpperName(name);
				
				FieldInfo fieldInfo = new FieldInfo();
				fieldInfo.setName(fieldName);
				fieldInfo.setField(field);
				
				// Getter and setter names are built from the upper-cased form of the name.
				fieldInfo.setGetter(new StringBuffer("get").append(name).toString());
				fieldInfo.setSetter(new StringBuffer("set").append(name).toString());
				
				if (collection) {
					// A List without orderBy and a Set with it, matching the list and set mappings
					// in appendHibernateProperties.
					fieldInfo.setType(Fenrilia.isEmpty(field.getOrderBy()) ? CN_LIST : CN_SET);
					fieldInfo.setGeneric(type);
					fieldInfo.setSingular(toFieldName(singular));
					
					name = singular == null ? name : toGetterSetterUpperName(singular);
					fieldInfo.setAdder(new StringBuffer("add").append(name).toString());
					fieldInfo.setRemover(new StringBuffer("remove").append(name).toString());
				} else {
					fieldInfo.setType(type);
				}
				populateField(fieldInfo, fieldsBuf, methodsBuf, importMap);
				
				// Stored under the raw model field name, which is the name that titleField refers
				// to.
				classInfo.setFieldInfo(field.getName(), fieldInfo);
				
				String modelType = field.getType();
				// Any type starting with "id" marks the id field; the audit types mark the
				// creator, creation date, modifier and modification date.
				if (!Fenrilia.isEmpty(modelType) && !modelType.equals("string")) {
					if (modelType.startsWith("id")) {
						classInfo.setId(fieldInfo);
					} else if (modelType.equals("creator")) {
						classInfo.setCreator(fieldInfo);
					} else if (modelType.equals("creationDate")) {
						classInfo.setCreated(fieldInfo);
					} else if (modelType.equals("modifier")) {
						classInfo.setModifier(fieldInfo);
					} else if (modelType.equals("modificationDate")) {
						classInfo.setModified(fieldInfo);
					}
				}
			}
			if (constrBuf.length() > 0) {
				constrBuf.append("\r\n\t}\r\n");
				// The constructor is placed before the accessors.
				methodsBuf = constrBuf.append(methodsBuf);
			}
			
			if (!Fenrilia.isEmpty(clazz.getTitleField())) {
				classInfo.setTitle(classInfo.getFieldInfo(clazz.getTitleField()));
			}
		}
		
		// The key is the package plus the prefixed Java name, the same form generateServers
		// builds.
		classInfoMap.put(new StringBuffer(classInfo.getPkg()).append(".").append(classInfo.getName()).toString(), classInfo);
		
		return toClassSource(pkgName, ((ListMap) importMap).valueList(), classBuf, fieldsBuf, methodsBuf);
	}
	
	// Returns the name to write in source. That is the simple name when the class is imported or
	// lies in java.lang, which is never imported, and the fully qualified name when the simple
	// name already belongs to another class. With java.util.Date imported, adding java.sql.Date
	// returns "java.sql.Date".
	private static String addImportClassName(Map<String, String> importClassMap, String className) {
		
		className = toValidName(className);

		String simpleName = toSimpleName(className);
		
		if (!importClassMap.containsKey(simpleName)) {
			if (!className.startsWith("java.lang.")) 
				importClassMap.put(simpleName, className);
		} else {
			if (!importClassMap.get(simpleName).equals(className)) {
				return className;
			}
		}
		return simpleName;
	}
	
	private static String toObjName(String modelClassName) {
		return toValidName(toSimpleName(modelClassName));
	}
	
	// The explicit column, or one built by toId from the prefix and the accessor form of the field
	// name.
	private static String toDbColumnName(String prefix, net.fenrilia.model.MdlField field) {
		return Fenrilia.isEmpty(field.getColumn()) ? toId(prefix, toGetterSetterName(field.getName())) : field.getColumn();
	}

	// Maps a model type to a Java type. Empty gives String. A qualified type gets its package's
	// prefix when that package is known and has one, so "net.x.shop.Item" with prefix "shop"
	// becomes "net.x.shop.ShopItem". Keywords map to wrapper, Date or framework classes, and
	// anything else is returned unchanged.
	private static String toJavaType(String modelType, Map<String, MdlPackage> pkgMap) {
		if (Fenrilia.isEmpty(modelType))
			return CN_STRING;
		if (modelType.indexOf(".") != -1) {
			String pkgName = toPackageName(modelType);
			if (!pkgMap.containsKey(pkgName))
				return modelType;
			MdlPackage pkg = pkgMap.get(pkgName);
			if (Fenrilia.isEmpty(pkg.getPrefix()))
				return modelType;
			return new StringBuffer(pkgName).append(".").append(getPrefix(pkg)).append(toSimpleName(modelType)).toString();
		} else if (modelType.equals("boolean"))
			return CN_BOOLEAN;
		else if (modelType.equals("date") || modelType.equals("creationDate") || modelType.equals("modificationDate"))
			return CN_DATE;
		else if (modelType.equals("creator") || modelType.equals("modifier") || modelType.equals("id") || modelType.equals("string") || modelType.equals("text"))
			return CN_STRING;
		else if (modelType.equals("int") || modelType.equals("idInt"))
			return CN_INTEGER;
		else if (modelType.equals("long") || modelType.equals("idLong"))
			return CN_LONG;
		else if (modelType.equals("float"))
			return CN_FLOAT;
		else if (modelType.equals("double"))
			return CN_DOUBLE;
		else if (modelType.equals("BaseObject"))
			return CN_BASEOBJECT;
		else if (modelType.equals("MyObject"))
			return CN_MYOBJECT;
		else if (modelType.equals("List"))
			return CN_LIST;
		else if (modelType.equals("Map"))
			return CN_MAP;
		else if (modelType.equals("Object"))
			return CN_OBJECT;
		return modelType;
	}

	// An explicit plural other than "auto" wins. Otherwise simple English rules apply: child and
	// person are irregular, a final y becomes ies, s, ch and sh add es, and others add s, so
	// "category" gives "categories".
	private static String toPlural(net.fenrilia.model.MdlField field) {
		String plural = field.getPlural();
		if (!Fenrilia.isEmpty(plural) && !plural.equals("auto"))
			return plural;
		String name = field.getName();
		if (name.equals("child"))
			return "children";
		else if (name.equals("person"))
			return "people";
		else if (name.endsWith("y"))
			return new StringBuffer(name.substring(0, name.length() - 1)).append("ies").toString();
		else if (name.endsWith("s") || name.endsWith("ch") || name.endsWith("sh"))
			return new StringBuffer(name).append("es").toString();
		return new StringBuffer(name).append("s").toString();
	}

	// The model prefix with its first letter lowered, or empty; used in bean ids and the beans
	// file name.
	private static String toPrefix(MdlXmdl model) {
		return Fenrilia.isEmpty(model.getPrefix())? "" : Fenrilia.toLowerCase(model.getPrefix(), 0);
	}

	// The package prefix with its first letter raised and made a valid name, or empty; used in
	// class names.
	private static String getPrefix(MdlPackage pkg) {
		return Fenrilia.isEmpty(pkg.getPrefix())? "" : toValidName(Fenrilia.toUpperCase(pkg.getPrefix(), 0));
	}

	// Builds the MyObject definition from fixed XML through the same parser used for user models.
	// It then builds the ClassInfo by hand and links each FieldInfo to the parsed field of the
	// same name.
	private static void setMyObject() {
		StringBuffer buf = new StringBuffer();
		buf.append("<class name=\"MyObject\" titleField=\"name\">");
		buf.append("\r\n\t<attribute name=\"id\" type=\"id\"/>");
		buf.append("\r\n\t<attribute name=\"name\" length=\"100\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"creator\" type=\"creator\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"created\" type=\"creationDate\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"modifier\" type=\"modifier\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"modified\" type=\"modificationDate\" index=\"enabled\"/>");
		buf.append("\r\n\t<attribute name=\"status\" index=\"enabled\"/>");
		// desc is an SQL keyword: Hibernate quotes a column named in backticks.
		buf.append("\r\n\t<element name=\"description\" column=\"`desc`\" type=\"text\"/>");
		buf.append("\r\n</class>");
		myobject = new net.fenrilia.model.MdlClass().toObject(buf.toString());

		// myobjectInfo describes net.fenrilia.model.MyObject, the name under which generate seeds
		// it as CN_MYOBJECT.
		myobjectInfo = new ClassInfo();
		myobjectInfo.setClazz(myobject);
		myobjectInfo.setPkg("net.fenrilia.model");
		myobjectInfo.setName("MyObject");

		// Each FieldInfo gives a name, Java type, getter and setter; all MyObject fields are
		// String except the two Date audit fields.
		FieldInfo id = new FieldInfo("id", CN_STRING, "getId", "setId");
		FieldInfo name = new FieldInfo("name", CN_STRING, "getName", "setName");
		FieldInfo creator = new FieldInfo("creator", CN_STRING, "getCreator", "setCreator");
		FieldInfo created = new FieldInfo("created", CN_DATE, "getCreated", "setCreated");
		FieldInfo modifier = new FieldInfo("modifier", CN_STRING, "getModifier", "setModifier");
		FieldInfo modified = new FieldInfo("modified", CN_DATE, "getModified", "setModified");
		FieldInfo status = new FieldInfo("status", CN_STRING, "getStatus", "setStatus");
		FieldInfo description = new FieldInfo("description", CN_STRING, "getDescription", "setDescription");

		myobjectInfo.setId(id);
		myobjectInfo.setTitle(name);
		myobjectInfo.setCreator(creator);
		myobjectInfo.setCreated(created);
		myobjectInfo.setModifier(modifier);
		myobjectInfo.setModified(modified);
		myobjectInfo.setFieldInfo("id", id);
		myobjectInfo.setFieldInfo("name", name);
		myobjectInfo.setFieldInfo("creator", creator);
		myobjectInfo.setFieldInfo("created", created);
		myobjectInfo.setFieldInfo("modifier", modifier);
		myobjectInfo.setFieldInfo("modified", modified);
		myobjectInfo.setFieldInfo("status", status);
		myobjectInfo.setFieldInfo("description", description);
		// Links each hand-built FieldInfo to its parsed field, so populateObjField and the mapping
		// code can read the model type and length.
		for (net.fenrilia.model.MdlField field : myobject.getFields()) {
			String fieldName = field.getName();
			if (fieldName.equals("id"))
				id.setField(field);
			else if (fieldName.equals("name"))
				name.setField(field);
			else if (fieldName.equals("creator"))
				creator.setField(field);
			else if (fieldName.equals("created"))
				created.setField(field);
			else if (fieldName.equals("modifier"))
				modifier.setField(field);
			else if (fieldName.equals("modified"))
				modified.setField(field);
			else if (fieldName.equals("status"))
				status.setField(field);
			else if (fieldName.equals("description"))
				description.setField(field);
		}
	}

	// Start of a package submenu page: the page directive, the default include, and the menu and
	// submenu parameters that the links compare against.
	private static StringBuffer populateAdminSubMenu() {
		StringBuffer buf = new StringBuffer("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>");
		buf.append("\r\n<%@include file=\"/admin/common/include/default4Html.jsp\"%>");
		buf.append("\r\n<%");
		buf.append("\r\nString menu = Fenrilia.toNotNull(request.getParameter(\"menu\"));");
		buf.append("\r\nString submenu = Fenrilia.toNotNull(request.getParameter(\"submenu\"));");
		buf.append("\r\n%>");
		return buf;
	}

	// Content of default4Html.jsp: headers that turn off caching, the login check from
	// getAuthenticationSource, then the path include.
	private String newAdminDefaultJspSource(String username, String password) {
		StringBuffer buf = new StringBuffer("<%@page import=\"net.fenrilia.Fenrilia\"%>");
		buf.append("\r\n<%");
		buf.append("\r\nresponse.setDateHeader(\"Expires\", 0);");
		buf.append("\r\nresponse.setHeader(\"Pragma\", \"no-cache\");");
		buf.append("\r\nresponse.setHeader(\"Cache-Control\", request.getProtocol().equals(\"HTTP/1.1\")? \"no-cache\" : \"no-store\");");
		buf.append("\r\n");
		buf.append("\r\ntry {");
		buf.append("\r\n%>");
		buf.append(getAuthenticationSource(username, password));
		buf.append("\r\n<%");
		buf.append("\r\n} finally {");
		buf.append("\r\n}");
		buf.append("\r\n%>");
		buf.append("\r\n<%@include file=\"/admin/common/include/path.jsp\"%>");
		return buf.toString();
	}

	// With an empty username no check is generated at all. Otherwise the page compares the
	// session's username, and the password when one is configured, with the configured values. On
	// a mismatch it tries the request parameters, storing them in the session on success and
	// redirecting to login.jsp otherwise.
	protected String getAuthenticationSource(String username, String password) {
		if (Fenrilia.isEmpty(username))
			return "";
		// escaped for use inside a Java string literal of the generated page
		String usernameLiteral = username.replace("\\", "\\\\").replace("\"", "\\\"");
		String passwordLiteral = password == null ? null : password.replace("\\", "\\\\").replace("\"", "\\\"");
		StringBuffer buf = new StringBuffer();
		buf.append("\r\n<%");
		buf.append("\r\nString username = (String) session.getAttribute(\"username\");");
		buf.append("\r\nString password = (String) session.getAttribute(\"password\");");
		buf.append("\r\nif (");
		// The username is non-empty here, so the first clause is always written, and " || " only
		// joins a password clause.
		if (!Fenrilia.isEmpty(username) || !Fenrilia.isEmpty(password))
			buf.append("username == null || !username.equals(\"").append(usernameLiteral).append("\")");
		if (!Fenrilia.isEmpty(username) && !Fenrilia.isEmpty(password))
			buf.append(" || ");
		if (!Fenrilia.isEmpty(password))
			buf.append("password == null || !password.equals(\"").append(passwordLiteral).append("\")");
		buf.append(") {");
		buf.append("\r\n\tusername = request.getParameter(\"username\");");
		buf.append("\r\n\tpassword = request.getParameter(\"password\");");
		buf.append("\r\n\tif (");
		buf.append("username != null && username.equals(\"").append(usernameLiteral).append("\")");
		if (!Fenrilia.isEmpty(username) && !Fenrilia.isEmpty(password))
			buf.append(" && ");
		if (!Fenrilia.isEmpty(password))
			buf.append("password != null && password.equals(\"").append(passwordLiteral).append("\")");
		buf.append(") {");
		buf.append("\r\n\t\tsession.setAttribute(\"username\", username);");
		buf.append("\r\n\t\tsession.setAttribute(\"password\", password);");
		buf.append("\r\n\t} else {");
		// The redirect carries the submitted username, and the return stops the rest of the page.
		buf.append("\r\n\t\tresponse.sendRedirect(request.getContextPath() + \"/admin/login.jsp?username=\" + Fenrilia.toNotNull(username));");
		buf.append("\r\n\t\treturn;");
		buf.append("\r\n\t}");
		buf.append("\r\n}");
		buf.append("\r\n%>");
		return buf.toString();
	}

	// Opens the header and menu divs that writeAdminSource closes; generateServers appends one
	// menu link per package in between.
	protected StringBuffer openAdminHeaderBuf() {
		StringBuffer buf = new StringBuffer("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>");
		buf.append("\r\n<%@page import=\"net.fenrilia.Fenrilia\"%>");
		buf.append("\r\n<%@include file=\"/admin/common/include/path.jsp\"%>");
		buf.append("\r\n<%String menu = Fenrilia.toNotNull(request.getParameter(\"menu\"));%>");
		buf.append("\r\n<div id=\"header\">");
		buf.append("\r\n\t<div id=\"logoTitle\"><a href=\"<%=path%>/admin\">Administrator</a></div>");
		buf.append("\r\n\t<div id=\"headerMenu\"><a onclick=\"location.href = '<%=path%>/admin/login.jsp'\">logout</a></div>");
		buf.append("\r\n\t<div id=\"menu\">");
		return buf;
	}

	// The beans are created before any package is generated and receive the manager, factory and
	// class beans during the package pass.
	protected SprBeans newBeans(MdlXmdl model, SprList hbmList) {
		SprBeans beans = new SprBeans();
		populateBeans(beans, hbmList, toPrefix(model), model.getDataSource(), model.getTransaction());
		return beans;
	}

	// Adds the infrastructure beans: the data source, the lob handler or entity manager factory,
	// the session factory, the transaction manager, the framework's wrapper, and the logging and
	// transaction interceptors. Each id is built with toId from the model prefix, the same way the
	// manager beans refer to them.
	protected void populateBeans(SprBeans beans, SprList hbmList, String prefix, MdlDataSource ds, MdlTransaction tx) {
		String dsBeanId = toId(prefix, "dataSource");
		SprBean dsBean = null;
		if (ds != null && !Fenrilia.isEmpty(ds.getType())) {
			String dsType = ds.getType();
			dsBean = new SprBean();
			dsBean.setId(dsBeanId);
			// A "driver" source becomes a commons-dbcp BasicDataSource whose connection settings
			// pass through toNotNull and whose pool settings are written only when given. "jndi"
			// looks the source up by name, and any other type adds no data-source bean.
			if (dsType.equals("driver")) {
				dsBean.setClazz(CN_DRIVERDATASOURCE);
				SprProperty dcnProp = new SprProperty();
				dcnProp.setName("driverClassName");
				dcnProp.setValue(Fenrilia.toNotNull(ds.getDriverClassName()));
				dsBean.addProperty(dcnProp);
				SprProperty urlProp = new SprProperty();
				urlProp.setName("url");
				urlProp.setValue(Fenrilia.toNotNull(ds.getUrl()));
				dsBean.addProperty(urlProp);
				SprProperty usernameProp = new SprProperty();
				usernameProp.setName("username");
				usernameProp.setValue(Fenrilia.toNotNull(ds.getUsername()));
				dsBean.addProperty(usernameProp);
				SprProperty passwordProp = new SprProperty();
				passwordProp.setName("password");
				passwordProp.setValue(Fenrilia.toNotNull(ds.getPassword()));
				dsBean.addProperty(passwordProp);
				if (ds.getMaxActive() != null) {
					SprProperty maxActiveProp = new SprProperty();
					maxActiveProp.setName("maxActive");
					maxActiveProp.setValue(ds.getMaxActive());
					dsBean.addProperty(maxActiveProp);
				}
				if (ds.getMinIdle() != null) {
					SprProperty minIdleProp = new SprProperty();
					minIdleProp.setName("minIdle");
					minIdleProp.setValue(ds.getMinIdle());
					dsBean.addProperty(minIdleProp);
				}
				if (ds.getMaxIdle() != null) {
					SprProperty maxIdleProp = new SprProperty();
					maxIdleProp.setName("maxIdle");
					maxIdleProp.setValue(ds.getMaxIdle());
					dsBean.addProperty(maxIdleProp);
				}
				if (ds.getMaxWait() != null) {
					SprProperty maxWaitProp = new SprProperty();
					maxWaitProp.setName("maxWait");
					maxWaitProp.setValue(ds.getMaxWait());
					dsBean.addProperty(maxWaitProp);
				}
				if (ds.getTimeBetweenEvictionRunsMillis() != null) {
					SprProperty timeBetweenEvictionRunsMillisProp = new SprProperty();
					timeBetweenEvictionRunsMillisProp.setName("timeBetweenEvictionRunsMillis");
					timeBetweenEvictionRunsMillisProp.setValue(ds.getTimeBetweenEvictionRunsMillis());
					dsBean.addProperty(timeBetweenEvictionRunsMillisProp);
				}
			}
			else if (dsType.equals("jndi")) {
				dsBean.setClazz(CN_JNDIDATASOURCE);
				SprProperty jndiNameProp = new SprProperty();
				jndiNameProp.setName("jndiName");
				jndiNameProp.setValue(Fenrilia.toNotNull(ds.getJndiName()));
				dsBean.addProperty(jndiNameProp);
			}
			else {
				dsBean = null;
			}
		}

		// database is null when the data source or its database name is missing; it selects the
		// lob handler and the Oracle 9i batch setting.
		String database = (ds != null && !Fenrilia.isEmpty(ds.getDatabase())) ? ds.getDatabase() : null;

		SprBean efBean = null;
		SprBean lhBean = null;
		String efBeanId = toId(prefix, "entityManagerFactory");
		String sfBeanId = toId(prefix, "sessionFactory");
		SprBean sfBean = new SprBean();
		sfBean.setId(sfBeanId);
		SprProperty dsProp = new SprProperty();
		dsProp.setName("dataSource");
		dsProp.setRef(dsBeanId);
		// Under a "jpa" transaction the session-factory bean is the entity manager factory's own,
		// and no lob handler is created; the persistence unit gives the mappings and dialect.
		if (tx != null && "jpa".equals(tx.getType())) {
			efBean = new SprBean();
			efBean.setId(efBeanId);
			efBean.setClazz(CN_ENTITYMANAGERFACTORY);
			efBean.addProperty(dsProp);
			// The session factory bean is then produced by calling getSessionFactory on the entity
			// manager factory bean.
			sfBean.setFactory_bean(efBeanId);
			sfBean.setFactory_method("getSessionFactory");
		}
		else {
			String lhBeanId = toId(prefix, "lobHandler");
			// Any database name starting with "oracle" gets the Oracle lob handler.
			String lhClassName = (database != null && database.startsWith("oracle"))? CN_ORACLELOBHANDLER : CN_DEFAULTLOBHANDLER;
			lhBean = new SprBean();
			lhBean.setId(lhBeanId);
			lhBean.setClazz(lhClassName);
			sfBean.setClazz(CN_SESSIONFACTORY);
			sfBean.addProperty(dsProp);
			SprProperty lhProp = new SprProperty();
			lhProp.setName("lobHandler");
			lhProp.setRef(lhBeanId);
			sfBean.addProperty(lhProp);
			SprProperty hbPropsProp = new SprProperty();
			hbPropsProp.setName("hibernateProperties");
			SprProp hbAutoProp = new SprProp();
			hbAutoProp.setKey("hibernate.hbm2ddl.auto");
			hbAutoProp.setValue(getHibernatePropertyValue(ds, "hibernate.hbm2ddl.auto"));
			hbPropsProp.addProp(hbAutoProp);
			SprProp hbShowSqlProp = new SprProp();
			hbShowSqlProp.setKey("hibernate.show_sql");
			hbShowSqlProp.setValue(getHibernatePropertyValue(ds, "hibernate.show_sql"));
			hbPropsProp.addProp(hbShowSqlProp);
			SprProp hbFormatSqlProp = new SprProp();
			hbFormatSqlProp.setKey("hibernate.format_sql");
			hbFormatSqlProp.setValue(getHibernatePropertyValue(ds, "hibernate.format_sql"));
			hbPropsProp.addProp(hbFormatSqlProp);
			SprProp hbDialectProp = new SprProp();
			hbDialectProp.setKey("hibernate.dialect");
			hbDialectProp.setValue(Fenrilia.toNotNull(getHibernatePropertyValue(ds, "hibernate.dialect")));
			hbPropsProp.addProp(hbDialectProp);
			// For oracle9i, batching is limited to one statement per batch.
			if (!Fenrilia.isEmpty(database) && database.equals("oracle9i")) {
				SprProp hbBatchSizeProp = new SprProp();
				hbBatchSizeProp.setKey("hibernate.jdbc.batch_size");
				hbBatchSizeProp.setValue("1");
				hbPropsProp.addProp(hbBatchSizeProp);
			}
			sfBean.addProperty(hbPropsProp);
			SprProperty mapRscsProp = new SprProperty();
			mapRscsProp.setName("mappingResources");
			if (hbmList != null) {
				mapRscsProp.setList(hbmList);
			}
			sfBean.addProperty(mapRscsProp);
		}

		String txBeanId = toId(prefix, "transactionManager");
		SprBean txBean = null;
		// Hibernate and JPA managers refer to the session factory or the entity manager factory
		// built above; a JTA manager takes an optional user-transaction name.
		if (tx != null && !Fenrilia.isEmpty(tx.getType())) {
			txBean = new SprBean();
			txBean.setId(txBeanId);
			String type = tx.getType();
			if ("hibernate".equals(type)) {
				txBean.setClazz(CN_HIBERNATETRANSACTIONMANAGER);
				SprProperty sfProp = new SprProperty();
				sfProp.setName("sessionFactory");
				sfProp.setRef(sfBeanId);
				txBean.addProperty(sfProp);
			}
			else if ("jpa".equals(type)) {
				txBean.setClazz(CN_JPATRANSACTIONMANAGER);
				SprProperty efProp = new SprProperty();
				efProp.setName("entityManagerFactory");
				efProp.setRef(efBeanId);
				txBean.addProperty(efProp);
			}
			else if ("jta".equals(type)) {
				txBean.setClazz(CN_JTATRANSACTIONMANAGER);
				if (!Fenrilia.isEmpty(tx.getUserTransactionName())) {
					SprProperty userTxName = new SprProperty();
					userTxName.setName("userTransactionName");
					userTxName.setValue(tx.getUserTransactionName());
					txBean.addProperty(userTxName);
				}
			}
		}

		// The wrapper refers to the transaction manager by id, and the transaction interceptor
		// goes through the wrapper rather than the Spring manager directly.
		SprBean txWrapperBean = new SprBean();
		txWrapperBean.setId(toId(prefix, "transactionManagerWrapper"));
		txWrapperBean.setClazz(CN_TRANSACTIONMANAGER);
		SprProperty txProp = new SprProperty();
		txProp.setName("transactionManager");
		txProp.setRef(txBeanId);
		txWrapperBean.addProperty(txProp);

		SprBean logAdvBean = new SprBean();
		logAdvBean.setId(toId(prefix, "loggingInterceptor"));
		logAdvBean.setClazz(CN_LOGGINGINTERCEPTER);
		SprProperty befLogProp = new SprProperty();
		befLogProp.setName("beforeLoggerEnabled");
		befLogProp.setValue("false");
		logAdvBean.addProperty(befLogProp);
		SprProperty aftLogProp = new SprProperty();
		aftLogProp.setName("afterLoggerEnabled");
		aftLogProp.setValue("false");
		logAdvBean.addProperty(aftLogProp);
		SprProperty thrLogProp = new SprProperty();
		thrLogProp.setName("throwsLoggerEnabled");
		// Only thrown exceptions are logged by default.
		thrLogProp.setValue("true");
		logAdvBean.addProperty(thrLogProp);

		SprBean txAdvBean = new SprBean();
		txAdvBean.setId(toId(prefix, "transactionInterceptor"));
		txAdvBean.setClazz(CN_TRANSACTIONINTERCEPTER);
		SprProperty myTxProp = new SprProperty();
		myTxProp.setName("transactionManager");
		myTxProp.setRef(toId(prefix, "transactionManagerWrapper")); 
		txAdvBean.addProperty(myTxProp);

		// Beans are added in dependency order: data source, lob handler, entity manager factory,
		// session factory, transaction manager, wrapper, then interceptors. The null checks skip
		// beans that were never built.
		if (dsBean != null) beans.addBean(dsBean);
		if (lhBean != null) beans.addBean(lhBean);
		if (efBean != null) beans.addBean(efBean);
		if (sfBean != null) beans.addBean(sfBean);
		if (txBean != null) beans.addBean(txBean);
		beans.addBean(txWrapperBean);
		beans.addBean(logAdvBean);
		beans.addBean(txAdvBean);
	}

	// Maps each qualified, non-reference field type to the name of the class that owns it.
	private static Map<String, String> populateChildParentMap(MdlPackage pkg) {
		Map<String, String> childParentMap = new HashMap<String, String>();
		List<net.fenrilia.model.MdlClass> classes = pkg.getClasses();
		if (!Fenrilia.isEmpty(classes)) {
			for (net.fenrilia.model.MdlClass clazz : classes) {
				List<net.fenrilia.model.MdlField> fields = clazz.getFields();
				if (Fenrilia.isEmpty(fields)) continue;
				for (net.fenrilia.model.MdlField field : fields) {
					if (!Fenrilia.isEmpty(field.getType()) && !Fenrilia.toBoolean(field.getReference()) && field.getType().indexOf(".") != -1) {
						// A type owned by several classes keeps the last owner met. Keys are field
						// types as written, which match names built as package + "." + model class
						// name.
						childParentMap.put(field.getType(), clazz.getName());
					}
				}
			}
		}
		return childParentMap;
	}

	// Maps the data source's database name to a Hibernate dialect class; unknown names and a
	// missing data source give null.
	protected String getHibernateDialectClassName(MdlDataSource ds) {
		if (ds != null && !Fenrilia.isEmpty(ds.getDatabase())) {
			String database = ds.getDatabase();
			String dialect = null;
			if (database.equals("mysql")) {
				dialect = CN_MYSQLDIALECT;
			}
			else if (database.equals("mysql5")) {
				dialect = CN_MYSQL5DIALECT;
			}
			else if (database.equals("postgresql")) {
				dialect = CN_POSTGRESQLDIALECT;
			}
			else if (database.equals("sqlserver")) {
				dialect = CN_SQLSERVERDIALECT;
			}
			else if (database.equals("oracle9i")) {
				dialect = CN_ORACLE9IDIALECT;
			}
			else if (database.equals("oracle10g")) {
				dialect = CN_ORACLE10GDIALECT;
			}
			else if (database.equals("db2")) {
				dialect = CN_DB2DIALECT;
			}

			return dialect;
		}

		return null;
	}

	// Fixed values turn schema update off, SQL logging off and SQL formatting on; only the dialect
	// depends on the data source.
	protected String getHibernatePropertyValue(MdlDataSource ds, String key) {
		if ("hibernate.hbm2ddl.auto".equals(key)) return "none";
		if ("hibernate.show_sql".equals(key)) return "false";
		if ("hibernate.format_sql".equals(key)) return "true";
		if ("hibernate.dialect".equals(key)) return getHibernateDialectClassName(ds);
		return null;
	}

	protected boolean getBoolean(Map<String, Object> options, String key) {
		return Fenrilia.toBoolean(getOption(options, key));
	}

	// Casts the option, so a non-String value under the key throws ClassCastException.
	protected String getString(Map<String, Object> options, String key) {
		return (String)getOption(options, key);
	}

	/**
	 * A null map or a missing key both give null, so getBoolean falls back to
	 * Fenrilia.toBoolean(null) and getString to null.
	 */
	protected Object getOption(Map<String, Object> options, String key) {
		return (options != null && options.containsKey(key))? options.get(key) : null;
	}

	// Wraps source in try/catch. For tab "\t\t" and exception "ShopException", the output is "try
	// {", the source, "} catch (Exception e) {", "throw new ShopException(e);" and "}" on separate
	// lines. An empty exception leaves the catch block empty.
	private static void wrapExceptionHandler(StringBuffer buf, String source, String exception, String tab) {
		if (tab == null) tab = "";
		buf.append("\r\n").append(tab).append("try {");
		buf.append(source);
		buf.append("\r\n").append(tab).append("} catch (Exception e) {");
		if (!Fenrilia.isEmpty(exception)) {
			buf.append("\r\n\t").append(tab).append("throw new ").append(exception).append("(e);");
		}
		buf.append("\r\n").append(tab).append("}");
	}

	// Source of the package exception: a MyException subclass whose six constructors forward to
	// the matching super constructors.
	private static String generateException(String pkg, String exception) {
		StringBuffer buf = new StringBuffer();
		buf.append("package ").append(pkg).append(";\r\n");
		buf.append("\r\nimport net.fenrilia.exception.MyException;\r\n");
		buf.append("\r\npublic class ").append(exception).append(" extends MyException {");
		buf.append("\r\n\tprivate static final long serialVersionUID = 1L;");
		buf.append("\r\n\tpublic ").append(exception).append("() {");
		buf.append("\r\n\t\tsuper();");
		buf.append("\r\n\t}");
		buf.append("\r\n\tpublic ").append(exception).append("(String message) {");
		buf.append("\r\n\t\tsuper(message);");
		buf.append("\r\n\t}");
		buf.append("\r\n\tpublic ").append(exception).append("(String errorCode, String message) {");
		buf.append("\r\n\t\tsuper(errorCode, message);");
		buf.append("\r\n\t}");
		buf.append("\r\n\tpublic ").append(exception).append("(Throwable cause) {");
		buf.append("\r\n\t\tsuper(cause);");
		buf.append("\r\n\t}");
		buf.append("\r\n\tpublic ").append(exception).append("(String message, Throwable cause) {");
		buf.append("\r\n\t\tsuper(message, cause);");
		buf.append("\r\n\t}");
		buf.append("\r\n\tpublic ").append(exception).append("(String errorCode, String message, Throwable cause) {");
		buf.append("\r\n\t\tsuper(errorCode, message, cause);");
		buf.append("\r\n\t}");
		buf.append("\r\n}");
		
		return buf.toString();
	}

	// Getter and setter pairs for the static template paths; setting a path through one instance
	// affects all instances.
	public String getModelLibsPath() {
		return modelLibsPath;
	}

	public void setModelLibsPath(String value) {
		modelLibsPath = value;
	}

	public String getDaoLibsPath() {
		return daoLibsPath;
	}

	public void setDaoLibsPath(String value) {
		daoLibsPath = value;
	}

	public String getAdminLibsPath() {
		return adminLibsPath;
	}

	public void setAdminLibsPath(String value) {
		adminLibsPath = value;
	}
	
	public String getAdminSrcsPath() {
		return adminSrcsPath;
	}

	public void setAdminSrcsPath(String value) {
		adminSrcsPath = value;
	}
}
