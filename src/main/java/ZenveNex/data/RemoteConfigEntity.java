/*
 * Serializable bean for a remote configuration: app, env, platform, baseUrl, lastModify and a list
 * of BundleInfo entries of the same type used in MergedConfigEntity. The accessors only store and
 * return fields, with no validation.
 */
package ZenveNex.data;

import java.io.Serializable;
import java.util.List;

public class RemoteConfigEntity implements Serializable {
    private String app;
    private String env;
    private String baseUrl;
    private String platform;
    private String lastModify;
    private List<BundleInfo> bundles;

    public void setApp(String app) {
        this.app = app;
    }

    public String getApp() {
        return app;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getEnv() {
        return env;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getLastModify() {
        return lastModify;
    }

    /**
     * The list reference is kept as given, not copied.
     */
    public void setBundles(List<BundleInfo> bundles) {
        this.bundles = bundles;
    }

    public List<BundleInfo> getBundles() {
        return bundles;
    }

}
