/*
 * Describes one class in the model: a name inherited from MdlObject, string attributes such as the
 * extended type and table, Boolean switches, a list of field definitions, and twenty-four optional
 * MdlImplementation hooks. The hooks come in before, after and throws triplets for eight
 * operations: Get, Set, Create, Update, Delete, GetList, GetSize and DeleteList. Every member is
 * reached only through its getter and setter, with no checks, copying or required call order, and
 * annotations mark each field as an attribute or an element.
 */
package net.fenrilia.model;

import java.util.List;

/**
 * The annotation is written fully qualified because the simple name MdlClass here refers to this
 * class itself; the attribute and element annotations are qualified for the same reason, since
 * their simple names match classes in this package.
 */
@net.fenrilia.model.annotation.MdlClass(name = "Class")
public class MdlClass extends MdlObject {

    /**
     * extends is a reserved word in Java, so the field is spelled extendz and the annotation's
     * name carries the model name extends; the accessors are getExtends and setExtends to match.
     */
    @net.fenrilia.model.annotation.MdlAttribute(name = "extends")
    private String extendz;

    public String getExtends() {
        return extendz;
    }

    public void setExtends(String extendz) {
        this.extendz = extendz;
    }

    /**
     * Plain string attributes from here through titleField; each is null until set and is not
     * validated here.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String table;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String dtd;

    public String getDtd() {
        return dtd;
    }

    public void setDtd(String dtd) {
        this.dtd = dtd;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String titleField;

    public String getTitleField() {
        return titleField;
    }

    public void setTitleField(String titleField) {
        this.titleField = titleField;
    }

    /**
     * The only switch that starts true: an object that never calls setModelEnabled reports TRUE.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean modelEnabled = Boolean.TRUE;

    public Boolean getModelEnabled() {
        return modelEnabled;
    }

    /**
     * Accepts null, after which the getter returns null instead of TRUE.
     */
    public void setModelEnabled(Boolean modelEnabled) {
        this.modelEnabled = modelEnabled;
    }

    /**
     * Autoboxed to Boolean.FALSE; with the aop, rest and admin switches below, these four are off
     * unless set.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean daoEnabled = false;

    public Boolean getDaoEnabled() {
        return daoEnabled;
    }

    public void setDaoEnabled(Boolean daoEnabled) {
        this.daoEnabled = daoEnabled;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean aopEnabled = false;

    public Boolean getAopEnabled() {
        return aopEnabled;
    }

    public void setAopEnabled(Boolean aopEnabled) {
        this.aopEnabled = aopEnabled;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean restEnabled = false;

    public Boolean getRestEnabled() {
        return restEnabled;
    }

    public void setRestEnabled(Boolean restEnabled) {
        this.restEnabled = restEnabled;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean adminEnabled = false;

    public Boolean getAdminEnabled() {
        return adminEnabled;
    }

    public void setAdminEnabled(Boolean adminEnabled) {
        this.adminEnabled = adminEnabled;
    }

    /**
     * Unlike the switches above, the three extended switches have no initializer and start null,
     * so each has three states and a caller unboxing the getter's result must allow for null.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean extendedAttributesEnabled;

    public Boolean getExtendedAttributesEnabled() {
        return extendedAttributesEnabled;
    }

    public void setExtendedAttributesEnabled(Boolean extendedAttributesEnabled) {
        this.extendedAttributesEnabled = extendedAttributesEnabled;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean extendedElementsEnabled;

    public Boolean getExtendedElementsEnabled() {
        return extendedElementsEnabled;
    }

    public void setExtendedElementsEnabled(Boolean extendedElementsEnabled) {
        this.extendedElementsEnabled = extendedElementsEnabled;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private Boolean extendedPropertiesEnabled;

    public Boolean getExtendedPropertiesEnabled() {
        return extendedPropertiesEnabled;
    }

    public void setExtendedPropertiesEnabled(Boolean extendedPropertiesEnabled) {
        this.extendedPropertiesEnabled = extendedPropertiesEnabled;
    }

    /**
     * Each member maps an element name to a class, as in
     * "attribute,net.fenrilia.model.MdlAttribute", so each entry keeps its subtype when read back.
     */
    @net.fenrilia.model.annotation.MdlElement(members = { "attribute,net.fenrilia.model.MdlAttribute", "text,net.fenrilia.model.MdlText",
            "element,net.fenrilia.model.MdlElement", "field,net.fenrilia.model.MdlField" })
    private List<MdlField> fields;

    /**
     * Returns the stored list itself, or null when none was set; changes made through it change
     * this class description.
     */
    public List<MdlField> getFields() {
        return fields;
    }

    /**
     * Keeps the caller's list by reference, so later edits by the caller show up here too.
     */
    public void setFields(List<MdlField> fields) {
        this.fields = fields;
    }

