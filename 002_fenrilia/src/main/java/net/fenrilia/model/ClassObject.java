/*
 * A model object whose only own state is a string id, marked as an MdlAttribute.
 */
package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlAttribute;

public class ClassObject extends BaseObject {
    @MdlAttribute
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
