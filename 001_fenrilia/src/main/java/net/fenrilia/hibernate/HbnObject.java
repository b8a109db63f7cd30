package net.fenrilia.hibernate;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;

/**
 * Shared base for class, collection and property, holding the name attribute that all of them
 * write.
 */
@MdlClass(name="Object")
public class HbnObject extends BaseObject {
	/**
	 * Subclasses such as HbnProperty inherit this field, so renaming it changes the attribute they
	 * all write.
	 */
	@MdlAttribute(type="string")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
