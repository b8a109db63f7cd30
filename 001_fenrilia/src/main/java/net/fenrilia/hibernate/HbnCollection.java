/*
 * Holds what list and set mappings share: a table name, a cascade setting kept as free text and a
 * single key element. HbnList and HbnSet extend it and add their own children.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name="Collection")
public class HbnCollection extends HbnObject {
	@MdlAttribute(type="string")
	private String table;
	
	@MdlAttribute(type="string")
	private String cascade;
	
	@MdlElement(type="net.fenrilia.hibernate.Key")
	private HbnKey key;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getCascade() {
		return cascade;
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	public HbnKey getKey() {
		return key;
	}

	public void setKey(HbnKey key) {
		this.key = key;
	}
}
