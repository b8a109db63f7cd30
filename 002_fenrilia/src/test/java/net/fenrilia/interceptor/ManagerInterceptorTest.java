/*
 * Checks AbstractManagerInterceptor through a Spring context that proxies an in-memory item
 * manager. The proxy's interceptor subclass holds advice methods named before, after or throws
 * plus the manager method's name. Each advice is expected to receive a parameters object whose
 * class follows the method's shape: GetObjectParameters for getItem, plain AdviceParameters for
 * approveItem. Advice may rewrite arguments and results, supply a result that skips the target,
 * replace or keep a thrown exception, or stop the call by throwing. ItemManager records target
 * calls and the interceptor records advice runs, and the tests compare both lists.
 */
package net.fenrilia.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrilia.exception.MyException;
import net.fenrilia.factory.AbstractFactory;
import net.fenrilia.model.AdviceParameters;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.Conds;
import net.fenrilia.model.CreateObjectParameters;
import net.fenrilia.model.DeleteObjectListParameters;
import net.fenrilia.model.DeleteObjectParameters;
import net.fenrilia.model.GetObjectListParameters;
import net.fenrilia.model.GetObjectParameters;
import net.fenrilia.model.GetObjectSizeParameters;
import net.fenrilia.model.Parameters;
import net.fenrilia.model.SetObjectParameters;
import net.fenrilia.model.UpdateObjectParameters;
import net.fenrilia.model.annotation.MdlAttribute;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

public class ManagerInterceptorTest {

	public static class Item extends BaseObject {
		@MdlAttribute(type = "id")
		private String id;
		@MdlAttribute
		private String text;

		public Item() {
		}

