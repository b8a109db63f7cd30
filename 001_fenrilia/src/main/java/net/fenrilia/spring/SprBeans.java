/*
 * Models the root beans element of a Spring bean definition file: three namespace attributes
 * preset to the beans schema values and a list of SprBean children. addBean and removeBean let
 * callers change the list without creating it first.
 */
package net.fenrilia.spring;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name = "Beans")
public class SprBeans extends BaseObject {

	@MdlAttribute(type = "string")
	private String xmlns = "http://www.springframework.org/schema/beans";

	/**
	 * The name argument gives the XML attribute its prefixed form, which a Java field name cannot
	 * contain.
	 */
	@MdlAttribute(name = "xmlns:xsi", type = "string")
	private String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance";

	@MdlAttribute(name = "xsi:schemaLocation", type = "string")
	private String xsi_schemaLocation = "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.0.xsd";

	@MdlElement(type = "net.fenrilia.spring.Bean")
	private List<SprBean> bean;

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public String getXmlns_xsi() {
		return xmlns_xsi;
	}

	public void setXmlns_xsi(String xmlns_xsi) {
		this.xmlns_xsi = xmlns_xsi;
	}

	public String getXsi_schemaLocation() {
		return xsi_schemaLocation;
	}

	public void setXsi_schemaLocation(String xsi_schemaLocation) {
		this.xsi_schemaLocation = xsi_schemaLocation;
	}

	public List<SprBean> getBean() {
		return bean;
	}

	public void setBean(List<SprBean> bean) {
		this.bean = bean;
	}

	/**
	 * The list is created on the first add, and duplicates are kept because nothing checks for
	 * them.
	 */
	public void addBean(SprBean bean) {
		if (this.bean == null) {
			this.bean = new ArrayList<>();
		}
		this.bean.add(bean);
	}

	/**
	 * Does nothing when the list is null or lacks the bean; otherwise removes its first equal
	 * occurrence.
	 */
	public void removeBean(SprBean bean) {
		if (this.bean != null && this.bean.contains(bean)) {
			this.bean.remove(bean);
		}
	}

}
