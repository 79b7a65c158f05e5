/*
 * Keeps downloaded script bundles in step with a remote JSON manifest, storing them under the
 * app's files directory and recording the current copy of each bundle in a merged config file.
 * After initSdk picks the manifest URL from the environment and loads the local config, hotReload
 * fetches the manifest and keeps the newest entry per bundle name. It queues entries missing
 * locally, or whose version differs from the local target or base entry while the running app fits
 * their version interval, then downloads them in parallel and rewrites the merged config. The
 * singleton shares the context, the cached merged config and the bundle base URL across these
 * calls, so initSdk must run before any method that touches files. getBundleFilePathByName
 * resolves a name to a downloaded file or a packaged asset; when a recorded download is missing,
 * it wipes local state and reruns the update while the caller waits.
 */
package ZenveNex;

import ZenveNex.data.BundleInfo;
import ZenveNex.data.MergedConfigEntity;
import ZenveNex.data.RemoteConfigEntity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide singleton: every caller of getInstance shares the same mutable state below.
 */
public class LhHotReload {
    /**
     * Values for setBundleEnv; initSdk picks the test manifest only on an exact match with the
     * test value, and any other value means production.
     */
    public static String HOTRELOAD_ENV_TEST = "test";

    public static String HOTRELOAD_ENV_PROD = "prod";

    private static final String TAG = "LHHotReloadTag";

    /**
     * Chosen by initSdk and not re-read afterwards; null until initSdk runs.
     */
    private String ossConfigUrl;

    /**
     * Prefix for bundle download URLs, overwritten from each fetched manifest; downloadBundles
     * fills in the default only if it is still null at download time.
     */
    private String jsBundleBaseUrl;

    /**
     * Fallback download prefix, used only when no manifest base URL has been stored.
     */
    private final String DEFAULT_BASE_BUNDLE_DOWNLOAD_URL = "https://cdn.hotreload.example";

    private final String testOssConfigUrl = "https://cdn.hotreload.example/version/app/seller-android-test.json";

    private final String prodOssConfigUrl = "https://cdn.hotreload.example/version/app/seller-android-prod.json";

    /**
     * Folder under the app's files directory holding the merged config file and the bundles
     * folder; clearing it removes all downloaded state.
     */
    public static final String allFilesDir = "hotReload.info";

    /**
     * The same name is used for the writable copy under allFilesDir and for the packaged asset
     * that supplies the base bundles.
     */
    private String mergedConfigFileName = "mergedBundleConfig.json";

    /**
     * Cached by initSdk; downloadAndWriteConfig merges into this object, so it must be non-null by
     * then.
     */
    private MergedConfigEntity mergedConfigEntity;

    /**
     * Set by initSdk and cleared by reset; the methods that read this.context fail before initSdk.
     */
    private Context context;

    private String bundleEnv = HOTRELOAD_ENV_PROD;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile LhHotReload lhHotReload = null;

    private LhHotReload() {
    }

    public static LhHotReload getInstance() {
        if (Objects.isNull(lhHotReload)) {
            synchronized (LhHotReload.class) {
                if (Objects.isNull(lhHotReload)) {
                    lhHotReload = new LhHotReload();
                }
            }
        }
        return lhHotReload;
    }

    public void setBundleEnv(String bundleEnv) {
        this.bundleEnv = bundleEnv;
    }

