package cn.quariza.task.pages;

import ZenveNex.LhHotReload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.quariza.task.components.PrivacyDialogFragment;
import cn.quariza.task.databinding.ActivitySpalshBinding;
import cn.quariza.task.databinding.FloatingWindowLayoutBinding;
import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.utils.SharedPreferencesUtil;

/**
 * The app's start. The first run asks for consent to the privacy terms; once agreed, the newest
 * home bundle is fetched and the home page opens.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySpalshBinding binding = ActivitySpalshBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(this);
        if (preferences.getString(SharedPreferencesUtil.KEY_PRIVACY_AGREED) != null) {
            openHome();
            return;
        }
        PrivacyDialogFragment dialog = new PrivacyDialogFragment(() -> {
            preferences.putString(SharedPreferencesUtil.KEY_PRIVACY_AGREED, "true");
            openHome();
        }, this::finish);
        // a dialog that was showing before a rotation or a restore comes back by itself
        PrivacyDialogFragment shown = (PrivacyDialogFragment) getSupportFragmentManager().findFragmentByTag("privacy");
        if (shown != null) {
            shown.agree = dialog.agree;
            shown.disAgree = dialog.disAgree;
            return;
        }
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "privacy");
    }

    /**
     * The download runs off the main thread; the home page (LHReactActivity with no extras opens
     * lrn_seller_home) starts once it is done, whatever its result.
     */
    private void openHome() {
        new Thread(() -> {
            LhHotReload lhHotReload = LhHotReload.getInstance();
            lhHotReload.initSdk(getApplicationContext());
            lhHotReload.writeConfigToDirIfNotExist(lhHotReload.getLocalMergedConfigEntity(getApplicationContext()));
            lhHotReload.downloadNewestHomeBundle(getApplicationContext());
            runOnUiThread(() -> {
                startActivity(new Intent(this, LHReactActivity.class));
                finish();
            });
        }).start();
    }

    /**
     * Adds the debug panel's floating window over the given page.
     */
    public static void showFloatingWindow(Activity activity) {
        FloatingWindowLayoutBinding binding = FloatingWindowLayoutBinding.inflate(activity.getLayoutInflater());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(binding.getRoot(), params);
    }
}
