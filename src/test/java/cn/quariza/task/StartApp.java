package cn.quariza.task;

import androidx.fragment.app.DialogFragment;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;
import cn.quariza.task.pages.LHReactNative.RnEnvManager;
import cn.quariza.task.pages.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would launch it, with Robolectric as the device, and prints what opens.
 * Outside the default test run: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Opened SplashActivity");
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy");
        System.out.println("Privacy dialog shown; agreeing");
        privacy.getDialog().findViewById(R.id.agree).performClick();
        waitUntil(splash::isFinishing);
        System.out.println("SplashActivity finished");

        LHReactActivity home = startNext(LHReactActivity.class).get();
        System.out.println("Opened LHReactActivity: module " + home.getRnEnvInfo().getModuleName()
                + ", bundle " + home.getRnEnvInfo().getJsBundlePath());
        System.out.println("Prepared lrn_seller_message environment: bundle "
                + RnEnvManager.getInstance().getRnEnv("lrn_seller_message").getReactInstanceManager().getJSBundleFile());
    }
}
