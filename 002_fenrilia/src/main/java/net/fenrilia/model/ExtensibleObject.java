/*
 * Keeps free-form named attributes and elements in two forms: a plain list of Property and a
 * ListMap keyed by name, with a changed flag for each kind. List setters rebuild the map and clear
 * the flag. Value setters edit only the map and raise the flag, so the next list getter rebuilds
 * the list from the map. Attributes hold one Property per name, while an element name maps to
 * either one Property or a List of them.
 */
package net.fenrilia.model;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.util.ListMap;

public class ExtensibleObject extends BaseObject {
    @MdlField
    private boolean extAttrsChanged = false;
    @MdlField
    private List<Property> extendedAttributes;
    @MdlField
    private ListMap<String, Property> extAttrMap = new ListMap<>();

    @MdlField
    private boolean extElemsChanged = false;
    @MdlField
    private List<Property> extendedElements;
    @MdlField
    private ListMap<String, Object> extElemMap = new ListMap<>();

    public List<Property> getExtendedAttributes() {
        if (!extAttrsChanged) return extendedAttributes;
        // Returns null without clearing the flag, so each later call checks the map again.
        if (extAttrMap.isEmpty()) return null;
        // A copy, so that setting the list back does not clear it along with the map.
        extendedAttributes = new ArrayList<>(extAttrMap.valueList());
        extAttrsChanged = false;
        return extendedAttributes;
    }

    public void setExtendedAttributes(List<Property> extAttrs) {
        // The caller's list is kept as is and returned by the getter until a value setter raises
        // the flag; a later duplicate name replaces the earlier entry only in the map.
        extendedAttributes = extAttrs;
        extAttrMap.clear();
        if (Fenrilia.isEmpty(extAttrs)) return;
        for (Property extAttr : extAttrs) {
            String name = extAttr.getName();
            extAttrMap.put(name, extAttr);
        }
        extAttrsChanged = false;
    }

    public String getExtendedAttributeValue(String name) {
        if (!extAttrMap.containsKey(name)) return null;

        return extAttrMap.get(name).getValue();
    }

    public void setExtendedAttributeValue(String name, String value) {
        extAttrsChanged = true;
        if (name == null) return;
        // A null value for an absent name falls through and stores a Property with a null value.
        if (value == null && extAttrMap.containsKey(name)) {
            extAttrMap.remove(name);
            return;
        }

        extAttrMap.put(name, new Property(name, value));
    }

    public List<Property> getExtendedElements() {
        if (!extElemsChanged) return extendedElements;
        if (extElemMap.isEmpty()) return null;
        List<Property> list = new ArrayList<>();
        // Entries come out grouped by name in keyList order: a=1, b=2, a=3 stored under a and b
        // rebuild as a=1, a=3 and then b=2 when keyList lists a first.
        List<String> keyList = extElemMap.keyList();
        for (String key : keyList) {
            Object value = extElemMap.get(key);
            // Values that are neither a Property nor a List are skipped.
            if (value instanceof Property) {
                list.add((Property) value);
            } else if (value instanceof List) {
                List<?> valueList = (List<?>) value;
                for (Object obj : valueList) {
                    list.add((Property) obj);
                }
            }
        }
        extendedElements = list;
        extElemsChanged = false;
        return list;
    }

    public void setExtendedElements(List<Property> extendedElements) {
        this.extendedElements = extendedElements;
        extElemMap.clear();
        if (Fenrilia.isEmpty(extendedElements)) return;
        for (Property extendedElement : extendedElements) {
            String name = extendedElement.getName();
            // A second element with the same name turns the single Property into a two-item list;
            // further ones are appended to that list.
            if (extElemMap.containsKey(name)) {
                Object obj = extElemMap.get(name);
                if (obj instanceof Property) {
                    List<Property> list = new ArrayList<>();
                    list.add((Property) obj);
                    list.add(extendedElement);
                    extElemMap.put(name, list);
                } else if (obj instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<Property> list = (List<Property>) obj;
                    list.add(extendedElement);
                }
            } else {
                extElemMap.put(name, extendedElement);
            }
        }
        extElemsChanged = false;
    }

    public String getExtendedElementValue(String name) {
        if (!extElemMap.containsKey(name)) return null;
        Object obj = extElemMap.get(name);
        String value = null;
        if (obj instanceof Property) {
            Property extElem = (Property) obj;
            value = extElem.getValue();
        } else if (obj instanceof List) {
            @SuppressWarnings("unchecked")
            List<Property> extElemList = (List<Property>) obj;
            if (!extElemList.isEmpty()) {
                // With several elements under the name, only the first one's value is returned.
                Property extElem = extElemList.get(0);
                value = extElem.getValue();
            }
        }

        return value;
    }

    public void setExtendedElementValue(String name, String value) {
        extElemsChanged = true;
        if (name == null) return;
        // A value that Fenrilia.isEmpty rejects removes the name, along with any list under it,
        // rather than storing an empty Property.
        if (Fenrilia.isEmpty(value)) {
            if (extElemMap.containsKey(name)) extElemMap.remove(name);
            return;
        }

        extElemMap.put(name, new Property(name, value));
    }

    public List<String> getExtendedElementValues(String name) {
        if (extElemMap.containsKey(name)) {
            Object obj = extElemMap.get(name);
            List<String> values = null;
            // A single Property is wrapped in a new one-item list; an empty stored list yields
            // null, as does an absent name.
            if (obj instanceof Property) {
                Property extElem = (Property) obj;
                values = new ArrayList<>();
                values.add(extElem.getValue());
            } else if (obj instanceof List) {
                @SuppressWarnings("unchecked")
                List<Property> extElemList = (List<Property>) obj;
                if (!extElemList.isEmpty()) {
                    values = new ArrayList<>();
                    for (Property extElem : extElemList) {
                        values.add(extElem.getValue());
                    }
                }
            }
            return values;
        }

        return null;
    }

    public void setExtendedElementValues(String name, List<String> values) {
        extElemsChanged = true;
        if (Fenrilia.isEmpty(values)) {
            setExtendedElementValue(name, null);
            return;
        }
        // One value is stored as a single Property, the same shape setExtendedElements gives a
        // name that occurs once.
        if (values.size() == 1) {
            setExtendedElementValue(name, values.get(0));
            return;
        }

        List<Property> list = new ArrayList<>();
        for (String value : values) {
            Property obj = new Property(name, value);
            list.add(obj);
        }

        // Two or more values replace whatever was under the name with a new list holding one
        // Property per value.
        extElemMap.put(name, list);
    }

    public void addExtendedElement(Property extendedElement) {
        if (extendedElement == null) return;
        // Reading through the getter first rebuilds the list from any value-setter changes, so
        // they survive when setExtendedElements rebuilds the map.
        List<Property> extElems = this.getExtendedElements();
        // A copy, as the list may be the caller's own or a fixed-size one.
        extElems = (extElems == null) ? new ArrayList<>() : new ArrayList<>(extElems);
        extElems.add(extendedElement);
        this.setExtendedElements(extElems);
    }
}
