/*
 * Manages debug bundle anchoring. It fetches a platform manifest that lists business modules and
 * their base download URL, and fetches the version list for one module. It downloads a chosen
 * bundle into app storage and records it in a JSON config, and it can remove such records again.
 * The manifest fetch stores the base URL in shared singleton state that later downloads rely on,
 * so module names must be fetched before anchoring. Network and download calls block the caller,
 * and the anchor config file is rewritten whole on every change.
 */
package WelsaTix;

import WelsaTix.data.AnchoredConfigEntity;
import WelsaTix.data.DebugBundleInfo;
import WelsaTix.data.PlatformBundlesEntity;
import WelsaTix.data.SpecModuleBundleEntity;

import ZenveNex.DownloadTask;
import ZenveNex.LhHotReload;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RNWelsaTix {
    /**
     * Lazily created single instance; volatile, so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile RNWelsaTix rnWelsaTix;
    /**
     * Root folder under the app files directory; it holds the anchor config file and the
     * anchoredBundles subfolder of downloaded bundles.
     */
    public static final String debug_anchored_bundle_dir = "anchor_bundles";
    //锚定配置文件配置
    public static final String anchored_bundles_dir = "anchoredBundles";
    /**
     * Config JSON listing the anchored entries; it lives directly in the root anchor folder, not
     * in the downloaded-bundles subfolder.
     */
    public static final String anchored_config_file = "anchoredConfig.json";
    //测试环境的json文件 写死
    private final static String SELLER_JSON_TEST_URL = "https://cdn.example/version/app/seller-android-test.json";
    /**
     * Base download URL from the last successful manifest fetch; it stays null until
     * getAllBusinessModulesNames succeeds, and anchorBundle reads it to build download URLs.
     */
    private String jsBundleBaseUrl;

    private RNWelsaTix() {
    }

    public static RNWelsaTix getInstance() {

        // The first null check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from creating two instances.
        if (rnWelsaTix == null) {
            synchronized (RNWelsaTix.class) {
                if (rnWelsaTix == null) {
                    rnWelsaTix = new RNWelsaTix();
                }
            }
        }
        return rnWelsaTix;
    }

    /**
     * Blocking fetch of the platform manifest; as a side effect it stores the manifest's base URL
     * for later downloads. Names are deduplicated through a HashSet, so a manifest with bundles A,
     * B, A yields two names in no defined order. Any failure (network, parse, null body or null
     * bundle list) makes it return null rather than an empty list.
     */
    public List<String> getAllBusinessModulesNames() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(SELLER_JSON_TEST_URL).build();

        try {
            Response response = client.newCall(request).execute();
            String jsonString = response.body().string();
            Gson gson = new Gson();
            PlatformBundlesEntity platformBundlesEntity = gson.fromJson(jsonString, PlatformBundlesEntity.class);
            this.jsBundleBaseUrl = platformBundlesEntity.getBaseUrl();
            Set<String> moduleNamesSet = new HashSet<>();
            for (DebugBundleInfo debugBundleInfo : platformBundlesEntity.getBundles()) {
                moduleNamesSet.add(debugBundleInfo.getBundleName());
            }
            return Arrays.asList(moduleNamesSet.toArray(new String[0]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocking fetch of one module's version list; the %@ placeholder in the URL template is
     * replaced by the module name, so "order" requests order.android.json. Returns the entity's
     * versions, or null on any exception.
     */
    public List<DebugBundleInfo> getSpecBundlesByName(String bundleName) {
        String url = "https://cdn.example/version/lrn_bundles/%@.android.json".replace("%@", bundleName);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            String jsonString = response.body().string();
            Gson gson = new Gson();
            SpecModuleBundleEntity specModuleBundleEntity = gson.fromJson(jsonString, SpecModuleBundleEntity.class);
            return specModuleBundleEntity.getVersions();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads one bundle version and records it as the anchored entry for bundleName. Returns
     * false when the hash is already anchored, when the download yields no file or when the config
     * write fails, and returns true once the config is saved. Blocks until the download finishes,
     * so it must not run on the main thread, where AsyncTask delivers onPostExecute; a caller on
     * the main thread would wait forever.
     */
    public boolean anchorBundle(Context context, DebugBundleInfo debugBundleInfo, String bundleName) {
        //锚定的bundle 文件
        File anchor_dir = new File(context.getFilesDir(), debug_anchored_bundle_dir);
        if (!anchor_dir.exists()) {
            anchor_dir.mkdirs();
        }
        //文件情况 如果已存在添加 就不添加了
        AnchoredConfigEntity config = null;
        File anchoredConfig_Path = new File(anchor_dir, anchored_config_file);
        if (anchoredConfig_Path.exists()) {
            //读取json数据
            config = LhHotReload.readJsonFileToObject(anchoredConfig_Path.getAbsolutePath(), AnchoredConfigEntity.class);
            // The duplicate check is by hash only; entries with a null hash are skipped, and a
            // matching hash returns before any download starts.
            for (DebugBundleInfo bundle_i : config.getBundles()) {
                if (bundle_i.getHash() != null) {
                    if (bundle_i.getHash().equals(debugBundleInfo.getHash())) {
                        return false;
                    }
                }
            }
        }
        File specifyBundlePath = new File(anchor_dir, anchored_bundles_dir);
        if (!specifyBundlePath.exists()) {
            specifyBundlePath.mkdirs();
        }
        // A latch with count one turns the asynchronous task into a blocking call: onPostExecute
        // stores the file and releases the wait below.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result back through an
        // effectively final local.
        final File[] bundle_saved_path = new File[1];
        //同步下载
        DownloadTask anchoredTask = new DownloadTask() {
            @Override
            protected void onPostExecute(File result) {
                bundle_saved_path[0] = result;
                latch.countDown();
            }
        };
        // Relies on jsBundleBaseUrl from an earlier manifest fetch; with base B and entry url
        // m/1.js the request goes to B/m/1.js.
        String url = jsBundleBaseUrl + "/" + debugBundleInfo.getUrl();
        // The task gets the URL, the target folder and the expected hash, in that order; the
        // thread pool executor lets it run alongside other AsyncTasks instead of queuing on the
        // serial default.
        anchoredTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, specifyBundlePath.getAbsolutePath(), debugBundleInfo.getHash());

        try {
            // If the thread is interrupted, the stack trace is printed and control falls through;
            // the result may still be null, which then reports failure.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (bundle_saved_path[0] == null) {
            //下载失败
            return false;
        } else {
            //下载成功 写入json文件
            if (!bundle_saved_path[0].exists()) {
                return false;
            } else {
                try {
                    if (config == null) {
                        config = new AnchoredConfigEntity();
                    }
                    List<DebugBundleInfo> bundles = config.getBundles();
                    if (bundles == null) {
                        bundles = new ArrayList<>();
                    }
                    // The caller's bundleName overwrites the name from the version info before it
                    // is stored, so later lookups by name find this entry.
                    debugBundleInfo.setBundleName(bundleName);
                    // An existing entry with the same name is removed and the new one appended,
                    // which is how a new version replaces an older anchor of the same module.
                    config.setBundles(RnDebugUtils.replaceOrAddBundle(bundles, debugBundleInfo));
                    String jsonStr = new Gson().toJson(config);
                    // FileWriter without append truncates the file, so the serialized config
                    // replaces its previous contents entirely.
                    FileWriter fileWriter = new FileWriter(anchoredConfig_Path);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(jsonStr);
                    bufferedWriter.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes the anchored entry named bundleName from the config, rewrites the config, then
     * deletes downloaded files whose name equals that entry's hash. Returns false if the anchor
     * folder or config is missing, if no entry matches or if the config write fails; errors while
     * deleting files are only printed and still give true.
     */
    public boolean unanchorBundle(Context context, String bundleName) {
        //锚定的bundle 文件
        File anchor_dir = new File(context.getFilesDir(), debug_anchored_bundle_dir);
        if (!anchor_dir.exists()) {
            //未锚定
            return false;
        }
        AnchoredConfigEntity config = null;
        File anchoredConfig_Path = new File(anchor_dir, anchored_config_file);
        DebugBundleInfo result = null;
        if (anchoredConfig_Path.exists()) {
            //读取json数据
            config = LhHotReload.readJsonFileToObject(anchoredConfig_Path.getAbsolutePath(), AnchoredConfigEntity.class);
            for (DebugBundleInfo bundle_i : config.getBundles()) {
                if (bundle_i.getBundleName() != null) {
                    if (bundle_i.getBundleName().equals(bundleName)) {
                        //找到这个要删除的锚定 擦除
                        config.getBundles().remove(bundle_i);
                        result = bundle_i;
                        break;
                    }
                }
            }
            if (result == null) {
                //未锚定
                return false;
            }
            try {
                String jsonStr = new Gson().toJson(config);
                FileWriter fileWriter = new FileWriter(anchoredConfig_Path);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(jsonStr);
                bufferedWriter.close();
            } catch (IOException e) {
                return false;
            }
            try {
                File fileList[] = (new File(anchor_dir, anchored_bundles_dir)).listFiles();
                for (File file : fileList) {
                    // Only the first matching entry was removed, and only files named exactly
                    // after its hash are deleted.
                    if (file.getName().equals(result.getHash())) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the anchored entries from the config, or an empty list when readJsonFileToObject
     * yields null.
     */
    public List<DebugBundleInfo> getRunningBundles(Context context) {
        File anchor_dir = new File(context.getFilesDir(), debug_anchored_bundle_dir);
        AnchoredConfigEntity anchoredConfigEntity = LhHotReload.readJsonFileToObject(new File(anchor_dir, anchored_config_file).getAbsolutePath(), AnchoredConfigEntity.class);
        if (anchoredConfigEntity == null) {
            return new ArrayList<>();
        }
        return anchoredConfigEntity.getBundles();
    }

    /**
     * Scans from the end, so the last matching entry wins; because replaceOrAddBundle appends new
     * entries, that is the most recently anchored one. Returns null for a null or empty list, or
     * when nothing matches.
     */
    public DebugBundleInfo findAnchorBundleByName(List<DebugBundleInfo> bundles, String bundleName) {
        if (bundles == null || bundles.isEmpty()) {
            return null; // 如果bundles列表为空，直接返回null
        }
        // 遍历列表查找匹配的bundle
        for (int i = bundles.size() - 1; i >= 0; i--) {
            DebugBundleInfo bundle = bundles.get(i);
            String currentBundleName = bundle.getBundleName();
            if (currentBundleName != null && currentBundleName.equals(bundleName)) {
                return bundle;
            }
        }
        return null;
    }
}
