/*
 * Provides a device identifier and schedules a reminder alarm. getDeviceId tries the telephony
 * IMEI and, when that gives null, falls back to a random UUID stored in private preferences under
 * 'deviceId', so it stays the same on later calls. setNextAlarm computes the next hour:minute at
 * or after now and sets a wake-up alarm that opens AlarmActivity, or cancels it when the mode is
 * 0.
 */
package com.bratania.dinnertable.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.bratania.dinnertable.activity.AlarmActivity;

import java.util.Calendar;
import java.util.UUID;

/**
 * 设备工具类
 * 
 */
public class DeviceUtil {

    /**
     * 获取设备唯一识别码
     * 1、IMEI，获取经常会失败
     * 2、获取不到IMEI时，使用保存的随机UUID
     *
     * @param context 上下文
     * @return 唯一识别码
     */
    public static String getDeviceId(Context context) {

        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            // A failure here, such as a missing phone permission, is only logged; deviceId stays
            // null and the UUID fallback is used.
            LogUtil.error("Can't get the imei", e);
        }

        if (deviceId == null) {
            deviceId = getDeviceUUID(context);
        }

        return deviceId;
    }

    //设置闹钟
    public static boolean setNextAlarm(Context context, int mode, int hour, int minute, int repeatTime){
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmActivity.class);
        // The same request code and intent are used on every call, so each set replaces the
        // earlier alarm and the cancel below matches it.
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent, 0);
        //获得闹钟时间
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(System.currentTimeMillis());
        d.set(Calendar.HOUR_OF_DAY, hour);
        d.set(Calendar.MINUTE, minute);
        d.set(Calendar.SECOND, 0);
        // A time that has passed, or equals now, moves to tomorrow: at 18:30 with hour 8 and
        // minute 0, the target becomes tomorrow at 08:00:00.
        if (!c.before(d))
            d.add(Calendar.DATE, 1);
        switch(mode) {
            case 1: // 只响一次
                // A one-shot alarm that has already fired is not set again, and the method reports
                // false.
                if(repeatTime > 0)// 已经响过
                    return false;
                break;
            case 2: // 工作日
                // Moves a weekend target forward day by day, so a Saturday target becomes Monday.
                while(d.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                        || d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    d.add(Calendar.DATE, 1);
                break;
            case 0: // 不提醒
                am.cancel(pi);
                return false;
        }
        LogUtil.debug(""+(d.getTimeInMillis()-c.getTimeInMillis()));
        // set fires only once, so the next occurrence needs another call. Any mode other than 0, 1
        // or 2 schedules the next time without adjustment.
        am.set(AlarmManager.RTC_WAKEUP, d.getTimeInMillis(), pi);
        return true;
    }
    
    /**
     * 获取设备的UUID，获取的逻辑是：
     * 1、尝试从Preference获取之前保存的UUID并返回
     * 2、产生一个随机数作为UUID并保存
     * 
     * @param context activity或application的context
     * @return UUID
     */
    private static String getDeviceUUID(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        String uuidString = prefs.getString("deviceId", null);
        if (uuidString == null) {
            uuidString = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deviceId", uuidString);
            // commit writes to storage synchronously, so the new UUID is stored before it is
            // returned.
            editor.commit();
        }

        return uuidString;
    }
}
