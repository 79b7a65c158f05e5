/*
 * Robolectric tests of the splash start, built on AppTest's helpers. The first test recreates the
 * splash while the privacy dialog shows, then agrees. It checks that home loads the built-in home
 * bundle and that a later start skips the dialog. The second test disagrees and checks that
 * nothing is started.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.pages.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

    /**
     * Returns null when no fragment carries the "privacy" tag that SplashActivity uses for the
     * dialog.
     */
    private static Dialog privacyDialog(SplashActivity splash) {
        DialogFragment fragment = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy");
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void firstStartAgreeOpensHomeAndSecondStartAsksNoMore() {
        // the device turns while the dialog shows
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        // One fragment after recreate shows the restored dialog was reused rather than a second
        // one being added.
        assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
        privacyDialog(splash).findViewById(R.id.agree).performClick();
        // Agreeing starts the download on a background thread, so the test polls until
        // runOnUiThread finishes the splash.
        waitUntil(splash::isFinishing);

        LHReactActivity home = startNext(LHReactActivity.class).get();
        assertEquals("file:///android_asset/lrn_seller_home.android.bundle", home.getRnEnvInfo().getJsBundlePath());
        assertEquals("App", home.getRnEnvInfo().getModuleName());
        // A single "Running App" log shows the asset bundle was run exactly once.
        assertEquals(1, jsCalls("Running \"App\" of assets://lrn_seller_home.android.bundle").size());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Preferences persist within the test, so the second start finds the agreement and shows
        // no dialog.
        assertNull(privacyDialog(again));
        waitUntil(again::isFinishing);
        assertTrue(shadowOf(app()).getNextStartedActivity().getComponent().getClassName().endsWith("LHReactActivity"));
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog(splash).findViewById(R.id.disagree).performClick();
        // Disagreeing calls finish directly on the main thread, so no waiting is needed.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
