package net.fenrilia.model;

import java.util.Map;

/**
 * DAO parameters for deleting every object that matches a query.
 */
public class DeleteObjectListParameters extends DaoParameters {
    // Delete conditions
    private Query conds;

    public DeleteObjectListParameters() {
    }

    public DeleteObjectListParameters(Query conds, Map<String, Object> options) {
        super(options);
        this.conds = conds;
    }

    public DeleteObjectListParameters(Query conds, Map<String, Object> options, Throwable t) {
        // There is no result for a delete list, so the throwable is passed with a null result.
        super(options, null, t);
        this.conds = conds;
    }

    public Query getConds() {
        return conds;
    }

    public void setConds(Query conds) {
        this.conds = conds;
    }
}
