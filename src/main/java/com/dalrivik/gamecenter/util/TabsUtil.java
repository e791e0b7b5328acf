/*
 * Builds the home screen's tabs from inflated icon-and-title views, and keeps their backgrounds
 * and the activity's title in step with the selected tab. Each tab's tag is its position as a
 * string, and setTabBg relies on tag i+1 belonging to child i. Positions must therefore run 1, 2,
 * 3 and so on, in the order tabs are added, and setTabBg must run after all tabs exist.
 */
package com.dalrivik.gamecenter.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikHomeActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class TabsUtil {
	private static void setTabIndicator(TabHost.TabSpec spec, String title,Drawable draw,View view) {  
        // Build.VERSION.SDK is the API level as a string; below level 4, only a text title is
        // used.
        Integer version = new Integer(Build.VERSION.SDK);  
        if (version < 4) {  
            spec.setIndicator(title);  
        } else {  
            spec.setIndicator(view);  
        }  
    }  
	public static void addMainTab(final TabHost host, final String title,final int drawable,final int position,final Intent intent){
		
		// The tag is the position number as text, which onTabChanged parses back to an int.
		final TabHost.TabSpec spec = host.newTabSpec(""+position);
		spec.setContent(intent);
		View view = prepareTabView(host.getContext(), title, drawable);
		setTabIndicator(spec, title,host.getContext().getResources().getDrawable(drawable), view);
		host.addTab(spec);
	}
	
	private static View prepareTabView(Context context, String title,int drawable) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_home_nav,null);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setText(title);
		ImageView iv = (ImageView) view.findViewById(R.id.ivIcon);
		iv.setImageResource(drawable);
		return view;
	} 

	public static void setTabBg(final TabHost tabs,final int dtawable,final DalrivikHomeActivity activity){
		final TabWidget tabWidget = tabs.getTabWidget();
		// At setup, child 0 is highlighted, matching the tab a new TabHost shows first.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {  
            View tabView = tabWidget.getChildAt(i);  
            if(i == 0){
            	tabView.setBackgroundResource(dtawable);
            }else{
            	tabView.setBackgroundDrawable(null);
            }
        } 
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  			
			@Override  public void onTabChanged(String tabId) {
				for (int i = 0; i < tabWidget.getChildCount(); i++) {  
					View tabView = tabWidget.getChildAt(i);  
					// Trace: selecting tag 3 highlights child index 2 and clears the background of
					// all the others.
					if(tabId.equals(""+(i+1))){ 
						tabView.setBackgroundResource(dtawable);
					}else{
						tabView.setBackgroundDrawable(null);
					}
				} 

				activity.contentResume(tabId);
				// A tag that is not a number makes parseInt throw. Tags outside 1 to 4 still
				// resume content but leave the title and the analytics event unchanged.
				switch(Integer.parseInt(tabId)){
					case 1:
						MobclickAgent.onEvent(activity.mTitleView.getContext(),"ZTG");
						activity.mTitleView.setText(R.string.home_title);
						activity.showTitleLayout();
						break;
					case 2:
						MobclickAgent.onEvent(activity.mTitleView.getContext(),"YXK");
						activity.mTitleView.setText(R.string.Search);
						activity.showTitleLayout();
						break;
					case 3:
						MobclickAgent.onEvent(activity.mTitleView.getContext(),"JX");
						activity.mTitleView.setText(R.string.day_one_game);
						activity.showTitleLayout();
						break;
					case 4:
						MobclickAgent.onEvent(activity.mTitleView.getContext(),"GL");
						activity.mTitleView.setText(R.string.Manage);
						activity.showTitleLayout();
						break;
					default:
						break;
				}
			} 
		});
	}
}
