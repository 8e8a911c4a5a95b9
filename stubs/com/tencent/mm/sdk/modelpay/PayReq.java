// Stand-in for the WeChat SDK's PayReq (a billing service, not rebuilt here): the fields PayPlugin fills.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String nonceStr;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String timeStamp;
    public String sign;
}
