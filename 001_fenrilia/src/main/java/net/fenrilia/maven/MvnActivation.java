/*
 * Holds the jdk string of a profile's activation and a back-reference to the owning MvnProfile,
 * both reached only through plain getters and setters.
 */
package net.fenrilia.maven;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

@MdlClass(name = "Activation")
public class MvnActivation extends BaseObject
{

    /**
     * MvnProfile.setActivation does not assign this link, so whoever attaches an activation calls
     * set_parent too if both directions should agree.
     */
    @MdlField(type = "net.fenrilia.maven.MvnProfile")
    private MvnProfile _parent;

    public MvnProfile get_parent()
    {
        return _parent;
    }

    public void set_parent(MvnProfile parent)
    {
        _parent = parent;
    }

    @MdlElement(type = "string")
    private String jdk;

    public String getJdk()
    {
        return jdk;
    }

    public void setJdk(String jdk)
    {
        this.jdk = jdk;
    }
}
