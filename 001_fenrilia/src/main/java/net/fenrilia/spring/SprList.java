package net.fenrilia.spring;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model of a Spring list of plain values, keeping a back reference to the property that holds it.
 */
@MdlClass(name = "List")
public class SprList extends BaseObject {

	@MdlField(type = "net.fenrilia.spring.SprProperty")
	private SprProperty _parent;

	/**
	 * No singular, so each string is written directly as a "value" element.
	 */
	@MdlElement(type = "string")
	private List<String> value;

	public SprProperty get_parent() {
		return _parent;
	}

	public void set_parent(SprProperty _parent) {
		this._parent = _parent;
	}

	public List<String> getValue() {
		return value;
	}

	/**
	 * Keeps the given list itself, not a copy; after null, addValue creates a new list.
	 */
	public void setValue(List<String> value) {
		this.value = value;
	}

	/**
	 * Creates the list on first add, so getValue returns null until then; duplicates are kept.
	 */
	public void addValue(String value) {
		// Without braces, only the assignment depends on the null check; the add below always
		// runs.
		if (this.value == null)
			this.value = new ArrayList<>();
		this.value.add(value);
	}

	/**
	 * A null list or an absent value is ignored, and only the first equal value is removed.
	 */
	public void removeValue(String value) {
		if (this.value != null && this.value.contains(value))
			this.value.remove(value);
	}

}
