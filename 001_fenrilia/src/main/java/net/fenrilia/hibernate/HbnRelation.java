/*
 * Base of both relation kinds, holding the referenced class name and the not-found setting as
 * plain strings.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;

@MdlClass(name="Relation")
public class HbnRelation extends BaseObject {
	/**
	 * Named clazz because class is a reserved word; the annotation keeps class.
	 */
	@MdlAttribute(name="class", type="string")
	private String clazz;
	
	@MdlAttribute(name="not-found", type="string")
	private String not_found;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getNot_found() {
		return not_found;
	}

	public void setNot_found(String not_found) {
		this.not_found = not_found;
	}
}
