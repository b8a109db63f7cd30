/*
 * Models a collection's key element with two string attributes, a column and a foreign-key name,
 * each null until its setter is called.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;

@MdlClass(name="Key")
public class HbnKey extends BaseObject {
	@MdlAttribute(type="string")
	private String column;
	
	/**
	 * The annotation gives the hyphenated name the Java field cannot use.
	 */
	@MdlAttribute(name="foreign-key", type="string")
	private String foreign_key;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getForeign_key() {
		return foreign_key;
	}

	public void setForeign_key(String foreign_key) {
		this.foreign_key = foreign_key;
	}
}
