/*
 * Shows the help page, a bundled HTML asset, in a WebView inside a fragment. onCreateView inflates
 * the root view once and reuses it, and initView looks up the views and configures the WebView on
 * each call. Once the activity exists, loadData posts a delayed message, and uiHandlerCallback
 * then loads the free or full help page. The back arrow reports to an optional home-return
 * callback.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;

/**
 * 设置->帮助与支持
 */
public class HelperFragment extends BaseFragment {

     private WebView webview;

     private ImageView iv_back;
     private TextView tv_title;

     private View mRootView;

     @Override
     @SuppressLint("InflateParams")
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // The root view is kept across onCreateView calls, so only the first call inflates it.
          if (mRootView == null) {
               mRootView = inflater.inflate(R.layout.activity_setting_helper, null);
          }
          initView();
          return mRootView;
     }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          setDefaultValues();
          bindEvents();
          loadData();
     }

     @Override
     protected boolean uiHandlerCallback(Message msg) {
          // Any message on the UI handler loads the page; the free-version flag picks which of the
          // two asset files is shown.
          if (YSApplication.isFreeVersion()) {
               webview.loadUrl("file:///android_asset/www/helper_scmfree.html");
          } else {
               webview.loadUrl("file:///android_asset/www/helper_scm.html");
          }
          return super.uiHandlerCallback(msg);
     }

     private HomeReturnListener mComeBackHomeCallback;

     /**
      * Must be set by the host for the back arrow to do anything.
      */
     public void setComeBackHomeCallback(HomeReturnListener comeBackHomeCallback) {
          this.mComeBackHomeCallback = comeBackHomeCallback;
     }

     private void initView() {
          iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
          tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
          webview = (WebView) mRootView.findViewById(R.id.webview);
          webview.getSettings().setDefaultTextEncodingName("utf-8");
          webview.getSettings().setJavaScriptEnabled(true);
          webview.getSettings().setSupportZoom(true);
          webview.getSettings().setBuiltInZoomControls(true);
          webview.setWebViewClient(new WebViewClient() {
               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // 开始加载
                    super.onPageStarted(view, url, favicon);
               }

               @Override
               public void onPageFinished(WebView view, String url) {
                    // 加载完毕
                    super.onPageFinished(view, url);
               }
          });
     }

     @Override
     protected void setDefaultValues() {
          tv_title.setText(getString(R.string.helper));
     }


     @Override
     protected void bindEvents() {
          iv_back.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if (mComeBackHomeCallback != null) {
                         // With no callback set, tapping back does nothing.
                         mComeBackHomeCallback.onComeBackHome(100);
                    }
               }
          });
     }

     protected void loadData() {
          // The page loads 300 ms after the activity is created; the what value 0 is not inspected
          // by uiHandlerCallback.
          getUiHandler().sendEmptyMessageDelayed(0, 300);
     }

}
