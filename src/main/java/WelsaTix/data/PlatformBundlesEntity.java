package WelsaTix.data;

import java.io.Serializable;
import java.util.List;

/**
 * The bundle list of one platform: the base url the bundle urls hang off, and every bundle version.
 */
public class PlatformBundlesEntity implements Serializable {
    private String baseUrl;
    private List<DebugBundleInfo> bundles;

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<DebugBundleInfo> getBundles() {
        return bundles;
    }
}
