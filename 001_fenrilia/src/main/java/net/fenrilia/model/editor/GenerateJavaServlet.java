package net.fenrilia.model.editor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.fenrilia.Fenrilia;
import net.fenrilia.dao.AbstractDaoHibernate;
import net.fenrilia.dao.IDao;
import net.fenrilia.exception.MyException;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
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
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MdlProject;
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
import net.fenrilia.transaction.impl.TransactionManager;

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

public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
	protected static Log logger = LogFactory.getLog(GenerateJavaServlet.class);
	private static final long serialVersionUID = 1L;

	protected static final String OPTION_JAVASOURCE = "javaSource";
	protected static final String OPTION_POM = "pom";
	protected static final String OPTION_WEBSOURCE = "webSource";
	protected static final String OPTION_LIBS = "libs";
	protected static final String OPTION_MODELENABLED = "modelEnabled";
	protected static final String OPTION_DAOENABLED = "daoEnabled";
	protected static final String OPTION_AOPENABLED = "aopEnabled";
	protected static final String OPTION_ADMINENABLED = "adminEnabled";

	private static final String CN_FENRILIA = Fenrilia.class.getName();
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
	
	private static final String CN_TRANSACTIONMANAGER = TransactionManager.class.getName();
	private static final String CN_TRANSACTIONINTERCEPTER = TransactionInterceptor.class.getName();
	private static final String CN_LOGGINGINTERCEPTER = LoggingInterceptor.class.getName();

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

	private static final String CN_IDGENERATOR = IdGenerator.class.getName();
	private static final String CN_BEANSEXCEPTION = BeansException.class.getName();
	private static final String CN_BEANFACTORY = BeanFactory.class.getName();
	private static final String CN_BEANFACTORYAWARE = BeanFactoryAware.class.getName();

	private static final String AN_MDLCLASS = MdlClass.class.getName();
	private static final String AN_MDLATTRIBUTE = MdlAttribute.class.getName();
	private static final String AN_MDLELEMENT = MdlElement.class.getName();
	private static final String AN_MDLTEXT = MdlText.class.getName();
	private static final String AN_MDLFIELD = MdlField.class.getName();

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

	private static net.fenrilia.model.MdlClass myobject = null;
	private static ClassInfo myobjectInfo = null;
	private static Object monitor = new Object();

	private static String modelLibsPath;
	private static String daoLibsPath;
	private static String adminLibsPath;
	private static String adminSrcsPath;

	/**
	 * setMyObject runs at most once per class load. The unsynchronized check skips the lock once
	 * myobject is set, and the check repeated inside the lock stops a second servlet instance from
	 * running it again while the first is still initialising.
	 */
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

	/**
	 * Merges packages and classes that are declared more than once, so each qualified name is
	 * generated only once. A null model, or one with no packages, is left untouched.
	 */
	protected void refine(MdlXmdl model) {
		if(model == null || Fenrilia.isEmpty(model.getPackages())) {
			return;
		}

		Map<String,MdlPackage> pkgMap = new HashMap<String,MdlPackage>();
		Map<String,net.fenrilia.model.MdlClass> classMap = new HashMap<String,net.fenrilia.model.MdlClass>();
		List<MdlPackage> removePkgs = new ArrayList<MdlPackage>();

		for(MdlPackage pkg : model.getPackages()) {
			refine(pkg, pkgMap, classMap, removePkgs);
		}

		// Removal happens after the loop because removing from model.getPackages() while iterating
		// it would break the iteration.
		if(!Fenrilia.isEmpty(removePkgs)) {
			model.getPackages().removeAll(removePkgs);
		}
	}

	/**
	 * Package names are compared as-is, so the first package with a given name is kept and later
	 * ones are queued for removal. A dropped package's classes are still refined, so their fields
	 * are merged into the kept classes of the same name.
	 */
	private void refine(MdlPackage pkg, Map<String,MdlPackage> pkgMap, Map<String,net.fenrilia.model.MdlClass> classMap,
		List<MdlPackage> removePkgs) {
		String pkgName = pkg.getName();
		boolean remove = pkgMap.containsKey(pkgName);

		if(remove) {
			removePkgs.add(pkg);
		} else {
			pkgMap.put(pkgName, pkg);
		}

		if(Fenrilia.isEmpty(pkg.getClasses())) {
			return;
		}

		List<net.fenrilia.model.MdlClass> removeClasses = new ArrayList<net.fenrilia.model.MdlClass>();

		for(net.fenrilia.model.MdlClass clazz : pkg.getClasses()) {
			refine(clazz, pkgName, classMap, removeClasses);
		}

		// Classes are removed only from a package that stays. A package being dropped goes away
		// whole, so pruning its class list would gain nothing.
		if(!remove && !Fenrilia.isEmpty(removeClasses)) {
			pkg.getClasses().removeAll(removeClasses);
		}
	}

	/**
	 * Classes are keyed by "package.ClassName", so the same simple name in two packages does not
	 * collide. On a repeat, the duplicate's fields are appended to the first class seen, and the
	 * duplicate is queued for removal.
	 */
	private void refine(net.fenrilia.model.MdlClass clazz, String pkgName,
		Map<String,net.fenrilia.model.MdlClass> classMap, List<net.fenrilia.model.MdlClass> removeClasses) {
		String className = pkgName + "." + clazz.getName();

		if(classMap.containsKey(className)) {
			removeClasses.add(clazz);

			net.fenrilia.model.MdlClass originClass = classMap.get(className);

			for(net.fenrilia.model.MdlField field : clazz.getFields()) {
				// The first class may have no field list yet. It is created lazily, and only when
				// there is something to add.
				if(originClass.getFields() == null) {
					originClass.setFields(new ArrayList<net.fenrilia.model.MdlField>());
				}

				originClass.getFields().add(field);
			}
		} else {
			classMap.put(className, clazz);
		}
	}

	/**
	 * Reads the "xmdl" request parameter as the model, writes the sources under path, then
	 * optionally writes pom.xml and copies jars into the webapp's WEB-INF/lib. An empty or missing
	 * "xmdl" fails with MyException before anything is written.
	 */
	protected void generate(String path, HttpServletRequest request) throws Exception {
		String xmdl = request.getParameter("xmdl");

		if(Fenrilia.isEmpty(xmdl)) {
			throw new MyException("xmdl parameter is null");
		}

		MdlXmdl model = (MdlXmdl)new MdlXmdl().toObject(xmdl);
		refine(model);
		// The folder name is the last path segment, with either slash style accepted. For example,
		// "out/demo" gives "demo".
		String[] names = StringUtils.tokenizeToStringArray(path, "/\\");
		String name = names[names.length - 1];
		Map<String,Object> options = new HashMap<String,Object>();

		options.put(OPTION_JAVASOURCE, Fenrilia.toBoolean(request.getParameter(OPTION_JAVASOURCE)));
		options.put(OPTION_WEBSOURCE, Fenrilia.toBoolean(request.getParameter(OPTION_WEBSOURCE)));
		// A pom is only produced together with Java sources, and libs only together with web
		// sources. A true "pom" or "libs" parameter on its own has no effect.
		options.put(OPTION_POM, getBoolean(options, OPTION_JAVASOURCE) && Fenrilia.toBoolean(request.getParameter(OPTION_POM)));
		options.put(OPTION_LIBS, getBoolean(options, OPTION_WEBSOURCE) && Fenrilia.toBoolean(request.getParameter(OPTION_LIBS)));
		// This must run before generate(...) and the lib copy, because both read the paths stored
		// here, for example "webappPath".
		populateOptions(options, model.getProject());
		generate(name, path, model, options);

		// The pom is written only when the project has both a groupId and an artifactId, because
		// Maven needs them to identify the artifact.
		if(getBoolean(options, OPTION_POM) && model.getProject() != null &&
			!Fenrilia.isEmpty(model.getProject().getGroupId()) && !Fenrilia.isEmpty(model.getProject().getArtifactId())) {
			MvnProject pom = new MvnProject();
			populatePom(pom, model.getProject(), options);
			Fenrilia.writeFileString(new StringBuffer(path).append("/pom.xml").toString(), pom.toXMLString(), true);
		}

		// The jars go to <path><webappPath>/WEB-INF/lib, for example
		// "out/demo/WebContent/WEB-INF/lib" with the default webappPath. Each enabled layer adds
		// its own jar set, and the final true argument is passed to every copy.
		if(getBoolean(options, OPTION_LIBS)) {
			String libPath = new StringBuffer(path).append(getString(options, "webappPath")).append("/WEB-INF/lib").toString();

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
	 * null or the value is empty: "/src", "/WebContent", "/WEB-INF" and "beans". Values that are
	 * set go through toPath and then checkRelativePath.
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
			contextConfigPrefix = Fenrilia.isEmpty(project.getContextConfigPrefix()) ? "beans" : checkRelativePath(toPath(project.getContextConfigPrefix()));
		}

		options.put("javaPath", javaPath);
		options.put("webappPath", webappPath);
		options.put("contextConfigPath", contextConfigPath);
		options.put("contextConfigPrefix", contextConfigPrefix);
	}

	/**
	 * Rejects any path that has a ".." segment, with either separator, so the generated files
	 * cannot be written outside the target folder. For example, "a/../b" and "..\\x" throw
	 * IllegalArgumentException, while "..a" is accepted because ".." is not a whole segment. A
	 * null path is returned unchanged.
	 */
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

	/**
	 * Builds the pom from the project and the layout options, so populateOptions must already have
	 * run. The version falls back to "0.1.0-SNAPSHOT" when the project has none.
	 */
	protected void populatePom(MvnProject pom, MdlProject project, Map<String,Object> options) {
		pom.setGroupId(project.getGroupId());
		pom.setArtifactId(project.getArtifactId());
		pom.setVersion(Fenrilia.toString(project.getVersion(), "0.1.0-SNAPSHOT"));
		MvnBuild build = new MvnBuild();
		pom.setBuild(build);

		String javaPath = getString(options, "javaPath");
		// Maven resolves these directories relative to the pom, so a leading slash is dropped. For
		// example, "/src" becomes "src".
		build.setSourceDirectory(javaPath.startsWith("/") ? javaPath.substring(1) : javaPath);

		MvnPlugin warPlugin = new MvnPlugin();
		warPlugin.setArtifactId("maven-war-plugin");
		build.addPlugin(warPlugin);

		MvnConfiguration warConfig = new MvnConfiguration();
		String webappPath = getString(options, "webappPath");
		warConfig.setWarSourceDirectory(webappPath.startsWith("/") ? webappPath.substring(1) : webappPath);
		warPlugin.setConfiguration(warConfig);

		MvnPlugin compilerPlugin = new MvnPlugin();
		compilerPlugin.setGroupId("org.apache.maven.plugins");
		compilerPlugin.setArtifactId("maven-compiler-plugin");
		compilerPlugin.setVersion("2.0.2");
		build.addPlugin(compilerPlugin);

		MvnResource srcRsc = new MvnResource();
		srcRsc.setDirectory(getString(options, "javaPath"));
		// hbm.xml files in the source tree are copied as resources so they end up on the
		// classpath. The .java sources are excluded so they are not copied with them.
		srcRsc.addInclude("**/hbm.xml");
		srcRsc.addExclude("**/*.java");
		build.addResource(srcRsc);

		MvnConfiguration compilerConfig = new MvnConfiguration();
		// Compiles for Java 1.5, matching the jdk1.5 profile below.
		compilerConfig.setSource("1.5");
		compilerConfig.setTarget("1.5");
		compilerPlugin.setConfiguration(compilerConfig);

		MvnProfile jdkProfile = new MvnProfile();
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

		MvnDependency junitDep = new MvnDependency();
		junitDep.setGroupId("junit");
		junitDep.setArtifactId("junit");
		junitDep.setVersion("3.8.1");
		junitDep.setScope("test");
		pom.addDependency(junitDep);

		// Generated code imports this library's classes, for example IDao and MyObject, so the
		// project depends on it at compile time.
		MvnDependency fenriliaDep = new MvnDependency();
		fenriliaDep.setGroupId("net.fenrilia");
		fenriliaDep.setArtifactId("fenrilia");
		fenriliaDep.setVersion("1.0.9-SNAPSHOT");
		pom.addDependency(fenriliaDep);
	}
}