		public Item(String id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	public interface IItemManager {
		public Item getItem(String id, Map<String, Object> options) throws MyException;
		public Item setItem(String user, Item obj, Map<String, Object> options) throws MyException;
		public Item createItem(String user, Item obj, Map<String, Object> options) throws MyException;
		public Item updateItem(String user, Item obj, Map<String, Object> options) throws MyException;
		public Item deleteItem(String id, Map<String, Object> options) throws MyException;
		public List<Item> getItemList(Conds conds, Map<String, Object> options) throws MyException;
		public long getItemSize(Conds conds, Map<String, Object> options) throws MyException;
		public List<Item> deleteItemList(Conds conds, Map<String, Object> options) throws MyException;
		public String approveItem(String id, int level) throws MyException;
	}

	/**
	 * LinkedHashMap keeps insertion order, so deleteItemList returns items in the order they were
	 * stored.
	 */
	public static class ItemManager implements IItemManager {
		private final Map<String, Item> store = new LinkedHashMap<String, Item>();
		/**
		 * Each call appends its name and key argument, so the tests see whether the target ran and
		 * with which values after advice changed them.
		 */
		private final List<String> calls = new ArrayList<String>();

		public Item getItem(String id, Map<String, Object> options) throws MyException {
			calls.add("getItem " + id);
			// A missing id throws NOT_FOUND, which throwsAdviceSwapsTheException expects as the
			// cause of the replacement exception.
			if (!store.containsKey(id)) throw new MyException("NOT_FOUND", id);
			return store.get(id);
		}

		public Item setItem(String user, Item obj, Map<String, Object> options) throws MyException {
			calls.add("setItem " + user);
			store.put(obj.id, obj);
			return obj;
		}

		public Item createItem(String user, Item obj, Map<String, Object> options) throws MyException {
			calls.add("createItem " + user);
			store.put(obj.id, obj);
			return obj;
		}

		public Item updateItem(String user, Item obj, Map<String, Object> options) throws MyException {
			calls.add("updateItem " + user);
			store.put(obj.id, obj);
			return obj;
		}

		public Item deleteItem(String id, Map<String, Object> options) throws MyException {
			calls.add("deleteItem " + id);
			return store.remove(id);
		}

		public List<Item> getItemList(Conds conds, Map<String, Object> options) throws MyException {
			calls.add("getItemList " + conds.getFilterValue("text"));
			List<Item> list = new ArrayList<Item>();
			for (Item item : store.values()) {
				// Text must match exactly, so the filter is lowercased by beforeGetItemList first;
				// RED would not find an item stored as red.
				if (item.text.equals(conds.getFilterValue("text"))) list.add(item);
			}
			return list;
		}

		public long getItemSize(Conds conds, Map<String, Object> options) throws MyException {
			calls.add("getItemSize");
			// Ignores the conditions and counts every stored item.
			return store.size();
		}

		public List<Item> deleteItemList(Conds conds, Map<String, Object> options) throws MyException {
			calls.add("deleteItemList");
			// A null conds is the failure path for throwsAdviceOfADeleteListKeepsTheException;
			// otherwise every item is removed whatever the filter says.
			if (conds == null) throw new MyException("CONDS_REQUIRED", "conds are required");
			List<Item> list = new ArrayList<Item>(store.values());
			store.clear();
			return list;
		}

		public String approveItem(String id, int level) throws MyException {
			calls.add("approveItem " + id + " " + level);
			return id + ":" + level;
		}
	}

	/**
	 * Its methods serve as advice for the matching manager methods. Each one logs its own name and
	 * the simple class name of its parameters into events.
	 */
	public static class ItemManagerInterceptor extends AbstractManagerInterceptor {
		private final List<String> events = new ArrayList<String>();

		private void log(String advice, Parameters params) {
			events.add(advice + " " + params.getClass().getSimpleName());
		}

		public void beforeGetItem(GetObjectParameters params) throws Exception {
			log("beforeGetItem", params);
			// Setting a result and the cached flag before the call makes the proxy skip the
			// target, yet afterGetItem still runs and sees cached true.
			if ("cached".equals(params.getId())) {
				params.setResult(new Item("cached", "from cache"));
				params.setCached(true);
			}
		}

		public void afterGetItem(GetObjectParameters params) throws Exception {
			log("afterGetItem", params);
			events.add("cached " + params.isCached());
		}

		public void throwsGetItem(GetObjectParameters params) throws Exception {
			log("throwsGetItem", params);
			// Replaces the throwable with an IllegalStateException that keeps the original as its
			// cause; the caller receives the replacement.
			params.setThrowable(new IllegalStateException("no item " + params.getId(), params.getThrowable()));
		}

		public void beforeSetItem(SetObjectParameters params) throws Exception {
			log("beforeSetItem", params);
		}

		public void afterSetItem(SetObjectParameters params) throws Exception {
			log("afterSetItem", params);
		}

		public void beforeCreateItem(CreateObjectParameters params) throws Exception {
			log("beforeCreateItem", params);
			// Throwing here stops the call before the target runs, and this MyException reaches
			// the caller.
			if (((Item) params.getObject()).text == null) throw new MyException("TEXT_REQUIRED", "text is required");
			// The target sees the changed user: ann arrives as ANN.
			params.setUser(params.getUser().toUpperCase());
		}

		public void afterCreateItem(CreateObjectParameters params) throws Exception {
			log("afterCreateItem", params);
		}

		public void beforeUpdateItem(UpdateObjectParameters params) throws Exception {
			log("beforeUpdateItem", params);
		}

		public void afterUpdateItem(UpdateObjectParameters params) throws Exception {
			log("afterUpdateItem", params);
		}

		public void beforeDeleteItem(DeleteObjectParameters params) throws Exception {
			log("beforeDeleteItem", params);
		}

		public void afterDeleteItem(DeleteObjectParameters params) throws Exception {
			log("afterDeleteItem", params);
		}

		public void beforeGetItemList(GetObjectListParameters params) throws Exception {
			log("beforeGetItemList", params);
			Conds conds = new Conds();
			// Swaps in new conds holding only the lowercased text filter, so RED reaches the
			// target as red.
			conds.setFilter("text", params.getConds().getFilterValue("text").toLowerCase());
			params.setConds(conds);
		}

		public void afterGetItemList(GetObjectListParameters params) throws Exception {
			log("afterGetItemList", params);
		}

		public void beforeGetItemSize(GetObjectSizeParameters params) throws Exception {
			log("beforeGetItemSize", params);
		}

		public void afterGetItemSize(GetObjectSizeParameters params) throws Exception {
			log("afterGetItemSize", params);
			// Rewrites the result after the call: two stored items give 20.
			params.setResult((Long) params.getResult() * 10);
		}

		public void beforeDeleteItemList(DeleteObjectListParameters params) throws Exception {
			log("beforeDeleteItemList", params);
		}

		public void afterDeleteItemList(DeleteObjectListParameters params) throws Exception {
			log("afterDeleteItemList", params);
		}

		/**
		 * Only logs and leaves the throwable alone, so the original MyException reaches the
		 * caller.
		 */
		public void throwsDeleteItemList(DeleteObjectListParameters params) throws Exception {
			log("throwsDeleteItemList", params);
		}

		public void beforeApproveItem(AdviceParameters params) throws Exception {
			log("beforeApproveItem", params);
			Object[] args = params.getArgs();
			// For approveItem the advice gets the raw argument array. Raising the level by one
			// means a call with 2 reaches the target as 3.
			params.setArgs(new Object[] { args[0], (Integer) args[1] + 1 });
		}

		public void afterApproveItem(AdviceParameters params) throws Exception {
			log("afterApproveItem", params);
			// Appends to the target's result, turning i1:3 into i1:3 approved.
			params.setResult(params.getResult() + " approved");
		}
	}

	/**
	 * Declared as a bean so that the static AbstractFactory.getBean in setUp can reach this
	 * context's beans.
	 */
	public static class AppFactory extends AbstractFactory {
	}

	// The wiring generated applications use: a ProxyFactoryBean over the target and its interceptor.
	private static final String BEANS = "<beans xmlns=\"http://www.springframework.org/schema/beans\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">"
			+ "<bean id=\"itemManager\" class=\"org.springframework.aop.framework.ProxyFactoryBean\">"
			+ "<property name=\"target\" ref=\"itemManagerTarget\"/>"
			+ "<property name=\"interceptorNames\"><list><value>itemManagerInterceptor</value></list></property></bean>"
			+ "<bean id=\"itemManagerTarget\" class=\"net.fenrilia.interceptor.ManagerInterceptorTest$ItemManager\"/>"
			+ "<bean id=\"itemManagerInterceptor\" class=\"net.fenrilia.interceptor.ManagerInterceptorTest$ItemManagerInterceptor\"/>"
			+ "<bean class=\"net.fenrilia.interceptor.ManagerInterceptorTest$AppFactory\"/>"
			+ "</beans>";

	private IItemManager manager;
	private ItemManager target;
	private List<String> events;

	@Before
	public void setUp() {
		// A new context per test gives a fresh target store, call list and event list.
		GenericXmlApplicationContext context = new GenericXmlApplicationContext(new ByteArrayResource(BEANS.getBytes()));
		manager = (IItemManager) AbstractFactory.getBean("itemManager");
		// The static lookup must return the same proxy the context holds.
		assertSame(context.getBean("itemManager"), manager);
		target = context.getBean("itemManagerTarget", ItemManager.class);
		// The interceptor bean's list is read directly, so events reflect every advice run in the
		// test.
		events = context.getBean("itemManagerInterceptor", ItemManagerInterceptor.class).events;
	}

	@Test
	public void adviceRunsAroundTheManagerCall() throws Exception {
		Item item = manager.createItem("ann", new Item("i1", "Red"), null);
		assertEquals("i1", item.id);
		assertEquals(Arrays.asList("createItem ANN"), target.calls);
		assertEquals(Arrays.asList("beforeCreateItem CreateObjectParameters", "afterCreateItem CreateObjectParameters"), events);
	}

	@Test
	public void eachManagerMethodHasItsParametersClass() throws Exception {
		manager.setItem("u", new Item("i1", "red"), null);
		manager.updateItem("u", new Item("i2", "blue"), null);
		Conds conds = new Conds();
		conds.setFilter("text", "RED");
		// The filter RED is lowercased by advice before it reaches the target, so it matches item
		// i1.
		assertEquals(1, manager.getItemList(conds, null).size());
		// Two items are stored at this point, and afterGetItemSize multiplies 2 by 10.
		assertEquals(20L, manager.getItemSize(conds, null));
		manager.deleteItem("i1", null);
		// After i1 is deleted only i2 remains, and deleteItemList removes and returns it.
		assertEquals(1, manager.deleteItemList(conds, null).size());
		assertEquals(Arrays.asList("setItem u", "updateItem u", "getItemList red", "getItemSize", "deleteItem i1", "deleteItemList"), target.calls);
		// Advice pairs appear in call order, each pair bracketing its own target call.
		assertEquals(Arrays.asList("beforeSetItem SetObjectParameters", "afterSetItem SetObjectParameters",
				"beforeUpdateItem UpdateObjectParameters", "afterUpdateItem UpdateObjectParameters",
				"beforeGetItemList GetObjectListParameters", "afterGetItemList GetObjectListParameters",
				"beforeGetItemSize GetObjectSizeParameters", "afterGetItemSize GetObjectSizeParameters",
				"beforeDeleteItem DeleteObjectParameters", "afterDeleteItem DeleteObjectParameters",
				"beforeDeleteItemList DeleteObjectListParameters", "afterDeleteItemList DeleteObjectListParameters"), events);
	}

	@Test
	public void beforeAdviceResultSkipsTheCall() throws Exception {
		assertEquals("from cache", manager.getItem("cached", null).text);
		// The advice result stood in for the call, so the target never ran.
		assertTrue(target.calls.isEmpty());
		assertEquals(Arrays.asList("beforeGetItem GetObjectParameters", "afterGetItem GetObjectParameters", "cached true"), events);
	}

	@Test
	public void otherMethodsGetAdviceParameters() throws Exception {
		assertEquals("i1:3 approved", manager.approveItem("i1", 2));
		assertEquals(Arrays.asList("approveItem i1 3"), target.calls);
		assertEquals(Arrays.asList("beforeApproveItem AdviceParameters", "afterApproveItem AdviceParameters"), events);
	}

	@Test
	public void throwsAdviceSwapsTheException() throws Exception {
		try {
			manager.getItem("missing", null);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("no item missing", e.getMessage());
			// The replacement keeps the target's NOT_FOUND exception as its cause.
			assertEquals("NOT_FOUND", ((MyException) e.getCause()).getErrorCode());
		}
		assertEquals(Arrays.asList("beforeGetItem GetObjectParameters", "throwsGetItem GetObjectParameters"), events);
	}

	@Test
	public void throwsAdviceOfADeleteListKeepsTheException() throws Exception {
		try {
			manager.deleteItemList(null, null);
			fail();
		} catch (MyException e) {
			assertEquals("CONDS_REQUIRED", e.getErrorCode());
		}
		// No after advice runs on a failed call; the throws advice runs instead.
		assertEquals(Arrays.asList("beforeDeleteItemList DeleteObjectListParameters", "throwsDeleteItemList DeleteObjectListParameters"), events);
	}

	@Test
	public void exceptionOfAnAdviceReachesTheCaller() throws Exception {
		try {
			manager.createItem("ann", new Item("i1", null), null);
			fail();
		} catch (MyException e) {
			assertEquals("TEXT_REQUIRED", e.getErrorCode());
		}
		// The advice threw before the target, so no call reached it.
		assertTrue(target.calls.isEmpty());
	}
}
