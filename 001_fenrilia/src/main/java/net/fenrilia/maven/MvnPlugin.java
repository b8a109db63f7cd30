package net.fenrilia.maven;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model class "Plugin", one entry of a build's plugins.
 */
@MdlClass(name = "Plugin")
public class MvnPlugin extends BaseObject
{

    /**
     * Back-reference to the owning build; set_parent does not add this plugin to that build.
     */
    @MdlField(type = "net.fenrilia.maven.MvnBuild")
    private MvnBuild _parent;

    public MvnBuild get_parent()
    {
        return _parent;
    }

    public void set_parent(MvnBuild parent)
    {
        _parent = parent;
    }

    /**
     * May stay null; Maven then assumes org.apache.maven.plugins.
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

    /**
     * Declared after groupId so the coordinates come in the usual group, artifact, version order.
     */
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

    /**
     * Null leaves the version unset; this class adds no default.
     */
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
     * Points at the model class named "Configuration", which is MvnConfiguration.
     */
    @MdlElement(type = "net.fenrilia.maven.Configuration")
    private MvnConfiguration configuration;

    /**
     * Returns null until setConfiguration is called. Unlike the lists of MvnProject, no empty
     * configuration is created on demand.
     */
    public MvnConfiguration getConfiguration()
    {
        return configuration;
    }

    /**
     * Does not set the configuration's own _parent; callers keep both sides in step.
     */
    public void setConfiguration(MvnConfiguration configuration)
    {
        this.configuration = configuration;
    }
}
