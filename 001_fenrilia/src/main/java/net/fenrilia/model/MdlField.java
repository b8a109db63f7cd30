package net.fenrilia.model;

/**
 * Model class "Field": one field of a model class. MdlAttribute, MdlElement and MdlText extend it
 * to say how the field is written; a plain "field" entry is neither written nor read.
 */
@net.fenrilia.model.annotation.MdlClass(name = "Field")
public class MdlField extends MdlObject {

    /**
     * Model type such as "string", "id", "date" or a qualified class name; null is read as
     * "string" by the generator.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Database column; "disabled" leaves the field out of the mapping.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String column;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * Boxed like reference, so null means no length was given rather than a length of zero.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private Long length;

    public Long getLength() {
        return length;
    }

    /**
     * Takes a boxed Long, so passing null clears the length.
     */
    public void setLength(Long length) {
        this.length = length;
    }

    /**
     * "*" marks a collection; anything else, or null, a single value.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String multiplicity;

    public String getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(String multiplicity) {
        this.multiplicity = multiplicity;
    }

    /**
     * True when the field only refers to an object it does not own. Boxed, so null means unset.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean reference;

    /**
     * Returns the boxed value. Unboxing a null here throws NullPointerException, so callers must
     * test for null first.
     */
    public Boolean getReference() {
        return reference;
    }

    public void setReference(Boolean reference) {
        this.reference = reference;
    }

    /**
     * "enabled" asks for a generated index name; any other value is the index name itself.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Kept as a raw string; nothing here checks that it names an existing field or column.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String orderBy;

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * A string whatever the field type, so a date or number default is stored as text.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String defaultValue;

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Plural name of a collection; "auto" or null derives it from the name, and "none" keeps the
     * name as it is.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String plural;

    public String getPlural() {
        return plural;
    }

    public void setPlural(String plural) {
        this.plural = plural;
    }
}
