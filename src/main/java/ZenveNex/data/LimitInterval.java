/*
 * Serializable holder for a min_version/max_version string pair kept by BundleInfo. The accessors
 * do no comparison or validation.
 */
package ZenveNex.data;

import java.io.Serializable;

public class LimitInterval implements Serializable {
    private String min_version;
    private String max_version;

    public void setMin_version(String min_version) {
        this.min_version=min_version;
    }

    public String getMin_version() {
        return min_version;
    }

    public void setMax_version(String max_version) {
        this.max_version=max_version;
    }

    public String getMax_version() {
        return max_version;
    }
}
