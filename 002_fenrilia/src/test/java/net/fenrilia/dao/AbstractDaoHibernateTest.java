/*
 * Runs AbstractDaoHibernate against a fresh in-memory H2 database for each test, built through a
 * Spring LocalSessionFactoryBean with the schema created from the mapping. Every DAO call goes
 * through tx, which takes a status from the TransactionManager and then commits or rolls back. The
 * data source is wrapped in dynamic proxies that record each value bound to a statement, which
 * lets tests check how filter values are converted. The tests cover create, get, update, set and
 * delete with their audit fields, a parent collection, the forms of filter, the fields and level
 * options, grouping, paging, deleteList, and HQL and SQL queries.
 */
package net.fenrilia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import net.fenrilia.Fenrilia;
import net.fenrilia.exception.MyException;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.Filter;
import net.fenrilia.model.Filters;
import net.fenrilia.model.MyObject;
import net.fenrilia.model.Order;
import net.fenrilia.model.Query;
import net.fenrilia.model.QueryParameters;
import net.fenrilia.model.TransferObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.transaction.impl.TransactionManager;

import org.apache.commons.dbcp.BasicDataSource;
import org.hibernate.dialect.H2Dialect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.transaction.TransactionStatus;

public class AbstractDaoHibernateTest {

	/**
	 * Its int and date types decide how filter values on qty and due are converted before binding.
	 */
	public static class Item extends MyObject {
		@MdlAttribute(type = "int")
		private Integer qty;
		@MdlAttribute(type = "date")
		private Date due;
		// not mapped: the "level" option must leave it out of the select
		@MdlAttribute(column = "disabled")
		private String note;

		public Integer getQty() {
			return qty;
		}

		public void setQty(Integer qty) {
			this.qty = qty;
		}

		public Date getDue() {
			return due;
		}

		public void setDue(Date due) {
			this.due = due;
		}
	}

	/**
	 * A plain target class for query results; selected columns are copied onto fields of the same
	 * name.
	 */
	public static class Row extends BaseObject {
		private String name;
		private Integer qty;
	}

	/**
	 * The parent and the boxes list act as the two sides of one link: clearing c._parent and
	 * updating c drops c from p.boxes.
	 */
	public static class Box extends MyObject {
		private Box _parent;
		private List<Box> boxes;
	}

	/**
	 * Typed wrappers over the protected generic methods; create, update and set return the object
	 * passed in, so an id assigned on create can be read from it.
	 */
	public static class ItemDao extends AbstractDaoHibernate {
		public Item getItem(String id, Map<String, Object> options) throws Exception {
			return get(Item.class, id, options);
		}

		public Item setItem(String user, Item obj, Map<String, Object> options) throws Exception {
			set(user, obj, options);
			return obj;
		}

		public Item createItem(String user, Item obj, Map<String, Object> options) throws Exception {
			create(user, obj, options);
			return obj;
		}

		public Item updateItem(String user, Item obj, Map<String, Object> options) throws Exception {
			update(user, obj, options);
			return obj;
		}

		public Item deleteItem(String id, Map<String, Object> options) throws Exception {
			// Returns the removed object, or null when no row has that id.
			return (Item) delete(Item.class, id, options);
		}

		public List<Item> getItemList(Query conds, Map<String, Object> options) throws Exception {
			return getList(Item.class, conds, options);
		}

		public long getItemSize(Query conds, Map<String, Object> options) throws Exception {
			return getSize(Item.class, conds, options);
		}

		public List<Item> deleteItemList(Query conds, Map<String, Object> options) throws Exception {
			return deleteList(Item.class, conds, options);
		}
	}

	/**
	 * Gives each test its own database name; DB_CLOSE_DELAY=-1 keeps the in-memory database alive
	 * between connections, so the schema created at startup survives for the whole test.
	 */
	private static final AtomicInteger DB = new AtomicInteger();
	// values bound to statements, to tell how a filter value is typed
	private static final List<Object> bound = new ArrayList<Object>();
	private LocalSessionFactoryBean sfb;
	private TransactionManager txm;
	private ItemDao dao;

	@Before
	public void setUp() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("org.h2.Driver");
		ds.setUrl("jdbc:h2:mem:dao" + DB.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
		Properties props = new Properties();
		props.setProperty("hibernate.dialect", H2Dialect.class.getName());
		// Builds the tables from the mapping when the session factory is created.
		props.setProperty("hibernate.hbm2ddl.auto", "create");
		sfb = new LocalSessionFactoryBean();
		sfb.setDataSource((DataSource) record(ds, DataSource.class));
		sfb.setMappingResources(new String[] { "net/fenrilia/dao/hbm.xml" });
		sfb.setHibernateProperties(props);
		// Builds the session factory, so it must run after the setters and before getObject.
		sfb.afterPropertiesSet();
		dao = new ItemDao();
		dao.setSessionFactory(sfb.getObject());
		txm = new TransactionManager();
		// Uses the same session factory as the DAO, so DAO sessions join the transactions that tx
		// opens.
		txm.setTransactionManager(new HibernateTransactionManager(sfb.getObject()));
	}

