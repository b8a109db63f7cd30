package net.fenrilia.maven;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model class "Configuration" of a plugin. It holds only the settings the generator uses: the war
 * source directory and the compiler source and target levels; unset ones are not written.
 */
@MdlClass(name = "Configuration")
public class MvnConfiguration extends BaseObject
{

    /**
     * Back-reference to the owning plugin, marked as a field so it is not written as a child.
     */
    @MdlField(type = "net.fenrilia.maven.MvnPlugin")
    private MvnPlugin _parent;

    public MvnPlugin get_parent()
    {
        return _parent;
    }

    /**
     * Only stores the plugin; it does not call setConfiguration on it, so the caller must set both
     * links.
     */
    public void set_parent(MvnPlugin parent)
    {
        _parent = parent;
    }

    @MdlElement(type = "string")
    private String warSourceDirectory;

    public String getWarSourceDirectory()
    {
        return warSourceDirectory;
    }

    public void setWarSourceDirectory(String warSourceDirectory)
    {
        this.warSourceDirectory = warSourceDirectory;
    }

    /**
     * Source and target are compiler levels kept as strings, so a value like "1.8" stays as
     * written.
     */
    @MdlElement(type = "string")
    private String source;

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    @MdlElement(type = "string")
    private String target;

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }
}
