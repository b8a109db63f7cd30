/*
 * Tests AbstractDaoJdo through a small JDO entity and a DAO subclass that exposes its get, set,
 * delete, query and bulk-delete helpers. setUpClass enhances the entity's class file once. Each
 * test then builds a fresh H2 database, a persistence manager factory, the DAO and a
 * TransactionManager over Spring's JdoTransactionManager. The save, get and names helpers each run
 * one DAO call between tm.getStatus and tm.commit. The tests cover ordering and paging, deletes,
 * fetch levels, closing of persistence managers outside a transaction, and missing objects.
 */
package net.fenrilia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jdo.JDODetachedFieldAccessException;
import javax.jdo.JDOEnhancer;
import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import net.fenrilia.model.Order;
import net.fenrilia.model.Query;
import net.fenrilia.transaction.impl.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.jdo.JdoTransactionManager;
import org.springframework.orm.jdo.LocalPersistenceManagerFactoryBean;
import org.springframework.transaction.TransactionStatus;

/**
 * Runs AbstractDaoJdo on DataNucleus over an in-memory H2 database, inside Spring JDO transactions.
 * Item is never named in a signature of this class, so it is only loaded after setUpClass enhanced
 * its class file.
 */
public class AbstractDaoJdoTest {

	@PersistenceCapable(table = "JDO_ITEM", detachable = "true")
	public static class Item {
		@PrimaryKey
		private Long id;
		private String name;
		private int score;
		/**
		 * Kept out of the default fetch group, so a detached copy holds note only if the fetch
		 * level loads it; levelOtherThanAllLeavesLazyFieldsOut relies on this.
		 */
		@Persistent(defaultFetchGroup = "false")
		private String note;

		public Item(Long id, String name, int score, String note) {
			this.id = id;
			this.name = name;
			this.score = score;
			this.note = note;
		}

		public String getName() {
			return name;
		}

		public String getNote() {
			return note;
		}
	}

	/**
	 * Each method binds the entity class and forwards to an AbstractDaoJdo helper. The list
	 * methods build a JDO query on Item that populateQuery fills from the Query's orders and
	 * paging.
	 */
	public static class ItemDao extends AbstractDaoJdo {
		public Item get(Long id, String level) throws Exception {
			return (Item) get(Item.class, id, level);
		}

		public void set(Item item) throws Exception {
			super.set(item);
		}

		public void delete(Long id) throws Exception {
			delete(Item.class, id);
		}

		public List<?> getList(Query conds) throws Exception {
			javax.jdo.Query query = getPersistenceManager().newQuery(Item.class);
			populateQuery(query, conds);
			// Copies are detached while the transaction is open and placed in a plain ArrayList,
			// so names can read them after commit.
			return new ArrayList<Object>(getJdoTemplate().detachCopyAll((List<?>) query.execute()));
		}

		public void deleteList(Query conds) throws Exception {
			javax.jdo.Query query = getPersistenceManager().newQuery(Item.class);
			populateQuery(query, conds);
			deleteAll((List<?>) query.execute());
		}
	}

	/**
	 * Static so the count survives JUnit's new instance per test. Each setUp takes the next name
	 * (jdo1, jdo2, …) because DB_CLOSE_DELAY=-1 keeps an in-memory H2 database alive, and a reused
	 * name would keep earlier rows.
	 */
	private static int databases = 0;
	private LocalPersistenceManagerFactoryBean factory;
	private ItemDao dao;
	private TransactionManager tm;

