package net.fenrilia.model;

/**
 * Model class "DataSource": connection settings, either a driver pool or a JNDI lookup. Every
 * value is kept as a string and written as a bean property value.
 */
@net.fenrilia.model.annotation.MdlClass(name = "DataSource")
public class MdlDataSource extends BaseObject {

    /**
     * "driver" or "jndi"; any other value gives no data source bean.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Database name that picks the Hibernate dialect, e.g. "mysql5" or "oracle10g".
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String database;

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    /**
     * Nothing here ties these settings to type, so a "jndi" source may still carry driver values,
     * and this class keeps them.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String driverClassName;

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * Kept as written; the connection URL is not parsed or checked here.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Held as a plain string and returned unchanged by the getter.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Pool settings from here to timeBetweenEvictionRunsMillis are optional; null leaves the
     * pool's own default.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String maxActive;

    public String getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(String maxActive) {
        this.maxActive = maxActive;
    }

    /**
     * Kept as a string like the other pool settings, so no numeric check happens here, nor a range
     * check such as minIdle not above maxIdle.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String minIdle;

    public String getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(String minIdle) {
        this.minIdle = minIdle;
    }

    @net.fenrilia.model.annotation.MdlAttribute
    private String maxIdle;

    public String getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(String maxIdle) {
        this.maxIdle = maxIdle;
    }

    /**
     * Stored as given; no conversion or default is applied here.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String maxWait;

    public String getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(String maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * The name carries the unit: the value is in milliseconds, so "60000" means one minute.
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String timeBetweenEvictionRunsMillis;

    public String getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public void setTimeBetweenEvictionRunsMillis(String timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
    }

    /**
     * Used only when type is "jndi".
     */
    @net.fenrilia.model.annotation.MdlAttribute
    private String jndiName;

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }
}
