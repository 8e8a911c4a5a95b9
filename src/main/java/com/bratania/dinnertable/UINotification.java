/*
 * Defines string keys that name UI events, such as guide finished, cache clearing started and
 * finished, home return and pay result; every value differs from the others.
 */
package com.bratania.dinnertable;

public class UINotification {
    // 向导页执行完毕
    public static final String GUIDE_FINISH = "guide_finish";
    // 清除缓存操作开始
    public static final String CLEAR_CACHE = "CLEAR_CACHE";
    // 清除缓存操作完成
    public static final String CLEAR_CACHE_DONE = "CLEAR_CACHE_DONE";
    // 修改自动提醒闹钟
    public static final String CHANGE_AUTO_MIND_CLOCK = "CHANGE_AUTO_MIND_CLOCK";

    public static final String HOME_RETURN = "HOME_RETURN";

    public static final String WX_PAY_RESULT = "WX_PAY_RESULT";
}
