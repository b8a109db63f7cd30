/*
 * Base model node holding a name attribute, inherited by the class, method, package and parameter
 * nodes.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Object")
public class MdlObject extends BaseObject {

    @net.fenrilia.model.annotation.MdlAttribute
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
