/*
 * Project-wide settings as string attributes: Java and webapp paths, a context configuration path
 * and prefix, group, artifact and version identifiers, and a repository URL. Every value starts
 * null and is stored as given, with no checks or defaults.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Project")
public class MdlProject extends BaseObject {

    @net.fenrilia.model.annotation.MdlAttribute
    private String javaPath;

    public String getJavaPath() {
        return javaPath;
    }

    public void setJavaPath(String javaPath) {
        this.javaPath = javaPath;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String webappPath;

    public String getWebappPath() {
        return webappPath;
    }

    public void setWebappPath(String webappPath) {
        this.webappPath = webappPath;
    }

    /**
     * contextConfigPath and contextConfigPrefix are separate attributes; nothing here joins them
     * or checks either.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String contextConfigPath;

    public String getContextConfigPath() {
        return contextConfigPath;
    }

    public void setContextConfigPath(String contextConfigPath) {
        this.contextConfigPath = contextConfigPath;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String contextConfigPrefix;

    public String getContextConfigPrefix() {
        return contextConfigPrefix;
    }

    public void setContextConfigPrefix(String contextConfigPrefix) {
        this.contextConfigPrefix = contextConfigPrefix;
    }

    /**
     * groupId, artifactId and version are three independent strings; no format is enforced.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String artifactId;

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String mavenRepositoryUrl;

    public String getMavenRepositoryUrl() {
        return mavenRepositoryUrl;
    }

    /**
     * The parameter is named repositoryUrl but fills mavenRepositoryUrl, the only setter here
     * whose parameter name differs from its field.
     */
    public void setMavenRepositoryUrl(String repositoryUrl) {
        this.mavenRepositoryUrl = repositoryUrl;
    }
}
