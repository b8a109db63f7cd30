/*
 * Static helpers used by model code: string conversion to numbers, booleans and dates; writing,
 * copying, deleting and zipping files; reflective field access up the class chain; and an
 * annotation-driven XML binding. toXMLString walks an object's fields, inherited ones first, and
 * writes MdlAttribute fields as attributes, an MdlText field as text and the rest as nested
 * elements. populate reads the same shape back from a DOM tree. A level string on both sides
 * decides which fields take part: "lite" keeps only attributes, "flat" or "0" drops fields holding
 * model objects, a number n lets nested objects go n levels deeper, and any other word means
 * everything.
 */
package net.fenrilia;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.annotation.MdlText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers: values, files, reflection, and the XML binding that model objects stand on.
 */
public class Fenrilia {

	/**
	 * The line break written between elements.
	 */
	private static final String RN = "\r\n";

	private static final String XSD_DATE = "yyyy-MM-dd";

	private static final String XSD_DATETIME = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	/**
	 * Tried in order, most detailed first, so a text with seconds is not cut off by a shorter
	 * pattern that matches only its beginning.
	 */
	private static final String[] DATE_PATTERNS = { XSD_DATETIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", XSD_DATE };

	/**
	 * Shared by all threads; incrementAndGet gives each newId call a distinct number within the
	 * process.
	 */
	private static final AtomicLong idCounter = new AtomicLong();

	// Values

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(StringBuffer value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(Object[] value) {
		return value == null || value.length == 0;
	}

	public static boolean isEmpty(Collection<?> value) {
		return value == null || value.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> value) {
		return value == null || value.isEmpty();
	}

	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String toString(Object value, String defaultValue) {
		return value == null || value.toString().length() == 0 ? defaultValue : value.toString();
	}

	public static String toNotNull(String value) {
		return value == null ? "" : value;
	}

	public static String toNull(String value) {
		return isEmpty(value) ? null : value;
	}

	public static boolean toBoolean(Object value) {
		// Only Boolean.TRUE, or a String equal to "true" in any case after trimming; "yes", 1 and
		// null all give false.
		return Boolean.TRUE.equals(value) || (value instanceof String && "true".equalsIgnoreCase(((String) value).trim()));
	}

	public static Boolean toBoolean(String value, Boolean defaultValue) {
		// Only null or "" gives the default; a blank " " is not empty, so it gives false.
		return isEmpty(value) ? defaultValue : Boolean.valueOf(toBoolean(value));
	}

	public static int toInteger(Object value, int defaultValue) {
		// Numbers are truncated by intValue (3.9 gives 3). Strings are trimmed and parsed, and
		// "3.9" throws NumberFormatException.
		if (value instanceof Number) return ((Number) value).intValue();
		return value == null || isEmpty(value.toString().trim()) ? defaultValue : Integer.parseInt(value.toString().trim());
	}

	public static Integer toInteger(String value, Integer defaultValue) {
		// Blank text gives the default; any other text that is not a whole number throws
		// NumberFormatException, as in the Long, Float and Double versions below.
		return isEmpty(value) || isEmpty(value.trim()) ? defaultValue : Integer.valueOf(value.trim());
	}

	public static Long toLong(String value, Long defaultValue) {
		return isEmpty(value) || isEmpty(value.trim()) ? defaultValue : Long.valueOf(value.trim());
	}

	public static Float toFloat(String value, Float defaultValue) {
		return isEmpty(value) || isEmpty(value.trim()) ? defaultValue : Float.valueOf(value.trim());
	}

	public static Double toDouble(String value, Double defaultValue) {
		return isEmpty(value) || isEmpty(value.trim()) ? defaultValue : Double.valueOf(value.trim());
	}

	public static Date toDate(String value) {
		if (isEmpty(value) || isEmpty(value.trim())) return null;
		String text = value.trim();
		for (String pattern : DATE_PATTERNS) {
			try {
				// A new format for each attempt, since SimpleDateFormat keeps state while parsing.
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				Date date = format.parse(text);
				// Parsing can succeed on text that does not match the pattern exactly. For
				// example, a one-digit month parses but formats back with two digits, so the
				// lengths differ and the pattern is refused.
				if (format.format(date).length() == text.length()) return date;
			} catch (ParseException e) {
			}
		}
		// Text that fits no pattern throws instead of returning null; only blank text gives null.
		throw new IllegalArgumentException("Not a date: " + value);
	}

	public static Date toDate(String value, Date defaultValue) {
		// Only blank text gets the default; text that is not a date still throws.
		return isEmpty(value) || isEmpty(value.trim()) ? defaultValue : toDate(value);
	}

	public static String toXsdDateString(Date date) {
		// Formatted in the default time zone, as toXsdDateTimeString is.
		return date == null ? null : new SimpleDateFormat(XSD_DATE).format(date);
	}

	public static String toXsdDateTimeString(Date date) {
		return date == null ? null : new SimpleDateFormat(XSD_DATETIME).format(date);
	}

	public static String toUpperCase(String value, int index) {
		// An index out of range returns the value unchanged; toUpperCase("name", 0) gives "Name".
		if (value == null || index < 0 || index >= value.length()) return value;
		return new StringBuffer(value.substring(0, index)).append(Character.toUpperCase(value.charAt(index))).append(value.substring(index + 1)).toString();
	}

	public static String toLowerCase(String value, int index) {
		if (value == null || index < 0 || index >= value.length()) return value;
		return new StringBuffer(value.substring(0, index)).append(Character.toLowerCase(value.charAt(index))).append(value.substring(index + 1)).toString();
	}

	public static <T> List<T> toList(T[] values) {
		// A new list, so callers can add to it; null stays null.
		return values == null ? null : new ArrayList<T>(Arrays.asList(values));
	}

	public static String newId() {
		// Milliseconds in hex followed by the counter in hex; two ids made in the same millisecond
		// differ in the counter part.
		return new StringBuffer(Long.toHexString(System.currentTimeMillis())).append(Long.toHexString(idCounter.incrementAndGet())).toString();
	}

	public static String newUId() {
		// A random UUID as 32 hex digits with its dashes removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String escapeXml(String value) {
		// Replaces the five XML special characters, e.g. a<b & "c" becomes a&lt;b &amp;
		// &quot;c&quot;; null stays null.
		if (value == null) return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '&': buf.append("&amp;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&apos;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	public static String toStackTraceString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static void close(Closeable closeable) {
		// Exceptions from close are ignored, so a close in a finally block cannot hide the error
		// that got there.
		try {
			if (closeable != null) closeable.close();
		} catch (Exception e) {
		}
	}

	// Files

	public static void writeFileString(String path, String text, boolean overwrite) throws Exception {
		File file = new File(path);
		// With overwrite false an existing file is left as it is; missing parent folders are
		// created, and null text writes an empty file.
		if (file.exists() && !overwrite) return;
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(toNotNull(text).getBytes("UTF-8"));
		} finally {
			close(out);
		}
	}

	public static void copyAll(String from, String to, boolean overwrite) throws Exception {
		copyAll(new File(from), new File(to), overwrite);
	}

	private static void copyAll(File from, File to, boolean overwrite) throws Exception {
		// Folders are recreated and files copied only when overwrite is on or the target is
		// missing; a source that is neither a file nor a folder is skipped.
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (String name : names) copyAll(new File(from, name), new File(to, name), overwrite);
		} else if (from.isFile() && (overwrite || !to.exists())) {
			if (to.getParentFile() != null) to.getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			try {
				copy(in, out);
			} finally {
				close(in);
				close(out);
			}
		}
	}

	public static void deleteAll(String path) {
		deleteAll(new File(path));
	}

	private static void deleteAll(File file) {
		// Children are deleted first, since File.delete fails on a folder that is not empty;
		// listFiles gives null for plain or missing files, and failed deletes are ignored.
		File[] files = file.listFiles();
		if (files != null) for (File f : files) deleteAll(f);
		file.delete();
	}

	/**
	 * Writes the files under path into zipPath (path + ".zip" when null), their entries named from
	 * path down and put under base when one is given.
	 */
	public static void zip(String path, String zipPath, String base) throws Exception {
		File dir = new File(path);
		// Entry names are relative to path: with base "app", path/a/b.txt becomes "app/a/b.txt".
		// Empty folders get no entry.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath == null ? path + ".zip" : zipPath));
		try {
			zip(out, dir, isEmpty(base) ? "" : base + "/");
		} finally {
			close(out);
		}
	}

	private static void zip(ZipOutputStream out, File dir, String prefix) throws Exception {
		File[] files = dir.listFiles();
		// A path that is not a folder gives no entries.
		if (files == null) return;
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				zip(out, file, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					close(in);
				}
				out.closeEntry();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] bytes = new byte[8192];
		for (int n; (n = in.read(bytes)) != -1;) out.write(bytes, 0, n);
	}

