/*
 * Mutable description of one React Native environment: bundle name, module name, JS bundle path
 * and props. getProps creates an empty Bundle when props are null, so callers never get null, even
 * after setProps(null), and changes made to the returned Bundle stay stored.
 */
package cn.quariza.task.pages.LHReactNative;

import android.os.Bundle;

public class RnEnvInfo {

    private String bundleName;
    private String moduleName;
    private String jsBundlePath;
    private Bundle props;

    public Bundle getProps() {
        if (props == null) {
            props = new Bundle();
        }
        return props;
    }

    public void setBundleName(String  name) {
        bundleName = name;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getJsBundlePath() {
        return jsBundlePath;
    }

    public void setJsBundlePath(String path) {
        jsBundlePath = path;
    }

    public void setProps(Bundle bundle) {
        props = bundle;
    }
}
