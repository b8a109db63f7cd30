package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;

/**
 * Property mapping. Id, element and key-property extend it and so share these attributes.
 */
@MdlClass(name="Property")
public class HbnProperty extends HbnObject {
	/**
	 * Stored exactly as set; this class does no check that it names a known type.
	 */
	@MdlAttribute(type="string")
	private String type;
	
	/**
	 * Kept as a string, since it is only passed through to the mapping.
	 */
	@MdlAttribute(type="string")
	private String length;
	
	/**
	 * Null until set, like every attribute here; this class fills in no default column.
	 */
	@MdlAttribute(type="string")
	private String column;
	
	@MdlAttribute(type="string")
	private String index;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
