/*
 * Shows a web page in a WebView under a toolbar whose back arrow closes the screen. The page
 * address and the title come from intent extras, which the subclass copies into the fields before
 * the views are bound and initView runs.
 */
package com.cyvevio.smallfish.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.lanbedex.common.base.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at url under the title title_name.
 */
@EActivity(R.layout.activity_common_web)
public class CommonWebActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    WebView wv_web;

    /**
     * Set from the intent before initView runs; it stays null when the extra is absent.
     */
    @Extra
    String title_name;
    @Extra
    String url;

    @AfterViews
    void initView() {
        // The toolbar's own title is blanked so that the text shows only in toolbar_title, which
        // takes title_name.
        toolbar.setTitle("");
        toolbar_title.setText(title_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        // Links open inside this screen.
        wv_web.setWebViewClient(new WebViewClient());
        wv_web.loadUrl(url);
    }
}
