/*
 * Stores named parameters on a model object, preferring a declared field found by field(name) and
 * falling back to parameterMap for names without a field or values the field rejects. A successful
 * field write removes the name from the map, so a read goes to the field only while the map has no
 * entry for that name.
 */
package net.fenrilia.model;

import java.lang.reflect.Field;

import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.util.ListMap;

public class TransferObject extends BaseObject {

	@MdlElement(name = "parameters")
	private ListMap<String, Object> parameterMap = new ListMap<String, Object>();

	public TransferObject() {
		super();
	}

	public Object getParameter(String paramName) {
		Field field = field(paramName);

		// A value the field could not take was kept in the map instead.
		if (field != null && !parameterMap.containsKey(paramName)) {
			try {
				// A failed reflective read falls through to the map lookup below.
				return field.get(this);
			} catch (Exception ignore) {
			}
		}

		return parameterMap.get(paramName);
	}

	public void setParameter(String paramName, Object value) {
		Field field = field(paramName);

		if (field != null) {
			try {
				// If this throws, for example a String given to an int field, the value lands in
				// the map and the field keeps its old value.
				field.set(this, value);
				parameterMap.remove(paramName);
				return;
			} catch (Exception ignore) {
			}
		}

		parameterMap.put(paramName, value);
	}

	public ListMap<String, Object> getParameterMap() {
		return parameterMap;
	}

	/**
	 * The generic accessors of BaseObject follow the same field-or-map rule.
	 */
	@Override
	public Object get(String name) {
		return getParameter(name);
	}

	@Override
	public void set(String name, Object value) {
		setParameter(name, value);
	}

}
