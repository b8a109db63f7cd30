/*
 * Models a map value inside a SprProperty: a back-reference to that property and a list of
 * SprEntry children, each named entry.
 */
package net.fenrilia.spring;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

@MdlClass(name = "Map")
public class SprMap extends BaseObject {

	// 상위 SprProperty 참조. MdlElement가 아닌 MdlField로 표시한다.
	@MdlField(type = "net.fenrilia.spring.SprProperty")
	private SprProperty _parent;

	@MdlElement(singular = "entry", type = "net.fenrilia.spring.Entry")
	private List<SprEntry> entries;

	public SprProperty get_parent() {
		return _parent;
	}

	public void set_parent(SprProperty _parent) {
		this._parent = _parent;
	}

	public List<SprEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<SprEntry> entries) {
		this.entries = entries;
	}

	/**
	 * Creates the list on first use and only appends; removeEntry does nothing when the list is
	 * null or lacks the entry, and otherwise removes its first equal occurrence.
	 */
	public void addEntry(SprEntry entry) {
		if (entries == null)
			entries = new ArrayList<>();
		entries.add(entry);
	}

	public void removeEntry(SprEntry entry) {
		if (entries != null && entries.contains(entry))
			entries.remove(entry);
	}

}
