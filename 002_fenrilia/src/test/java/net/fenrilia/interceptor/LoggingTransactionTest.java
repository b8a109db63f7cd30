/*
 * Checks LoggingInterceptor and TransactionInterceptor together on a Hibernate-backed note service
 * over an in-memory H2 database. setUp builds a session factory from an inline mapping and wraps a
 * NoteManager in a Spring proxy, with logging outside the transaction advice. It also captures the
 * records of the interceptor's logger. NoteManager records on each call whether a transaction was
 * active and read-only. The tests compare that record, the captured log lines and the table's row
 * count with what each flag or prefix setting should produce.
 */
package net.fenrilia.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.fenrilia.exception.MyException;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.transaction.impl.TransactionManager;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.H2Dialect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class LoggingTransactionTest {

	public static class Note extends BaseObject {
		@MdlAttribute(type = "id")
		private String id;
		@MdlAttribute
		private String text;

		public Note() {
		}

		public Note(String id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	public interface INoteManager {
		public Note getNote(String id, Map<String, Object> options) throws MyException;
		public Note createNote(String user, Note obj, Map<String, Object> options) throws MyException;
	}

	public static class NoteManager implements INoteManager {
		private SessionFactory sessionFactory;
		private final List<String> states = new ArrayList<String>();

		/**
		 * Records the method name with tx or none, plus a read-only mark, before asking for the
		 * current session. With HibernateTransactionManager that session is the one bound to the
		 * running transaction.
		 */
		private Session session(String method) {
			StringBuffer buf = new StringBuffer(method);
			buf.append(TransactionSynchronizationManager.isActualTransactionActive() ? " tx" : " none");
			if (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) buf.append(" read-only");
			states.add(buf.toString());
			return sessionFactory.getCurrentSession();
		}

		public Note getNote(String id, Map<String, Object> options) throws MyException {
			return (Note) session("getNote").get(Note.class, id);
		}

		public Note createNote(String user, Note obj, Map<String, Object> options) throws MyException {
			Session session = session("createNote");
			session.save(obj);
			// Flushing sends the INSERT before the rejection, so a row count of zero in
			// transactionRollsBackOnAThrow proves a rollback rather than an unflushed save.
			session.flush();
			if ("fail".equals(obj.text)) throw new MyException("REJECTED", "rejected " + obj.id);
			return obj;
		}
	}

	/**
	 * Maps Note to table NOTE with field access. The generator fills a null id, which the tests
	 * expect as 32 lowercase hex characters, while a given id such as n-1 is kept.
	 */
	private static final String HBM = "<?xml version=\"1.0\"?><!DOCTYPE hibernate-mapping PUBLIC"
			+ " \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" \"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\">"
			+ "<hibernate-mapping default-access=\"field\"><class name=\"net.fenrilia.interceptor.LoggingTransactionTest$Note\" table=\"NOTE\" lazy=\"false\">"
			+ "<id name=\"id\" type=\"string\" length=\"50\" unsaved-value=\"undefined\"><generator class=\"net.fenrilia.model.util.IdGenerator\"/></id>"
			+ "<property name=\"text\" type=\"string\"/></class></hibernate-mapping>";

	/**
	 * Shares LoggingInterceptor's class name, so the handler below receives the interceptor's
	 * records. Being static and shared across tests, it needs the handler removed in tearDown.
	 */
	private static final Logger LOGGER = Logger.getLogger(LoggingInterceptor.class.getName());

	private final List<String> logs = new ArrayList<String>();
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// Each entry is the level name followed directly by the message, for example INFO then
			// the call text, plus " thrown" when a throwable is attached.
			logs.add(record.getLevel() + record.getMessage() + (record.getThrown() == null ? "" : " thrown"));
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	private LocalSessionFactoryBean factory;
	private JdbcTemplate jdbc;
	private NoteManager target;
	private LoggingInterceptor logging;
	private TransactionInterceptor transaction;
	private INoteManager manager;

	@Before
	public void setUp() throws Exception {
		// The fixed database name survives between tests because of DB_CLOSE_DELAY=-1, so tearDown
		// drops every object.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:loggingTransactionTest;DB_CLOSE_DELAY=-1", "sa", "");
		factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setMappingLocations(new Resource[] { new ByteArrayResource(HBM.getBytes()) });
		Properties props = new Properties();
		props.setProperty("hibernate.dialect", H2Dialect.class.getName());
		props.setProperty("hibernate.hbm2ddl.auto", "create");
		factory.setHibernateProperties(props);
		factory.afterPropertiesSet();
		jdbc = new JdbcTemplate(dataSource);

		target = new NoteManager();
		target.sessionFactory = factory.getObject();
		TransactionManager transactionManager = new TransactionManager();
		transactionManager.setTransactionManager(new HibernateTransactionManager(target.sessionFactory));
		transaction = new TransactionInterceptor();
		transaction.setTransactionManager(transactionManager);
		logging = new LoggingInterceptor();
		// The order generated applications wire: logging, then transaction.
		ProxyFactory proxyFactory = new ProxyFactory(target);
		// Added first, logging is the outer advice: it sees the call before the transaction begins
		// and after it ends.
		proxyFactory.addAdvice(logging);
		proxyFactory.addAdvice(transaction);
		manager = (INoteManager) proxyFactory.getProxy();
		LOGGER.addHandler(handler);
		// Keeps captured records off the console; tearDown turns parent handlers back on.
		LOGGER.setUseParentHandlers(false);
	}

	@After
	public void tearDown() {
		LOGGER.removeHandler(handler);
		LOGGER.setUseParentHandlers(true);
		factory.destroy();
		jdbc.execute("DROP ALL OBJECTS");
	}

	private int count() {
		return jdbc.queryForObject("select count(*) from Note", Integer.class);
	}

	@Test
	public void loggingWritesCallsAsItsFlagsSay() throws Exception {
		// Both flags are switched on here, since with the defaults a successful call logs nothing.
		logging.setBeforeLoggerEnabled(true);
		logging.setAfterLoggerEnabled(true);
		manager.createNote("ann", new Note("n-1", "hi"), null);
		assertEquals(2, logs.size());
		// The before entry names the method and each argument by position: the user, the Note
		// rendered as XML, and the null options as parameter2: null.
		assertTrue(logs.get(0), logs.get(0).startsWith("INFO") && logs.get(0).contains("createNote")
				&& logs.get(0).contains("parameter0: ann") && logs.get(0).contains("<note id=\"n-1\" text=\"hi\"/>")
				&& logs.get(0).contains("parameter2: null"));
		assertTrue(logs.get(1), logs.get(1).contains("returns: ") && logs.get(1).contains("<note id=\"n-1\""));
	}

	@Test
	public void onlyExceptionsAreLoggedByDefault() throws Exception {
		manager.createNote("ann", new Note(null, "hi"), null);
		assertTrue(logs.toString(), logs.isEmpty());
		try {
			manager.createNote("ann", new Note("n-2", "fail"), null);
			fail();
		} catch (MyException e) {
			assertEquals("REJECTED", e.getErrorCode());
		}
		// A rejected call leaves two entries: the first is SEVERE with the method and its throws
		// text, the second holds the exception's message and the throwable.
		assertEquals(2, logs.size());
		assertTrue(logs.get(0), logs.get(0).startsWith("SEVERE") && logs.get(0).contains("createNote") && logs.get(0).contains("throws: "));
		assertTrue(logs.get(1), logs.get(1).contains("rejected n-2") && logs.get(1).endsWith(" thrown"));

		logs.clear();
		logging.setThrowsLoggerEnabled(false);
		try {
			manager.createNote("ann", new Note("n-3", "fail"), null);
			fail();
		} catch (MyException e) {
		}
		assertTrue(logs.isEmpty());
	}

	@Test
	public void transactionCommitsOnSuccessAndIsReadOnlyForGet() throws Exception {
		Note created = manager.createNote("ann", new Note(null, "hi"), null);
		String id = (String) created.get("id");
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		manager.createNote("ann", new Note("n-1", "own id"), null);
		assertEquals(2, count());
		assertEquals("own id", jdbc.queryForObject("select text from Note where id = 'n-1'", String.class));
		assertEquals("hi", manager.getNote(id, null).get("text"));
		// Both creates ran in a read-write transaction and getNote in a read-only one, which shows
		// the get prefix is read-only by default.
		assertEquals(Arrays.asList("createNote tx", "createNote tx", "getNote tx read-only"), target.states);
		// After the proxy returns, no transaction remains bound to the thread.
		assertFalse(TransactionSynchronizationManager.isActualTransactionActive());
	}

	@Test
	public void transactionRollsBackOnAThrow() throws Exception {
		try {
			manager.createNote("ann", new Note("n-2", "fail"), null);
			fail();
		} catch (MyException e) {
			assertEquals("REJECTED", e.getErrorCode());
		}
		// The flushed insert is gone after the throw.
		assertEquals(0, count());
		assertEquals(Arrays.asList("createNote tx"), target.states);
	}

	@Test
	public void noTransactionWithoutAManager() throws Exception {
		// With no manager the call runs without a transaction, so getCurrentSession fails and
		// nothing is written.
		transaction.setTransactionManager(null);
		try {
			manager.createNote("ann", new Note("n-1", "hi"), null);
			fail();
		} catch (HibernateException e) {
			// The session factory finds no transaction-bound session.
		}
		assertEquals(Arrays.asList("createNote none"), target.states);
		assertEquals(0, count());
	}

	@Test
	public void readOnlyPrefixesCanBeChanged() throws Exception {
		// Replacing the prefixes with find drops get, so getNote runs read-write; a missing id
		// gives null.
		transaction.setReadOnlyPrefixes("find");
		assertNull(manager.getNote("n-1", null));
		assertEquals(Arrays.asList("getNote tx"), target.states);
	}
}
