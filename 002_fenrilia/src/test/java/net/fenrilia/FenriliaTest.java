/*
 * Drives the XML mapping of BaseObject models through a nested sample model: writing and reading
 * back, levels that choose which fields are written or read, tolerance of unknown content, merging
 * with Fenrilia.populate, and the value and date helpers. The shelf() builder supplies each test
 * with the same fully populated object graph.
 */
package net.fenrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.annotation.MdlText;

import org.junit.Test;

public class FenriliaTest {

	/**
	 * The dtd value becomes the DOCTYPE line of the written document, as the first assertion of
	 * roundTripOfNestedModel expects.
	 */
	@MdlClass(name = "Shelf", dtd = "shelf SYSTEM \"shelf.dtd\"")
	public static class Shelf extends BaseObject {
		@MdlAttribute
		private String name;
		/**
		 * Renames the attribute, so the field is written as max-size="7".
		 */
		@MdlAttribute(name = "max-size")
		private int maxSize;
		/**
		 * With no annotation, a date is written as a child element; flat output still includes it.
		 */
		private Date built;
		private Label label;
		private List<Label> label2;
		@MdlElement(singular = "tag")
		private List<String> tags;
		/**
		 * Each member pairs an element name with a class, so reading <book> builds a Book and
		 * <plain> a Label.
		 */
		@MdlElement(members = { "book,net.fenrilia.FenriliaTest$Book", "plain,net.fenrilia.FenriliaTest$Label" })
		private List<Label> items;
		private Map<String, String> props;
	}

	public static class Label extends BaseObject {
		/**
		 * MdlField keeps the back reference out of the XML, which also stops shelf, label, shelf
		 * from being written as a loop.
		 */
		@MdlField
		private Shelf _parent;
		@MdlAttribute
		private String color;
		@MdlText
		private String text;
		private Label inner;
	}

	public static class Book extends Label {
		@MdlAttribute
		private Long pages;
	}

	private static Label label(String color, String text) {
		Label label = new Label();
		label.color = color;
		label.text = text;
		return label;
	}

	private Shelf shelf() {
		Shelf shelf = new Shelf();
		// The characters & < > check attribute escaping.
		shelf.name = "A & <B>";
		shelf.maxSize = 7;
		// Milliseconds are set so the round trip shows they survive.
		shelf.built = Fenrilia.toDate("2026-12-12T05:35:05.123");
		shelf.label = label("red", "top");
		shelf.label.inner = label("blue", "inner");
		shelf.label._parent = shelf;
		shelf.label2 = new ArrayList<Label>();
		shelf.label2.add(label("green", null));
		shelf.label2.add(label("white", "w"));
		shelf.tags = new ArrayList<String>();
		shelf.tags.add("x");
		shelf.tags.add("y");
		shelf.items = new ArrayList<Label>();
		Book book = new Book();
		book.pages = 300L;
		((Label) book).text = "b";
		shelf.items.add(book);
		shelf.items.add(label("black", null));
		shelf.props = new LinkedHashMap<String, String>();
		shelf.props.put("k1", "v1");
		shelf.props.put("k2", "v2");
		return shelf;
	}

