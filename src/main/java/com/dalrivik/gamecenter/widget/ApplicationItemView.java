/*
 * A list row for an installed app that offers either uninstall or moving between phone and SD
 * storage. upDateView fills it from an ApplicationItem and the icons cached in a
 * DeleteOrMoveAdapter, so it needs the child views that onFinishInflate looks up. A click on the
 * action area either opens the system screen for the app or uninstalls it. The uninstall first
 * tries root when the auto-install preference is on and falls back to the system uninstall screen.
 * A Handler lets the status text be changed through messages.
 */
package com.dalrivik.gamecenter.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.adapter.DeleteOrMoveAdapter;
import com.dalrivik.gamecenter.data.ApplicationItem;
import com.dalrivik.gamecenter.install.ShellUtils;
import com.dalrivik.gamecenter.util.CommonUtil;
import com.dalrivik.gamecenter.util.DeviceInfo;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

public class ApplicationItemView extends LinearLayout {

	private ImageView mApplicationIcon;
	private TextView mApplicationName;
	private TextView mApplicationSize;
	private TextView mApplicationDateLocal;

	private Context mContext;
	private RelativeLayout mBasicLayout;
	
	private TextView mDownType;
	private ImageView mDownTypeButton;
	private TextView mDownTypeText;
	private LinearLayout mDownTypeLinear;
	private static final int TYPE_UPDATE_DOWNTYPE_LOADING = 0x01;
	private static final int TYPE_UPDATE_DOWNTYPE_PAUSE = 0x02;
	
	

	public ApplicationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attachToRoot is true, so the layout's children become children of this view and the
		// lookups in onFinishInflate can find them.
		LayoutInflater.from(context).inflate(
				R.layout.delete_list_items, this, true);
		mContext = context;
		
	}
	
	/**
	 * This form inflates no layout. Android calls onFinishInflate only for views inflated from
	 * XML, so here the child fields stay null.
	 */
	public ApplicationItemView(Context context) {
		super(context);
		
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mApplicationIcon = (ImageView) findViewById(R.id.delete_or_move_appIcon);
		mApplicationName = (TextView) findViewById(R.id.delete_or_move_appTitle);
		mApplicationSize = (TextView) findViewById(R.id.delete_or_move_appSize);
		mApplicationDateLocal = (TextView) findViewById(R.id.delete_or_move_local_or_date);
		mBasicLayout = (RelativeLayout) findViewById(R.id.delete_or_move_basic);
		mDownTypeButton = (ImageView) findViewById(R.id.delete_or_move_type_button);
		mDownTypeText = (TextView) findViewById(R.id.delete_or_move_type_text);
		// mDownType is the same TextView as mDownTypeText, so handler messages overwrite the label
		// set in upDateView.
		mDownType = mDownTypeText;
		mDownTypeLinear = (LinearLayout) findViewById(R.id.delete_or_move_type_linear);
	
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view, and
	 * every message is handled there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_UPDATE_DOWNTYPE_LOADING:
				// arg1 is shown as a percentage, so an arg1 of 45 displays "45%".
				mDownType.setText(msg.arg1+"%");
				break;

			case TYPE_UPDATE_DOWNTYPE_PAUSE:
				mDownType.setText(getString(R.string.dl_notifi_pause));
				break;
			}
		}
	};

	/**
	 * 更新信息
	 * @param item
	 * @param adapter
	 */
	public void upDateView(final ApplicationItem item, DeleteOrMoveAdapter adapter){
		System.out.println("((((((((((((((((((((((( ppppppppppp============ "+adapter.iconHashMap.size());
		mApplicationName.setText(item.getTitle());
		
		// The icon is set only when the adapter has it cached. Otherwise the row shows none, so a
		// reused row drops the previous app's icon.
		if(adapter.iconHashMap.containsKey(item.getPackagename()))
			mApplicationIcon.setImageDrawable(adapter.iconHashMap.get(item.getPackagename()));
		else
			mApplicationIcon.setImageDrawable(null);
		
		
		
		mApplicationSize.setText(item.getAppSize());
		
		
		
		// The colour is reset on every bind because list rows are reused.
		mDownTypeText.setTextColor(getColor(R.color.list_name_color));
		//卸载
	    if(item.getOptions() == 1){
			mDownTypeText.setText("卸载");
			mApplicationDateLocal.setText(item.getInstallDate());
	    }
		//移动
		if(item.getOptions() == 2){
			// A targetLocal of 1 means the app goes to the SD card, giving move_to_sd and "移至SD卡".
			// Any other value is treated as a move to the phone.
			mDownTypeButton.setImageResource(item.getTargetLocal() == 1 ? R.drawable.move_to_sd : R.drawable.move_to_phone);
			mDownTypeText.setText(item.getTargetLocal() == 1 ? "移至SD卡" : "移至手机"); 
			mApplicationDateLocal.setText("当前位置: "+item.getAppLocal());
		}
		
		// The listener is replaced on every bind and captures the current item, so a reused row
		// acts on the right package.
		mDownTypeLinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.getOptions() == 2){
					Intent moveInstall = new Intent();
					// SDK 9 and up use the public app-details action. SDK 8 names the settings
					// component directly and passes the package as an extra. Below 8 the click
					// does nothing.
					if (DeviceInfo.SDK >= 9) {
						moveInstall.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						moveInstall.setData(Uri.fromParts("package", item.getPackagename(), null));
						moveInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(moveInstall);
					} else if (DeviceInfo.SDK == 8) {// 兼容2.2
						moveInstall.setAction(Intent.ACTION_VIEW);
						moveInstall.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						moveInstall.putExtra("com.android.settings.ApplicationPkgName", item.getPackagename());
						moveInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(moveInstall);
					}
		        }else{ 
					// The label changes before the outcome is known, and onSuccess leaves it as
					// is.
					mDownTypeText.setText("卸载中");
					if(DalrivikPrefences.getAutoInstall(mContext)){
					ShellUtils.deleteByRoot(mContext, item.getPackagename(), new ShellUtils.CheckListener() {
						@Override
						public void onSuccess() {
							
						}
						@Override
						public void onError() {
							// On a root failure the uninstall falls back to the system dialog,
							// using ACTION_DELETE with a "package:" URI.
							Uri packageURI = Uri.parse("package:" + item.getPackagename());
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
							CommonUtil.startActivity(mContext, uninstallIntent);
						}
					});
					}else{
						Uri packageURI = Uri.parse("package:" + item.getPackagename());
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
						CommonUtil.startActivity(mContext, uninstallIntent);
					}

				}
				
			}
		});
	}
	
	public void checkNetworkStatus(int gameStatus){
		
	}
	public void showDialog(int gameStatus, int type) {
		
	}

	public ImageView getGameImageView() {
		return mApplicationIcon;
	}
	public void setDownTypePause(){
		// The pause label is applied through the handler rather than directly, so the TextView
		// changes on the handler's thread.
		Message msg = new Message();
		msg.what = TYPE_UPDATE_DOWNTYPE_PAUSE;
		handler.sendMessage(msg);
		
	}
	/**
	 * Resolves through this view's resources, so it needs no Activity.
	 */
	public String getString(int id){
		return getResources().getString(id);
	}
	
	public int getColor(int id){
		return getResources().getColor(id);
	}
}
