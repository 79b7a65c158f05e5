/*
 * A mutable data holder with no logic. Each private string field, plus the platforms list, has a
 * plain getter and setter with no checks or conversion. Every field starts as null until its
 * setter is called.
 */
package WelmeTo.data;

import java.util.List;

public class DebugBundleInfo {
    private String name;
    private String bundleName;
    private String entryPoint;
    private String appKey;
    private String slug;
    private String version;
    private String description;
    private String sdkVersion;
    private List<String> platforms;
    private String debuggerHost;
    private String logUrl;
    private String mainModuleName;
    private String __flipperHack;
    private String hostUri;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    public String getSdkVersion() {
        return sdkVersion;
    }
    /**
     * The caller's list reference is stored as is, so later changes to that list show through
     * getPlatforms.
     */
    public void setPlatforms(List<String> platforms) {
        this.platforms = platforms;
    }
    public List<String> getPlatforms() {
        return platforms;
    }
    public void setDebuggerHost(String debuggerHost) {
        this.debuggerHost = debuggerHost;
    }
    public String getDebuggerHost() {
        return debuggerHost;
    }
    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }
    public String getLogUrl() {
        return logUrl;
    }
    public void setMainModuleName(String mainModuleName) {
        this.mainModuleName = mainModuleName;
    }
    public String getMainModuleName() {
        return mainModuleName;
    }
    /**
     * The accessor names keep the field's double underscore unchanged.
     */
    public void set__flipperHack(String __flipperHack) {
        this.__flipperHack = __flipperHack;
    }
    public String get__flipperHack() {
        return __flipperHack;
    }
    public void setHostUri(String hostUri) {
        this.hostUri = hostUri;
    }
    public String getHostUri() {
        return hostUri;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }
    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Declared after its accessors, which Java allows. It starts null like the other fields.
     */
    private String bundleUrl;

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    private String id;
}
