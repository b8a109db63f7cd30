/*
 * Represents a profile inside an MvnProject, carrying an id string and an optional MvnActivation,
 * with a back-reference to the owning project.
 */
package net.fenrilia.maven;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

@MdlClass(name = "Profile")
public class MvnProfile extends BaseObject
{

    @MdlField(type = "net.fenrilia.maven.MvnProject")
    private MvnProject _parent;

    public MvnProject get_parent()
    {
        return _parent;
    }

    public void set_parent(MvnProject parent)
    {
        _parent = parent;
    }

    @MdlElement(type = "string")
    private String id;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @MdlElement(type = "net.fenrilia.maven.Activation")
    private MvnActivation activation;

    public MvnActivation getActivation()
    {
        return activation;
    }

    /**
     * Stores the reference as given, null included, and leaves the activation's own _parent
     * untouched, so its set_parent is called separately to link both ways.
     */
    public void setActivation(MvnActivation activation)
    {
        this.activation = activation;
    }
}
