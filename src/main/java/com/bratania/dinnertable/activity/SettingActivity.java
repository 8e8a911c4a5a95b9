/*
 * Settings screen with four clickable rows: cache clearing, an about page, store rating and
 * reminder setup. Cache clearing runs elsewhere: a click sends CLEAR_CACHE through the PureMVC
 * facade and shows a progress dialog, and the later CLEAR_CACHE_DONE notification hides the dialog
 * and confirms with a toast. The reminder summary is read from the "setting" preferences when the
 * view is created and read again whenever CHANGE_AUTO_MIND_CLOCK arrives.
 */
package com.bratania.dinnertable.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.UINotification;
import com.bratania.dinnertable.plugin.UIPlugin;
import com.bratania.dinnertable.util.IntentObjectPool;

import org.puremvc.java.patterns.facade.Facade;

/**
 * 设置界面
 * 
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/** 清理缓存 */
	LinearLayout clearCache;
	/** 关于 */
	LinearLayout about;
	/** 给我们评分 */
	LinearLayout rateForUs;
	/** 缓存大小 */
	TextView cacheSize;

	LinearLayout autoRemind;
	//当前提示的时间显示
	TextView remindTime;

	@Override
	protected String getScreenName() {
		return "\u7481\u5267\u7586";
	}

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.setting_activity);

		showNavigationBar();
		navigationBar.setTitle(getString(R.string.setting));

		clearCache = (LinearLayout) $(R.id.clearCache);
		about = (LinearLayout) $(R.id.about);
		rateForUs = (LinearLayout) $(R.id.rateForUs);
		autoRemind = (LinearLayout) $(R.id.autoRemind);
		cacheSize = (TextView) $(R.id.cacheSize);
		remindTime = (TextView) $(R.id.remindText);

		clearCache.setOnClickListener(this);
		about.setOnClickListener(this);
		rateForUs.setOnClickListener(this);
		autoRemind.setOnClickListener(this);
		// Fills the reminder summary once; later updates come through processNotifications.
		setRemindTime();

	}

	void setRemindTime() {
		// All three keys default to 0, so with nothing stored, mode 0 shows remind_none.
		SharedPreferences sp = context.getSharedPreferences("setting", MODE_PRIVATE);
		int hour = sp.getInt("hour", 0);
		int minute = sp.getInt("minute", 0);
		int mode = sp.getInt("mode", 0);
		// Only the minute is zero-padded. For example, hour 7 and minute 5 give " 7:05", and
		// minute 12 gives " 7:12".
		String time = " " + hour + ":" + (minute > 9 ? minute : "0" + minute);
		switch (mode) {
		case 0:
			remindTime.setText(R.string.remind_none);
			break;
		case 1:
			remindTime.setText(getString(R.string.remind_once) + time);
			break;
		case 2:
			remindTime.setText(getString(R.string.remind_work) + time);
			break;
		case 3:
			remindTime.setText(getString(R.string.remind_everyday) + time);
			break;
		// A mode outside 0 to 3 leaves the previous text unchanged.
		default:
			break;
		}

	}

	void gotoMarket() {
		// Builds a store details link for this app's own package name.
		String url = "market://details?id=" + context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(intent);
		} catch (Exception e) {
			showToastMessage(R.string.no_market);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearCache:
			// Only the request is sent here; the dialog stays up until CLEAR_CACHE_DONE is handled
			// below.
			Facade.getInstance(Facade::new).sendNotification(UINotification.CLEAR_CACHE);
			showProgressDialog(getString(R.string.cleaning));
			break;
		case R.id.about:
			Intent intent = new Intent(context, MainActivity.class);
			// The page address and title bar style are stored with IntentObjectPool under the keys
			// "url" and "title" rather than as plain intent extras.
			IntentObjectPool.putStringExtra(intent, "url", "http://app.example/fzshop/app.html#/ucenter/about1");
			UIPlugin.TitleBarStyle titleBarStyle = new UIPlugin.TitleBarStyle();
			titleBarStyle.setBackgroundMode(0);
			titleBarStyle.setHasLeft(true);
			titleBarStyle.setCenterText(getString(R.string.about));
			IntentObjectPool.putObjectExtra(intent, "title", titleBarStyle);
			startActivity(intent);

			break;
		case R.id.rateForUs:
			gotoMarket();
			break;
		case R.id.autoRemind:
			Intent i = new Intent(context, AutoRemindActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	protected String[] observeNotifications() {
		// Only the names listed here reach processNotifications.
		return new String[] { UINotification.CLEAR_CACHE_DONE, UINotification.CHANGE_AUTO_MIND_CLOCK };
	}

	@Override
	protected void processNotifications(String name, Object param) {
		switch (name) {
		case UINotification.CLEAR_CACHE_DONE:
			hideProgressDialog();
			showToastMessage(R.string.clean_cache_done);
			break;
		case UINotification.CHANGE_AUTO_MIND_CLOCK:
			setRemindTime();
			break;
		default:
			break;
		}

	}
}
