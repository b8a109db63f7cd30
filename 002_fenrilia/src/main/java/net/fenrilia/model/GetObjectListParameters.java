/*
 * Adds nothing to GetObjectSizeParameters. Each constructor hands its conditions, options, result
 * and exception straight to the matching superclass constructor, so the two types differ only by
 * class.
 */
package net.fenrilia.model;

import java.util.Map;

public class GetObjectListParameters extends GetObjectSizeParameters {

	public GetObjectListParameters() {
		super();
	}

	public GetObjectListParameters(Query conds, Map<String, Object> options) {
		super(conds, options);
	}

	public GetObjectListParameters(Query conds, Map<String, Object> options, Object result) {
		super(conds, options, result);
	}

	public GetObjectListParameters(Query conds, Map<String, Object> options, Object result, Throwable exception) {
		super(conds, options, result, exception);
	}

}
