/*
 * Models one property of a SprBean: name, value and ref as string attributes, an optional list,
 * map or series of SprProp children as elements, and a back-reference to the owning bean. The
 * setters do not check which of value, ref, list, props or map is filled, so any combination can
 * be stored.
 */
package net.fenrilia.spring;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

@MdlClass(name = "Property")
public class SprProperty extends BaseObject {

	// 상위 SprBean 참조. MdlElement가 아닌 MdlField로 표시한다.
	@MdlField(type = "net.fenrilia.spring.SprBean")
	private SprBean _parent;

	@MdlAttribute(type = "string")
	private String name;

	@MdlAttribute(type = "string")
	private String value;

	@MdlAttribute(type = "string")
	private String ref;

	@MdlElement(type = "net.fenrilia.spring.List")
	private SprList list;

	@MdlElement(singular = "prop", type = "net.fenrilia.spring.Prop")
	private List<SprProp> props;

	@MdlElement(type = "net.fenrilia.spring.Map")
	private SprMap map;

	public SprBean get_parent() {
		return _parent;
	}

	public void set_parent(SprBean _parent) {
		this._parent = _parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public SprList getList() {
		return list;
	}

	public void setList(SprList list) {
		this.list = list;
	}

	public List<SprProp> getProps() {
		return props;
	}

	public void setProps(List<SprProp> props) {
		this.props = props;
	}

	/**
	 * props is created on the first add, and removeProp does nothing when it is null or lacks the
	 * prop; setProps can swap in any list, including null.
	 */
	public void addProp(SprProp prop) {
		if (this.props == null)
			props = new ArrayList<>();
		props.add(prop);
	}

	public void removeProp(SprProp prop) {
		if (props != null && props.contains(prop))
			props.remove(prop);
	}

	public SprMap getMap() {
		return map;
	}

	/**
	 * Only stores the reference and does not set the map's _parent, so call set_parent on the map
	 * as well to keep the back-reference consistent.
	 */
	public void setMap(SprMap map) {
		this.map = map;
	}

}