	@Test
	public void roundTripOfNestedModel() {
		String xml = shelf().toXMLString();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!DOCTYPE shelf SYSTEM \"shelf.dtd\">\r\n<shelf name=\"A &amp; &lt;B&gt;\" max-size=\"7\">"));
		assertTrue(xml, xml.contains("\r\n\t<tags>\r\n\t\t<tag>x</tag>\r\n\t\t<tag>y</tag>\r\n\t</tags>"));
		assertTrue(xml, xml.contains("\r\n\t<label2 color=\"green\"/>\r\n\t<label2 color=\"white\">w</label2>"));
		assertTrue(xml, xml.contains("\r\n\t<book pages=\"300\">b</book>\r\n\t<plain color=\"black\"/>"));
		assertTrue(xml, xml.contains("\r\n\t<props>\r\n\t\t<k1>v1</k1>\r\n\t\t<k2>v2</k2>\r\n\t</props>"));
		assertFalse(xml, xml.contains("_parent"));

		Shelf read = new Shelf().toObject(xml);
		// Writing the read object must reproduce the same text, so any field lost in reading shows
		// up here.
		assertEquals(xml, read.toXMLString());
		assertEquals(Book.class, read.items.get(0).getClass());
		assertEquals(shelf().built, read.built);
		assertEquals("inner", read.label.inner.text);
	}

	@Test
	public void levelsChooseWhatIsWrittenAndRead() {
		Shelf shelf = shelf();
		// The lite level writes only attributes, giving an empty element.
		assertEquals("<shelf name=\"A &amp; &lt;B&gt;\" max-size=\"7\"/>", shelf.toString("lite"));
		String flat = shelf.toString("flat");
		assertTrue(flat, flat.contains("<tag>x</tag>") && flat.contains("<k1>v1</k1>") && flat.contains("<built>"));
		// Flat writes simple values and lists of them, but no nested models.
		assertFalse(flat, flat.contains("<label"));
		String one = shelf.toString("1");
		assertTrue(one, one.contains("<label color=\"red\">top</label>"));
		assertTrue(shelf.toString("2").contains("<inner color=\"blue\">inner</inner>"));

		// Reading at lite fills attributes and ignores the rest of the document.
		Shelf lite = new Shelf().toObject(shelf.toXMLString(), "lite");
		assertEquals(7, lite.maxSize);
		assertNull(lite.tags);
		assertNull(lite.label);
	}

	@Test
	public void readingSkipsWhatItHasNoFieldFor() {
		// Empty input yields null rather than an empty object.
		assertNull(new Shelf().toObject(""));
		// The root element name is not checked, and elements with no matching field are skipped
		// together with their content.
		Shelf shelf = new Shelf().toObject("<anything name=\"n\" color=\"c\"><unknown>u</unknown><label color=\"r\"><deeper/></label></anything>");
		assertEquals("n", shelf.name);
		assertEquals("r", shelf.label.color);
		assertNull(shelf.items);
	}

	@Test
	public void mergeCopiesOnlyWhatTheLevelCovers() throws Exception {
		Shelf stored = shelf();
		Shelf partial = new Shelf();
		partial.name = "new";
		partial.label = label("pink", null);
		// At lite only the name attribute is copied, so stored keeps its red label.
		Fenrilia.populate(partial, stored, "lite");
		assertEquals("new", stored.name);
		assertEquals("red", stored.label.color);
		// At all the label is replaced, while the null tags of partial leave the stored tags as
		// they were.
		Fenrilia.populate(partial, stored, "all");
		assertEquals("pink", stored.label.color);
		assertEquals(2, stored.tags.size());
	}

	@Test
	public void valuesAndDates() {
		// The value has milliseconds, so the dateTime round trip must keep them.
		Date date = new Date(1765517705123L);
		assertEquals(date, Fenrilia.toDate(Fenrilia.toXsdDateTimeString(date)));
		assertEquals(Fenrilia.toXsdDateString(date), Fenrilia.toXsdDateString(Fenrilia.toDate(Fenrilia.toXsdDateString(date))));
		// An empty string gives back the default.
		assertEquals(date, Fenrilia.toDate("", date));
		assertEquals(Integer.valueOf(3), Fenrilia.toInteger("", Integer.valueOf(3)));
		assertEquals(Integer.valueOf(5), Integer.valueOf(Fenrilia.toInteger((Object) "5", -1)));
		assertTrue(Fenrilia.toBoolean("TRUE"));
		assertFalse(Fenrilia.toBoolean((Object) null));
		// Index 0 selects the character to upper-case.
		assertEquals("getName", "get" + Fenrilia.toUpperCase("name", 0));
		assertEquals(32, Fenrilia.newUId().length());
	}
}
