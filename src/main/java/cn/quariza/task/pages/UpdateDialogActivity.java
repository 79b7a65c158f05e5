/*
 * Shows the update prompt as the whole content of an activity, using version info passed in the
 * launching intent. Tapping update starts a background download whose progress is posted to the
 * main thread for the dialog; when the download finishes, the file is installed and the activity
 * closes. Tapping ignore stores a true flag in MMKV keyed by the version string and closes. Both
 * entering and leaving the activity use fade animations.
 */
package cn.quariza.task.pages;

import AppUpdator.AppVersionInfo;
import AppUpdator.PackageDownloader;
import AppUpdator.PackageInstaller;
import AppUpdator.UpdateDialog;

import AlvoRa.mmkv.MMKVManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.quariza.task.R;

import java.io.File;
import java.io.IOException;

public class UpdateDialogActivity extends AppCompatActivity {
    private static final String TAG = "UpdateDialog";

    private AppVersionInfo appVersionInfo;
    private UpdateDialog globalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Expects a serializable AppVersionInfo under "app_version_info"; the title, content,
        // download URL and ignore key are all read from it.
        appVersionInfo = (AppVersionInfo) intent.getSerializableExtra("app_version_info");

        // The download runs on a new thread, which keeps network I/O off the main thread.
        globalDialog = new UpdateDialog.Builder(this).setTitle(appVersionInfo.getAndroid_version()).setContent(appVersionInfo.getAndroid_content()).setOnUpdate(v -> new Thread(() -> {
            PackageDownloader downloader = new PackageDownloader((bytesRead, contentLength, done) -> {
                // The progress callback runs on the download thread, and views may only be touched
                // on the main thread, so each update is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Multiplying by 100L before dividing keeps whole-number precision:
                        // 2,500,000 of 10,000,000 bytes gives 25.
                        int progress = (int) (bytesRead * 100L / contentLength);
                        globalDialog.setProgress(progress);
                    }
                });
            });

            downloader.downloadApk(UpdateDialogActivity.this, appVersionInfo.getAndroid_download_url(), "task.apk", new PackageDownloader.DownloadListener() {
                @Override
                public void onDownloadCompleted(File file) {
                    // Uses the application context because the activity finishes right after this
                    // call.
                    PackageInstaller.installApk(getApplicationContext(), file);
                    finish();
                }

                @Override
                public void onDownloadFailed(IOException e) {
                    // A failure is only logged, and the dialog stays open.
                    Log.d(TAG, "onDownloadFailed: " + e);
                }
            });

        }).start()).setOnIgnore(v -> {
            MMKVManager.getInstance().putBoolean(appVersionInfo.getAndroid_version(), true);
            finish();
        }).build();

        setContentView(globalDialog.createDialogView());
        // Applies the fade transition when the activity first appears.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that every exit path, including back and both buttons, uses
        // the same fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
