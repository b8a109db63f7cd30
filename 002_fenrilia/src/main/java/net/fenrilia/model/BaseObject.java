/*
 * Serves as the base for the model types. It gives every object name-based field access, XML
 * conversion at a chosen level and copying through Fenrilia's reflection helpers, and it ties
 * hashCode and equals to the id that IdGenerator reports. Objects without an id fall back to
 * identity.
 */
package net.fenrilia.model;

import java.io.Serializable;
import java.lang.reflect.Field;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.util.IdGenerator;

public abstract class BaseObject implements Serializable {
    public static final String LEVEL_ALL = "all";
    public static final String LEVEL_REDUCED = "reduced";
    public static final String LEVEL_FLAT = "flat";
    public static final String LEVEL_LITE = "lite";

    public Field field(String name) {
        return Fenrilia.getField(getClass(), name);
    }

    public Field[] fields() {
        return Fenrilia.getFields(getClass());
    }

    public Object get(String name) {
        return Fenrilia.getValue(this, name);
    }

    public void set(String name, Object value) {
        Fenrilia.setValue(this, name, value);
    }

    public Object value(String name) {
        return Fenrilia.getValue(this, name);
    }

    /**
     * Unlike set, this returns whatever Fenrilia.setValue returns.
     */
    public Object value(String name, Object value) {
        return Fenrilia.setValue(this, name, value);
    }

    public <T extends BaseObject> T toObject(String xml) {
        return toObject(xml, LEVEL_ALL);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseObject> T toObject(String xml, String level) {
        if (Fenrilia.isEmpty(xml)) return null;
        // Fills this same object from the XML rather than a new one; the unchecked cast means the
        // caller's T must match the runtime class.
        return (T) Fenrilia.populate(xml, this, level);
    }

    @Override
    public String toString() {
        return toString(null, null, "5");
    }

    public String toString(String level) {
        return toString(null, null, level);
    }

    public String toString(String name, String tab, String level) {
        return Fenrilia.toXMLString(this, false, name, tab, level);
    }

    public String toXMLString() {
        return toXMLString(LEVEL_ALL);
    }

    public String toXMLString(String level) {
        return Fenrilia.toXMLString(this, true, null, null, level);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Copies into a fresh instance made through the no-argument constructor; if that
            // fails, the exception is dropped and Object.clone is tried.
            return Fenrilia.populate(this, this.getClass().newInstance());
        } catch (Exception e) {
        }
        return super.clone();
    }

    @Override
    public int hashCode() {
        String id = IdGenerator.getId(this);
        if (id == null) return super.hashCode();
        try {
            int len = id.length();
            // Last six hex digits of the id
            String hash = id.substring(len - 6, len);
            // For an id ending in 00ff1a this parses 0xff1a, giving 65306; equal ids always give
            // the same hash.
            return Integer.parseInt(hash, 16);
        } catch (Exception e) {
            // Ids that are short or not hex, such as numeric ids, hash as strings, so equal
            // objects still hash alike.
            return id.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) return true;
        // Requires the exact same class, so a subclass instance never equals a parent-type
        // instance, even with the same id.
        if (obj == null || !(obj instanceof BaseObject) || this.getClass() != obj.getClass()) return false;
        String id = IdGenerator.getId(this);
        // Here super.equals has already failed, so an object with no id is equal only to itself.
        if (id == null) return super.equals(obj);
        return id.equals(IdGenerator.getId((BaseObject) obj));
    }
}
