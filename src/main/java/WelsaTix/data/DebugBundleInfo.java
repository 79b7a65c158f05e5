package WelsaTix.data;

import ZenveNex.data.BundleInfo;

/**
 * A bundle version as the bundle lists and the anchored config give it: the hot-reload bundle
 * fields plus its hash (the anchored file's name), api type, branch and env.
 */
public class DebugBundleInfo extends BundleInfo {
    private String hash;
    private String apiType;
    private String branchInfo;
    private String env;

    public String getHash() {
        return hash;
    }

    public String getApiType() {
        return apiType;
    }

    public String getBranchInfo() {
        return branchInfo;
    }

    public String getEnv() {
        return env;
    }
}
