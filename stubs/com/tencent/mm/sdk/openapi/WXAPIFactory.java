// Stand-in for the WeChat SDK's WXAPIFactory (a billing service, not rebuilt here): its API says
// WeChat is not installed unless a test's own call to setInstalled says it is; sendReq only keeps the
// request (nothing is paid), and lastSent gives it back to the test.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile boolean installed;
    private static volatile PayReq lastSent;

    /** Test hook: installs or removes WeChat, and forgets the last request sent. */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
        lastSent = null;
    }

    /** The last request that an installed WeChat was sent, or null. */
    public static PayReq lastSent() {
        return lastSent;
    }

    /**
     * Context and appId are ignored here, unlike the real factory, which keeps that appId.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return installed;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }

            public boolean isWXAppSupportAPI() {
                return installed;
            }

            public boolean sendReq(PayReq req) {
                if (installed) {
                    lastSent = req;
                }
                return installed;
            }
        };
    }
}
