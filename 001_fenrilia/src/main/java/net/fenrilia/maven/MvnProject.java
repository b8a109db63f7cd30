package net.fenrilia.maven;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;

/**
 * Model class "Project", the root of a POM. The namespace attributes and modelVersion default to
 * the Maven 4.0.0 values; the elements follow in declaration order.
 */
@MdlClass(name = "Project")
public class MvnProject extends BaseObject
{

    /**
     * Defaults to the POM 4.0.0 namespace; the setter replaces it, and setting null replaces the
     * default with null.
     */
    @MdlAttribute(type = "string")
    private String xmlns = "http://maven.apache.org/POM/4.0.0";

    public String getXmlns()
    {
        return xmlns;
    }

    public void setXmlns(String xmlns)
    {
        this.xmlns = xmlns;
    }

    /**
     * The prefixed XML name cannot be a Java identifier, so the field uses an underscore instead.
     */
    @MdlAttribute(name = "xmlns:xsi", type = "string")
    private String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance";

    public String getXmlns_xsi()
    {
        return xmlns_xsi;
    }

    public void setXmlns_xsi(String xmlns_xsi)
    {
        this.xmlns_xsi = xmlns_xsi;
    }

    /**
     * One attribute value made of two space-separated parts: the namespace URI, then the schema
     * file for it.
     */
    @MdlAttribute(name = "xsi:schemaLocation", type = "string")
    private String xsi_schemaLocation = "http://maven.apache.org/POM/4.0.0 http://maven.apache.org/xsd/maven-4.0.0.xsd";

    public String getXsi_schemaLocation()
    {
        return xsi_schemaLocation;
    }

    public void setXsi_schemaLocation(String xsi_schemaLocation)
    {
        this.xsi_schemaLocation = xsi_schemaLocation;
    }

    /**
     * Declared first so it is written first; Maven requires it.
     */
    @MdlElement(type = "string")
    private String modelVersion = "4.0.0";

    public String getModelVersion()
    {
        return modelVersion;
    }

    /**
     * Changing this away from 4.0.0 leaves the namespace and schema attributes at their 4.0.0
     * values; they are not kept in step.
     */
    public void setModelVersion(String modelVersion)
    {
        this.modelVersion = modelVersion;
    }

    /**
     * Group, artifact and version follow modelVersion in declaration order and, unlike the fields
     * above, have no defaults.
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
     * Model type "Repository", Java type MvnRepository; each entry is written as a "repository"
     * element inside "repositories".
     */
    @MdlElement(singular = "repository", type = "net.fenrilia.maven.Repository")
    private List<MvnRepository> repositories;

    public List<MvnRepository> getRepositories()
    {
        return repositories;
    }

    /**
     * Keeps the caller's list rather than a copy, so later adds land in that list; null brings
     * back creation on the next add.
     */
    public void setRepositories(List<MvnRepository> repositories)
    {
        this.repositories = repositories;
    }

    /**
     * Creates the list on first add, so getRepositories stays null until then or until a list is
     * set.
     */
    public void addRepository(MvnRepository repository)
    {
        if (repositories == null)
        {
            repositories = new ArrayList<MvnRepository>();
        }
        repositories.add(repository);
    }

    /**
     * A no-op when the list is null or lacks the repository; only the first equal entry is
     * removed.
     */
    public void removeRepository(MvnRepository repository)
    {
        // Matching uses equals, so an equal but distinct repository object is removed as well.
        if (repositories == null || !repositories.contains(repository))
        {
            return;
        }
        repositories.remove(repository);
    }

    /**
     * Each entry is written as a "dependency" element inside "dependencies".
     */
    @MdlElement(singular = "dependency", type = "net.fenrilia.maven.Dependency")
    private List<MvnDependency> dependencies;

    public List<MvnDependency> getDependencies()
    {
        return dependencies;
    }

    /**
     * Replaces the list reference without copying; after null, the next addDependency creates a
     * fresh list.
     */
    public void setDependencies(List<MvnDependency> dependencies)
    {
        this.dependencies = dependencies;
    }

    /**
     * Creates the list lazily; dependencies keep the order they were added in.
     */
    public void addDependency(MvnDependency dependency)
    {
        if (dependencies == null)
        {
            dependencies = new ArrayList<MvnDependency>();
        }
        dependencies.add(dependency);
    }

    /**
     * Does nothing when the list is null or lacks the dependency. Otherwise only the first equal
     * entry is removed, and the rest keep their order.
     */
    public void removeDependency(MvnDependency dependency)
    {
        if (dependencies == null || !dependencies.contains(dependency))
        {
            return;
        }
        dependencies.remove(dependency);
    }

    /**
     * Does not set the build's own _parent; callers keep both sides in step.
     */
    @MdlElement(type = "net.fenrilia.maven.Build")
    private MvnBuild build;

    public MvnBuild getBuild()
    {
        return build;
    }

    /**
     * Replaces any earlier build without clearing that build's _parent.
     */
    public void setBuild(MvnBuild build)
    {
        this.build = build;
    }

    /**
     * Each entry is written as a "profile" element inside "profiles".
     */
    @MdlElement(singular = "profile", type = "net.fenrilia.maven.Profile")
    private List<MvnProfile> profiles;

    public List<MvnProfile> getProfiles()
    {
        return profiles;
    }

    /**
     * Assigns the caller's list directly, so changes made through either reference show in both.
     */
    public void setProfiles(List<MvnProfile> profiles)
    {
        this.profiles = profiles;
    }

    /**
     * Creates the list on first add; the profile's _parent is left as it is.
     */
    public void addProfile(MvnProfile profile)
    {
        if (profiles == null)
        {
            profiles = new ArrayList<MvnProfile>();
        }
        profiles.add(profile);
    }

    /**
     * A null list or an absent profile leaves everything unchanged; only the first equal profile
     * is removed.
     */
    public void removeProfile(MvnProfile profile)
    {
        if (profiles == null || !profiles.contains(profile))
        {
            return;
        }
        profiles.remove(profile);
    }
}
