/*
 * Builds the whole pay screen in onCreate from the extras of the starting intent, with the page
 * shown in an embedded WebView.
 */
package cn.zenrevik.unkeep.vip.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.util.KwToastUtil;

/** A web pay page: shows key_title, loads key_url; key_show_quesytion shows a help button. */
public class WebPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.web_pay_title)).setText(intent.getStringExtra("key_title"));
        View help = findViewById(R.id.web_pay_help);
        // An absent key_show_quesytion extra counts as false, so the help button is GONE and takes
        // no space.
        help.setVisibility(intent.getBooleanExtra("key_show_quesytion", false) ? View.VISIBLE : View.GONE);
        help.setOnClickListener(v -> KwToastUtil.show(getString(R.string.web_pay_help_text)));
        WebView web = findViewById(R.id.web_pay_web);
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(intent.getStringExtra("key_url"));
    }
}
