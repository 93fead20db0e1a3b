/*
 * Shows a single web page inside a swipe-to-refresh tab with JavaScript turned on, and decides on
 * each navigation whether to reload the tab's home page or open the link in WebActivity. The
 * VerifyUrl given to the constructor classifies each clicked address, and only result 2 keeps the
 * user in this tab. Page start and finish events drive the refresh spinner, and load errors go to
 * the application object. JavaScript alert and confirm calls become MaterialDialogs whose buttons
 * complete the pending JsResult. The url field holds the home address used for reloading, swipe
 * refresh and refreshUrl.
 */
package tv.raldalia.m.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import me.drakeet.materialdialog.MaterialDialog;

import tv.raldalia.m.R;
import tv.raldalia.m.activity.WebActivity;
import tv.raldalia.m.appContext.AppContext;
import tv.raldalia.m.util.VerifyUrl;

public class NewItemTab extends Fragment {
    private WebView mainWebView;
    private SwipeRefreshLayout loadingProgress;
    private String url;
    private VerifyUrl mainVerifyUrl;
    /**
     * Assigned in onCreateView before the web client is set, so onReceivedError can use it.
     */
    private AppContext myApp;

    public NewItemTab(VerifyUrl verifyUrl) {
        this.mainVerifyUrl = verifyUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout ll = (FrameLayout) inflater.inflate(R.layout.tab_new_item, container, false);
        mainWebView = (WebView) ll.findViewById(R.id.webview_new_item);
        loadingProgress = (SwipeRefreshLayout) ll.findViewById(R.id.swipe_new_item);

        mainWebView.getSettings().setJavaScriptEnabled(true);
        myApp = (AppContext) getActivity().getApplicationContext();
        url = "http://m.shop.example/mall/mp/touch/disp/newItems.htm" + "?type=a";
        mainWebView.loadUrl(url);

        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The parameter url shadows the field, so NewItemTab.this.url is needed below to
                // reach the home address.
                int returnNum = mainVerifyUrl.verifyCurrentTab(url);
                switch (returnNum) {
                    // Result 2 reloads the home address, not the clicked one.
                    case 2:
                        // 重新加载本页
                        mainWebView.loadUrl(NewItemTab.this.url);
                        break;

                    default:
                        // 其他网址在新页面中打开
                        Intent i = new Intent(getActivity(), WebActivity.class);
                        i.putExtra("url", url);
                        // Uses request code 2, while MenuFragment uses 0 for the same activity.
                        startActivityForResult(i, 2);
                        break;
                }
                // Returning true means the WebView never follows a link by itself; every click
                // either reloads home or opens WebActivity.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingProgress.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgress.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myApp.webViewOnReceivedError(view, failingUrl);
            }
        });

        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Every dialog path must call confirm or cancel on result, or the page's script
                // stays blocked; setCancelable(false) below ensures only a button can close the
                // dialog.
                final MaterialDialog alertDialog = new MaterialDialog(getActivity());
                alertDialog.setTitle("提示");
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                final MaterialDialog confirmDialog = new MaterialDialog(getActivity());
                confirmDialog.setTitle("确认");
                confirmDialog.setMessage(message);
                confirmDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel makes the page's confirm() call return false, and confirm above
                        // makes it return true.
                        result.cancel();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                return true;
            }
        });

        loadingProgress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always reloads the home address, even if the page has changed since.
                mainWebView.loadUrl(NewItemTab.this.url);
            }
        });

        loadingProgress.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        return ll;
    }

    /**
     * Only valid after onCreateView has assigned mainWebView and url.
     */
    public void refreshUrl() {
        mainWebView.loadUrl(url);
    }
}
