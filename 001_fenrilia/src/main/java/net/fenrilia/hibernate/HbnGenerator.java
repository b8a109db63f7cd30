package net.fenrilia.hibernate;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;

/**
 * Generator child of an id, naming the generator class or a short name such as "identity".
 */
@MdlClass(name="Generator")
public class HbnGenerator extends BaseObject {
	/**
	 * Field renamed because class is a reserved word, while the attribute remains "class".
	 */
	@MdlAttribute(name="class", type="string")
	private String clazz;

	/**
	 * Returns the value written as the "class" attribute; it stays null until setClazz is called.
	 */
	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
}
