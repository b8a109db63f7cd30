/*
 * Plain data holder for the model element named Web: one string kept as the annotated text content
 * plus two string child elements, each read and written through an unchecked getter and setter.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Web")
public class MdlWeb extends BaseObject {

	@net.fenrilia.model.annotation.MdlText(type = "string")
	private String value;

	@net.fenrilia.model.annotation.MdlElement(type = "string")
	private String contextConfigLocation;

	@net.fenrilia.model.annotation.MdlElement(type = "string")
	private String xml;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getContextConfigLocation() {
		return contextConfigLocation;
	}

	public void setContextConfigLocation(String contextConfigLocation) {
		this.contextConfigLocation = contextConfigLocation;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

}
