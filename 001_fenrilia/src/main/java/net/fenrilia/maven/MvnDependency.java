/*
 * Holds the coordinates and scope of one dependency as string elements. It also keeps a
 * back-reference to the owning project. That reference is marked as a field, so it stays in memory
 * and is not written.
 */
package net.fenrilia.maven;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model class "Dependency", one entry of a project's dependencies.
 */
@MdlClass(name = "Dependency")
public class MvnDependency extends BaseObject
{

    /**
     * Back-reference to the owning project; setting it does not add this dependency to that
     * project.
     */
    @MdlField(type = "net.fenrilia.maven.MvnProject")
    private MvnProject _parent;

    public MvnProject get_parent()
    {
        return _parent;
    }

    /**
     * Only stores the reference. MvnProject.addDependency and removeDependency change the
     * project's list and never touch this field, so callers must set both sides.
     */
    public void set_parent(MvnProject parent)
    {
        _parent = parent;
    }

    /**
     * Nothing here checks that groupId, artifactId and version are set or well formed. Each value
     * is stored exactly as given.
     */
    @MdlElement(type = "string")
    private String groupId;

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    @MdlElement(type = "string")
    private String artifactId;

    public String getArtifactId()
    {
        return artifactId;
    }

    public void setArtifactId(String artifactId)
    {
        this.artifactId = artifactId;
    }

    @MdlElement(type = "string")
    private String version;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Null leaves Maven's default scope, compile.
     */
    @MdlElement(type = "string")
    private String scope;

    public String getScope()
    {
        return scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }
}
