/*
 * Holds a block of source text plus the import strings it needs, the value type of the hook and
 * implementation fields in MdlClass and MdlMethod.
 */
package net.fenrilia.model;

import java.util.List;

@net.fenrilia.model.annotation.MdlClass(name = "Implementation")
public class MdlImplementation extends BaseObject {

    /**
     * Entries use the singular name import; the list is null until set.
     */
    @net.fenrilia.model.annotation.MdlElement(singular = "import")
    private List<String> imports;

    public List<String> getImports() {
        return imports;
    }

    public void setImports(List<String> imports) {
        this.imports = imports;
    }

    @net.fenrilia.model.annotation.MdlElement
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
