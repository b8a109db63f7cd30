/*
 * Tests model helpers: id generation and lookup, id-based equality, hashing and cloning in
 * BaseObject, named filters in Filters, ordered ListMap, the attribute and element lists of
 * ExtensibleObject, and DB2Dialect type names. Three nested BaseObject subclasses serve as
 * fixtures: Item with a String id, SubItem inheriting that id, and Counter with a Long id and no
 * no-arg constructor. Each test builds its own objects, so no state is shared between tests.
 */
package net.fenrilia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fenrilia.hibernate.dialect.DB2Dialect;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.util.IdGenerator;
import net.fenrilia.util.ListMap;

import org.junit.Test;

public class ModelUtilTest {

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

	/**
	 * SubItem declares no id of its own, so id lookups must climb to Item.
	 */
	public static class SubItem extends Item {
		@MdlAttribute
		private String extra;
	}

	/**
	 * Its only constructor takes an argument, which is what makes clone() fail in
	 * cloneWithoutNoArgConstructorFails.
	 */
	public static class Counter extends BaseObject {
		@MdlAttribute(type = "idLong")
		private Long id;

		public Counter(Long id) {
			this.id = id;
		}
	}

	@Test
	public void idGeneratorKeepsOwnIdElseGeneratesOne() {
		IdGenerator generator = new IdGenerator();
		// An id already set is returned unchanged; a missing one becomes 32 lowercase hex
		// characters.
		assertEquals("item-1", generator.generate(null, new Item("item-1", null)));
		String generated = (String) generator.generate(null, new Item());
		assertTrue(generated, generated.matches("[0-9a-f]{32}"));

		SubItem sub = new SubItem();
		assertEquals("id", IdGenerator.getIdField(SubItem.class).getName());
		assertSame(Item.class, IdGenerator.getIdField(SubItem.class).getDeclaringClass());
		IdGenerator.populateId(sub);
		String id = IdGenerator.getId(sub);
		assertEquals(32, id.length());
		// A second populateId keeps the id from the first call.
		IdGenerator.populateId(sub);
		assertEquals(id, IdGenerator.getId(sub));

		// Filters has no id field: the lookup yields null and populateId must simply do nothing,
		// not throw.
		assertNull(IdGenerator.getIdField(Filters.class));
		IdGenerator.populateId(new Filters());
		// A numeric id is neither replaced by a string nor a cause of failure.
		Counter counter = new Counter(7L);
		IdGenerator.populateId(counter);
		assertEquals("7", IdGenerator.getId(counter));
	}

	@Test
	public void baseObjectEqualsHashCodeAndCloneFollowTheId() throws Exception {
		Item a = new Item("0a1b2c3d", "a");
		Item b = new Item("0a1b2c3d", "b");
		assertEquals(a, b);
		// The expected hash is the id's last six hex digits: "0a1b2c3d" gives 0x1b2c3d, which is
		// 1780797.
		assertEquals(0x1b2c3d, a.hashCode());
		assertFalse(a.equals(new Item("0a1b2c3e", "a")));
		// A SubItem with no id is not equal to a, and two id-less Items are not equal to each
		// other, so equality needs an id.
		assertFalse(a.equals(new SubItem()));
		assertFalse(new Item().equals(new Item()));

		// Ids that are short or not hex, such as numeric ids, still hash alike when equal.
		assertEquals(new Counter(5L), new Counter(5L));
		assertEquals(new Counter(5L).hashCode(), new Counter(5L).hashCode());
		// The set lookup succeeds only if equal non-hex ids such as "user-1" also give equal
		// hashes.
		assertTrue(new HashSet<Item>(Arrays.asList(new Item("user-1", null))).contains(new Item("user-1", "x")));

		// The clone is a distinct object that keeps the id and also copies the plain attribute
		// text.
		Item copy = (Item) a.clone();
		assertNotSame(a, copy);
		assertEquals(a, copy);
		assertEquals("a", copy.text);
	}

	@Test(expected = CloneNotSupportedException.class)
	public void cloneWithoutNoArgConstructorFails() throws Exception {
		new Counter(1L).clone();
	}

	@Test
	public void filtersAreSetGotAddedAndRemovedByName() {
		Filters filters = new Filters();
		filters.setFilter("text", "a");
		// Setting the same name again replaces the filter instead of adding one; the
		// three-argument form also sets the operator.
		filters.setFilter("text", "like", "b%");
		assertEquals(1, filters.getFilter().size());
		assertEquals("like", filters.getFilter("text").getOperator());
		assertEquals("b%", filters.get("text"));

		// addFilter appends even when the name already exists, so the count goes from 1 to 3; the
		// Item operand is read back as its id "i1".
		filters.addFilter("item", new Item("i1", null));
		filters.addFilter("item", "i2");
		assertEquals(3, filters.getFilter().size());
		assertEquals("i1", filters.getFilterValue("item"));
		filters.getFilter("item").addRightOperand("i3");
		// get returns the first "item" filter's right operands as a list once it holds more than
		// one.
		assertEquals(Arrays.asList("i1", "i3"), filters.get("item"));

		// The name "operator" sets the combining operator instead of a filter, and the numeric
		// status 1 reads back as the string "1".
		filters.set("operator", Filters.OPERATOR_OR);
		filters.set("status", 1);
		assertEquals(Filters.OPERATOR_OR, filters.getOperator());
		assertEquals("1", filters.getFilterValue("status"));

		// removeFilter returns the removed filter, and null once none with that name is left.
		assertEquals("text", filters.removeFilter("text").getLeftOperand());
		assertNull(filters.removeFilter("text"));
		assertNull(filters.getFilterValue("missing"));
		assertNull(new Filters().getFilter("any"));
	}

