package net.fenrilia.model.editor;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.MdlField;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlElement;

/**
 * Holds field metadata for the editor: the Java field name and type, its accessor names and the
 * model field it came from. Adder, remover, generic and singular are set only for collections.
 */
public class FieldInfo extends BaseObject {

	@MdlAttribute
	private String name;

	/**
	 * Qualified Java type; for a collection, the collection interface such as java.util.List.
	 */
	@MdlAttribute
	private String type;

	/**
	 * Holds method names rather than values, e.g. "getName" and "setName" for a field called name.
	 */
	@MdlAttribute
	private String getter;

	@MdlAttribute
	private String setter;

	@MdlAttribute
	private String adder;

	@MdlAttribute
	private String remover;

	/**
	 * Qualified item type of a collection; empty for a single-valued field.
	 */
	@MdlAttribute
	private String generic;

	/**
	 * Name of one collection item, e.g. "repository" for a field named repositories.
	 */
	@MdlAttribute
	private String singular;

	/**
	 * Model field this info was built from. Null for the fixed MyObject fields until they are
	 * matched with the parsed model.
	 */
	@MdlElement
	private MdlField field;

	/**
	 * Leaves every field null; the values are filled in later through the setters.
	 */
	public FieldInfo() {
	}

	/**
	 * Sets only the four values every field has. Adder, remover, generic, singular and field stay
	 * null, as for a single-valued field.
	 */
	public FieldInfo(String name, String type, String getter, String setter) {
		this.name = name;
		this.type = type;
		this.getter = getter;
		this.setter = setter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGetter() {
		return getter;
	}

	public void setGetter(String getter) {
		this.getter = getter;
	}

	public String getSetter() {
		return setter;
	}

	public void setSetter(String setter) {
		this.setter = setter;
	}

	public String getAdder() {
		return adder;
	}

	public void setAdder(String adder) {
		this.adder = adder;
	}

	public String getRemover() {
		return remover;
	}

	public void setRemover(String remover) {
		this.remover = remover;
	}

	public String getGeneric() {
		return generic;
	}

	public void setGeneric(String generic) {
		this.generic = generic;
	}

	public String getSingular() {
		return singular;
	}

	public void setSingular(String singular) {
		this.singular = singular;
	}

	public MdlField getField() {
		return field;
	}

	public void setField(MdlField field) {
		this.field = field;
	}

}
