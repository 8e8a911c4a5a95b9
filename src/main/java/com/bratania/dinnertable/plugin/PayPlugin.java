/*
 * Bridges two JavaScript payment actions to the WeChat and Alipay SDKs. execute dispatches to
 * payByWeixin or payByAli; each decodes the payInfo string with DescPassUtils and runs the SDK
 * call on a new thread. Results return through the CallbackContext as an encoded JSON object with
 * errCode and errStr, and failures are sent through success with a negative code, not through
 * error. The WeChat path posts 'wxPay' messages through cordova.onMessage around the payment. The
 * Alipay path hands its raw result to mHandler, which answers the callback stored in aliCallback.
 */
package com.bratania.dinnertable.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bratania.dinnertable.R;
import com.bratania.dinnertable.activity.BaseActivity;
import com.bratania.dinnertable.util.DescPassUtils;
import com.bratania.dinnertable.util.LogUtil;
import com.bratania.dinnertable.util.StringUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.ACTION;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPlugin extends CordovaPlugin {

    public static final String ACTION_PAY_BY_WEIXIN = "";

    public static final String ACTION_PAY_BY_ALI = "";
    
    private Activity context;

    /**
     * Holds the callback of the latest Alipay request, because mHandler answers it later on
     * another thread; payByAli sets it before starting the pay thread.
     */
    CallbackContext aliCallback;

    @Override
    public boolean execute(ACTION action, JSONArray jsonArray, CallbackContext callbackContext)
            throws JSONException {
        LogUtil.debug("PluginResult action=" + action + "   ,jsonArray=" + jsonArray);
        // Refreshed on every call so the payment code and the toasts use the plugin's current
        // activity.
        context = cordova.getActivity();
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        try {
            switch (action) {
                case wxPay:
                    result.setKeepCallback(true);
                    // optJSONObject returns null when the first argument is missing or is not an
                    // object; the optString call that follows then throws, and the catch below
                    // reports ERROR.
                    payByWeixin(callbackContext, jsonArray.optJSONObject(0));
                    break;
                case aliPay:
                    result.setKeepCallback(true);
                    payByAli(callbackContext, jsonArray.optJSONObject(0));
                    break;
                default:
                    result = new PluginResult(PluginResult.Status.INVALID_ACTION);
                    callbackContext.sendPluginResult(result);
                    break;
            }
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        // Returns true for every action, so Cordova never reports an action as unrecognised on its
        // own; unknown actions get an explicit INVALID_ACTION result instead.
        return true;
    }

    private void payByWeixin(final CallbackContext callbackContext, JSONObject object) {
        
        // Posts 'wxPay' with true before any work; each failure branch below posts false again,
        // while the success path posts a 'hook' message instead.
        cordova.onMessage("wxPay", true);
        
        final String encodedPayInfo = object.optString("payInfo");
        String decodedString = DescPassUtils.decode(encodedPayInfo, true);
        if (StringUtil.isNullOrEmpty(decodedString)) {
            // 显示toast错误
            try {
                ((BaseActivity) context).showToastMessage(cordova.getActivity().getString(R.string.wxpay_error_order));
            } catch (Exception e) {
            }

            // 回传数据
            callbackContext.success(encodeForResult(-100, ""));

            cordova.onMessage("wxPay", false);
        } else {
            try {
                // Throws JSONException when the decoded text is not a JSON object; the outer catch
                // then answers with -100 and the wx_error_param text.
                final JSONObject param = new JSONObject(decodedString);
                LogUtil.debug(" wxpay = " + param.toString());
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
                            wxApi.registerApp("");
                            // The request is sent only when WeChat is installed and supports the
                            // API; otherwise the callback gets -101 with the wx_version_too_old
                            // text.
                            if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                                PayReq request = new PayReq();
                                // optString yields an empty string for any missing key, so an
                                // incomplete order is still sent with empty fields. Note that
                                // packageValue is read from the key '_package'.
                                request.appId = param.optString("appId");
                                request.nonceStr = param.optString("noncestr");
                                request.packageValue = param.optString("_package");
                                request.partnerId = param.optString("partnerid");
                                request.prepayId = param.optString("prepayid");
                                request.timeStamp = param.optString("timestamp");
                                request.sign = param.optString("sign");
                                wxApi.sendReq(request);

                                // The callback is not answered on this path; it travels inside the
                                // hook message together with ACTION.wxPay, so it can be completed
                                // once the WeChat result arrives.
                                cordova.onMessage("hook", new UIPlugin.HookObject(callbackContext, ACTION.wxPay));
                            } else {
                                callbackContext.success(encodeForResult(-101, cordova.getActivity().getString(R.string.wx_version_too_old)));
                                cordova.onMessage("wxPay", false);
                                ((BaseActivity) context).showToastMessage(cordova.getActivity().getString(R.string.wx_pay_failed_not_support));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Runs on the worker thread, so the toast is posted to the UI thread;
                            // the callback and the 'wxPay' reset follow directly on the worker.
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    ((BaseActivity) context).showToastMessage(cordova.getActivity().getString(R.string.wx_open_failed));
                                }

                            });
                            // 回传数据
                            callbackContext.success(encodeForResult(-101, ""));
                            cordova.onMessage("wxPay", false);
                        }
                    };
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
                ((BaseActivity) context).showToastMessage(cordova.getActivity().getString(R.string.wx_pay_format_error));
                callbackContext.success(encodeForResult(-100, cordova.getActivity().getString(R.string.wx_error_param)));
                cordova.onMessage("wxPay", false);
            }
        }
    }

    private void payByAli(final CallbackContext callback, JSONObject object) {
        aliCallback = callback;
        final String encodedPayInfo = object.optString("payInfo");
        final String decodedString = DescPassUtils.decode(encodedPayInfo, true);
        if (StringUtil.isNullOrEmpty(decodedString)) {
            // 显示toast错误
            try {
                ((BaseActivity) context).showToastMessage(cordova.getActivity().getString(R.string.wxpay_error_order));
            } catch (Exception e) {
            }

            // 回传数据
            callback.success(encodeForResult(-100, ""));
        } else {
            LogUtil.debug(" decodedString = " + decodedString);
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow ends, which is why it runs on a
                    // separate thread rather than on the caller's.
                    PayTask alipay = new PayTask(context);
                    String result = alipay.pay(decodedString, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Hands the raw result string to mHandler, tagged with SDK_PAY_FLAG, so it is
                    // handled on the thread whose looper the handler was created with.
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    public static final int SDK_PAY_FLAG = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    LogUtil.debug("payByAli onPostExecute str==" + msg.obj);
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    JSONObject resultJson = patchAliCallbackResult(resultStatus, payResult.getResult());
                    String encodeResult = DescPassUtils.encode(resultJson.toString(), true);
                    // The callback is answered before any toast, with errCode set to the Alipay
                    // status string and errStr to the result text.
                    aliCallback.success(encodeResult);
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, R.string.alipay_success, Toast.LENGTH_SHORT).show();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, R.string.alipay_confirming, Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败，包括用户主动取消支付和网络错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(context, R.string.alipay_cancel, Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                Toast.makeText(context, R.string.alipay_network_error, Toast.LENGTH_SHORT).show();
                            } else {
                                // 其它错误均使用同一提示语
                                Toast.makeText(context, cordova.getActivity().getString(R.string.alipay_error_with_code)+resultStatus, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 生成编码后的回传结果
     */
    public String encodeForResult(int code, String str) {
        // For example, encodeForResult(-100, "") builds {"errCode":-100,"errStr":""} and returns
        // its encoded string.
        LogUtil.debug("result code=="+code+"  str=="+str);
        JSONObject resultJson = patchWxCallbackResult(code, str);
        String encodeResult = DescPassUtils.encode(resultJson.toString(), true);
        LogUtil.debug("result encodeResult=="+encodeResult);
        return encodeResult;
    }

    /**
     * 生产伪装的wx数据
     */
    public JSONObject patchWxCallbackResult(int code, String str) {
        JSONObject object = new JSONObject();
        try {
            // errCode is stored as a number here, while the Alipay variant below stores the status
            // as a string.
            object.put("errCode", code);
            object.put("errStr", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 生产伪装的ali数据
     */
    public JSONObject patchAliCallbackResult(String status, String result) {
        JSONObject object = new JSONObject();
        try {
            object.put("errCode", status);
            object.put("errStr", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
