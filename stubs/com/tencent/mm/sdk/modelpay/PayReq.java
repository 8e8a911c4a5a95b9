package com.tencent.mm.sdk.modelpay;

/** SKELETON - to be written (issue 7) */
public class PayReq {
    public String appId;
    public String nonceStr;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String timeStamp;
    public String sign;
}
