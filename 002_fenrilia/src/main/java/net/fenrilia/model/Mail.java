/*
 * A plain mail model built field by field: a sender, "to" and "cc" recipient lists, a subject and
 * a MailContent body. The two recipient lists stay null until set or until the first add call
 * creates them, so readers of getTos and getCcs must allow for null.
 */
package net.fenrilia.model;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.annotation.MdlElement;

/**
 * A mail to send: sender, "to" and "cc" recipients, subject and content.
 */
public class Mail extends BaseObject {
    private MailAddress from;
    /**
     * The singular name "to" labels each entry of the list when written, as FenriliaTest shows
     * with "tag" for its tags.
     */
    @MdlElement(singular = "to")
    private List<MailAddress> tos;
    @MdlElement(singular = "cc")
    private List<MailAddress> ccs;
    private String subject;
    private MailContent content;

    public Mail() {
    }

    public MailAddress getFrom() {
        return from;
    }

    public void setFrom(MailAddress from) {
        this.from = from;
    }

    public List<MailAddress> getTos() {
        return tos;
    }

    public void setTos(List<MailAddress> tos) {
        this.tos = tos;
    }

    /**
     * Creates the list on the first add and returns the same address it received.
     */
    public MailAddress addTo(MailAddress to) {
        if (this.tos == null) {
            this.tos = new ArrayList<MailAddress>();
        }
        this.tos.add(to);
        return to;
    }

    public List<MailAddress> getCcs() {
        return ccs;
    }

    public void setCcs(List<MailAddress> ccs) {
        this.ccs = ccs;
    }

    /**
     * Same lazy creation as addTo, for the cc list.
     */
    public MailAddress addCc(MailAddress cc) {
        if (this.ccs == null) {
            this.ccs = new ArrayList<MailAddress>();
        }
        this.ccs.add(cc);
        return cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public MailContent getContent() {
        return content;
    }

    public void setContent(MailContent content) {
        this.content = content;
    }
}
