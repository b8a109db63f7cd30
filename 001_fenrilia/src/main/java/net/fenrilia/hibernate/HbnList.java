/*
 * Adds to HbnCollection an optional list-index element plus two single-valued slots, element and
 * one_to_many. None of them is checked against the others, so each setter simply replaces the
 * object it held.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name="List")
public class HbnList extends HbnCollection {
	/**
	 * Hyphenated names in the annotations differ from the underscore field names.
	 */
	@MdlElement(name="list-index", type="net.fenrilia.hibernate.List-index")
	private HbnList_index list_index;
	
	@MdlElement(type="net.fenrilia.hibernate.Element")
	private HbnElement element;
	
	@MdlElement(name="one-to-many", type="net.fenrilia.hibernate.One-to-many")
	private HbnOne_to_many one_to_many;

	public HbnList_index getList_index() {
		return list_index;
	}

	public void setList_index(HbnList_index list_index) {
		this.list_index = list_index;
	}

	public HbnElement getElement() {
		return element;
	}

	public void setElement(HbnElement element) {
		this.element = element;
	}

	public HbnOne_to_many getOne_to_many() {
		return one_to_many;
	}

	public void setOne_to_many(HbnOne_to_many one_to_many) {
		this.one_to_many = one_to_many;
	}
}
