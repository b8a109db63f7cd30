/*
 * Names the object to delete by its string id, with the inherited options and an optional result
 * and throwable set through DaoParameters. The id field carries no Mdl annotation, unlike the
 * options it inherits.
 */
package net.fenrilia.model;

import java.util.Map;

public class DeleteObjectParameters extends DaoParameters {
    private String id;

    public DeleteObjectParameters() {
    }

    public DeleteObjectParameters(String id, Map<String, Object> options) {
        super(options);
        this.id = id;
    }

    public DeleteObjectParameters(String id, Map<String, Object> options, Object result) {
        super(options, result);
        this.id = id;
    }

    public DeleteObjectParameters(String id, Map<String, Object> options, Object result, Throwable t) {
        super(options, result, t);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
