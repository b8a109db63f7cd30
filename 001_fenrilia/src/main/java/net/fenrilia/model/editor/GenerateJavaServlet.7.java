package net.fenrilia.model.editor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrilia.Fenrilia;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.hibernate.dialect.DB2Dialect;
import net.fenrilia.interceptor.LoggingInterceptor;
import net.fenrilia.interceptor.TransactionInterceptor;
import net.fenrilia.model.MdlDataSource;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MdlTransaction;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.spring.SprBean;
import net.fenrilia.spring.SprBeans;
import net.fenrilia.spring.SprList;
import net.fenrilia.spring.SprProp;
import net.fenrilia.spring.SprProperty;
import net.fenrilia.transaction.impl.TransactionManager;

import org.apache.commons.dbcp.BasicDataSource;
import org.hibernate.dialect.MySQL5InnoDBDialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.Oracle9iDialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.dialect.SQLServerDialect;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.springframework.jndi.JndiObjectFactoryBean;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.jta.JtaTransactionManager;

public class GenerateJavaServlet extends AbstractGenerateJavaServlet {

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

	/**
	 * Builds the Spring bean definitions for one prefix: data source, session factory or entity
	 * manager factory, transaction manager and interceptors. Every id is derived through toId, so
	 * two calls with different prefixes do not collide.
	 */
	protected void populateBeans(SprBeans beans, SprList hbmList, String prefix, MdlDataSource ds, MdlTransaction tx) {
		String dsBeanId = toId(prefix, "dataSource");
		SprBean dsBean = null;
		// A data source bean is only built when a type is given. A type other than "driver" or
		// "jndi" drops it again, so no data source bean is added, yet the session factory still
		// refers to dsBeanId.
		if (ds != null && !Fenrilia.isEmpty(ds.getType())) {
			String dsType = ds.getType();
			dsBean = new SprBean();
			dsBean.setId(dsBeanId);
			if (dsType.equals("driver")) {
				dsBean.setClazz(CN_DRIVERDATASOURCE);
				SprProperty dcnProp = new SprProperty();
				dcnProp.setName("driverClassName");
				// toNotNull keeps these four required properties present even when the model
				// leaves them unset.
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
				// The pool-tuning properties are optional. Each one is written only when the model
				// sets it, so the pool's own defaults apply otherwise.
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

		// An empty database name is treated like null, so the startsWith and equals checks below
		// never see "".
		String database = (ds != null && !Fenrilia.isEmpty(ds.getDatabase())) ? ds.getDatabase() : null;

		SprBean efBean = null;
		SprBean lhBean = null;
		String efBeanId = toId(prefix, "entityManagerFactory");
		String sfBeanId = toId(prefix, "sessionFactory");
		SprBean sfBean = new SprBean();
		sfBean.setId(sfBeanId);
		SprProperty dsProp = new SprProperty();
		dsProp.setName("dataSource");
		// The same property object is shared by whichever factory bean is built below. It only
		// holds a reference by id.
		dsProp.setRef(dsBeanId);
		// Under a "jpa" transaction the session-factory bean gets neither a class nor a data
		// source, and no lob handler is created.
		if (tx != null && "jpa".equals(tx.getType())) {
			efBean = new SprBean();
			efBean.setId(efBeanId);
			efBean.setClazz(CN_ENTITYMANAGERFACTORY);
			efBean.addProperty(dsProp);
			efBean.setFactory_bean(efBeanId);
			efBean.setFactory_method("getSessionFactory");
		}
		else {
			String lhBeanId = toId(prefix, "lobHandler");
			// Any database name starting with "oracle" (both "oracle9i" and "oracle10g") gets the
			// Oracle lob handler; a null or other name gets the default handler.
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
			// Only "oracle9i" has JDBC batching turned off, with a batch size of 1. "oracle10g"
			// keeps Hibernate's default.
			if (!Fenrilia.isEmpty(database) && database.equals("oracle9i")) {
				SprProp hbBatchSizeProp = new SprProp();
				hbBatchSizeProp.setKey("hibernate.jdbc.batch_size");
				hbBatchSizeProp.setValue("1");
				hbPropsProp.addProp(hbBatchSizeProp);
			}
			sfBean.addProperty(hbPropsProp);
			SprProperty mapRscsProp = new SprProperty();
			mapRscsProp.setName("mappingResources");
			// With a null hbmList the mappingResources property is still added, just without a
			// list.
			if (hbmList != null) {
				mapRscsProp.setList(hbmList);
			}
			sfBean.addProperty(mapRscsProp);
		}

		String txBeanId = toId(prefix, "transactionManager");
		SprBean txBean = null;
		// A tx with a type other than "hibernate", "jpa" or "jta" still produces a transaction
		// bean with this id, but without a class.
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
				// userTransactionName is only set when given, so JtaTransactionManager keeps its
				// own lookup otherwise.
				if (!Fenrilia.isEmpty(tx.getUserTransactionName())) {
					SprProperty userTxName = new SprProperty();
					userTxName.setName("userTransactionName");
					userTxName.setValue(tx.getUserTransactionName());
					txBean.addProperty(userTxName);
				}
			}
		}

		SprBean txWrapperBean = new SprBean();
		txWrapperBean.setId(toId(prefix, "transactionManagerWrapper"));
		txWrapperBean.setClazz(CN_TRANSACTIONMANAGER);
		SprProperty txProp = new SprProperty();
		txProp.setName("transactionManager");
		// This reference uses txBeanId even when no transaction bean is emitted, because tx is
		// null or has an empty type. The id is fixed before the type is checked.
		txProp.setRef(txBeanId);
		txWrapperBean.addProperty(txProp);

		SprBean logAdvBean = new SprBean();
		logAdvBean.setId(toId(prefix, "loggingInterceptor"));
		logAdvBean.setClazz(CN_LOGGINGINTERCEPTER);
		// Only exceptions are logged by default; before and after logging start disabled.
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
		thrLogProp.setValue("true");
		logAdvBean.addProperty(thrLogProp);

		SprBean txAdvBean = new SprBean();
		txAdvBean.setId(toId(prefix, "transactionInterceptor"));
		txAdvBean.setClazz(CN_TRANSACTIONINTERCEPTER);
		SprProperty myTxProp = new SprProperty();
		myTxProp.setName("transactionManager");
		// The interceptor refers to the wrapper bean by id, not to the raw transaction manager, so
		// both ids must come from the same toId(prefix, ...) call.
		myTxProp.setRef(toId(prefix, "transactionManagerWrapper")); 
		txAdvBean.addProperty(myTxProp);

		// Beans are added in dependency order: data source, lob handler, session factory,
		// transaction manager, wrapper, then interceptors. The null checks skip beans that were
		// never built.
		if (dsBean != null) beans.addBean(dsBean);
		if (lhBean != null) beans.addBean(lhBean);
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
						childParentMap.put(field.getType(), clazz.getName());
					}
				}
			}
		}
		return childParentMap;
	}

	/**
	 * Maps the model's database name to a Hibernate dialect class name. An unknown name, or a
	 * missing or empty one, yields null, which the caller turns into an empty value with
	 * toNotNull.
	 */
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

	/**
	 * Fixed defaults for the Hibernate properties written by populateBeans. For example,
	 * "hibernate.hbm2ddl.auto" gives "none", so the schema is never altered. Only the dialect
	 * depends on ds, and any other key gives null.
	 */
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

	protected String getString(Map<String, Object> options, String key) {
		// A non-String option value throws ClassCastException here.
		return (String)getOption(options, key);
	}

	/**
	 * A null map or a missing key both give null, so getBoolean falls back to
	 * Fenrilia.toBoolean(null) and getString to null.
	 */
	protected Object getOption(Map<String, Object> options, String key) {
		return (options != null && options.containsKey(key))? options.get(key) : null;
	}

	/**
	 * Appends source inside a try/catch using CRLF line ends and the given indent. With an empty
	 * exception name the catch block is left empty, so the exception is swallowed in the generated
	 * code.
	 */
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

	/**
	 * Emits the source of a checked exception class in package pkg that extends MyException, with
	 * one constructor for each super constructor used here.
	 */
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
	
	/**
	 * These paths are static, so a setter on any instance changes the value seen by all instances.
	 */
	private static String modelLibsPath;
	private static String daoLibsPath;
	private static String adminLibsPath;
	private static String adminSrcsPath;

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
