/*
 * Holds one key and value pair of a Spring map as two string attributes, with a back-reference to
 * the enclosing map.
 */
package net.fenrilia.spring;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model of one Spring map entry, with the key and the value both held as attributes.
 */
@MdlClass(name = "Entry")
public class SprEntry extends BaseObject {

	/**
	 * Marked as MdlField, so the link to the owning map is kept in memory but not written.
	 * set_parent does not add this entry to that map.
	 */
	@MdlField(type = "net.fenrilia.spring.SprMap")
	private SprMap _parent;

	@MdlAttribute(type = "string")
	private String key;

	@MdlAttribute(type = "string")
	private String value;

	public SprMap get_parent() {
		return _parent;
	}

	public void set_parent(SprMap _parent) {
		this._parent = _parent;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
