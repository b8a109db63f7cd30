package net.fenrilia.maven;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

/**
 * Model class "Resource": a directory with include and exclude patterns.
 */
@MdlClass(name = "Resource")
public class MvnResource extends BaseObject
{

    /**
     * Back-reference to the owning build; set_parent does not add this resource to that build.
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
     * Maven resolves a relative directory against the POM's folder.
     */
    @MdlElement(type = "string")
    private String directory;

    public String getDirectory()
    {
        return directory;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    /**
     * Each pattern is written as an "include" element inside "includes".
     */
    @MdlElement(singular = "include", type = "string")
    private List<String> includes;

    public List<String> getIncludes()
    {
        return includes;
    }

    /**
     * Keeps the caller's list rather than a copy; after null, addInclude creates a new list.
     */
    public void setIncludes(List<String> includes)
    {
        this.includes = includes;
    }

    /**
     * Creates the list on first add, so getIncludes stays null until then.
     */
    public void addInclude(String include)
    {
        if (includes == null)
        {
            includes = new ArrayList<String>();
        }
        // A null pattern is added as is, since nothing here rejects it.
        includes.add(include);
    }

    /**
     * A no-op when the list is null or lacks the pattern; only the first equal entry is removed.
     */
    public void removeInclude(String include)
    {
        if (includes == null || !includes.contains(include))
        {
            return;
        }
        includes.remove(include);
    }

    /**
     * Each pattern is written as an "exclude" element inside "excludes".
     */
    @MdlElement(singular = "exclude", type = "string")
    private List<String> excludes;

    public List<String> getExcludes()
    {
        return excludes;
    }

    /**
     * Same ownership as setIncludes: the list is held by reference and may be null.
     */
    public void setExcludes(List<String> excludes)
    {
        this.excludes = excludes;
    }

    /**
     * Creates the list on first add, so getExcludes stays null until then; duplicate patterns are
     * kept.
     */
    public void addExclude(String exclude)
    {
        if (excludes == null)
        {
            excludes = new ArrayList<String>();
        }
        excludes.add(exclude);
    }

    /**
     * Works like removeInclude: a null list or a missing pattern is ignored, and only the first
     * match is removed.
     */
    public void removeExclude(String exclude)
    {
        if (excludes == null || !excludes.contains(exclude))
        {
            return;
        }
        excludes.remove(exclude);
    }
}
