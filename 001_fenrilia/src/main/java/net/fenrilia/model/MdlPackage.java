/*
 * Describes a package: a name from MdlObject, prefix and externalInterceptorBeanId strings, and
 * lists of MdlClass and MdlMethod definitions.
 */
package net.fenrilia.model;

import java.util.List;

@net.fenrilia.model.annotation.MdlClass(name = "Package")
public class MdlPackage extends MdlObject {

    @net.fenrilia.model.annotation.MdlAttribute
    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String externalInterceptorBeanId;

    public String getExternalInterceptorBeanId() {
        return externalInterceptorBeanId;
    }

    public void setExternalInterceptorBeanId(String externalInterceptorBeanId) {
        this.externalInterceptorBeanId = externalInterceptorBeanId;
    }

    /**
     * Entries use the singular name class; the list is null until set, and the getter hands back
     * the stored list, not a copy.
     */
    @net.fenrilia.model.annotation.MdlElement(singular = "class")
    private List<MdlClass> classes;

    public List<MdlClass> getClasses() {
        return classes;
    }

    public void setClasses(List<MdlClass> classes) {
        this.classes = classes;
    }

    /**
     * Package-level methods, kept apart from the classes list and written under the singular name
     * method.
     */
    @net.fenrilia.model.annotation.MdlElement(singular = "method")
    private List<MdlMethod> methods;

    public List<MdlMethod> getMethods() {
        return methods;
    }

    public void setMethods(List<MdlMethod> methods) {
        this.methods = methods;
    }
}
