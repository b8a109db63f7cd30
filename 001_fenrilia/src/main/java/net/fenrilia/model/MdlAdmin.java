/*
 * Model node with two string attributes, username and password, kept exactly as set.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Admin")
public class MdlAdmin extends BaseObject {

    @net.fenrilia.model.annotation.MdlAttribute
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Held as a plain String with no encoding or check in this class.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
