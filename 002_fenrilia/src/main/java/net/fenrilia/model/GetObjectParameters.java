/*
 * Holds a string id beside the options, result and exception kept by DaoParameters. Each
 * constructor passes those up first and then stores the id.
 */
package net.fenrilia.model;

import java.util.Map;

import net.fenrilia.model.annotation.MdlAttribute;

public class GetObjectParameters extends DaoParameters {

	/**
	 * The annotation leaves type at its empty default, which does not start with id, so
	 * IdGenerator.getIdField does not pick this field.
	 */
	@MdlAttribute
	private String id;

	public GetObjectParameters() {
		super();
	}

	public GetObjectParameters(String id, Map<String, Object> options) {
		super(options);

		this.id = id;
	}

	public GetObjectParameters(String id, Map<String, Object> options, Object result) {
		super(options, result);

		this.id = id;
	}

	public GetObjectParameters(String id, Map<String, Object> options, Object result, Throwable exception) {
		super(options, result, exception);

		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