	/**
	 * Enhancement rewrites Item's class file before any test touches Item, so the test class
	 * loader later defines the enhanced bytes.
	 */
	@BeforeClass
	public static void setUpClass() throws Exception {
		final String item = AbstractDaoJdoTest.class.getName() + "$Item";
		final File file = new File(AbstractDaoJdoTest.class.getResource("AbstractDaoJdoTest$Item.class").toURI());
		// the enhancer reads the annotations from a throwaway copy of Item, so the test's loader still gets the enhanced file
		ClassLoader loader = new ClassLoader(AbstractDaoJdoTest.class.getClassLoader()) {
			@Override
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only Item is defined by this loader; every other class comes from the parent, so
				// the copy of Item shares the JDO annotation types.
				if (!name.equals(item)) {
					return super.loadClass(name, resolve);
				}
				// Returns the copy this loader already defined, since defining the same name twice
				// in one loader throws a LinkageError.
				Class<?> cls = findLoadedClass(name);
				if (cls == null) {
					try {
						byte[] bytes = Files.readAllBytes(file.toPath());
						// Bytes come straight from the class file rather than from the parent,
						// which would load the unenhanced Item into the test loader.
						cls = defineClass(name, bytes, 0, bytes.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return cls;
			}
		};
		JDOEnhancer enhancer = JDOHelper.getEnhancer();
		enhancer.addFiles(file.getPath());
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// The swap lasts only for enhance, and the finally restores the previous loader even if
		// enhancement throws.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			enhancer.enhance();
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	@Before
	public void setUp() throws Exception {
		Properties props = new Properties();
		props.setProperty("javax.jdo.PersistenceManagerFactoryClass", "org.datanucleus.api.jdo.JDOPersistenceManagerFactory");
		props.setProperty("javax.jdo.option.ConnectionDriverName", "org.h2.Driver");
		props.setProperty("javax.jdo.option.ConnectionURL", "jdbc:h2:mem:jdo" + (++databases) + ";DB_CLOSE_DELAY=-1");
		props.setProperty("javax.jdo.option.ConnectionUserName", "sa");
		props.setProperty("javax.jdo.option.ConnectionPassword", "");
		props.setProperty("datanucleus.schema.autoCreateAll", "true");
		factory = new LocalPersistenceManagerFactoryBean();
		factory.setJdoProperties(props);
		factory.setBeanClassLoader(getClass().getClassLoader());
		factory.afterPropertiesSet();
		PersistenceManagerFactory pmf = factory.getObject();
		dao = new ItemDao();
		dao.setPersistenceManagerFactory(pmf);
		dao.afterPropertiesSet();
		tm = new TransactionManager();
		// The test TransactionManager drives Spring's JdoTransactionManager on the same factory
		// the DAO uses, so DAO calls join the transaction between getStatus and commit.
		tm.setTransactionManager(new JdoTransactionManager(pmf));
	}

	@After
	public void tearDown() {
		factory.destroy();
	}

	private void save(long id, String name, int score) throws Exception {
		TransactionStatus status = tm.getStatus();
		dao.set(new Item(id, name, score, "note " + id));
		tm.commit(status);
	}

	private Object get(long id, String level) throws Exception {
		TransactionStatus status = tm.getStatus();
		Object item = dao.get(id, level);
		tm.commit(status);
		return item;
	}

	private String names(Query conds) throws Exception {
		TransactionStatus status = tm.getStatus();
		StringBuffer buf = new StringBuffer();
		for (Object item : dao.getList(conds)) {
			buf.append(((Item) item).getName()).append(' ');
		}
		tm.commit(status);
		return buf.toString().trim();
	}

	@Test
	public void storesQueriesAndDeletes() throws Exception {
		save(1, "a", 30);
		save(2, "b", 10);
		save(3, "c", 20);
		save(4, "d", 20);
		assertEquals("b", ((Item) get(2, IDao.LEVEL_ALL)).getName());

		Query conds = new Query();
		conds.addOrder(new Order("score", false));
		conds.addOrder(new Order("name", true));
		// Scores are a 30, b 10, c 20 and d 20. Score descending gives a, then c and d tied at 20,
		// then b; name ascending puts c before d.
		assertEquals("a c d b", names(conds));
		conds.setPageSize(3);
		conds.setPageIndex(1);
		assertEquals("b", names(conds));
		conds.setPageSize(2);
		// Page 1 of size 2 covers positions 2 and 3 of a c d b, which are d and b.
		assertEquals("d b", names(conds));

		TransactionStatus status = tm.getStatus();
		dao.delete(3L);
		// The inherited delete that takes an object returns it, so the removed item's name is
		// still readable.
		assertEquals("a", dao.delete(dao.get(1L, IDao.LEVEL_ALL)).getName());
		tm.commit(status);
		assertNull(get(1, null));
		conds.setPageIndex(0);
		assertEquals("d b", names(conds));

		status = tm.getStatus();
		dao.deleteList(new Query());
		tm.commit(status);
		assertEquals("", names(new Query()));
	}

	@Test
	public void levelOtherThanAllLeavesLazyFieldsOut() throws Exception {
		save(1, "a", 1);
		assertEquals("note 1", ((Item) get(1, IDao.LEVEL_ALL)).getNote());
		assertEquals("note 1", ((Item) get(1, null)).getNote());
		// A flat copy leaves note unloaded, so the enhanced getter throws
		// JDODetachedFieldAccessException.
		try {
			((Item) get(1, IDao.LEVEL_FLAT)).getNote();
			fail("a flat copy has no lazy fields");
		} catch (JDODetachedFieldAccessException e) {
		}
	}

	@Test
	public void getOutsideATransactionClosesItsPersistenceManagers() throws Exception {
		save(1, "a", 1);
		final PersistenceManagerFactory pmf = factory.getObject();
		final List<PersistenceManager> opened = new ArrayList<PersistenceManager>();
		// This DAO's factory is a JDK proxy that forwards to the real factory and records every
		// PersistenceManager it hands out.
		ItemDao plain = new ItemDao();
		plain.setPersistenceManagerFactory((PersistenceManagerFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PersistenceManagerFactory.class }, (proxy, method, args) -> {
					Object res = method.invoke(pmf, args);
					if (res instanceof PersistenceManager) opened.add((PersistenceManager) res);
					return res;
				}));
		plain.afterPropertiesSet();
		try {
			plain.get(1L, IDao.LEVEL_ALL);
		} catch (Exception e) {
			// DataNucleus detaches only inside a transaction
		}
		assertEquals(2, opened.size());
		for (PersistenceManager pm : opened) {
			assertTrue(pm.isClosed());
		}
	}

	@Test
	public void missingObjectIsNullAndDeletingItIsNoError() throws Exception {
		assertNull(get(9, IDao.LEVEL_ALL));
		assertNull(get(9, IDao.LEVEL_FLAT));
		TransactionStatus status = tm.getStatus();
		dao.delete(9L);
		tm.commit(status);
		save(1, "a", 1);
		// name is in the default fetch group, so even a flat copy carries it.
		assertEquals("a", ((Item) get(1, IDao.LEVEL_FLAT)).getName());
	}
}
