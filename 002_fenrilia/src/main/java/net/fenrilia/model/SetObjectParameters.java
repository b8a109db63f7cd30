/*
 * Adds nothing to UpdateObjectParameters. Each constructor forwards its user, object, options and
 * the optional result and exception unchanged, so the types differ only by class.
 */
package net.fenrilia.model;

import java.util.Map;

public class SetObjectParameters extends UpdateObjectParameters {

	public SetObjectParameters() {
		super();
	}

	public SetObjectParameters(String user, Object object, Map<String, Object> options) {
		super(user, object, options);

	}

	public SetObjectParameters(String user, Object object, Map<String, Object> options, Object result) {
		super(user, object, options, result);
	}

	public SetObjectParameters(String user, Object object, Map<String, Object> options, Object result, Throwable exception) {
		super(user, object, options, result, exception);
	}

}
