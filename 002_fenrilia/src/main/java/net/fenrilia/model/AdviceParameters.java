/*
 * Carries a call's argument array on top of Parameters; the longer constructors also forward a
 * result, or a result and a throwable, to the superclass. The array is stored as passed, not
 * copied.
 */
package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlField;

public class AdviceParameters extends Parameters {
    @MdlField
    private Object[] args;

    public AdviceParameters() {
    }

    public AdviceParameters(Object[] args) {
        this.args = args;
    }

    public AdviceParameters(Object[] args, Object result) {
        super(result);
        this.args = args;
    }

    public AdviceParameters(Object[] args, Object result, Throwable t) {
        super(result, t);
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
