/*
 * jumpToH5Page puts a title and a url into an Intent and starts this page. onCreate reads them
 * back under the same keys, sets the title on the toolbar and loads the url in the WebView.
 */
package cn.quariza.task.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import cn.quariza.task.databinding.ActivityH5Binding;

/**
 * Shows a web page under a toolbar that carries its title.
 */
public class H5Activity extends AppCompatActivity {

    /**
     * These keys are shared by jumpToH5Page and onCreate. If only one side changes, the extras
     * read back as null.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void jumpToH5Page(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityH5Binding binding = ActivityH5Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // getStringExtra gives null when the extra is absent.
        binding.h5Toolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // links open in this page rather than in a browser
        binding.h5WebView.setWebViewClient(new WebViewClient());
        binding.h5WebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
