package net.fenrilia.maven;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model class "Repository" with an id and a url.
 */
@MdlClass(name = "Repository")
public class MvnRepository extends BaseObject
{

    /**
     * Back-reference to the owning project; setting it does not add this repository to that
     * project.
     */
    @MdlField(type = "net.fenrilia.maven.MvnProject")
    private MvnProject _parent;

    /**
     * Null until set_parent is called; nothing on the project side sets it.
     */
    public MvnProject get_parent()
    {
        return _parent;
    }

    public void set_parent(MvnProject parent)
    {
        _parent = parent;
    }

    /**
     * Null until set; nothing here checks that ids are unique across a project's repositories.
     */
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

    /**
     * Stored as given, with no check that it is a valid URL.
     */
    @MdlElement(type = "string")
    private String url;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
