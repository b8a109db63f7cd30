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
        // The throwable is passed to the parent in the result position and its meaning depends on
        // which constructor of the parent accepts it.
        super(options, t);
        this.conds = conds;
    }

    public Query getConds() {
        return conds;
    }

    public void setConds(Query conds) {
        this.conds = conds;
    }
}