	// Reflection

	public static Field getField(Class<?> clazz, String name) {
		// Searches from the class up to, but not including, Object, and returns the nearest field
		// with that name, so a subclass field hides a superclass field with the same name. Returns
		// null if none is found.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	public static Field[] getFields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Superclass fields come first, then this class's own fields, skipping static and
		// synthetic ones such as an inner class's reference to its outer instance. The order
		// within one class is whatever getDeclaredFields gives.
		if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) list.addAll(Arrays.asList(getFields(clazz.getSuperclass())));
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
			field.setAccessible(true);
			list.add(field);
		}
		return list.toArray(new Field[list.size()]);
	}

	public static Object getValue(Object obj, String name) {
		// A missing field gives null, while setValue throws for one.
		Field field = getField(obj.getClass(), name);
		try {
			return field == null ? null : field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets the field and returns its former value.
	 */
	public static Object setValue(Object obj, String name, Object value) {
		Field field = getField(obj.getClass(), name);
		if (field == null) throw new IllegalArgumentException("Couldn't find Field: " + name);
		try {
			Object old = field.get(obj);
			field.set(obj, value);
			return old;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	// XML binding

	private static String toText(Object value) {
		// Dates become XSD date-times with milliseconds; anything else is passed to
		// String.valueOf.
		return value instanceof Date ? toXsdDateTimeString((Date) value) : String.valueOf(value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object toValue(String text, Class<?> type) {
		// String and Object fields get the text untouched, blank or not; every other type gets
		// null for blank text.
		if (type == String.class || type == Object.class) return text;
		if (isEmpty(text) || isEmpty(text.trim())) return null;
		String t = text.trim();
		if (type == Integer.class || type == int.class) return Integer.valueOf(t);
		if (type == Long.class || type == long.class) return Long.valueOf(t);
		if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(toBoolean(t));
		if (type == Float.class || type == float.class) return Float.valueOf(t);
		if (type == Double.class || type == double.class) return Double.valueOf(t);
		if (type == Short.class || type == short.class) return Short.valueOf(t);
		if (type == Byte.class || type == byte.class) return Byte.valueOf(t);
		// Takes the first character of the untrimmed text, so a leading space is kept.
		if (type == Character.class || type == char.class) return Character.valueOf(text.charAt(0));
		if (type == java.math.BigDecimal.class) return new java.math.BigDecimal(t);
		if (Date.class.isAssignableFrom(type)) return toDate(t);
		// Needs the exact constant name once trimmed; anything else throws
		// IllegalArgumentException.
		if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, t);
		// Unknown types get the raw text, which the isInstance check in populate then drops.
		return text;
	}

	/**
	 * The class of a model object, looking through runtime subclasses such as lazy proxies.
	 */
	private static Class<?> modelClass(Object obj) {
		Class<?> clazz = obj.getClass();
		while (clazz.getName().indexOf("$$") != -1 && clazz.getSuperclass() != null) clazz = clazz.getSuperclass();
		return clazz;
	}

	private static String nameOf(Field field) {
		MdlAttribute attribute = field.getAnnotation(MdlAttribute.class);
		// An annotation's non-empty name comes before the Java field name, with MdlAttribute
		// checked before MdlElement.
		if (attribute != null && !isEmpty(attribute.name())) return attribute.name();
		MdlElement element = field.getAnnotation(MdlElement.class);
		if (element != null && !isEmpty(element.name())) return element.name();
		return field.getName();
	}

	private static String singularOf(Field field) {
		MdlElement element = field.getAnnotation(MdlElement.class);
		return element == null || isEmpty(element.singular()) ? null : element.singular();
	}

	/**
	 * Item element names of the members ("name,class") mapped to their classes, in declared order.
	 */
	private static Map<String, Class<?>> membersOf(Field field) {
		MdlElement element = field.getAnnotation(MdlElement.class);
		if (element == null || element.members().length == 0) return null;
		Map<String, Class<?>> members = new LinkedHashMap<String, Class<?>>();
		for (String member : element.members()) {
			// Each member is "element,class", e.g. "a,p.A" maps element a to class p.A. An entry
			// without a comma throws ArrayIndexOutOfBoundsException, and an unknown class throws
			// IllegalStateException.
			String[] parts = member.split(",");
			try {
				members.put(parts[0].trim(), Class.forName(parts[1].trim()));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return members;
	}

	/**
	 * Arrays give their component type. Generic fields give the type argument at index, 0 for a
	 * List's item and 1 for a Map's value. Raw types and wildcards fall back to String.
	 */
	private static Class<?> itemClassOf(Field field, int index) {
		if (field.getType().isArray()) return field.getType().getComponentType();
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (args.length > index && args[index] instanceof Class) return (Class<?>) args[index];
		}
		return String.class;
	}

	private static boolean isCollection(Class<?> type) {
		// char[] and byte[] count as single values, not as lists.
		return Collection.class.isAssignableFrom(type) || (type.isArray() && type != char[].class && type != byte[].class);
	}

	/**
	 * -1 for "all" and every other word; 0 for "flat" and "lite"; else the number given.
	 */
	private static int depthOf(String level) {
		if ("flat".equals(level) || "lite".equals(level)) return 0;
		try {
			return Integer.parseInt(level);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Whether a field is covered at a level; nested tells whether its value holds model objects.
	 */
	private static boolean covers(Field field, String level, boolean nested) {
		// MdlField and transient fields never take part, and attributes always do. Past that,
		// "lite" stops everything else, text fields always pass, and plain values pass. Fields
		// holding model objects pass only at a nonzero depth, so with "flat" a String element is
		// written but a BaseObject field is not.
		if (field.getAnnotation(MdlField.class) != null || Modifier.isTransient(field.getModifiers())) return false;
		if (field.getAnnotation(MdlAttribute.class) != null) return true;
		if ("lite".equals(level)) return false;
		if (field.getAnnotation(MdlText.class) != null) return true;
		return !nested || depthOf(level) != 0;
	}

	private static String childLevel(String level) {
		int depth = depthOf(level);
		// Counts down one per level, "2" to "1" to "0", where nested fields stop. Words such as
		// "all", "flat" and "lite" are handed down unchanged.
		return depth > 0 ? String.valueOf(depth - 1) : level;
	}

	private static boolean isNested(Field field, Object value) {
		Class<?> type = field.getType();
		// Maps are judged by their value type. Collections are judged by their items when a value
		// is given (one BaseObject item is enough), else by the declared item type. Single fields
		// are judged by the value's class, or by the declared type when the value is null.
		if (Map.class.isAssignableFrom(type)) return isModel(itemClassOf(field, 1));
		if (isCollection(type)) {
			if (value == null) return isModel(itemClassOf(field, 0));
			for (Object item : toItems(value)) if (item instanceof BaseObject) return true;
			return false;
		}
		return value == null ? isModel(type) : value instanceof BaseObject;
	}

	private static boolean isModel(Class<?> type) {
		return BaseObject.class.isAssignableFrom(type);
	}

	private static List<Object> toItems(Object value) {
		List<Object> items = new ArrayList<Object>();
		// The value must be a Collection or an array; Array.getLength throws
		// IllegalArgumentException for anything else.
		if (value instanceof Collection) items.addAll((Collection<?>) value);
		else for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
		return items;
	}

	public static String toXMLString(Object obj, boolean header, String name, String tab, String level) {
		// A null object gives "". The default name is the MdlClass name, or else the simple class
		// name, with its first letter lowered, e.g. LibBook gives "libBook".
		if (obj == null) return "";
		StringBuffer buf = new StringBuffer();
		MdlClass mdlClass = modelClass(obj).getAnnotation(MdlClass.class);
		if (header) {
			buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(RN);
			if (mdlClass != null && !isEmpty(mdlClass.dtd())) buf.append("<!DOCTYPE ").append(mdlClass.dtd()).append(">").append(RN);
		}
		if (isEmpty(name)) name = toLowerCase(mdlClass != null && !isEmpty(mdlClass.name()) ? mdlClass.name() : modelClass(obj).getSimpleName(), 0);
		appendElement(buf, obj, name, toNotNull(tab), level);
		return buf.toString();
	}

	private static void appendElement(StringBuffer buf, Object obj, String name, String tab, String level) {
		buf.append(tab).append("<").append(name);
		// Non-model values become an element holding escaped text, e.g. the String x<y under "tag"
		// gives <tag>x&lt;y</tag>.
		if (!(obj instanceof BaseObject)) {
			buf.append(">").append(escapeXml(toText(obj))).append("</").append(name).append(">");
			return;
		}
		String text = null;
		StringBuffer children = new StringBuffer();
		String childTab = tab + "\t";
		// Attributes go straight into buf while elements collect in children, so attributes stay
		// in the start tag even when declared after element fields.
		for (Field field : getFields(modelClass(obj))) {
			Object value;
			try {
				value = field.get(obj);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			// Null fields are skipped, so an absent field and a null one read back the same way.
			if (value == null || !covers(field, level, isNested(field, value))) continue;
			String fieldName = nameOf(field);
			if (field.getAnnotation(MdlAttribute.class) != null) {
				buf.append(" ").append(fieldName).append("=\"").append(escapeXml(toText(value))).append("\"");
			} else if (field.getAnnotation(MdlText.class) != null) {
				// If several MdlText fields are set, the last one's text is kept.
				text = toText(value);
			} else if (value instanceof Map ? ((Map<?, ?>) value).isEmpty() : isCollection(value.getClass()) && toItems(value).isEmpty()) {
				continue;
			} else if (value instanceof Map) {
				// A wrapper named after the field, holding one element per entry named by its key;
				// entries with null values are left out.
				children.append(RN).append(childTab).append("<").append(fieldName).append(">");
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					if (entry.getValue() == null) continue;
					children.append(RN);
					appendElement(children, entry.getValue(), String.valueOf(entry.getKey()), childTab + "\t", childLevel(level));
				}
				children.append(RN).append(childTab).append("</").append(fieldName).append(">");
			} else if (isCollection(value.getClass())) {
				String singular = singularOf(field);
				Map<String, Class<?>> members = membersOf(field);
				// With a singular name, the items sit inside a wrapper named after the field and
				// each is named singular. Without one, each item repeats the field name directly
				// under the parent.
				String itemTab = singular == null ? childTab : childTab + "\t";
				if (singular != null) children.append(RN).append(childTab).append("<").append(fieldName).append(">");
				for (Object item : toItems(value)) {
					if (item == null) continue;
					String itemName = singular == null ? fieldName : singular;
					if (members != null) {
						for (Map.Entry<String, Class<?>> member : members.entrySet()) {
							// Matches the exact runtime model class, not subclasses; when several
							// members match, the last one wins.
							if (member.getValue() == modelClass(item)) itemName = member.getKey();
						}
					}
					children.append(RN);
					appendElement(children, item, itemName, itemTab, childLevel(level));
				}
				if (singular != null) children.append(RN).append(childTab).append("</").append(fieldName).append(">");
			} else {
				children.append(RN);
				appendElement(children, value, fieldName, childTab, childLevel(level));
			}
		}
		// With no text and no children the element closes itself.
		if (text == null && children.length() == 0) {
			buf.append("/>");
			return;
		}
		buf.append(">");
		if (text != null) buf.append(escapeXml(text));
		// Each child starts with a line break, so the closing tag goes on its own line at the
		// parent's indent.
		if (children.length() > 0) buf.append(children).append(RN).append(tab);
		buf.append("</").append(name).append(">");
	}

	public static Object populate(String xml, Object obj, String level) {
		// Blank XML returns null and leaves obj untouched.
		if (isEmpty(xml)) return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// External DTDs are not loaded, so a DOCTYPE written by toXMLString can be read
			// without its file.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			populate(document.getDocumentElement(), obj, level);
			return obj;
		} catch (RuntimeException e) {
			// Runtime exceptions from binding pass through as they are; checked parser errors are
			// wrapped in IllegalArgumentException.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static List<Element> childElements(Element element, Set<String> names) {
		List<Element> list = new ArrayList<Element>();
		// Only direct children, in document order; null names accepts every element.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (names == null || names.contains(node.getNodeName()))) list.add((Element) node);
		}
		return list;
	}

	private static String textOf(Element element) {
		StringBuffer buf = new StringBuffer();
		boolean children = false;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Joins the element's direct text and CDATA, skipping text inside child elements.
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) buf.append(node.getNodeValue());
			children |= node instanceof Element;
		}
		// Beside child elements, the white space around the text is their indent.
		return children ? buf.toString().trim() : buf.toString();
	}

	private static Object readItem(Element element, Class<?> type, String level) throws Exception {
		// Model types are created with their no-argument constructor and filled in recursively;
		// other types are converted from the element's text.
		if (!isModel(type)) return toValue(textOf(element), type);
		Object item = type.newInstance();
		populate(element, item, level);
		return item;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void populate(Element element, Object obj, String level) throws Exception {
		// Every covered field is visited; a field with nothing matching in the XML keeps its
		// current value.
		for (Field field : getFields(obj.getClass())) {
			Class<?> type = field.getType();
			boolean map = Map.class.isAssignableFrom(type);
			boolean collection = !map && isCollection(type);
			// With no value yet, nesting is judged from the declared types alone.
			if (!covers(field, level, isNested(field, null))) continue;
			String name = nameOf(field);
			Object value;
			if (field.getAnnotation(MdlAttribute.class) != null) {
				// A missing attribute leaves the field alone. An empty one gives "" for String
				// fields and null for others, and the check below then skips a null on a
				// primitive.
				if (!element.hasAttribute(name)) continue;
				value = toValue(element.getAttribute(name), type);
			} else if (field.getAnnotation(MdlText.class) != null) {
				String text = textOf(element);
				// Text that is only white space leaves the field alone.
				if (isEmpty(text.trim())) continue;
				value = toValue(text, type);
			} else if (map) {
				List<Element> wrappers = childElements(element, Collections.singleton(name));
				if (wrappers.isEmpty()) continue;
				// A Map interface becomes a LinkedHashMap, keeping document order; a concrete type
				// needs a no-argument constructor. Only the first wrapper is read.
				Map values = type.isInterface() ? new LinkedHashMap() : (Map) type.newInstance();
				for (Element child : childElements(wrappers.get(0), null)) values.put(child.getNodeName(), readItem(child, itemClassOf(field, 1), childLevel(level)));
				value = values;
			} else if (collection) {
				String singular = singularOf(field);
				Map<String, Class<?>> members = membersOf(field);
				Element parent = element;
				if (singular != null) {
					List<Element> wrappers = childElements(element, Collections.singleton(name));
					if (wrappers.isEmpty()) continue;
					parent = wrappers.get(0);
				}
				// Items are matched by the member element names, else by the singular name, else
				// by the field name.
				Set<String> names = members != null ? members.keySet() : Collections.singleton(singular == null ? name : singular);
				List<Element> children = childElements(parent, names);
				// Without a wrapper, a list with no items leaves the field alone. A wrapper that
				// is present but empty sets an empty collection.
				if (children.isEmpty() && singular == null) continue;
				List items = new ArrayList();
				for (Element child : children) {
					Class<?> itemType = members != null ? members.get(child.getNodeName()) : itemClassOf(field, 0);
					items.add(readItem(child, itemType, childLevel(level)));
				}
				if (type.isArray()) {
					Object array = Array.newInstance(type.getComponentType(), items.size());
					for (int i = 0; i < items.size(); i++) Array.set(array, i, items.get(i));
					value = array;
				} else if (type.isInterface()) {
					// Set interfaces get a HashSet, which loses document order; other interfaces
					// such as List get the ArrayList itself.
					value = Set.class.isAssignableFrom(type) ? new HashSet(items) : items;
				} else {
					Collection values = (Collection) type.newInstance();
					values.addAll(items);
					value = values;
				}
			} else {
				List<Element> children = childElements(element, Collections.singleton(name));
				if (children.isEmpty()) continue;
				value = readItem(children.get(0), type, childLevel(level));
			}
			// Never puts null into a primitive and skips values of the wrong type. An int field
			// with an empty attribute keeps its value, and raw text from toValue for an unknown
			// type is dropped instead of making field.set throw.
			if (value == null ? type.isPrimitive() : !type.isPrimitive() && !type.isInstance(value)) continue;
			field.set(obj, value);
		}
	}

	/**
	 * Copies every field of src onto dest.
	 */
	public static Object populate(Object src, Object dest) throws Exception {
		// Copies every non-static field, nulls and transient fields included. dest must be of
		// src's class or a subclass, or Field.set throws IllegalArgumentException.
		for (Field field : getFields(src.getClass())) {
			field.set(dest, field.get(src));
		}
		return dest;
	}

	/**
	 * Copies onto dest the fields of src that are not null and that the level covers.
	 */
	public static Object populate(Object src, Object dest, String level) throws Exception {
		// Fields come from the model class, so a runtime subclass's own fields are not copied.
		// Null values are skipped, so dest keeps its own, and the level rule is the one used for
		// writing: "lite" copies only attribute fields.
		for (Field field : getFields(modelClass(src))) {
			Object value = field.get(src);
			if (value != null && covers(field, level, isNested(field, value))) field.set(dest, value);
		}
		return dest;
	}
}
