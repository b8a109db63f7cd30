/*
 * Adds an options map to Parameters for data-access calls; the result and throwable constructors
 * hand those values to the superclass first. The map is kept by reference, so the caller's later
 * changes are visible through getOptions.
 */
package net.fenrilia.model;

import java.util.Map;

import net.fenrilia.model.annotation.MdlField;

public class DaoParameters extends Parameters {
    @MdlField
    private Map<String, Object> options;

    public DaoParameters() {
    }

    public DaoParameters(Map<String, Object> options) {
        this.options = options;
    }

    public DaoParameters(Map<String, Object> options, Object result) {
        super(result);
        this.options = options;
    }

    public DaoParameters(Map<String, Object> options, Object result, Throwable t) {
        super(result, t);
        this.options = options;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
