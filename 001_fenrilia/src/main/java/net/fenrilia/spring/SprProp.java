/*
 * Holds one key and value pair of a Spring props element, with a back-reference to the property
 * that contains it.
 */
package net.fenrilia.spring;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.annotation.MdlText;

/**
 * Model of one Spring prop: the key is an attribute and the value the element text.
 */
@MdlClass(name = "Prop")
public class SprProp extends BaseObject {

	/**
	 * Marked as MdlField, so it is not written. Setting it does not register this prop with that
	 * property.
	 */
	@MdlField(type = "net.fenrilia.spring.SprProperty")
	private SprProperty _parent;

	@MdlAttribute(type = "string")
	private String key;

	/**
	 * MdlText puts the value in the element body, not in an attribute. SprEntry differs, keeping
	 * both key and value as attributes.
	 */
	@MdlText(type = "string")
	private String value;

	public SprProperty get_parent() {
		return _parent;
	}

	public void set_parent(SprProperty _parent) {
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
