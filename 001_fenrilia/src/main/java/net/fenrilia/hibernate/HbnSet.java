/*
 * Adds to HbnCollection an order-by string and the same element and one_to_many slots as HbnList,
 * without a list index. Each slot holds one object; setting it again replaces the old one, and
 * nothing ties element and one_to_many together.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name="Set")
public class HbnSet extends HbnCollection {
	/**
	 * Kept as raw text, not parsed here.
	 */
	@MdlAttribute(name="order-by", type="string")
	private String order_by;
	
	@MdlElement(type="net.fenrilia.hibernate.Element")
	private HbnElement element;
	
	@MdlElement(name="one-to-many", type="net.fenrilia.hibernate.One-to-many")
	private HbnOne_to_many one_to_many;

	public String getOrder_by() {
		return order_by;
	}

	public void setOrder_by(String order_by) {
		this.order_by = order_by;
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
