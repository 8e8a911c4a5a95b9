/*
 * UIPlugin handles seven of these and returns false for wxPay and aliPay.
 */
package org.apache.cordova;

/**
 * 页面可以请求插件执行的动作；PermissionMgr 按 ordinal() 匹配权限，新动作只能加在末尾
 */
public enum ACTION {
    hookRightBtnClick,
    selectPicture,
    openLink,
    wxPay,
    aliPay,
    setTitleText,
    callPhone,
    sendEmail,
    openSetting
}
