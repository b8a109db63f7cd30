/*
 * Describes one method in the model: a name from MdlObject, return and thrown types as strings,
 * three Boolean switches, a parameter list, a main implementation, and before, after and throws
 * advice. All members are plain fields behind getters and setters, with no checks or required call
 * order.
 */
package net.fenrilia.model;

import java.util.List;

@net.fenrilia.model.annotation.MdlClass(name = "Method")
public class MdlMethod extends MdlObject {

    @net.fenrilia.model.annotation.MdlAttribute
    private String returns;

    public String getReturns() {
        return returns;
    }

    public void setReturns(String returns) {
        this.returns = returns;
    }

    /**
     * throws is a Java keyword, so the field is throwz and the annotation's name supplies throws,
     * matching getThrows and setThrows.
     */
    @net.fenrilia.model.annotation.MdlAttribute(name = "throws")
    private String throwz;

    public String getThrows() {
        return throwz;
    }

    public void setThrows(String throwz) {
        this.throwz = throwz;
    }

    /**
     * The three switches start as Boolean.FALSE; setting null replaces that default with null,
     * which a caller unboxing the getter must allow for.
     */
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
     * Each entry goes under the singular name parameter; the list stays null until setParameters
     * runs, and the getter returns the stored list itself rather than a copy.
     */
    @net.fenrilia.model.annotation.MdlElement(singular = "parameter")
    private List<MdlParameter> parameters;

    public List<MdlParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<MdlParameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * The method's main body as imports plus source; null when not given.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation implementation;

    public MdlImplementation getImplementation() {
        return implementation;
    }

    public void setImplementation(MdlImplementation implementation) {
        this.implementation = implementation;
    }

    /**
     * beforeAdvice, afterAdvice and throwsAdvice are independent of implementation, and each stays
     * null unless set.
     */
    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation beforeAdvice;

    public MdlImplementation getBeforeAdvice() {
        return beforeAdvice;
    }

    public void setBeforeAdvice(MdlImplementation preImplementation) {
        this.beforeAdvice = preImplementation;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation afterAdvice;

    public MdlImplementation getAfterAdvice() {
        return afterAdvice;
    }

    public void setAfterAdvice(MdlImplementation postImplementation) {
        this.afterAdvice = postImplementation;
    }

    @net.fenrilia.model.annotation.MdlElement
    private MdlImplementation throwsAdvice;

    public MdlImplementation getThrowsAdvice() {
        return throwsAdvice;
    }

    public void setThrowsAdvice(MdlImplementation throwsAdvice) {
        this.throwsAdvice = throwsAdvice;
    }
}
