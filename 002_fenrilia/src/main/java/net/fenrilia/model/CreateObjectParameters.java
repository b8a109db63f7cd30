/*
 * Bundles the user and the object for a create call with the options from DaoParameters, and
 * optionally a result and a throwable. Each constructor passes the inherited values up before
 * setting its own.
 */
package net.fenrilia.model;

import java.util.Map;

import net.fenrilia.model.annotation.MdlAttribute;

public class CreateObjectParameters extends DaoParameters {
    @MdlAttribute
    private String user;
    /**
     * Stored by reference, so later changes to the caller's object show here.
     */
    private Object object;

    public CreateObjectParameters() {
    }

    public CreateObjectParameters(String user, Object object, Map<String, Object> options) {
        super(options);
        this.user = user;
        this.object = object;
    }

    public CreateObjectParameters(String user, Object object, Map<String, Object> options, Object result) {
        super(options, result);
        this.user = user;
        this.object = object;
    }

    public CreateObjectParameters(String user, Object object, Map<String, Object> options, Object result, Throwable t) {
        super(options, result, t);
        this.user = user;
        this.object = object;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
