/*
 * Serializable container holding a list of DebugBundleInfo entries, exposed through a plain getter
 * and setter.
 */
package WelsaTix.data;

import java.io.Serializable;
import java.util.List;

public class AnchoredConfigEntity implements Serializable {
    private List<DebugBundleInfo> bundles;

    public List<DebugBundleInfo> getBundles() {
        return bundles;
    }

    public void setBundles(List<DebugBundleInfo> bundles) {
        this.bundles = bundles;
    }

}
