/*
 * Abstract base for the app's fragments. On creation it gives each subclass a network manager
 * bound to the host activity and a display listener, shares the image loader singleton, and
 * requires subclasses to supply a networkRetry hook.
 */
package com.dalrivik.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivik.gamecenter.interfaces.AnimateFirstDisplayListener;
import com.dalrivik.gamecenter.util.NetWorkManager;

public abstract class DalrivikBaseFragment extends Fragment {
    
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    public NetWorkManager mNetWorkManager;
    public AnimateFirstDisplayListener mDisplayListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetWorkManager = new NetWorkManager(getActivity());
        mDisplayListener = new AnimateFirstDisplayListener();
    }
    
    public abstract void networkRetry();
    
}
