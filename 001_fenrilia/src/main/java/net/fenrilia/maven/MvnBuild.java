/*
 * Models a build section owned by an MvnProject: a source directory string plus plugin and
 * resource lists. Each list starts null and is created on the first add call, so the getters can
 * return null until then. The add and remove helpers work on the same list object that the getters
 * return and the setters replace, and none of them touches a child's parent link.
 */
package net.fenrilia.maven;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.BaseObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;

@MdlClass(name = "Build")
public class MvnBuild extends BaseObject
{

    /**
     * Back-reference to the owning project; nothing in this class sets it, and addPlugin and
     * addResource do not set it on children either.
     */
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
    private String sourceDirectory;

    public String getSourceDirectory()
    {
        return sourceDirectory;
    }

    public void setSourceDirectory(String sourceDirectory)
    {
        this.sourceDirectory = sourceDirectory;
    }

    /**
     * Stays null until addPlugin or setPlugins runs; entries are named by the singular plugin.
     */
    @MdlElement(singular = "plugin", type = "net.fenrilia.maven.Plugin")
    private List<MvnPlugin> plugins;

    public List<MvnPlugin> getPlugins()
    {
        return plugins;
    }

    public void setPlugins(List<MvnPlugin> plugins)
    {
        this.plugins = plugins;
    }

    /**
     * Appends any reference, null and duplicates included: adding the same plugin twice leaves it
     * in the list twice.
     */
    public void addPlugin(MvnPlugin plugin)
    {
        if (plugins == null)
        {
            plugins = new ArrayList<MvnPlugin>();
        }
        plugins.add(plugin);
    }

    /**
     * Does nothing when the list is null or lacks the plugin; otherwise removes only the first
     * equal entry, so a plugin added twice needs two calls.
     */
    public void removePlugin(MvnPlugin plugin)
    {
        if (plugins == null || !plugins.contains(plugin))
        {
            return;
        }
        plugins.remove(plugin);
    }

    @MdlElement(singular = "resource", type = "net.fenrilia.maven.Resource")
    private List<MvnResource> resources;

    public List<MvnResource> getResources()
    {
        return resources;
    }

    public void setResources(List<MvnResource> resources)
    {
        this.resources = resources;
    }

    /**
     * Same lazy creation as addPlugin: the first call builds an ArrayList, later calls append to
     * it.
     */
    public void addResource(MvnResource resource)
    {
        if (resources == null)
        {
            resources = new ArrayList<MvnResource>();
        }
        resources.add(resource);
    }

    /**
     * Mirrors removePlugin: a no-op on a null list or a missing resource, else the first equal
     * entry goes.
     */
    public void removeResource(MvnResource resource)
    {
        if (resources == null || !resources.contains(resource))
        {
            return;
        }
        resources.remove(resource);
    }
}
