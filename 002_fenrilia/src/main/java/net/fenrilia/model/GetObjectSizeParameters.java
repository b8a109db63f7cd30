/*
 * Holds a Query of conditions beside the options, result and exception kept by DaoParameters. Each
 * constructor sends those up first and then stores the conditions, which setConds can replace
 * later.
 */
package net.fenrilia.model;

import java.util.Map;

public class GetObjectSizeParameters extends DaoParameters {

	/**
	 * Stays null after the no-argument constructor until setConds is called.
	 */
	private Query conds;

	public GetObjectSizeParameters() {
		super();
	}

	public GetObjectSizeParameters(Query conds, Map<String, Object> options) {
		super(options);

		this.conds = conds;
	}

	public GetObjectSizeParameters(Query conds, Map<String, Object> options, Object result) {
		super(options, result);

		this.conds = conds;
	}

	public GetObjectSizeParameters(Query conds, Map<String, Object> options, Object result, Throwable exception) {
		super(options, result, exception);

		this.conds = conds;
	}

	public Query getConds() {
		return conds;
	}

	public void setConds(Query conds) {
		this.conds = conds;
	}

}
