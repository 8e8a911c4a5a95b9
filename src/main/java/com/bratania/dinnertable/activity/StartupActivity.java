/*
 * Launch screen that chooses between a first-run guide and the main screen. It compares the
 * installed version name with the one stored in isFirstStart.dat. On a mismatch it hides its own
 * window, opens FirstStartActivity, stores the new version and waits for the GUIDE_FINISH
 * notification. Otherwise, and after that notification, it opens MainActivity after a two-second
 * delay and finishes itself. The back key is consumed throughout, so the wait cannot be cut short.
 */
package com.bratania.dinnertable.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bratania.dinnertable.Config;
import com.bratania.dinnertable.R;
import com.bratania.dinnertable.UINotification;
import com.bratania.dinnertable.util.LogUtil;

public class StartupActivity extends BaseActivity {

	@Override
	protected String getScreenName() {
		return "\u935a\ue21a\u59e9\u6924\ufffd";
	}

	private ImageView startImage;

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.startup_activity);

		initComponent();
		initData();

	}

	private void initComponent() {
		startImage = (ImageView) findViewById(R.id.adImageView);

	}

	private void initData() {
		if (isFirstStart()) {
			// Hides this screen's content while the guide is shown on top of it.
			getWindow().getDecorView().setVisibility(View.GONE);
			Intent it = new Intent(StartupActivity.this, FirstStartActivity.class);
			startActivity(it);

			// The version is stored as soon as the guide opens, so the next launch skips the guide
			// even if this one never finishes it.
			setFirstStart();
		} else {

			gotoMainActivity();
		}

	}

	/**
	 * 显示广告页面，等待2秒钟进入主页
	 */
	private void gotoMainActivity() {
		// Runs on the main thread after 2000 ms; finish removes the launch screen so back from the
		// main screen does not return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(context, MainActivity.class);
				startActivity(it);
				finish();
			}
		}, 2000);
	}

	/**
	 * 判断是否首次启动
	 */
	private boolean isFirstStart() {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// Sets the global Config.CUR_APP_VERSION, which setFirstStart later writes, so
			// isFirstStart must run before it.
			Config.CUR_APP_VERSION = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			// The fallback equals the stored default, so when the lookup fails and nothing is
			// stored yet, the launch is not treated as a first start.
			Config.CUR_APP_VERSION = "0.0";
			LogUtil.debug("Can't get the version name");
		}
		SharedPreferences preferences = context.getSharedPreferences("isFirstStart.dat", Context.MODE_PRIVATE);
		String app_vision = preferences.getString("app_vision", "0.0");
		// For example, stored "1.2" and installed "1.3" give true, and a fresh install compares
		// the default "0.0" with "1.3" and also gives true.
		if (!Config.CUR_APP_VERSION.equals(app_vision)) {
			result = true;
		}
		return result;
	}

	/**
	 * 记录下已经更新了版本
	 */
	private void setFirstStart() {
		SharedPreferences preferences = context.getSharedPreferences("isFirstStart.dat", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("app_vision", Config.CUR_APP_VERSION);
		// commit writes synchronously before the guide continues.
		editor.commit();
	}

	@Override
	protected String[] observeNotifications() {
		return new String[] { UINotification.GUIDE_FINISH };
	}

	@Override
	protected void processNotifications(String name, Object param) {
		super.processNotifications(name, param);
		switch (name) {
		case UINotification.GUIDE_FINISH:
			gotoMainActivity();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true without any other action ignores back presses on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
