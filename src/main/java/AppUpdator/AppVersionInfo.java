package AppUpdator;

import java.io.Serializable;

/**
 * The newest app versions as the version service gives them; passed to UpdateDialogActivity as
 * the "app_version_info" extra.
 */
public class AppVersionInfo implements Serializable {
    private String android_version;
    private String android_content;
    private String android_download_url;
    private String ios_version;

    public String getAndroid_version() {
        return android_version;
    }

    public String getAndroid_content() {
        return android_content;
    }

    public String getAndroid_download_url() {
        return android_download_url;
    }

    public String getIos_version() {
        return ios_version;
    }
}
