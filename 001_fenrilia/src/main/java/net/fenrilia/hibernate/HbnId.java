/*
 * Models the identifier of a class entry: the property fields it inherits plus an unsaved-value
 * string and one generator element, both null until set.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name="Id")
public class HbnId extends HbnProperty {
	/**
	 * Stored as text, so no type check is made on the value.
	 */
	@MdlAttribute(name="unsaved-value", type="string")
	private String unsaved_value;
	
	@MdlElement(type="net.fenrilia.hibernate.Generator")
	private HbnGenerator generator;

	public String getUnsaved_value() {
		return unsaved_value;
	}

	public void setUnsaved_value(String unsaved_value) {
		this.unsaved_value = unsaved_value;
	}

	public HbnGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(HbnGenerator generator) {
		this.generator = generator;
	}
}
