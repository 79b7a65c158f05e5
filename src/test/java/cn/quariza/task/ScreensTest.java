/*
 * Opens the splash screen and finds the privacy dialog by its fragment tag. For every clickable
 * link in the dialog's subtitle it checks the linked text, then the H5 page that the click starts,
 * with that page's toolbar title and the URL its web view loaded.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import cn.quariza.task.pages.H5Activity;
import cn.quariza.task.pages.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

    @Test
    public void eachPrivacyLinkOpensItsH5PageWithTitleAndUrl() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy");
        TextView subTitle = dialog.getDialog().findViewById(R.id.sub_title);
        Spanned text = (Spanned) subTitle.getText();

        // Each row holds the linked text, the expected toolbar title and the expected URL; rows
        // are matched to links by index, so they must follow the order getSpans returns.
        String[][] expected = {
                {"《法律声明》", "法律声明", "https://h5.app.example/webview/policy-statement"},
                {"《个人信息保护政策》", "个人信息保护政策", "https://h5.app.example/webview/personal-information-protect_seller"},
                {"《用户协议》", "用户协议", "https://h5.app.example/webview/user-agreement"}};
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Equal counts let the loop also prove that no link is missing or extra.
        assertEquals(expected.length, links.length);
        for (int i = 0; i < links.length; i++) {
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(subTitle);
            H5Activity page = startNext(H5Activity.class).get();
            assertEquals(expected[i][1], ((Toolbar) page.findViewById(R.id.h5_toolbar)).getTitle());
            WebView webView = page.findViewById(R.id.h5_web_view);
            assertEquals(expected[i][2], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
