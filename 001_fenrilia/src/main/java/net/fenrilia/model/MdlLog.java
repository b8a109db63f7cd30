/*
 * Model node with three string attributes, a file, a log4jConfigLocation and a layoutPattern, each
 * null until set and stored without checks.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Log")
public class MdlLog extends BaseObject {

    @net.fenrilia.model.annotation.MdlAttribute
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String log4jConfigLocation;

    public String getLog4jConfigLocation() {
        return log4jConfigLocation;
    }

    public void setLog4jConfigLocation(String log4jConfigLocation) {
        this.log4jConfigLocation = log4jConfigLocation;
    }

    /**
     * Kept verbatim as a string; nothing here parses or validates the pattern.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String layoutPattern;

    public String getLayoutPattern() {
        return layoutPattern;
    }

    public void setLayoutPattern(String layoutPattern) {
        this.layoutPattern = layoutPattern;
    }
}
