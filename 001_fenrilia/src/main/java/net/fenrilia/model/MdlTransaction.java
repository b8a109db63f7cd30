/*
 * Transaction settings with two string attributes, type and userTransactionName, both null until
 * set.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Transaction")
public class MdlTransaction extends BaseObject {

    /**
     * A free-form string; no set of allowed values is checked here.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String userTransactionName;

    public String getUserTransactionName() {
        return userTransactionName;
    }

    public void setUserTransactionName(String userTransactionName) {
        this.userTransactionName = userTransactionName;
    }
}
