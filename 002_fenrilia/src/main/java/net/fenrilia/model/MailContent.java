package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlText;

/**
 * Mail body text with its MIME type, such as "text/plain; charset=UTF-8" or
 * "text/html; charset=UTF-8".
 */
public class MailContent extends BaseObject {
    /**
     * type is written as an attribute and text as the element's character content, so the body is
     * not wrapped in a child element.
     */
    @MdlAttribute
    private String type;
    @MdlText
    private String text;

    public MailContent() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
