/*
 * Answers connectivity questions from a ConnectivityManager fetched once in the constructor. Each
 * query reads the current network state again, and each answers false or -1 when the manager is
 * missing.
 */
package com.dalrivik.gamecenter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkManager {
	private Context mContext; 
	private ConnectivityManager mConnectivityManager; 
	   
    public NetWorkManager(Context context) {  
	       mContext = context;  
	    // With a null context the manager stays null, so every method reports no connection
	    // instead of throwing.
	    if(context != null){  
	         mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	     }  
   }  
      
   /** 
    * 判断是否网络连接 
    * @return boolean 
    */  
   public boolean isNetworkConnected() {  
       // Looks only at the active default network, whatever its type.
       if(mConnectivityManager != null){  
           NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
           if(mNetworkInfo != null){  
               return mNetworkInfo.isConnected();  
           }  
       }  
       return false;  
   }  
      
   /** 
    * 判断wifi是否连接状态 
    * @return boolean 
    */  
   public boolean isWifiConnected(){  
       if(mConnectivityManager != null){  
           // Asks about the Wi-Fi type itself rather than the active network; a device without
           // Wi-Fi gets null info and therefore false.
           NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
           if(mWiFiNetworkInfo != null){  
               return mWiFiNetworkInfo.isConnected();  
           }  
       }  
       return false;  
   }  
      
   /** 
    * 判断MOBILE网络是否连接状态 
    * @return  boolean 
    */  
   public boolean isMobileConnected(){  
       boolean state = false;  
       if(mConnectivityManager != null){  
           NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
           if(mMobileNetworkInfo != null){  
               state = mMobileNetworkInfo.isConnected();  
           }  
       }  
       return state;  
   }  
      
   /** 
    *  获取连接的网络类型 
    * @return int 
    */  
   public int getConnectedType() {  
       if (mConnectivityManager != null) {  
           NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
           // Requires only availability, not a connection. It returns a ConnectivityManager type
           // constant such as TYPE_WIFI, or -1 when there is no usable active network.
           if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {  
               return mNetworkInfo.getType();  
           }  
       }  
       return -1;  
   }  
}