	@After
	public void tearDown() {
		// Closing the factory does not drop a named in-memory database, which is why each test
		// uses a new name.
		sfb.destroy();
	}

	// wraps the data source, its connections and statements to record the values bound
	private static Object record(final Object target, Class<?> type) {
		// A set call with two arguments whose first is an Integer matches the JDBC parameter
		// setters, such as setInt(1, 4), so its value is recorded. Every call is forwarded, and
		// connections and prepared statements that come back are wrapped again, so data source,
		// connection and statement are all observed. The list is static and shared, so a test
		// clears it before the query it checks.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer)
				bound.add(args[1]);
			Object res;
			try {
				res = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// Rethrows the underlying exception, so callers see the JDBC error itself rather
				// than the reflection wrapper.
				throw e.getCause();
			}
			// The proxy implements only the named interface, so a wrapped result is visible only
			// as that type.
			return res instanceof PreparedStatement ? record(res, PreparedStatement.class)
					: res instanceof Connection ? record(res, Connection.class) : res;
		});
	}

	/**
	 * Commits when the job returns and rolls back on an exception before rethrowing it, so a
	 * failed call leaves no rows behind.
	 */
	private <T> T tx(Callable<T> job) throws Exception {
		TransactionStatus status = txm.getStatus();
		try {
			T res = job.call();
			txm.commit(status);
			return res;
		} catch (Exception e) {
			txm.rollback(status);
			throw e;
		}
	}

	private static Item item(String id, String name, String status, Integer qty, String due) {
		Item item = new Item();
		item.setId(id);
		item.setName(name);
		item.setStatus(status);
		item.setQty(qty);
		item.setDue(Fenrilia.toDate(due));
		return item;
	}

	/**
	 * Four items a to d with qty 1 to 4; names mix upper and lower case, and d has a null status,
	 * which the filter tests rely on.
	 */
	private void fill() throws Exception {
		tx(() -> {
			dao.createItem("ann", item("a", "Apple", "new", 1, "2024-01-10"), null);
			dao.createItem("ann", item("b", "banana", "new", 2, "2024-02-10"), null);
			dao.createItem("ann", item("c", "Cherry", "old", 3, "2024-03-10"), null);
			dao.createItem("ann", item("d", "date", null, 4, "2024-04-10"), null);
			return null;
		});
	}

	/**
	 * Ordering by qty ascending returns a, b, c, d in that order, so the joined id strings can be
	 * compared exactly.
	 */
	private static Query q() {
		Query q = new Query();
		q.addOrder(new Order("qty", true));
		return q;
	}

	private String ids(final Query conds, final Map<String, Object> options) throws Exception {
		return ids(tx(() -> dao.getItemList(conds, options)));
	}

	private static String ids(List<? extends MyObject> list) {
		StringBuffer buf = new StringBuffer();
		for (MyObject obj : list)
			buf.append(obj.getId());
		return buf.toString();
	}

	@Test
	public void createGetUpdateSetDelete() throws Exception {
		// Passing a null id lets create assign one.
		Item created = tx(() -> dao.createItem("ann", item(null, "Apple", "new", 1, null), null));
		assertNotNull(created.getId());
		final String id = created.getId();
		Item got = tx(() -> dao.getItem(id, null));
		assertEquals("Apple", got.getName());
		assertEquals("ann", got.getCreator());
		assertNotNull(got.getCreated());
		assertEquals("ann", got.getModifier());

		try {
			// Creating again with an existing id fails with a "Duplicate object" message.
			tx(() -> dao.createItem("bob", item(id, "Other", null, null, null), null));
			fail();
		} catch (MyException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Duplicate object"));
		}

		// The pause makes the new modification time strictly later than the first.
		Thread.sleep(5);
		final Item upd = item(id, "Apricot", "new", 5, null);
		tx(() -> dao.updateItem("bob", upd, null));
		Item got2 = tx(() -> dao.getItem(id, null));
		assertEquals("Apricot", got2.getName());
		assertEquals("ann", got2.getCreator());
		assertEquals(got.getCreated(), got2.getCreated());
		assertEquals("bob", got2.getModifier());
		assertTrue(got2.getModified().after(got.getModified()));

		// Set updates an existing id, keeping ann as creator, and creates a missing one, so x gets
		// cid as creator.
		tx(() -> dao.setItem("cid", item(id, "Avocado", null, null, null), null));
		tx(() -> dao.setItem("cid", item("x", "Kiwi", null, null, null), null));
		Item got3 = tx(() -> dao.getItem(id, null));
		assertEquals("Avocado", got3.getName());
		assertEquals("ann", got3.getCreator());
		assertEquals("cid", got3.getModifier());
		assertEquals("cid", tx(() -> dao.getItem("x", null)).getCreator());

		assertEquals(id, tx(() -> dao.deleteItem(id, null)).getId());
		assertNull(tx(() -> dao.getItem(id, null)));
		// Deleting an id that is already gone returns null rather than failing.
		assertNull(tx(() -> dao.deleteItem(id, null)));
	}

	@Test
	public void clearParent() throws Exception {
		final Box p = new Box(), c = new Box(), d = new Box();
		p.setId("p");
		c.setId("c");
		d.setId("d");
		c._parent = d._parent = p;
		tx(() -> { dao.create("ann", p, null); dao.create("ann", c, null); dao.create("ann", d, null); return null; });
		assertEquals("cd", tx(() -> ids(dao.get(Box.class, "p", null).boxes)));
		c._parent = null;
		tx(() -> { dao.update("bob", c, null); return null; });
		assertEquals("d", tx(() -> ids(dao.get(Box.class, "p", null).boxes)));
	}

	@Test
	public void getListFilters() throws Exception {
		fill();
		Query q = q();
		q.addFilter("status", "new");
		assertEquals("ab", ids(q, null));
		q = q();
		q.addFilter("name", "like", "%an%");
		assertEquals("b", ids(q, null));
		q = q();
		// A second right operand turns the equality into a match on either value, qty 1 or 3,
		// giving a and c; the operand "3" is given as a string.
		Filter in = q.addFilter("qty", 1);
		in.addRightOperand("3");
		assertEquals("ac", ids(q, null));
		q = q();
		// With "not in" the same two values select the other rows, b and d.
		q.addFilter("qty", "not in", 1).addRightOperand("3");
		assertEquals("bd", ids(q, null));
		q = q();
		// A query operand holds HQL text used as a subquery, here selecting qty above 2, so c and
		// d.
		q.addFilter(new Filter("id", "in", Filter.OPERANDTYPE_QUERY, "select o.id from " + Item.class.getName() + " o where o.qty > 2"));
		assertEquals("cd", ids(q, null));
		q = q();
		// A null value matches a null column, so only d qualifies; "<>" with null selects the
		// three others.
		q.addFilter("status", null);
		assertEquals("d", ids(q, null));
		q = q();
		q.addFilter("status", "<>", null);
		assertEquals("abc", ids(q, null));
		// a function and a left operand of several tokens
		q = q();
		// The left operand may be an expression, such as a function call or a concatenation.
		q.addFilter("lower(name)", "like", "c%");
		assertEquals("c", ids(q, null));
		q = q();
		q.addFilter("name || status", "banananew");
		assertEquals("b", ids(q, null));
		// nested filters: qty < 4 and (name = Apple or status = old or status is null)
		q = q();
		q.addFilter("qty", "<", 4);
		Filters or = q.addFilters(new Filters());
		or.setOperator(Filters.OPERATOR_OR);
		or.addFilter("name", "Apple");
		or.addFilter("status", "old");
		or.addFilter("status", null);
		// Of qty below 4 (a, b, c), a matches by name and c by status, while b has neither, giving
		// "ac".
		bound.clear();
		assertEquals("ac", ids(q, null));
		// the filtered field's type converts the value: an int and a date
		assertTrue(bound.toString(), bound.contains(4));
		q = q();
		// The string is converted to a date because due is typed date, and it is bound as a
		// Timestamp.
		q.addFilter("due", "<", "2024-03-01");
		bound.clear();
		assertEquals("ab", ids(q, null));
		assertTrue(bound.toString(), bound.contains(new Timestamp(Fenrilia.toDate("2024-03-01").getTime())));

		q = q();
		// A field the class lacks raises "Couldn't find Field:color".
		q.addFilter("color", "red");
		try {
			ids(q, null);
			fail();
		} catch (MyException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Couldn't find Field:color"));
		}
	}

	@Test
	public void getListOptionsPagingAndDeleteList() throws Exception {
		fill();
		Map<String, Object> options = new HashMap<String, Object>();
		// Only the listed properties are selected, so id and status stay null.
		options.put("fields", "name,qty");
		List<Item> list = tx(() -> dao.getItemList(q(), options));
		assertEquals(4, list.size());
		assertEquals("Apple", list.get(0).getName());
		assertEquals(Integer.valueOf(1), list.get(0).getQty());
		assertNull(list.get(0).getId());
		assertNull(list.get(0).getStatus());

		options.clear();
		// The flat level brings back full rows, including the creator.
		options.put("level", IDao.LEVEL_FLAT);
		list = tx(() -> dao.getItemList(q(), options));
		assertEquals("abcd", ids(list));
		assertEquals("ann", list.get(0).getCreator());

		// Grouping by status returns one row per distinct status with only that field set; in this
		// descending order the null group comes last, and getItemSize counts the 3 groups.
		final Query group = new Query().toObject("<conds><group>status</group><order field=\"status\" asc=\"false\"/></conds>");
		list = tx(() -> dao.getItemList(group, null));
		assertEquals(3, list.size());
		assertEquals("old", list.get(0).getStatus());
		assertEquals("new", list.get(1).getStatus());
		assertNull(list.get(2).getStatus());
		assertNull(list.get(0).getId());
		assertEquals(3, (long) tx(() -> dao.getItemSize(group, null)));

		final Query page = new Query();
		page.addOrder(new Order("qty", false));
		// With qty descending the order is d, c, b, a; pages of 3 put only a on page index 1.
		page.setPageSize(3);
		page.setPageIndex(1);
		assertEquals("a", ids(page, null));
		// The size ignores paging and counts all 4 rows, and it leaves pageIndex and pageSize
		// unchanged, even when it fails.
		assertEquals(4, (long) tx(() -> dao.getItemSize(page, null)));
		assertEquals(1, page.getPageIndex());
		assertEquals(3, page.getPageSize());
		page.addFilter("color", "red");
		try {
			tx(() -> dao.getItemSize(page, null));
			fail();
		} catch (MyException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Couldn't find Field"));
		}
		assertEquals(1, page.getPageIndex());
		assertEquals(3, page.getPageSize());

		final Query old = q();
		old.addFilter("status", "old");
		// deleteList returns the rows it removed; running it again finds none and returns an empty
		// list.
		assertEquals("c", ids(tx(() -> dao.deleteItemList(old, null))));
		assertEquals("abd", ids(q(), null));
		assertEquals(0, tx(() -> dao.deleteItemList(old, null)).size());
	}

	@Test
	public void executeQueries() throws Exception {
		fill();
		// pageSize and pageNo in the parameters page the result instead of being bound; qty above
		// 1 gives b, c, d, so page 0 of size 2 is b and c, and page 1 is d.
		String hql = "select obj.name, obj.qty from " + Item.class.getName() + " obj where obj.qty > :min and obj.created <= :until order by obj.qty";
		final QueryParameters params = new QueryParameters();
		params.setParameter("min", 1);
		params.setParameter("until", new Date());
		params.setParameter("pageSize", 2);
		params.setParameter("pageNo", 0);
		// With no result class, each row becomes a TransferObject keyed by the selected property
		// names.
		List<?> list = tx(() -> dao.executeHqlQuery(hql, params, null));
		assertEquals(2, list.size());
		TransferObject to = (TransferObject) list.get(0);
		assertEquals("banana", to.getParameter("name"));
		assertEquals(2, to.getParameter("qty"));
		params.setParameter("pageNo", 1);
		list = tx(() -> dao.executeHqlQuery(hql, params, Row.class));
		assertEquals(1, list.size());
		assertEquals("date", ((Row) list.get(0)).name);
		assertEquals(Integer.valueOf(4), ((Row) list.get(0)).qty);

		// A single selected column still comes back as a TransferObject.
		list = tx(() -> dao.executeHqlQuery("select obj.name from " + Item.class.getName() + " obj where obj.id = 'c'", null, null));
		assertEquals("Cherry", ((TransferObject) list.get(0)).getParameter("name"));
		// A query without a select clause returns the entities themselves.
		list = tx(() -> dao.executeHqlQuery("from " + Item.class.getName() + " obj where obj.id = 'c'", null, null));
		assertEquals("Cherry", ((Item) list.get(0)).getName());
		final QueryParameters inParams = new QueryParameters();
		inParams.setParameter("a", 1);
		inParams.setParameter("b", 3);
		// Named parameters can also fill an in list.
		list = tx(() -> dao.executeHqlQuery("from " + Item.class.getName() + " obj where obj.qty in (:a,:b)", inParams, null));
		assertEquals(2, list.size());

		final QueryParameters sqlParams = new QueryParameters();
		sqlParams.setParameter("status", "new");
		// SQL refers to the table and column names, and rows are copied onto Row by column name.
		list = tx(() -> dao.executeSqlQuery("select name, qty from Item where status = :status order by qty", sqlParams, Row.class));
		assertEquals(2, list.size());
		assertEquals("Apple", ((Row) list.get(0)).name);
		assertEquals(Integer.valueOf(2), ((Row) list.get(1)).qty);
		// The count is read as a Number and converted with longValue, because the exact numeric
		// type of count(*) depends on the driver.
		list = tx(() -> dao.executeSqlQuery("select status, count(*) as n from Item where status = :status group by status", sqlParams, null));
		assertEquals(2L, ((Number) ((TransferObject) list.get(0)).getParameter("n")).longValue());
	}

}