    public String getBundleEnv() {
        return bundleEnv;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Call setBundleEnv first, because the URL is chosen only here, and a later environment change
     * needs reset. A null environment throws here because equals is called on it.
     */
    public void initSdk(Context thisContext) {
        if (bundleEnv.equals(HOTRELOAD_ENV_TEST)) {
            ossConfigUrl = testOssConfigUrl;
        } else {
            ossConfigUrl = prodOssConfigUrl;
        }
        this.context = thisContext;
        // Loads the file copy if one exists, otherwise the asset copy; loading a file copy also
        // rewrites it with the current asset base bundles.
        this.mergedConfigEntity = this.getLocalMergedConfigEntity(thisContext);
    }

    /**
     * Drops the cached config and context, then reruns initSdk, so an environment set since the
     * last init takes effect.
     */
    public void reset(Context context) {
        this.mergedConfigEntity = null;
        this.context = null;
        this.initSdk(context);
    }

    /**
     * Makes up to three attempts. A 0 (nothing new) or 1 (downloaded) ends the loop with true;
     * only three -1 results give false. Each attempt fetches the manifest again.
     */
    public boolean hotReload() {
        boolean result = false;
        Log.d(TAG, "hotReload start");

        // retry to reduce bad case that bundle not right in one time
        for (int i = 0; i < 3; i++) {
            int code = _hotReload();
            if (code == 1 || code == 0) {
                result = true;
                break;
            }
            Log.d(TAG, "hotReload: retry" + i);
        }

        return result;
    }

    // -1 error | 1 download new bundle success | 0 no new bundle
    public int _hotReload() {
        // Uses the cached config and reads it from disk or assets only when nothing is cached.
        MergedConfigEntity mergedConfigEntity = this.mergedConfigEntity != null ? this.mergedConfigEntity : this.getLocalMergedConfigEntity(this.context);

        // Seeds the merged config file on first run, because rewriteMergedConfigFile only
        // overwrites a file that already exists.
        boolean writeNoResult = this.writeConfigToDirIfNotExist(mergedConfigEntity);
        if (!writeNoResult) {
            return -1;
        }

        // Blocking network call; a failed request or an unparseable body gives -1, so hotReload
        // retries.
        RemoteConfigEntity remoteConfigEntity = this.getRemoteBundleConfig(ossConfigUrl);
        if (remoteConfigEntity == null) {
            return -1;
        }

        // always use remote base url
        this.jsBundleBaseUrl = remoteConfigEntity.getBaseUrl();

        // Compared against the base bundles' stamp; when the two are equal this returns 0 without
        // looking at individual bundles.
        if (remoteConfigEntity.getLastModify().equals(mergedConfigEntity.getBase_bundles_last_modify())) {
            return 0;
        }

        // Remote entries are deduplicated by name, and each is checked against the local target
        // entry first, then the base entry.
        List<BundleInfo> needDownloadBundles = getAllHotReloadBundles(remoteConfigEntity.getBundles(), mergedConfigEntity.getTarget_bundles(), mergedConfigEntity.getBase_bundles());

        if (needDownloadBundles == null || needDownloadBundles.isEmpty()) {
            return 0;
        } else {
            return this.downloadAndWriteConfig(needDownloadBundles, remoteConfigEntity);
        }
    }

    // return -1 failed | 1 download new bundle success | 0 no new bundle
    public synchronized int downloadAndWriteConfig(List<BundleInfo> needDownloadBundles, RemoteConfigEntity remoteConfigEntity) {
        // The merge goes into this.mergedConfigEntity, so the cached config reflects the download.
        // The config is rewritten only after every bundle has downloaded.
        boolean downloadResult = downloadBundles(needDownloadBundles);
        if (!downloadResult) {
            return -1;
        }
        String dirPath = getTargetBundleDir();

        // Records the manifest stamp as the target stamp, and the bundles folder's name as
        // target_bundle_dir_name.
        boolean writeResult = rewriteMergedConfigFile(needDownloadBundles, this.mergedConfigEntity, remoteConfigEntity.getLastModify(), dirPath);
        if (!writeResult) {
            return -1;
        }
        return 1;
    }

    // merges downloaded bundles into the target bundles and rewrites an existing merged config file
    private synchronized boolean rewriteMergedConfigFile(List<BundleInfo> needDownloadBundles, MergedConfigEntity mergedConfigEntity, String remoteLastModify, String dirPath) {
        // Downloaded entries go first, so they win. An old target entry survives only when no
        // downloaded entry shares its name; e.g. downloads [A v3] with old targets [A v2, B v1]
        // give [A v3, B v1].
        List<BundleInfo> newTargetBundles = new ArrayList<>(needDownloadBundles);

        List<BundleInfo> oldTargetBundles = mergedConfigEntity.getTarget_bundles();
        if (oldTargetBundles != null && oldTargetBundles.size() > 0) {
            for (BundleInfo targetBundle : oldTargetBundles) {
                BundleInfo toFind = findBundleByName(newTargetBundles, targetBundle.getBundleName());
                if (toFind == null) {
                    newTargetBundles.add(targetBundle);
                }
            }
        }

        // Only the last path element is stored; getBundleFilePathByName rebuilds the full path
        // from allFilesDir plus this name.
        File target_bundle_dir = new File(dirPath);
        String target_bundle_dir_name = target_bundle_dir.getName();

        // Mutates the passed entity before the write, so the in-memory config changes even when
        // the write below fails.
        mergedConfigEntity.setTarget_bundles(newTargetBundles);
        mergedConfigEntity.setTarget_bundle_dir_name(target_bundle_dir_name);
        mergedConfigEntity.setTarget_bundles_last_modify(remoteLastModify);

        try {
            File projectDir = new File(this.context.getFilesDir(), allFilesDir);
            File mergedConfigFile = new File(projectDir, mergedConfigFileName);

            // With no existing file this returns false without writing; writeConfigToDirIfNotExist
            // or getLocalMergedConfigEntity normally creates the file first.
            if (mergedConfigFile.exists()) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(mergedConfigEntity);

                // FileWriter truncates the old content, so the whole JSON replaces it.
                FileWriter writer = new FileWriter(mergedConfigFile);
                BufferedWriter out = new BufferedWriter(writer);
                out.write(jsonString);
                out.close();
                return true;
            } else {
                return false;
            }
        } catch (
                IOException e) {
            return false;
        }
    }

