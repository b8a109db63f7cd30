package net.fenrilia.hibernate;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;

/**
 * List-index child of a list, naming the column that keeps the position.
 */
@MdlClass(name="List-index")
public class HbnList_index extends BaseObject {
	/**
	 * With no name in the annotation, the attribute takes the field name, "column".
	 */
	@MdlAttribute(type="string")
	private String column;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
}