	@Test
	public void listMapKeepsOrderThroughPutPutAllAndRemove() {
		ListMap<String, Integer> map = new ListMap<String, Integer>();
		map.put("c", 3);
		map.put("a", 1);
		map.put("b", 2);
		// Putting "a" again moves it to the end, so the order becomes c, b, a with value 10.
		map.put("a", 10);
		assertEquals(Arrays.asList("c", "b", "a"), map.keyList());
		assertEquals(Arrays.asList(3, 2, 10), map.valueList());

		Map<String, Integer> more = new LinkedHashMap<String, Integer>();
		more.put("x", 7);
		more.put("y", 8);
		more.put("z", 9);
		// Index 1 inserts the entries of more, in their own order, after "c".
		map.putAll(more, 1);
		assertEquals(Arrays.asList("c", "x", "y", "z", "b", "a"), map.keyList());
		assertEquals(Integer.valueOf(8), map.get("y"));

		map.remove("x");
		// Putting null removes the key, so "b" leaves both lists.
		map.put("b", null);
		assertEquals(Arrays.asList("c", "y", "z", "a"), map.keyList());
		assertEquals(Arrays.asList(3, 8, 9, 10), map.valueList());
		assertFalse(map.containsKey("b"));

		ListMap<String, Integer> appended = new ListMap<String, Integer>();
		appended.put("first", 0);
		// Without an index, putAll appends; the copy constructor then keeps the same order.
		appended.putAll(more);
		assertEquals(Arrays.asList("first", "x", "y", "z"), appended.keyList());
		assertEquals(Arrays.asList("first", "x", "y", "z"), new ListMap<String, Integer>(appended).keyList());
		appended.clear();
		assertTrue(appended.keyList().isEmpty() && appended.valueList().isEmpty());
	}

	@Test
	public void extensibleObjectKeepsListsAndMapsInStep() {
		ExtensibleObject obj = new ExtensibleObject();
		obj.setExtendedAttributeValue("color", "red");
		obj.setExtendedAttributeValue("size", "L");
		// A null value removes the attribute, leaving only "size".
		obj.setExtendedAttributeValue("color", null);
		assertEquals(1, obj.getExtendedAttributes().size());
		assertEquals("L", obj.getExtendedAttributes().get(0).getValue());
		assertNull(obj.getExtendedAttributeValue("color"));

		// This replaces the whole attribute list, so "size" is gone.
		obj.setExtendedAttributes(Arrays.asList(new Property("a", "1"), new Property("b", "2")));
		assertEquals("2", obj.getExtendedAttributeValue("b"));
		assertNull(obj.getExtendedAttributeValue("size"));

		// Element names may repeat: the plural getter returns every value in list order, and the
		// single getter returns the first.
		obj.setExtendedElements(Arrays.asList(new Property("tag", "x"), new Property("note", "n"), new Property("tag", "y")));
		assertEquals(Arrays.asList("x", "y"), obj.getExtendedElementValues("tag"));
		assertEquals("x", obj.getExtendedElementValue("tag"));
		obj.addExtendedElement(new Property("note", "m"));
		assertEquals(Arrays.asList("n", "m"), obj.getExtendedElementValues("note"));
		assertEquals(4, obj.getExtendedElements().size());

		obj.setExtendedElementValues("tag", Arrays.asList("p", "q", "r"));
		// Four elements remain: tags p, q, r and single s, with "r" third. The empty string drops
		// every "note" element.
		obj.setExtendedElementValue("note", "");
		obj.setExtendedElementValue("single", "s");
		assertEquals(Arrays.asList("s"), obj.getExtendedElementValues("single"));
		assertNull(obj.getExtendedElementValue("note"));
		assertEquals(4, obj.getExtendedElements().size());
		assertEquals("r", obj.getExtendedElements().get(2).getValue());
	}

	@Test
	public void db2DialectClampsLengthsAndAddsClobUnits() {
		DB2Dialect dialect = new DB2Dialect();
		// A VARCHAR length of 0 or 100000 falls back to 1024, while 200 is kept.
		assertEquals("varchar(200)", dialect.getTypeName(Types.VARCHAR, 200, 0, 0));
		assertEquals("varchar(1024)", dialect.getTypeName(Types.VARCHAR, 0, 0, 0));
		assertEquals("varchar(1024)", dialect.getTypeName(Types.VARCHAR, 100000, 0, 0));
		// The scale picks the CLOB unit: 0 gives none, 1 gives K, 2 gives M and 3 gives G. Scale 9
		// ends as M, and length -1 with scale 2 becomes 1024 M.
		assertEquals("clob(10 )", dialect.getTypeName(Types.CLOB, 10, 0, 0));
		assertEquals("clob(10 K )", dialect.getTypeName(Types.CLOB, 10, 0, 1));
		assertEquals("clob(1 G )", dialect.getTypeName(Types.CLOB, 1, 0, 3));
		assertEquals("clob(1024 M )", dialect.getTypeName(Types.CLOB, -1, 19, 2));
		assertEquals("clob(5 M )", dialect.getTypeName(Types.CLOB, 5, 0, 9));
	}
}
