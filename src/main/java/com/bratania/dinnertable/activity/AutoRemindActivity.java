/*
 * Lets the user choose a reminder mode and time, then schedules and stores them. Mode values 0 to
 * 3 mean none, once, workdays and every day, and each value is also the index of its row's check
 * mark; only one mark is shown at a time. initData loads the stored mode and time, row taps change
 * the selection, and the save button schedules the alarm, writes the settings, sends a PureMVC
 * notification and shows a toast. AlarmActivity reads the same settings file when it fires.
 */
package com.bratania.dinnertable.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.UINotification;
import com.bratania.dinnertable.util.DeviceUtil;

import org.puremvc.java.patterns.facade.Facade;

/**
 * 自动提醒
 * 
 *
 */
public class AutoRemindActivity extends BaseActivity {
	
	LinearLayout remindNone;//不提醒
	LinearLayout remindOnce;//提醒一次
	LinearLayout remindWorkday;//每工作日提醒
	LinearLayout remindEveryDay;//每天提醒
	TextView saveBtn;//保存按钮
	TimePicker timePicker;//时间选择
	ImageView[] check = new ImageView[4];//是否选中
	int checked = 0;

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.auto_remind_activity);
		showNavigationBar();
		navigationBar.setTitle(getString(R.string.remind));
		// saveBtn is created here, so this must run before initComp attaches its listener;
		// initComp in turn must run before initData, which uses the picker and the marks.
		saveBtn = navigationBar.addTextViewToRight(R.string.save);
		initComp();
		initData();
	}
	
	/**
	 * 初始化组件
	 */
	void initComp(){
		remindNone = (LinearLayout)$(R.id.remindNone);
		remindOnce = (LinearLayout)$(R.id.remindOnce);
		remindEveryDay = (LinearLayout)$(R.id.remindEveryday);
		remindWorkday = (LinearLayout)$(R.id.remindWorkday);
		timePicker = (TimePicker)$(R.id.timePicker);
		check[0] = (ImageView)$(R.id.check1);
		check[1] = (ImageView)$(R.id.check2);
		check[2] = (ImageView)$(R.id.check3);
		check[3] = (ImageView)$(R.id.check4);
		
		remindNone.setOnClickListener(onClickListener);
		remindOnce.setOnClickListener(onClickListener);
		remindEveryDay.setOnClickListener(onClickListener);
		remindWorkday.setOnClickListener(onClickListener);
		
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker reports the hour as 0-23 whatever its display format.
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				
				// Scheduling takes the picked values directly, with a fire count of 0 to match
				// what save stores.
				DeviceUtil.setNextAlarm(context, checked, hour, minute, 0);
				
				save();
				
				// The supplier creates the Facade singleton if none exists yet; listeners for this
				// notification learn that the reminder changed.
				Facade.getInstance(Facade::new).sendNotification(UINotification.CHANGE_AUTO_MIND_CLOCK);
				
				showToastMessage(getString(R.string.save_done));
			}
		});
	}

	/**
	 * 单击事件
	 */
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hiding every mark first leaves only the tapped row's mark shown.
			for (int i = 0; i < check.length; i++) {
				if (check[i].getVisibility() == View.VISIBLE) {
					check[i].setVisibility(View.GONE);
				}
			}
			switch (v.getId()) {
			case R.id.remindNone:
				checked = 0;
				check[0].setVisibility(View.VISIBLE);
				break;
			case R.id.remindOnce:
				checked = 1;
				check[1].setVisibility(View.VISIBLE);
				break;
			case R.id.remindWorkday:
				checked = 2;
				check[2].setVisibility(View.VISIBLE);
				break;
			case R.id.remindEveryday:
				checked = 3;
				check[3].setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 将设置保存
	 */
	void save(){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		// Resetting times to 0 restarts AlarmActivity's firing count under the new settings.
		sp.edit().putInt("hour", timePicker.getCurrentHour())
		.putInt("minute", timePicker.getCurrentMinute())
		.putInt("times", 0)
		.putInt("mode", checked).commit();
	}
	
	/**
	 * 初始化数据
	 */
	void initData(){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		timePicker.setCurrentHour(sp.getInt("hour", 0));
		timePicker.setCurrentMinute(sp.getInt("minute", 0));
		// With nothing stored, the defaults give mode 0 and 00:00, so a fresh install shows no
		// reminder selected and the picker at midnight.
		checked = sp.getInt("mode", 0);
		
		check[checked].setVisibility(View.VISIBLE);
	}
	
	@Override
	protected String getScreenName() {
		return null;
	}

}
