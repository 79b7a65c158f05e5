/*
 * Serializable bean for one bundle entry. WelmeToModule matches entries by bundleName, passes
 * appKey to jumpToPage, and uses version as the path component: a directory name for target
 * bundles or an asset name for base bundles. The url, author, lastModify and limitInterval fields
 * are only stored and returned here.
 */
package ZenveNex.data;

import java.io.Serializable;

public class BundleInfo implements Serializable{

    private String bundleName;
    private String url;
    private String author;
    private String appKey;
    private String version;
    private String lastModify;
    /**
     * Holds the min/max version pair for this bundle.
     */
    private LimitInterval limitInterval;

    public void setUrl(String url) {
        this.url=url;
    }

    public String getUrl() {
        return url;
    }

    public void setBundleName(String bundleName) {
        this.bundleName=bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setVersion(String version) {
        this.version=version;
    }

    public String getVersion() {
        return version;
    }

    public void setLastModify(String lastModify) {
        this.lastModify=lastModify;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLimitInterval(LimitInterval limitInterval) {
        this.limitInterval=limitInterval;
    }

    public LimitInterval getLimitInterval() {
        return limitInterval;
    }

    public void setAppKey(String appKey) {
        this.appKey=appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAuthor(String author) {
        this.author=author;
    }

    public String getAuthor() {
        return author;
    }
}
