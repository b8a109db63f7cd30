/*
 * Models one class entry of the mapping: a table attribute, a single id element and five
 * repeatable child groups (composite key properties, properties, many-to-one links, lists and
 * sets). Each group is a list that stays null until its first add or a setter call. Getters hand
 * back that same list, so callers see and change the stored one. Element type strings match the
 * @MdlClass names of the child types, e.g. Key-property for HbnKey_property.
 */
package net.fenrilia.hibernate;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name="Class")
public class HbnClass extends HbnObject {
	@MdlAttribute(type="string")
	private String table;
	
	@MdlElement(type="net.fenrilia.hibernate.Id")
	private HbnId id;
	
	/**
	 * The annotation names the group composite-id and each entry key-property, while the field and
	 * accessors use underscores; generic names the Java class of the entries.
	 */
	@MdlElement(name="composite-id", singular="key-property", generic="net.fenrilia.hibernate.HbnKey_property", type="net.fenrilia.hibernate.Key-property")
	private List<HbnKey_property> composite_id;
	
	@MdlElement(type="net.fenrilia.hibernate.Property")
	private List<HbnProperty> property;
	
	@MdlElement(name="many-to-one", type="net.fenrilia.hibernate.Many-to-one")
	private List<HbnMany_to_one> many_to_one;
	
	@MdlElement(type="net.fenrilia.hibernate.List")
	private List<HbnList> list;
	
	@MdlElement(type="net.fenrilia.hibernate.Set")
	private List<HbnSet> set;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public HbnId getId() {
		return id;
	}

	public void setId(HbnId id) {
		this.id = id;
	}

	/**
	 * Returns null, not an empty list, until a key property is added or a list is set.
	 */
	public List<HbnKey_property> getComposite_id() {
		return composite_id;
	}

	/**
	 * Keeps the caller's list itself, so later addKey_property calls append to it, and passing
	 * null returns the group to its unset state.
	 */
	public void setComposite_id(List<HbnKey_property> composite_id) {
		this.composite_id = composite_id;
	}
	
	/**
	 * Creates the list lazily on first use; duplicates and null entries are accepted, since
	 * ArrayList takes both.
	 */
	public void addKey_property(HbnKey_property key_property) {
		if(composite_id==null) composite_id = new ArrayList<HbnKey_property>();
		composite_id.add(key_property);
	}

	/**
	 * Quietly ignores a missing list or entry; otherwise List.remove drops only the first equal
	 * entry, so an item added twice stays once.
	 */
	public void removeKey_property(HbnKey_property key_property) {
		if(composite_id==null || !composite_id.contains(key_property)) return;
		composite_id.remove(key_property);
	}

	public List<HbnProperty> getProperty() {
		return property;
	}

	public void setProperty(List<HbnProperty> property) {
		this.property = property;
	}

	public void addProperty(HbnProperty property) {
		if(this.property==null) this.property = new ArrayList<HbnProperty>();
		this.property.add(property);
	}
	
	public void removeProperty(HbnProperty property) {
		if(this.property==null || !this.property.contains(property)) return;
		this.property.remove(property);
	}

	public List<HbnMany_to_one> getMany_to_one() {
		return many_to_one;
	}

	public void setMany_to_one(List<HbnMany_to_one> many_to_one) {
		this.many_to_one = many_to_one;
	}
	
	public void addMany_to_one(HbnMany_to_one many_to_one) {
		if(this.many_to_one==null) this.many_to_one = new ArrayList<HbnMany_to_one>();
		this.many_to_one.add(many_to_one);
	}

	public void removeMany_to_one(HbnMany_to_one many_to_one) {
		if(this.many_to_one==null || !this.many_to_one.contains(many_to_one)) return;
		this.many_to_one.remove(many_to_one);
	}
	
	public List<HbnList> getList() {
		return list;
	}

	public void setList(List<HbnList> list) {
		this.list = list;
	}
	
	public void addList(HbnList list) {
		if(this.list==null) this.list = new ArrayList<HbnList>();
		this.list.add(list);
	}

	public void removeList(HbnList list) {
		if(this.list==null || !this.list.contains(list)) return;
		this.list.remove(list);
	}

	public List<HbnSet> getSet() {
		return set;
	}

	public void setSet(List<HbnSet> set) {
		this.set = set;
	}

	public void addSet(HbnSet set) {
		if(this.set==null) this.set = new ArrayList<HbnSet>();
		this.set.add(set);
	}

	public void removeSet(HbnSet set) {
		if(this.set==null || !this.set.contains(set)) return;
		this.set.remove(set);
	}
}
