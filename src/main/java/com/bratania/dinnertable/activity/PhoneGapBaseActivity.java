/*
 * Hosts a Cordova web view inside an activity and supplies the CordovaInterface that its plugins
 * call back into. Subclasses pass their web view to initCordovaWebView, which builds a web view
 * client whose request interception tries the bundled cordova.js hook first, then the subclass's
 * getInterceptRequest, then Cordova's default handling; load errors produce a toast and can reveal
 * a reload view. The lifecycle callbacks forward resume, pause and destroy to the web view and its
 * plugin manager. A single-thread executor runs plugin background work until the activity is
 * destroyed.
 */
package com.bratania.dinnertable.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * PhoneGap基础窗口类
 * PhoneGap适用的窗口类都要集成此类
 * 
 */
public abstract class PhoneGapBaseActivity extends BaseActivity implements CordovaInterface {

	/** 是否加载图片 */
	public static final int LOAD_IMAGES_LOAD = 4;
	/** 不加载图片 */
	public static final int LOAD_IMAGES_NOLOAD = 5;

	/** 图片白名单列表 */
	public static ArrayList<String> imageWhiteList = new ArrayList<String>();
	static {
		// Filled once when the class loads; the list is static and public, so every instance
		// shares it.
		imageWhiteList.add("soWhat2.png");
		imageWhiteList.add("verayGood2.png");
		imageWhiteList.add("more_comment_btn.jpg");
		imageWhiteList.add("gentie_bg48.png");
		imageWhiteList.add("defaultFace.png");
	}

	/**
	 * Set only by initCordovaWebView and null until then, which is why the lifecycle methods below
	 * check it first.
	 */
	private CordovaWebView cordovaWebView;

	/**
	 * 是否可评论
	 */
	protected boolean shouldComment = true;
	/**
	 * 是否在加载页面
	 */
	protected boolean isLoading = true;

	CordovaWebViewClient client;

	private CordovaChromeClient mWebChromeClient;
	/**
	 * Optional view shown by onReceivedError when a failed load leaves the page almost empty;
	 * while it is null, errors only produce the toast.
	 */
	protected View reloadURLView;

	protected String shareImagePath = null;

	public void setReloadURLView(View loadURLView) {
		this.reloadURLView = loadURLView;
	}

	protected void initCordovaWebView(CordovaWebView wv, boolean hasPlugin) {
		// Loads Cordova's configuration so the Config getters used in the init calls below have
		// plugin entries, whitelists and preferences to return.
		Config.init(this);
		this.cordovaWebView = wv;
		client = new CordovaWebViewClient(PhoneGapBaseActivity.this, cordovaWebView) {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

				LogUtil.debug("shouldInterceptRequest : " + url);

				// A non-null response from an earlier source ends the chain, so the cordova hook
				// wins over the subclass, and Cordova's default only sees URLs that neither of
				// them claimed.
				WebResourceResponse response;
				response = getCordovaJSResponse(url);
				if (response == null) {
					response = getInterceptRequest(view, url);
					if (response == null) {
						response = super.shouldInterceptRequest(view, url);
					}

				}
				return response;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				// Closes any progress dialog opened while the page was loading.
				hideProgressDialog();
				super.onPageFinished(view, url);
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.debug("onReceivedError : " + errorCode + ", " + description);
				// The toast appears for every reported error, whether or not the reload view is
				// available.
				showToastMessage(getString(R.string.page_loading_error));

				if (reloadURLView != null) {
					// A content height of 10 or less counts as a blank page. For example, an error
					// while a page already rendered at height 800 leaves the reload view hidden.
					if (view.getContentHeight() <= 10) {
						reloadURLView.setVisibility(View.VISIBLE);
					}
				}

			}
		};
		// Both branches share the whitelists and preferences; only the plugin entries differ, with
		// an empty set when hasPlugin is false.
		if (hasPlugin) {
			wv.init(this, client, new CordovaChromeClient(this, cordovaWebView), Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
		} else {
			wv.init(this, client, new CordovaChromeClient(this, cordovaWebView), Config.getEmptyPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
		}

		cordovaWebView.setWebViewClient(client);
		cordovaWebView.setWebChromeClient(new CordovaChromeClient(this, cordovaWebView));

		cordovaWebView.getSettings().setBuiltInZoomControls(true);
		WebSettings webSettings = cordovaWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

	}

	/**
	 * Convenience overload that always registers the configured plugins.
	 */
	protected void initCordovaWebView(CordovaWebView wv) {
		initCordovaWebView(wv, true);
	}

	/**
	 * Any URL containing the hook name, for example one ending in cordova-hook4android.js, is
	 * answered with the app's own assets/www/cordova.js stream instead of a network fetch.
	 */
	protected WebResourceResponse getCordovaJSResponse(String url) {
		if (url.contains("cordova-hook4android.js")) {
			InputStream stream;
			try {
				stream = this.getAssets().open("www/cordova.js");
				LogUtil.debug("stream=========" + stream);
				return new WebResourceResponse("application/x-javascript", "UTF-8", stream);
			} catch (IOException e) {

			}
		}
		// Reached for every other URL and when the asset cannot be opened, so the caller falls
		// through to the next source.
		return null;
	}

	/**
	 * Subclasses return a response to serve a URL themselves, or null to let Cordova's default
	 * handling take it.
	 */
	protected abstract WebResourceResponse getInterceptRequest(WebView view, String url);

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	/**
	 * 返回activity的实例
	 * 
	 * @return activity
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * One core thread and one maximum thread with an unbounded queue, so plugin tasks run one at a
	 * time in the order they are submitted.
	 */
	ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(1, 1, 6, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * 返回Executor
	 * 
	 * @return threadPool
	 */
	@Override
	public ExecutorService getThreadPool() {
		return poolExecutor;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the web view, then tells the plugin manager and restarts its startup plugins;
		// this pairs with onPause, which destroys and clears the plugin objects.
		if (cordovaWebView != null) {
			this.cordovaWebView.onResume();
			this.cordovaWebView.pluginManager.onResume(false);
			this.cordovaWebView.pluginManager.startupPlugins();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Order: pause the web view, notify the plugins, then destroy them and clear their
		// objects, so onResume must start them again.
		if (cordovaWebView != null) {
			this.cordovaWebView.onPause();
			this.cordovaWebView.pluginManager.onPause(false);
			this.cordovaWebView.pluginManager.onDestroy();
			this.cordovaWebView.pluginManager.clearPluginObjects();
		}
	}

	@Override
	protected void onDestroy() {
		// The view is hidden before Cordova tears it down, and the executor is shut down
		// afterwards, so it accepts no new plugin tasks.
		if (cordovaWebView != null) {
			cordovaWebView.setVisibility(View.GONE);
			this.cordovaWebView.handleDestroy();
		}
		poolExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the whole activity and does not step back through the web view's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.debug("PhoneGapBaseActivity onKeyDown : back");
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 判断图片是否在白名单里
	 * 
	 * @param url
	 *            图片地址
	 * @return 匹配不匹配
	 */
	public boolean isImageInWhiteList(String url) {
		boolean result = false;
		if (url != null) {
			int index = url.lastIndexOf("/information/images/");
			if (index > 0) {
				result = true;
			}
		}
		return result;
	}

}
