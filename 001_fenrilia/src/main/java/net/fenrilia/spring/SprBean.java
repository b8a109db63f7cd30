package net.fenrilia.spring;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model of a Spring bean definition: id, class and factory attributes, with one property child per
 * entry of the property list.
 */
@MdlClass(name = "Bean")
public class SprBean extends BaseObject {

	/**
	 * Back reference to the owning beans root, marked as MdlField rather than MdlElement so it is
	 * not written.
	 */
	@MdlField(type = "net.fenrilia.spring.SprBeans")
	private SprBeans _parent;

	/**
	 * Bean id; nothing here checks that it is unique among the beans of the same root.
	 */
	@MdlAttribute(type = "string")
	private String id;

	/**
	 * Named clazz because class is a reserved word, while the attribute remains "class".
	 */
	@MdlAttribute(name = "class", type = "string")
	private String clazz;

	/**
	 * The name attribute gives the hyphenated XML name, which cannot be a Java identifier, so the
	 * field uses an underscore instead.
	 */
	@MdlAttribute(name = "factory-bean", type = "string")
	private String factory_bean;

	/**
	 * Set independently of clazz and factory_bean; nothing here checks that one of them
	 * accompanies it.
	 */
	@MdlAttribute(name = "factory-method", type = "string")
	private String factory_method;

	/**
	 * No singular, so each entry is written directly as a "property" element.
	 */
	@MdlElement(type = "net.fenrilia.spring.Property")
	private List<SprProperty> property;

	public SprBeans get_parent() {
		return _parent;
	}

	/**
	 * Stores the reference only; the beans root is not told about this bean.
	 */
	public void set_parent(SprBeans _parent) {
		this._parent = _parent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getFactory_bean() {
		return factory_bean;
	}

	public void setFactory_bean(String factory_bean) {
		this.factory_bean = factory_bean;
	}

	public String getFactory_method() {
		return factory_method;
	}

	public void setFactory_method(String factory_method) {
		this.factory_method = factory_method;
	}

	public List<SprProperty> getProperty() {
		return property;
	}

	/**
	 * Holds the caller's list by reference; after null, the next addProperty starts a fresh list.
	 */
	public void setProperty(List<SprProperty> property) {
		this.property = property;
	}

	/**
	 * Creates the list on first add, so getProperty returns null until a property is added or a
	 * list is set. The property's _parent is left as it is.
	 */
	public void addProperty(SprProperty property) {
		if (this.property == null) {
			this.property = new ArrayList<>();
		}
		// Duplicates are not checked, so adding the same property twice puts it in the list twice.
		this.property.add(property);
	}

	/**
	 * A null list or an absent property is ignored, and only the first equal element is removed.
	 */
	public void removeProperty(SprProperty property) {
		if (this.property != null && this.property.contains(property)) {
			this.property.remove(property);
		}
	}

}
