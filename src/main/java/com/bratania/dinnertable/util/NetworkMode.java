/*
 * Maps the active network to one of three int codes. Connected or connecting mobile networks of
 * any listed subtype map to NETWORK_3G and Wi-Fi maps to NETWORK_WIFI. Any other type, a
 * disconnected state or no active network gives NO_NETWORK. The two boolean helpers compare the
 * result of getNetworkMode.
 */
package com.bratania.dinnertable.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络模式工具类
 * 
 */
public class NetworkMode {
	
	// 网络模式
	public static int NO_NETWORK = 0x00; // 没有网络
	public static int NETWORK_3G = 0x01; // 移动网络(2G,3G)
	public static int NETWORK_WIFI = 0x02; // wifi网络
	
	/**
	 * 获取网络模式
	 * 
	 * @param context 上下文
	 * @return int
	 */
	public static int getNetworkMode(Context context) {
		
		int type = NO_NETWORK;
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so type stays
		// NO_NETWORK.
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (null != networkInfo) {
		    
		    LogUtil.debug(" network type = "+networkInfo.getType()+", state = "+networkInfo.getState());
		    
		    // A network that is still connecting already counts as available.
		    if (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
		            networkInfo.getState() == NetworkInfo.State.CONNECTING) {
		        
		        int networkType = networkInfo.getType();
		        if (networkType == ConnectivityManager.TYPE_MOBILE 
                    || networkType == ConnectivityManager.TYPE_MOBILE_DUN
                    || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || networkType == ConnectivityManager.TYPE_MOBILE_SUPL
                    || networkType == ConnectivityManager.TYPE_MOBILE_MMS) {
                
		            type = NETWORK_3G;
		        } else if (networkType == ConnectivityManager.TYPE_WIFI) {
		            
		            type = NETWORK_WIFI;
		        } else {
		            // Other types, such as Ethernet or Bluetooth, are reported as no network.
		            type = NO_NETWORK;
		        }
		    
		    }
		}
		return type;
	}
	
	/**
	 * wifi网络是否连接
	 * 
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean isWifiConnect(Context context) {
		
		return getNetworkMode(context) == NETWORK_WIFI;
	}
	
	/**
	 * 移动网络是否连接(2G,3G)
	 * 
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		// The mode is looked up once for the log and again for the returned result.
		LogUtil.debug("isMobileNetworkConnected = "+getNetworkMode(context));
		return getNetworkMode(context) == NETWORK_3G;
	}
}
