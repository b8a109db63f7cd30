/*
 * Holds a user string and an arbitrary object beside the options, result and exception kept by
 * DaoParameters. Each constructor passes those three up first and then stores user and object;
 * both stay null after the no-argument constructor until their setters run.
 */
package net.fenrilia.model;

import java.util.Map;

public class UpdateObjectParameters extends DaoParameters {

	private String user;
	private Object object;

	public UpdateObjectParameters() {
		super();
	}

	public UpdateObjectParameters(String user, Object object, Map<String, Object> options) {
		super(options);

		this.user = user;
		this.object = object;
	}

	public UpdateObjectParameters(String user, Object object, Map<String, Object> options, Object result) {
		super(options, result);

		this.user = user;
		this.object = object;
	}

	public UpdateObjectParameters(String user, Object object, Map<String, Object> options, Object result, Throwable exception) {
		super(options, result, exception);

		this.user = user;
		this.object = object;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Object getObject() {
		return this.object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
