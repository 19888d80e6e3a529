/*
 * Shows the password-retrieval web page in a WebView and keeps its own list of visited URLs, so
 * the back key and the action-bar back step back through pages. Each link opens in the same
 * WebView and is pushed onto mUrlStack, unless it repeats the top entry. Going back pops the top
 * URL and reloads the one below it; once only the first page remains, going back finishes the
 * activity. Without a network connection a toast is shown and nothing is loaded.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;

import java.util.ArrayList;
import java.util.List;

public class FogetPwdActivity extends BaseFragmentActivity {
    private static final String TAG = FogetPwdActivity.class.getSimpleName();

    private WebView webView;

    /**
     * Stays null when there was no network at start; back then simply finishes the activity.
     */
    private List<String> mUrlStack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OrientationManager.getInstance().setOrientation(FogetPwdActivity.this);
        setContentView(R.layout.activity_foget_pwd);
        initView();
        loadData();
    }


    @Override
    protected void initView() {
        super.initView();
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                Logger.log(TAG, url);
                // Loads the link here and returns true, so navigation stays inside this WebView.
                view.loadUrl(url);
                // Record the page for back navigation unless it repeats the last one
                if (mUrlStack.size() > 0) {
                    String lastUrl = mUrlStack.get(mUrlStack.size() - 1);
                    // With the stack [A, B], a link to B leaves it unchanged, while a link to C
                    // makes it [A, B, C].
                    if (!TextUtils.isEmpty(url)
                            && url.equals(lastUrl)) {
                        return true;
                    }
                }
                mUrlStack.add(url);
                return true;

            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.pwd_retrieve));
    }

    private void loadData(){
        if(NetworkUtils.isNetworkConnected(this)){
            // Created only when online, and seeded with the first page so the stack always has a
            // bottom entry.
            mUrlStack = new ArrayList<String>();
            webView.loadUrl("http://service.example/v2_1/common/getpwd/mobilechange_bymobile.jsp");
            mUrlStack.add("http://service.example/v2_1/common/getpwd/mobilechange_bymobile.jsp");
        }else {
            SingleToast.showText(this,getString(R.string.error_network), 1).show();
        }
    }

    @Override
    protected void onActionBarBackClick() {
        checkUrlStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; it either steps back a page or finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkUrlStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkUrlStack(){
        // With [A, B, C], C is removed and B reloaded. With only [A], or no stack, the activity
        // finishes.
        if(mUrlStack != null && mUrlStack.size() > 1){
            mUrlStack.remove(mUrlStack.size() - 1);
            String lastUrl = mUrlStack.get(mUrlStack.size() - 1);
            // An empty stored URL also ends the activity instead of being loaded.
            if (!TextUtils.isEmpty(lastUrl)) {
                webView.loadUrl(lastUrl);
                return;
            }
        }
        finish();
    }
}
