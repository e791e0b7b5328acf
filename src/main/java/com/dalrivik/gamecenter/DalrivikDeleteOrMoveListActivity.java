/*
 * Lists the installed non-system apps, except the package com.dalrivik.gamecenter, so the user can
 * delete them or move them between internal and external storage; the "options" intent extra picks
 * the mode. A worker thread builds the list with getAllApps and posts message 1 (items found) or 2
 * (none) to mHandler. On the main thread, the handler switches between the loading, list and empty
 * views and binds the adapter. A package broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. It passes removals to the adapter and reloads the list on additions.
 */
package com.dalrivik.gamecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivik.gamecenter.adapter.DeleteOrMoveAdapter;
import com.dalrivik.gamecenter.data.ApplicationItem;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.widget.DalrivikPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DalrivikDeleteOrMoveListActivity extends DalrivikBaseActivity {
    private ListView mListView;
    private LinearLayout mLoading;
    private DalrivikPullRefreshListView mPullListView;
    /**
     * Replaced by the worker thread in getAllApplicationData before it posts its message, so the
     * handler and receiver read whatever list was loaded last.
     */
    private List<ApplicationItem> mApplicationItems = new ArrayList<ApplicationItem>();
	/**
	 * 1 means delete and 2 means move.
	 */
	private int mOptions;
	
	private TextView delete_or_move_tv;
	View empty_msg = null;
	
	FrameLayout frameLayout = null;

    DeleteOrMoveAdapter adapter = null;
    /**
     * Runs on the main thread. Message 1 builds the adapter on the first load and afterwards only
     * swaps its data. Message 2 also hides the loading frame and shows the empty message.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
            if (msg.what == 1) {
            	Log.e(">>>>>>>>>>>>>","111111111111");
                mLoading.setVisibility(View.GONE);
                mPullListView.setVisibility(View.VISIBLE);
                empty_msg.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new DeleteOrMoveAdapter(DalrivikDeleteOrMoveListActivity.this, mApplicationItems);
                } else {
                    adapter.setData(mApplicationItems);
                }
                mListView.setAdapter(adapter);
            }
            if (msg.what == 2) {
            	Log.e(">>>>>>>>>>>>>","222222222222222222");
            	frameLayout.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mPullListView.setVisibility(View.GONE);
                empty_msg.setVisibility(View.VISIBLE);
            }
        };
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_list);
		
		//注册应用删除监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package"); 
		// The "package" data scheme is required for these actions to match, and it is why the
		// receiver can strip an 8-character prefix from the data string.
		registerReceiver(deleteBr, filter);
		
		// init must run before getAllApplicationData, which sets the visibility of mPullListView.
		init();
		
		frameLayout = (FrameLayout)findViewById(R.id.delete_loding);
    	mLoading = (LinearLayout) frameLayout.findViewById(R.id.loading_LinearLayout);
    	empty_msg = findViewById(R.id.empty_msg);
    	
    	delete_or_move_tv = (TextView)findViewById(R.id.delete_or_move_tips);
    	
    	// A missing extra defaults to delete mode (1), and any value other than 1 selects move
    	// mode (2).
    	int option = getIntent().getIntExtra("options", 1); 
    	if(option == 1){
    		mOptions = 1;
    		System.out.println("++++++++++++++++++w22222222222++++++++++mOptions = "+mOptions);
    		delete_or_move_tv.setText(getString(R.string.manager_game_delete));
    	}else{
    		mOptions = 2;
    		System.out.println("++++++++++++++++++wwwwwwwwwww++++++++++mOptions = "+mOptions);
    		delete_or_move_tv.setText(getString(R.string.manager_game_move));
    	}
    	
    	// Called only after every view it touches has been looked up.
    	getAllApplicationData();
    	
    	findViewById(R.id.delete_back_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    /**
     * Shows only the loading frame, then builds the list off the main thread, since getAllApps
     * reads the package manager and the file system.
     */
    private void getAllApplicationData() {
    	
    	empty_msg.setVisibility(View.GONE);
        mPullListView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
    	
        new Thread(new Runnable() {
            public void run() {
                mApplicationItems = getAllApps(DalrivikDeleteOrMoveListActivity.this);
                if (mApplicationItems.size() > 0) {
                    mHandler.sendEmptyMessage(1);
                } else {
                	mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void init() {
        mPullListView = (DalrivikPullRefreshListView) this.findViewById(R.id.delete_pullListView);
        mListView = mPullListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// In move mode the whole list is rebuilt, so each item's storage flag is read again. In
    	// delete mode the existing adapter is only redrawn.
    	if(mOptions == 2){
    		getAllApplicationData();
    	}else{
    		if(adapter != null){
        		adapter.notifyDataSetChanged();
        	}
    	}
    	MobclickAgent.onResume(this);
    }
    
    
    @Override
	protected void onDestroy() {
    	
    	if(adapter != null){
    		// Empties the adapter's icon cache before the activity goes away.
    		adapter.iconHashMap.clear();
    	}

    	unregisterReceiver(deleteBr);
		super.onDestroy();
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    
    /**
     * Builds one ApplicationItem per package, skipping any package with FLAG_SYSTEM set and this
     * app's own package. Each item carries the label, formatted size, version name, location,
     * install date and the current mode.
     */
    public List<ApplicationItem> getAllApps(Context context) {
        List<ApplicationItem> apps = new ArrayList<ApplicationItem>();
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);

        for (int i = 0; i < paklist.size(); i++) {

            PackageInfo packageInfo = paklist.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            if (packageInfo.packageName.equals("com.dalrivik.gamecenter")) {
                continue;
            } else {
                // The size in bytes of the public APK file, narrowed to int before it is
                // formatted.
                int fileSize = (int)new File(packageInfo.applicationInfo.publicSourceDir).length();
                ApplicationItem appItem = new ApplicationItem(packageInfo.applicationInfo.loadLabel(pManager).toString(), CommonUtil.formatSize(fileSize), packageInfo.versionName, packageInfo.packageName);
                
                // Target location code 2 marks an app on external storage and 1 marks one on
                // internal storage.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    appItem.setAppLocal(getString(R.string.manager_external_txt));
                    appItem.setTargetLocal(2);
                } else {
                    appItem.setAppLocal(getString(R.string.manager_internal_txt));
                    appItem.setTargetLocal(1);
                }

                // The "install date" is the last-modified time of the APK file, formatted as month
                // and day.
                Date date = new Date(new File(packageInfo.applicationInfo.sourceDir).lastModified());
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM\u6708dd\u65e5");
                String dateStr = dateFormat.format(date);
                appItem.setInstallDate(dateStr);
                // Each item records the mode, so the adapter can tell delete rows from move rows.
                appItem.setOptions(mOptions);
                apps.add(appItem);
            }
        }
        return apps;
    }
    

    private BroadcastReceiver deleteBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Drops the 8 characters of "package:". For example, "package:com.x" becomes "com.x".
			String packageName = intent.getDataString().substring(8);
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
				System.out.println("+++++++++++++++++++++++2222+++++packageName = "+packageName);
				
    			// Only the package name is set, and that is the key the adapter's update receives.
    			ApplicationItem mRemovedApp = new ApplicationItem();
    			mRemovedApp.setPackagename(packageName);
    			
    			if(adapter != null){
    				System.out.println("++++++++++++++++++++++++++++packageName = "+packageName);
    				adapter.update(mRemovedApp);
    			}
    			
    			// Shows the empty message when the list held by this activity has no items left.
    			if(mApplicationItems.size() <= 0){
    				frameLayout.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mPullListView.setVisibility(View.GONE);
                    empty_msg.setVisibility(View.VISIBLE);
    			}
    			
			}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				
				// A new install triggers a full reload on the worker thread. The adapter is
				// redrawn now with its current data, before that reload finishes.
				getAllApplicationData();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
    
    
    /**
     * Both base-class hooks are left empty here.
     */
    @Override
	public void refresh() {
	}

	@Override
	public void back() {
	}
	
	/**
	 * 设置menu键无效
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes only the menu key's down event. Key-up events and all other keys go to the
		// default dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_MENU://if user press menu, return
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
