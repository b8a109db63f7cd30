package net.fenrilia.model;

import java.util.Date;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlElement;

/**
 * Base class of generated models declared with extends="MyObject": an id, a name, who created and
 * last modified the object and when, a status and a description. The annotations match what the
 * generator writes for the same model fields, so IdGenerator finds the id and the DAO fills
 * creator, created, modifier and modified.
 */
public class MyObject extends BaseObject {
    @MdlAttribute(type = "id")
    private String id;
    @MdlAttribute(type = "string")
    private String name;
    /**
     * On update the DAO keeps creator and created and refreshes modifier and modified;
     * createGetUpdateSetDelete checks this, including a later modified time.
     */
    @MdlAttribute(type = "creator")
    private String creator;
    @MdlAttribute(type = "creationDate")
    private Date created;
    @MdlAttribute(type = "modifier")
    private String modifier;
    @MdlAttribute(type = "modificationDate")
    private Date modified;
    @MdlAttribute(type = "string")
    private String status;
    /**
     * Mapped to a column named desc, typed as text, and written as a child element rather than an
     * attribute.
     */
    @MdlElement(column = "desc", type = "text")
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
