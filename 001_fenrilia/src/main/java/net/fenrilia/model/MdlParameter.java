/*
 * Adds a type string to the inherited name, the pair that describes one method parameter.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Parameter")
public class MdlParameter extends MdlObject {

	@net.fenrilia.model.annotation.MdlAttribute
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
