/*
 * Helper that puts a bundle into the anchored list, replacing any entry with the same bundle name.
 */
package WelsaTix;

import WelsaTix.data.DebugBundleInfo;

import java.util.ArrayList;
import java.util.List;

public class RnDebugUtils {
    /**
     * A null or empty input gives a new one-element list; otherwise the given list is changed in
     * place and returned. A matching entry is removed and the new bundle appended, so replaced
     * entries move to the end, where findAnchorBundleByName looks first. The new bundle's name
     * must not be null.
     */
    public static List<DebugBundleInfo> replaceOrAddBundle(List<DebugBundleInfo> bundles, DebugBundleInfo bundle) {
        // 检查列表是否为空
        if (bundles == null || bundles.isEmpty()) {
            // 创建新列表并添加元素
            List<DebugBundleInfo> newList = new ArrayList<>();
            newList.add(bundle);
            return newList;
        }

        String name = bundle.getBundleName();
        boolean found = false;

        // 遍历列表查找匹配的bundleName
        for (int i = 0; i < bundles.size(); i++) {
            DebugBundleInfo currentBundle = bundles.get(i);

            if (name.equals(currentBundle.getBundleName())) {
                // 找到匹配元素，移除旧元素并添加新bundle
                bundles.remove(currentBundle);
                bundles.add(bundle);
                found = true;
            }
        }

        // 如果未找到匹配元素，添加新bundle
        if (!found) {
            bundles.add(bundle);
        }

        return bundles;
    }

}
