/*
 * Finds an object's id field by walking its class hierarchy for a field whose MdlAttribute or
 * MdlElement type starts with id, then reads or fills that field reflectively. As a Hibernate
 * generator it reuses an id already set on a BaseObject.
 */
package net.fenrilia.model.util;

import java.io.Serializable;
import java.lang.reflect.Field;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.TransferObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlElement;

import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.UUIDHexGenerator;

public class IdGenerator extends UUIDHexGenerator {

	/**
	 * An object whose id field holds abc is stored under abc. No id field, a null id or an empty
	 * one falls back to a UUIDHexGenerator value.
	 */
	@Override
	public Serializable generate(SessionImplementor session, Object obj) {
		if (obj instanceof BaseObject) {
			String id = getId((BaseObject) obj);

			if (!Fenrilia.isEmpty(id)) {
				return id;
			}
		}

		return super.generate(session, obj);
	}

	/**
	 * Fills the id with Fenrilia.newUId() only when it is null or its string form is empty. No id
	 * field or a failed reflective access leaves the object unchanged.
	 */
	public static void populateId(BaseObject object) {
		Field idField = getIdField(object.getClass());

		if (idField == null) {
			return;
		}

		if (!idField.isAccessible()) {
			idField.setAccessible(true);
		}

		try {
			Object id = idField.get(object);

			if (id == null || Fenrilia.isEmpty(id.toString())) {
				idField.set(object, Fenrilia.newUId());
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	public static String getId(BaseObject object) {
		Field idField = getIdField(object.getClass());

		if (idField == null) {
			return null;
		}

		if (!idField.isAccessible()) {
			idField.setAccessible(true);
		}

		try {
			Object id = idField.get(object);

			return (id == null) ? null : id.toString();
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		return null;
	}

	public static Field getIdField(Class<?> clazz) {
		// The walk stops at these classes, so their own fields are never taken as the id.
		if ((clazz == BaseObject.class) || (clazz == TransferObject.class) || (clazz == Object.class)) {
			return null;
		}

		// Superclasses are searched first, so an id field in an ancestor wins over one in a
		// subclass.
		Field field = getIdField(clazz.getSuperclass());

		if (field != null) {
			return field;
		}

		Field[] fields = clazz.getDeclaredFields();

		if (Fenrilia.isEmpty(fields)) {
			return null;
		}

		for (Field f : fields) {
			MdlAttribute attr = f.getAnnotation(MdlAttribute.class);

			if (attr != null) {
				if (attr.type().startsWith("id")) {
					return f;
				}
			} else {
				MdlElement elem = f.getAnnotation(MdlElement.class);

				if (elem != null) {
					if (elem.type().startsWith("id")) {
						return f;
					}
				}
			}
		}

		return null;
	}

}
