/*
 * Merged local bundle configuration: base and target bundle lists, the last-modified stamps of
 * each, and the target directory name. WelmeToModule searches target_bundles first, building
 * files/<allFilesDir>/<target_bundle_dir_name>/<version>. It then falls back to base_bundles,
 * whose version names an asset. Plain accessors only.
 */
package ZenveNex.data;

import java.io.Serializable;
import java.util.List;

public class MergedConfigEntity implements Serializable{

    /**
     * 基础包配置最后更新时间
     */
    private String base_bundles_last_modify;

    /**
     * 远端包配置最后更新时间
     */
    private String target_bundles_last_modify;

    /**
     * 远端最新的可用包所放到的临时目录名称
     */
    private String target_bundle_dir_name;

    /**
     * 基础内建包列表
     */
    private List<BundleInfo> base_bundles;

    /**
     * 优先被使用的远端包列表（即当前可用包列表）
     */
    private List<BundleInfo> target_bundles;

    public void setBase_bundles_last_modify(String base_bundles_last_modify) {
        this.base_bundles_last_modify=base_bundles_last_modify;
    }

    public String getBase_bundles_last_modify() {
        return base_bundles_last_modify;
    }

    public void setTarget_bundles_last_modify(String target_bundles_last_modify) {
        this.target_bundles_last_modify=target_bundles_last_modify;
    }

    public String getTarget_bundles_last_modify() {
        return target_bundles_last_modify;
    }

    public void setTarget_bundle_dir_name(String target_bundle_dir_name) {
        this.target_bundle_dir_name=target_bundle_dir_name;
    }

    public String getTarget_bundle_dir_name() {
        return target_bundle_dir_name;
    }

    /**
     * The given list is stored itself, not copied, so later changes by the caller show through
     * here.
     */
    public void setBase_bundles(List<BundleInfo> base_bundles) {
        this.base_bundles=base_bundles;
    }

    public List<BundleInfo> getBase_bundles() {
        return base_bundles;
    }

    /**
     * The list is likewise stored by reference. Lookups in WelmeToModule read it directly to find
     * bundles by name.
     */
    public void setTarget_bundles(List<BundleInfo> target_bundles) {
        this.target_bundles=target_bundles;
    }

    public List<BundleInfo> getTarget_bundles() {
        return target_bundles;
    }
}
