/*
 * Serializable bean pairing an app string and a bundle name with a list of DebugBundleInfo
 * versions. It has only plain getters and setters with no validation, so a field stays null until
 * it is set.
 */
package WelsaTix.data;

import java.io.Serializable;
import java.util.List;

public class SpecModuleBundleEntity implements Serializable {
    private String app;
    private String bundleName;
    private List<DebugBundleInfo> versions;

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public List<DebugBundleInfo> getVersions() {
        return versions;
    }

    public void setVersions(List<DebugBundleInfo> versions) {
        this.versions = versions;
    }

}
