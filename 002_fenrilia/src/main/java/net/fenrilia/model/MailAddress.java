/*
 * An address string with an optional personal name, filled by one of three constructors or by the
 * setters.
 */
package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlAttribute;

/**
 * A mail address with an optional personal name.
 */
public class MailAddress extends BaseObject {
    /**
     * Both fields are attributes, so an address is written as attributes of its element rather
     * than as child elements.
     */
    @MdlAttribute
    private String address;
    @MdlAttribute
    private String personal;

    public MailAddress() {
    }

    public MailAddress(String address) {
        this.address = address;
    }

    public MailAddress(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }
}
