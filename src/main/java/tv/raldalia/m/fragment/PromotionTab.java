/*
 * Shows one mobile shop page in a WebView inside a pull-to-refresh layout. onCreateView inflates
 * the layout, turns on JavaScript, loads the tab's fixed address and wires three handlers. A
 * WebViewClient sends every tapped link through the shared VerifyUrl and drives the refresh
 * spinner. A WebChromeClient swaps JavaScript alert and confirm boxes for MaterialDialog popups,
 * and a refresh listener reloads the page. The refresh listener and refreshUrl both reload the url
 * field, so onCreateView must run before refreshUrl is called.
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

public class PromotionTab extends Fragment {

	/**
	 * Shared link classifier; the number its verifyCurrentTab returns decides between reloading
	 * this tab and opening WebActivity.
	 */
	private VerifyUrl mainVerifyUrl;
	private WebView mainWebView;
	private SwipeRefreshLayout loadingProgress;
	private AppContext myApp;
	/**
	 * Home address of this tab, set in onCreateView; link routing, pull-to-refresh and refreshUrl
	 * all load this value.
	 */
	private String url;

	public PromotionTab(VerifyUrl verifyUrl) {
		mainVerifyUrl = verifyUrl;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout ll = (FrameLayout) inflater.inflate(R.layout.tab_promotion,
				container, false);
		mainWebView = (WebView) ll.findViewById(R.id.webview_promotion);
		loadingProgress = (SwipeRefreshLayout) ll
				.findViewById(R.id.swipe_promotion);
		mainWebView.getSettings().setJavaScriptEnabled(true);
		// The cast assumes the application object is an AppContext; it is kept only for the error
		// callback below.
		myApp = (AppContext) getActivity().getApplicationContext();

		url = "http://m.shop.example/mall/mp/touch/disp/promotion.htm"
				+ "?type=a";

		mainWebView.loadUrl(url);
		mainWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links belonging to this tab reload the tab page; all others open in WebActivity
				switch (mainVerifyUrl.verifyCurrentTab(url)) {
				case 1:
					// The callback's url parameter hides the field, so the qualified
					// PromotionTab.this.url is needed to load the tab's home page instead of the
					// tapped link.
					mainWebView.loadUrl(PromotionTab.this.url);
					break;

				default:
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", url);
					// Request code 1 is the same value the switch treats as this tab's own.
					startActivityForResult(intent, 1);
				}
				// Returning true in both branches means the WebView never follows the tapped link
				// itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner stays on from here until onPageFinished clears it.
				loadingProgress.setRefreshing(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingProgress.setRefreshing(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors go to the application object with the view and the failing URL.
				myApp.webViewOnReceivedError(view, failingUrl);
			}

		});

		mainWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true below takes over the page's alert(), and the page's script waits
				// until result.confirm() runs.
				final MaterialDialog alertDialog = new MaterialDialog(
						getActivity());
				alertDialog.setTitle("提示");
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						result.confirm();
						alertDialog.dismiss();
					}

				});
				// Without this, back or an outside tap could close the dialog without resolving
				// result, and the page's script would keep waiting.
				alertDialog.setCancelable(false);
				alertDialog.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				final MaterialDialog confirmDialog = new MaterialDialog(
						getActivity());
				confirmDialog.setTitle("确认");
				confirmDialog.setMessage(message);
				confirmDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						result.confirm();
						confirmDialog.dismiss();
					}

				});
				confirmDialog.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// cancel makes the page's confirm() return false; the positive button's
						// confirm makes it return true.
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
				// No parameter hides url here, so this reloads the field's home address.
				mainWebView.loadUrl(url);
			}

		});
		loadingProgress.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		return ll;
	}

	/**
	 * mainWebView is null until onCreateView runs, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void refreshUrl() {
		mainWebView.loadUrl(url);
	}
}