    /**
     * Get hooks: beforeGet, afterGet and throwsGet each hold an MdlImplementation of imports and
     * source, and each stays null unless set.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeGet;

    public MdlImplementation getBeforeGet() {
        return beforeGet;
    }

    public void setBeforeGet(MdlImplementation preGet) {
        this.beforeGet = preGet;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterGet;

    public MdlImplementation getAfterGet() {
        return afterGet;
    }

    public void setAfterGet(MdlImplementation postGet) {
        this.afterGet = postGet;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsGet;

    public MdlImplementation getThrowsGet() {
        return throwsGet;
    }

    public void setThrowsGet(MdlImplementation throwsGet) {
        this.throwsGet = throwsGet;
    }

    /**
     * Set hooks follow the same before, after and throws pattern; all three start null.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeSet;

    public MdlImplementation getBeforeSet() {
        return beforeSet;
    }

    public void setBeforeSet(MdlImplementation preSet) {
        this.beforeSet = preSet;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterSet;

    public MdlImplementation getAfterSet() {
        return afterSet;
    }

    public void setAfterSet(MdlImplementation postSet) {
        this.afterSet = postSet;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsSet;

    public MdlImplementation getThrowsSet() {
        return throwsSet;
    }

    public void setThrowsSet(MdlImplementation throwsSet) {
        this.throwsSet = throwsSet;
    }

    /**
     * Create hooks, again a before, after and throws triplet, null by default.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeCreate;

    public MdlImplementation getBeforeCreate() {
        return beforeCreate;
    }

    public void setBeforeCreate(MdlImplementation preCreate) {
        this.beforeCreate = preCreate;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterCreate;

    public MdlImplementation getAfterCreate() {
        return afterCreate;
    }

    public void setAfterCreate(MdlImplementation postCreate) {
        this.afterCreate = postCreate;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsCreate;

    public MdlImplementation getThrowsCreate() {
        return throwsCreate;
    }

    public void setThrowsCreate(MdlImplementation throwsCreate) {
        this.throwsCreate = throwsCreate;
    }

    /**
     * Update hooks in the same triplet form.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeUpdate;

    public MdlImplementation getBeforeUpdate() {
        return beforeUpdate;
    }

    public void setBeforeUpdate(MdlImplementation preUpdate) {
        this.beforeUpdate = preUpdate;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterUpdate;

    public MdlImplementation getAfterUpdate() {
        return afterUpdate;
    }

    public void setAfterUpdate(MdlImplementation postUpdate) {
        this.afterUpdate = postUpdate;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsUpdate;

    public MdlImplementation getThrowsUpdate() {
        return throwsUpdate;
    }

    public void setThrowsUpdate(MdlImplementation throwsUpdate) {
        this.throwsUpdate = throwsUpdate;
    }

    /**
     * Delete hooks for a single object; the DeleteList triplet further down is separate and set
     * independently.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeDelete;

    public MdlImplementation getBeforeDelete() {
        return beforeDelete;
    }

    public void setBeforeDelete(MdlImplementation preDelete) {
        this.beforeDelete = preDelete;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterDelete;

    public MdlImplementation getAfterDelete() {
        return afterDelete;
    }

    public void setAfterDelete(MdlImplementation postDelete) {
        this.afterDelete = postDelete;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsDelete;

    public MdlImplementation getThrowsDelete() {
        return throwsDelete;
    }

    public void setThrowsDelete(MdlImplementation throwsDelete) {
        this.throwsDelete = throwsDelete;
    }

    /**
     * GetList hooks; like every hook here, an unset one reads back as null, so a consumer checks
     * for null before reading its imports or source.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeGetList;

    public MdlImplementation getBeforeGetList() {
        return beforeGetList;
    }

    public void setBeforeGetList(MdlImplementation preGetList) {
        this.beforeGetList = preGetList;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterGetList;

    public MdlImplementation getAfterGetList() {
        return afterGetList;
    }

    public void setAfterGetList(MdlImplementation postGetList) {
        this.afterGetList = postGetList;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsGetList;

    public MdlImplementation getThrowsGetList() {
        return throwsGetList;
    }

    public void setThrowsGetList(MdlImplementation throwsGetList) {
        this.throwsGetList = throwsGetList;
    }

    /**
     * GetSize hooks, the same triplet form.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeGetSize;

    public MdlImplementation getBeforeGetSize() {
        return beforeGetSize;
    }

    public void setBeforeGetSize(MdlImplementation beforeGetSize) {
        this.beforeGetSize = beforeGetSize;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterGetSize;

    public MdlImplementation getAfterGetSize() {
        return afterGetSize;
    }

    public void setAfterGetSize(MdlImplementation afterGetSize) {
        this.afterGetSize = afterGetSize;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsGetSize;

    public MdlImplementation getThrowsGetSize() {
        return throwsGetSize;
    }

    public void setThrowsGetSize(MdlImplementation throwsGetSize) {
        this.throwsGetSize = throwsGetSize;
    }

    /**
     * DeleteList hooks close the set, giving eight operations with three hooks each.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeDeleteList;

    public MdlImplementation getBeforeDeleteList() {
        return beforeDeleteList;
    }

    public void setBeforeDeleteList(MdlImplementation preDeleteList) {
        this.beforeDeleteList = preDeleteList;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterDeleteList;

    public MdlImplementation getAfterDeleteList() {
        return afterDeleteList;
    }

    public void setAfterDeleteList(MdlImplementation postDeleteList) {
        this.afterDeleteList = postDeleteList;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsDeleteList;

    public MdlImplementation getThrowsDeleteList() {
        return throwsDeleteList;
    }

    public void setThrowsDeleteList(MdlImplementation throwsDeleteList) {
        this.throwsDeleteList = throwsDeleteList;
    }
}
