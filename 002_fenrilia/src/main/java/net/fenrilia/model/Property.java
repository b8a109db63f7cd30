package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlText;

/**
 * A named string value, such as an extended attribute or element of an ExtensibleObject.
 */
public class Property extends BaseObject {
    /**
     * name is written as an attribute and value as the element's text content.
     */
    @MdlAttribute
    private String name;
    @MdlText
    private String value;

    public Property() {
    }

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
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
}