    // downloads the bundles into the target dir; true if every bundle was downloaded and its file exists
    public synchronized boolean downloadBundles(List<BundleInfo> needDownloadBundles) {
        // Must run off the main thread: each task's onPostExecute is delivered on the main thread,
        // and this thread waits for all of them.
        String dirPath = getTargetBundleDir();

        File dir = new File(dirPath);
        // createDir makes only the last folder level, so allFilesDir must already exist.
        if (!dir.exists()) {
            boolean createDirResult = createDir(dirPath);
            if (!createDirResult) {
                return false;
            }
        }
        // One count per bundle. An empty list leaves the count at zero, so await returns at once
        // and the empty-files check below gives false.
        CountDownLatch latch = new CountDownLatch(needDownloadBundles.size());
        List<File> files = new ArrayList<>();
        List<DownloadTask> downloadTasks = new ArrayList<>();
        for (int i = 0; i < needDownloadBundles.size(); i++) {
            BundleInfo item = needDownloadBundles.get(i);
            // Counts down for null results too, so a failed download does not hold up the wait; it
            // just leaves files one entry short.
            DownloadTask downloadTask = new DownloadTask() {
                @Override
                protected void onPostExecute(File resultFile) {
                    if (resultFile != null) {
                        files.add(resultFile);
                    }
                    latch.countDown();
                }
            };
            downloadTasks.add(downloadTask);

            // Filled here so that a manifest without a base URL still yields a usable prefix.
            if (jsBundleBaseUrl == null) {
                jsBundleBaseUrl = DEFAULT_BASE_BUNDLE_DOWNLOAD_URL;
            }

            // Item urls are relative; e.g. prefix P and url x/y.bundle give P/x/y.bundle.
            final String downloadUrl = jsBundleBaseUrl + "/" + item.getUrl();
            // Task arguments are the URL, the target folder and the version; the tasks run in
            // parallel on the shared pool.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl, dirPath, item.getVersion());
        }

        try {
            // An interrupt is logged, and the checks below then run with whatever results have
            // arrived.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 检查files中文件是否存在，不存在即为下载失败
        if (files.isEmpty() || files.size() < needDownloadBundles.size()) {
            return false;
        }

        boolean result = true;
        // Every returned file must still be on disk for the result to stay true.
        for (File file : files) {
            if (!file.exists()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Path is filesDir/hotReload.info/bundles; its last element is what rewriteMergedConfigFile
     * records.
     */
    private String getTargetBundleDir() {
        File cacheDirectory = this.context.getFilesDir();
        File projectDir = new File(cacheDirectory, LhHotReload.allFilesDir);

        return projectDir.getPath() + "/" + "bundles";
    }

    /**
     * Updates only the bundle named by homeKeyName. It returns false when the manifest fetch
     * fails, the manifest lacks that bundle, no local entry exists, or no download is needed.
     */
    public boolean downloadNewestHomeBundle(Context context) {
        // 远程获取最新架构bundle
        RemoteConfigEntity remoteConfigEntity = this.getRemoteBundleConfig(ossConfigUrl);
        if (remoteConfigEntity == null) {
            return false;
        }
        final String homeKeyName = "lrn_seller_home";

        BundleInfo remoteFreshHome = this.findBundleByName(remoteConfigEntity.getBundles(), homeKeyName);
        if (remoteFreshHome == null) {
            return false;
        }
        // Stored before downloading, so downloadBundles builds URLs from this manifest.
        this.jsBundleBaseUrl = remoteConfigEntity.getBaseUrl();

        // 获取本地已下载的架构包
        MergedConfigEntity oldMergerConfig = this.getLocalMergedConfigEntity(context);

        // Reads the config fresh instead of using the cache, and that read also rewrites the file
        // with the asset base bundles. A target entry is preferred over a base entry.
        BundleInfo localDownloadedHome = this.findBundleByName(oldMergerConfig.getTarget_bundles(), homeKeyName);
        if (localDownloadedHome == null) {
            localDownloadedHome = this.findBundleByName(oldMergerConfig.getBase_bundles(), homeKeyName);
        }

        // A missing local entry gives false here, unlike getAllHotReloadBundles, which downloads
        // bundles that are absent locally.
        if (localDownloadedHome != null && shouldDownloadRemoteBundle(remoteFreshHome, localDownloadedHome)) {
            // 下载新的架构包
            ArrayList<BundleInfo> downloadHomes = new ArrayList<>();
            downloadHomes.add(remoteFreshHome);
            if (!this.downloadBundles(downloadHomes)) {
                return false;
            }

            // 重写配置文件
            return rewriteMergedConfigFile(downloadHomes, oldMergerConfig, remoteConfigEntity.getLastModify(), getTargetBundleDir());
        } else {
            return false;
        }
    }

    /**
     * Copies top-level files from clientDirPath into hostDirPath when no host file has the same
     * name, so host files are never replaced. Returns true with no work unless both paths are
     * existing folders. Returns false if any copy fails, after trying the rest.
     */
    private boolean moveNonDuplicateBundlesToDir(String hostDirPath, String clientDirPath) {
        File hostDir = new File(hostDirPath);
        File clientDir = new File(clientDirPath);

        if ((hostDir.isDirectory() && hostDir.exists() && clientDir.isDirectory() && clientDir.exists()) == false) {
            return true;
        }

        File[] sourceFiles = clientDir.listFiles();
        File[] hostFiles = hostDir.listFiles();

        boolean result = true;
        for (File sourceFile : sourceFiles) {
            if (sourceFile.isFile()) {
                boolean isInDir = false;
                String sourceFileName = sourceFile.getName();
                for (File hostFile : hostFiles) {
                    if (hostFile.isFile() && hostFile.getName().equals(sourceFileName)) {
                        isInDir = true;
                        break;
                    }
                }
                if (!isInDir) {
                    File targetFile = new File(hostDir, sourceFileName);
                    boolean moveState = moveFile(sourceFile, targetFile);
                    if (!moveState) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the bytes and leaves the source in place. Gives false for a null, missing or non-file
     * source, a null target, or an I/O error.
     */
    private boolean moveFile(File sourceFile, File targetFile) {
        if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
            return false;
        }
        if (targetFile == null) {
            return false;
        }
        try {
            // A target with no parent makes requireNonNull throw into the catch below, which skips
            // folder creation; the copy is still attempted.
            Objects.requireNonNull(targetFile.getParentFile());
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            int byteCount;
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the file.
            while ((byteCount = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, byteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after a failed copy too, so both opened streams are closed on every path.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Gives false when the folder already exists, so callers check for it first, as
     * downloadBundles does; mkdir creates only the last level.
     */
    private boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return false;
        }
        return dir.mkdir();
    }

    /**
     * Queues a remote bundle when no local target or base entry has its name, or when
     * shouldDownloadRemoteBundle approves it. E.g. remote [A v2, B v1] with local target A v1, the
     * app inside A's interval and no local B: both are queued.
     */
    private List<BundleInfo> getAllHotReloadBundles(List<BundleInfo> allRemoteBundles, List<BundleInfo> targetBundles, List<BundleInfo> baseBundles) {
        List<BundleInfo> needDownloadBundles = new ArrayList<>();
        List<BundleInfo> allNewestArray = getAllNewestArray(allRemoteBundles);

        if (allNewestArray.size() <= 0) {
            return needDownloadBundles;
        }

        // Walks backwards over a list built from a HashMap, so the queue order follows no input
        // order.
        for (int i = allNewestArray.size() - 1; i >= 0; i--) {
            BundleInfo remoteBundleItem = allNewestArray.get(i);
            String remoteBundleItemName = remoteBundleItem.getBundleName();

            BundleInfo targetBundleItem = findBundleByName(targetBundles, remoteBundleItemName);
            if (targetBundleItem == null) {
                targetBundleItem = findBundleByName(baseBundles, remoteBundleItemName);
            }
            // Skips a name that is already queued.
            BundleInfo hadDownload = findBundleByName(needDownloadBundles, remoteBundleItemName);

            if (hadDownload == null) {
                boolean shouldDownload = targetBundleItem == null || shouldDownloadRemoteBundle(remoteBundleItem, targetBundleItem);

                if (shouldDownload) {
                    needDownloadBundles.add(remoteBundleItem);
                }
            }
        }
        return needDownloadBundles;
    }

    // download when the versions differ and the app version lies within the remote bundle's limit interval
    private boolean shouldDownloadRemoteBundle(BundleInfo remoteNewestBundle, BundleInfo localBaseBundle) {
        // Any version difference counts, whether older or newer. Equal strings stop here, before
        // the interval check.
        if (remoteNewestBundle.getVersion().equals(localBaseBundle.getVersion())) {
            return false;
        }
        // Both bounds are inclusive; a max of infinity admits any app version.
        String remoteMinVersion = remoteNewestBundle.getLimitInterval().getMin_version();
        String remoteMaxVersion = remoteNewestBundle.getLimitInterval().getMax_version();

        // the app version is the manifest's versionName
        String appVersion = "4.39.25";
        // The fixed fallback stays in use if the package lookup fails.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int minResult = compareVersions(appVersion, remoteMinVersion);
        int maxResult = compareVersions(appVersion, remoteMaxVersion);

        // E.g. app 4.39.25 with min 4.0 and max infinity gives 1 and -1, so true.
        return minResult >= 0 && maxResult <= 0;
    }

    /**
     * Returns -1, 0 or 1, and infinity ranks above every other string. Dotted parts are skipped
     * while textually equal, and the first differing pair is compared as integers; e.g. 4.39.25 vs
     * 4.40 gives -1. When one version runs out of parts, the longer wins: 4.39 vs 4.39.0 gives -1.
     * A differing non-numeric part throws NumberFormatException. 4.039 vs 4.39 returns 0 at the
     * second part without checking later parts.
     */
    private int compareVersions(String version1, String version2) {
        if (version1.equals("infinity") && version2.equals("infinity")) {
            return 0;
        }
        if (version1.equals("infinity")) {
            return 1;
        }
        if (version2.equals("infinity")) {
            return -1;
        }

        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        int index = 0;
        while (index < parts1.length && index < parts2.length && parts1[index].equals(parts2[index])) {
            index++;
        }

        if (index < parts1.length && index < parts2.length) {
            return Integer.signum(Integer.valueOf(parts1[index]).compareTo(Integer.valueOf(parts2[index])));
        } else {
            return Integer.signum(parts1.length - parts2.length);
        }
    }

    /**
     * A null or empty list gives null; an entry with a null name throws when it is reached.
     */
    public BundleInfo findBundleByName(List<BundleInfo> bundles, String bundleName) {
        if (bundles == null || bundles.isEmpty()) {
            return null;
        }
        // search from the end so the last matching entry wins
        for (int i = bundles.size() - 1; i >= 0; i--) {
            BundleInfo bundle = bundles.get(i);
            if (bundle.getBundleName().equals(bundleName)) {
                return bundle;
            }
        }
        return null;
    }

    // keeps one bundle per name, preferring the later lastModify; null or empty input gives an empty list
    private List<BundleInfo> getAllNewestArray(List<BundleInfo> bundles) {
        if (bundles == null || bundles.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, BundleInfo> bundleByBundleNameMap = new HashMap<>();
        // Keeps the first entry per name. A later entry replaces it only when both stamps are
        // non-null and the new one sorts higher as a string, so 10 does not replace 9, because 1
        // sorts before 9. Result order follows the map, not the input.
        for (BundleInfo bundle : bundles) {
            if (!bundleByBundleNameMap.containsKey(bundle.getBundleName())) {
                bundleByBundleNameMap.put(bundle.getBundleName(), bundle);
                continue;
            }
            BundleInfo oldBundle = Objects.requireNonNull(bundleByBundleNameMap.get(bundle.getBundleName()));
            String oldLastModify = oldBundle.getLastModify();
            String newLastModify = bundle.getLastModify();
            if (oldLastModify != null && newLastModify != null && oldLastModify.compareTo(newLastModify) < 0) {
                bundleByBundleNameMap.put(bundle.getBundleName(), bundle);
            }
        }
        return new ArrayList<>(bundleByBundleNameMap.values());
    }

    /**
     * Builds a new client per call and executes synchronously, so the caller's thread blocks and
     * must not be the main thread. Any exception, including a missing body or malformed JSON,
     * yields null.
     */
    private RemoteConfigEntity getRemoteBundleConfig(String ossConfigUrl) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(ossConfigUrl).build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            String configInfo = response.body().string();
            Gson gson = new Gson();
            return gson.fromJson(configInfo, RemoteConfigEntity.class);
        } catch (
                Exception e) {
            return null;
        }
    }

    /**
     * Creates allFilesDir if needed and writes the config only when no merged config file exists;
     * an existing file is left untouched and counts as success. Reads this.context, so initSdk
     * must run first.
     */
    public boolean writeConfigToDirIfNotExist(MergedConfigEntity configEntity) {
        File cacheDirectory = this.context.getFilesDir();
        File projectDir = new File(cacheDirectory, allFilesDir);
        if (!projectDir.exists()) {
            boolean success = projectDir.mkdirs();
            if (!success) {
                return false;
            }
        }
        File mergedConfigFile = new File(projectDir, mergedConfigFileName);
        if (mergedConfigFile.exists()) {
            return true;
        } else {
            try {
                Gson gson = new Gson();
                String jsonString = gson.toJson(configEntity);
                FileWriter writer = new FileWriter(mergedConfigFile);
                BufferedWriter out = new BufferedWriter(writer);
                out.write(jsonString);
                out.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Same as writeConfigToDirIfNotExist, but it always overwrites and takes the context as an
     * argument, so it works before initSdk.
     */
    public boolean writeConfigToDir(MergedConfigEntity configEntity, Context context) {
        File cacheDirectory = context.getFilesDir();
        File projectDir = new File(cacheDirectory, allFilesDir);
        if (!projectDir.exists()) {
            boolean success = projectDir.mkdirs();
            if (!success) {
                return false;
            }
        }
        File mergedConfigFile = new File(projectDir, mergedConfigFileName);

        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(configEntity);
            FileWriter writer = new FileWriter(mergedConfigFile);
            BufferedWriter out = new BufferedWriter(writer);
            out.write(jsonString);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prefers the file copy and replaces its base bundles with the asset's. A missing, empty or
     * unreadable file falls back to the asset copy, which is returned without being written.
     */
    public MergedConfigEntity getLocalMergedConfigEntity(Context context) {
        File cacheDirectory = context.getFilesDir();
        File projectDir = new File(cacheDirectory, allFilesDir);
        File mergedConfigFile = new File(projectDir, this.mergedConfigFileName);

        if (projectDir.exists()) {
            MergedConfigEntity result = readJsonFileToObject(mergedConfigFile.getPath(), MergedConfigEntity.class);
            if (result != null) {
                // update base bundles from assets
                MergedConfigEntity baseConfigEntity = readJsonAssetToObject(mergedConfigFileName, MergedConfigEntity.class, context);
                result.setBase_bundles(baseConfigEntity.getBase_bundles());
                // Persists the refreshed base bundles, so every load from the file rewrites it.
                writeConfigToDir(result, context);

                return result;
            }
        }

        return readJsonAssetToObject(mergedConfigFileName, MergedConfigEntity.class, context);
    }

    /**
     * I/O failures, including a missing file, give null; malformed JSON throws Gson's unchecked
     * exception to the caller.
     */
    public static <T> T readJsonFileToObject(String filePath, Class<T> clazz) {
        try {
            String jsonString = readFileAsString(filePath);
            Gson gson = new Gson();
            return gson.fromJson(jsonString, clazz);
        } catch (IOException e) {
            Log.d(TAG, "readJsonFileToObject error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same contract as readJsonFileToObject, but reads from the packaged assets.
     */
    private <T> T readJsonAssetToObject(String filePath, Class<T> clazz, Context context) {
        try {
            String jsonString = readFileFromAssetsToString(context, filePath);
            Gson gson = new Gson();
            return gson.fromJson(jsonString, clazz);
        } catch (IOException e) {
            Log.d(TAG, "readJsonAssetToObject error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes the bytes as
     * UTF-8; an empty file gives an empty string.
     */
    public static String readFileAsString(String filePath) throws IOException {
        InputStream inputStream = new FileInputStream(filePath);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        return new String(buffer, "UTF-8");
    }

    /**
     * Joins lines without their line breaks, which JSON tolerates, since breaks between tokens are
     * only whitespace.
     */
    public static String readFileFromAssetsToString(Context context, String fileName) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = context.getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        inputStream.close();
        return builder.toString();
    }

    /**
     * Resolution order: a downloaded target file, then an asset path for a base entry, else null.
     * Uses the cached config if one is set.
     */
    public String getBundleFilePathByName(String bundleName, Context context) {
        MergedConfigEntity mergedConfigEntity = this.mergedConfigEntity != null ? this.mergedConfigEntity : this.getLocalMergedConfigEntity(context);

        String SPLIT_SYMBOL = "/";

        BundleInfo targetBundleItem = this.findBundleByName(mergedConfigEntity.getTarget_bundles(), bundleName);
        if (targetBundleItem != null) {
            String version = targetBundleItem.getVersion();
            File cacheDirectory = context.getFilesDir();
            File projectDir = new File(cacheDirectory, LhHotReload.allFilesDir);
            // The version string is the file name inside the target folder, e.g.
            // filesDir/hotReload.info/bundles/<version>.
            String targetFileUri = projectDir.getPath() + SPLIT_SYMBOL + mergedConfigEntity.getTarget_bundle_dir_name() + SPLIT_SYMBOL + version;
            File tempFile = new File(targetFileUri);
            if (tempFile.exists()) {
                return targetFileUri;
            } else {
                // clear local hot reload files and download the bundles again, waiting for the result
                Log.d(TAG, "found no bundle: start download bundles ");
                // The caller blocks until the worker finishes. Because the download step waits for
                // callbacks on the main thread, this path must not be reached from the main
                // thread. Clearing removes the merged config too, so reset reloads the asset copy
                // and the update starts from it.
                CountDownLatch latch = new CountDownLatch(1);

                // The array gives the lambda a writable slot for the result.
                boolean[] success = new boolean[1];
                new Thread(() -> {
                    LhHotReload.getInstance().cleanAllHotReloadFiles();
                    LhHotReload.getInstance().reset(context);
                    success[0] = LhHotReload.getInstance().hotReload();
                    latch.countDown();
                }).start();

                try {
                    latch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (success[0]) {
                    // Recurses with the reloaded config; if the file is still missing, this
                    // repeats the wipe and the update.
                    return LhHotReload.getInstance().getBundleFilePathByName(bundleName, context);
                }
            }
        }

        // Reached when the name has no target entry, or when the update failed.
        BundleInfo baseBundleItem = this.findBundleByName(mergedConfigEntity.getBase_bundles(), bundleName);
        if (baseBundleItem != null) {
            // Base bundles ship in assets, named by version, so this builds an asset URL for them.
            return "file:///android_asset/" + baseBundleItem.getVersion();
        }
        return null;
    }

    /**
     * Deletes everything below dir depth-first and keeps dir itself; failed deletes are ignored.
     */
    public void clearDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        clearDirectory(file);
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * Leaves allFilesDir in place but empty. Reads this.context, so initSdk must run first.
     */
    public void cleanAllHotReloadFiles() {
        File cacheDirectory = this.context.getFilesDir();
        File projectDir = new File(cacheDirectory, allFilesDir);
        if (projectDir.exists()) {
            clearDirectory(projectDir);
        }
    }
}
