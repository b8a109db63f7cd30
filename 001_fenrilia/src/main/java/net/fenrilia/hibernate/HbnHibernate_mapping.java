/*
 * Root of the mapping document model: a package name, a default-lazy flag and a list of class
 * entries, with the DTD declaration carried on the class annotation. The class list follows the
 * HbnClass pattern: null until the first addClazz or setClazz, returned and stored without
 * copying.
 */
package net.fenrilia.hibernate;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

@MdlClass(name="Hibernate-mapping", dtd="hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\"")
public class HbnHibernate_mapping extends BaseObject {
	/**
	 * The field is pkg because package is a reserved word; the annotation restores that name.
	 */
	@MdlAttribute(name="package", type="string")
	private String pkg;
	
	/**
	 * Boxed Boolean, so null can mean the attribute was never set.
	 */
	@MdlAttribute(name="default-lazy", type="boolean")
	private Boolean default_lazy;
	
	@MdlElement(name="class", type="net.fenrilia.hibernate.Class")
	private List<HbnClass> clazz;

	public String getPackage() {
		return pkg;
	}

	public void setPackage(String pkg) {
		this.pkg = pkg;
	}

	public Boolean getDefault_lazy() {
		return default_lazy;
	}

	public void setDefault_lazy(Boolean default_lazy) {
		this.default_lazy = default_lazy;
	}

	public List<HbnClass> getClazz() {
		return clazz;
	}

	public void setClazz(List<HbnClass> clazz) {
		this.clazz = clazz;
	}
	
	public void addClazz(HbnClass clazz) {
		if(this.clazz==null) this.clazz = new ArrayList<HbnClass>();
		this.clazz.add(clazz);
	}
	
	public void removeClazz(HbnClass clazz) {
		if(this.clazz==null || !this.clazz.contains(clazz)) return;
		this.clazz.remove(clazz);
	}
}
