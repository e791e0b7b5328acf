/*
 * Drives one download list screen, showing either the finished or the unfinished downloads. It
 * loads rows from the shared download manager on a shared thread pool, and the handler passes each
 * result to the adapter on the thread that built this object. As a broadcast receiver it maps each
 * status code onto one row's button image, tip, status text and progress area; the row is found by
 * a tag equal to the game id. Finished and installed events also reload the whole list. Progress
 * calls patch the row through one reused runnable posted to the row's view.
 */
package com.dalrivik.gamecenter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.dalrivik.gamecenter.R;
import com.dalrivik.gamecenter.DalrivikDownloadActivity;
import com.dalrivik.gamecenter.adapter.DownloadListViewAdapter;
import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadViewManager extends BroadcastReceiver implements AbsListView.OnScrollListener {

    /**
     * Message code for a loaded list; a message with any other code goes to the default handler.
     */
    private static final int LIST_DATA = 449;

    /**
     * One runnable is reused for every progress post. Each update overwrites its id and percent,
     * so a post that is still queued runs with the latest values, not the ones set when it was
     * posted.
     */
    private final ProgressRunable progressRunable = new ProgressRunable();

    /**
     * Static, so every manager shares one cached pool for list queries.
     */
    private static ExecutorService exec = Executors.newCachedThreadPool();

    private DalrivikDownloadActivity mActivity;

    private boolean isFinishDLView;
    private ListView listView;
    private DownloadListViewAdapter mAdapter;
    /**
     * Static and set only by the first manager built; later managers reuse it, whatever context
     * they are given.
     */
    private static DownloadManager mManager;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this manager. That thread must have a Looper, and handleMessage then runs on it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_DATA:
                    // A null or non-list obj fails the instanceof test and leaves the adapter
                    // untouched.
                    if (msg.obj instanceof ArrayList<?>) {
                        @SuppressWarnings("unchecked")
                        ArrayList<GameItem> list = (ArrayList<GameItem>) msg.obj;
                        LogUtil.w("on handleMessage: controlView_"
                                + (isFinishDLView ? "Finish" : "unFinish") + "\tlist.size "
                                + (list == null ? "null" : list.size()));

                        mAdapter.setList(list);
                        Log.d("SFW", "handleMessage ...." + list.size());
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Sets up the list and its empty view, then starts the first load through onResume, so rows
     * arrive asynchronously after the constructor returns.
     */
    public DownloadViewManager(DalrivikDownloadActivity context, View view, boolean isFinishView) {
        View emptyView = view.findViewById(android.R.id.empty);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setEmptyView(emptyView);

        if (mManager == null) {
            mManager = DownloadManager.getInstance(context);
        }
        if (mActivity == null) {
            mActivity = context;
        }

        isFinishDLView = isFinishView;
        mAdapter = new DownloadListViewAdapter(context, listView, isFinishView);
        listView.setAdapter(mAdapter);

        listView.setOnScrollListener(this);
        onResume();
    }

    /**
     * Each call starts a new background load, and every result is passed to the adapter in the
     * order it reaches the handler.
     */
    public void onResume() {
        queueData();
    }

    public void selectAll(boolean isSelected) {
        mAdapter.selectAll(isSelected);
    }

    public int getCount() {
        return mAdapter.getCount();
    }

    /**
     * Replaces this object as the scroll listener with the image loader's PauseOnScrollListener,
     * which pauses image loading during touch scrolling or flinging as the two flags choose; the
     * scroll callbacks below then stop being called.
     */
    public void applyScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        PauseOnScrollListener mTouchListener = new PauseOnScrollListener(
                mAdapter.mImageLoader, pauseOnScroll, pauseOnFling);
        listView.setOnScrollListener(mTouchListener);
    }

    private void queueData() {
        Log.d("SFW", "queueData ....");
        exec.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; isFinishDLView chooses which set of downloads the manager
                // returns.
                ArrayList<GameItem> list = mManager.getAllData(isFinishDLView);

                // retry once after a short wait if nothing was loaded yet
                if (list.size() == 0) {
                    // Blocks only this pool thread for 50 ms and then queries once more; if the
                    // second result is also empty, it is still sent to the handler.
                    SystemClock.sleep(50);
                    list = mManager.getAllData(isFinishDLView);
                }

                // Sends the list to the handler so the adapter is only touched on the handler's
                // thread.
                Message msg = new Message();
                msg.what = LIST_DATA;
                msg.obj = list;
                mHandler.sendMessage(msg);
                LogUtil.w("on QueueData: controlView_" + (isFinishDLView ? "Finish" : "unFinish")
                        + "\tmHandler.sendMessage :list.size " + (list == null ? "null" : list.size()));
            }
        });

    }

    /**
     * Position is an adapter index; the cast assumes the adapter holds GameItem rows.
     */
    public GameItem getItem(int position) {
        return (GameItem) mAdapter.getItem(position);
    }

    public GameItem getItem(long id) {
        // Looks up the adapter position for the id, then reads the row at that position.
        return getItem(mAdapter.getPosition(id));
    }

    /**
     * Removes the row and refreshes the list at once, without reloading from the download manager.
     */
    public void delete(GameItem item) {
        mAdapter.remove(item);
        mAdapter.notifyDataSetChanged();
    }

    public void fixIdPosition() {
        mAdapter.fixIdPosition();
    }

    /**
     * Sets the bar straight away, then posts the shared runnable, which also shows the progress
     * area and the percent text. A row that is off screen has no view, so the update is only
     * logged.
     */
    public void onDownloadProgressChange(long id, int precent) {
        if (listView != null) {
            LogUtil.w("DVM:gid." + id + "\t:" + precent + "%");
            try {
                // The long id is boxed to a Long, so only rows whose tag equals that Long match; a
                // tag of another type never does.
                View view = listView.findViewWithTag(id);
                if (view == null) {
                    LogUtil.e("can't find view with id:" + id);
                } else {
                    ProgressBar pb = (ProgressBar) view.findViewById(R.id.dl_app_progress);
                    if (pb != null) {
                        pb.setProgress(precent);
                    }

                    progressRunable.onDownloadProgressChange(id, precent);
                    view.post(progressRunable);
                }
            } catch (NullPointerException e) {
                LogUtil.e("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-= catch this NullPointerException");
                e.printStackTrace();
            }
        } else {
            LogUtil.e("should not be there :onDownloadProgressChange  id=" + id + " precent="
                    + precent + "%");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing extras read as 0 for both the id and the status.
        long gid = intent.getLongExtra(DownloadManager.INTENT_EXTERA_ID, 0);
        int status = intent.getIntExtra(DownloadManager.INTENT_EXTERA_STATUS, 0);

        // download finished: drop the selection and reload the list
        if (status == DownloadManager.FINISH) {
            // Clears the activity's selection for this id before the reload; the return below
            // skips all per-row patching.
            mActivity.deleteSelect(gid);
            LogUtil.d("onReceive: dlfinish :"
                    + (isFinishDLView ? "finishView" : "unFinishView") + " id:" + gid);

            queueData();

            return;
        }

        // Only rows currently shown have a view; when no row matches, the status change is not
        // applied to any view.
        View mainView = listView.findViewWithTag(gid);
        if (mainView != null) {
            LogUtil.d(".......................... find View with id:" + gid + "\tstatus:" + status);

            // The status cases below use these views without null checks, so every row layout must
            // contain all four.
            ImageButton btn = (ImageButton) mainView.findViewById(R.id.dl_app_btn);
            TextView btnTip = (TextView) mainView.findViewById(R.id.dl_app_btn_tip);
            TextView statusView = (TextView) mainView.findViewById(R.id.dl_app_status);
            View progressView = mainView.findViewById(R.id.dl_layout_progress);

            switch (status) {
                case DownloadManager.DOWNLOADING:
                    progressView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    btn.setBackgroundResource(R.drawable.dl_pause);
                    btnTip.setText(R.string.dl_pause);
                    break;

                // A manual pause and an error show the same paused text and the start button.
                case DownloadManager.PAUSE:
                case DownloadManager.ERR: // paused
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.dl_notifi_pause);
                    btn.setBackgroundResource(R.drawable.dl_start);
                    btnTip.setText(R.string.dl_start);
                    break;

                case DownloadManager.BG_PAUSE: // retry
                    btn.setBackgroundResource(R.drawable.dl_start);
                    btnTip.setText(R.string.retry);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.dl_notifi_pause);
                    // Also swaps the bar to the activity's shared retry drawable, looked up inside
                    // the progress area.
                    ProgressBar pb = (ProgressBar) progressView.findViewById(R.id.dl_progress);
                    if (pb != null) {
                        pb.setProgressDrawable(DalrivikDownloadActivity.progressStatusRetry);
                    }
                    break;

                case DownloadManager.WAIT:
                    progressView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.dl_wait);
                    btn.setBackgroundResource(R.drawable.dl_pause);
                    btnTip.setText(R.string.dl_pause);
                    break;
                // Keeps the current button image and shows the broadcast's error message, or the
                // default text when that extra is missing.
                case DownloadManager.INSTALL_ERR: // error
                    progressView.setVisibility(View.GONE);
                    String errorMsg = intent.getStringExtra(DownloadManager.INTENT_EXTERA_STATUS_ERROR_MSG);
                    if (errorMsg == null) {
                        errorMsg = "未知错误";
                    }
                    statusView.setText(errorMsg);
                    btnTip.setText(R.string.dl_install);
                    break;
                case DownloadManager.INSTALLED:
                    LogUtil.d("onReceive: installed");
                    statusView.setText(R.string.dl_installed);
                    btn.setBackgroundResource(R.drawable.dl_open);
                    btnTip.setText(R.string.dl_open);
                    // The row is patched at once; the reload replaces the rows when the background
                    // query returns.
                    queueData();
                    break;
                case DownloadManager.FINISH:
                case DownloadManager.UNINSTALL: // not installed
                    LogUtil.d("onReceive: uninstall");
                    statusView.setText(R.string.dl_install);
                    btnTip.setText(R.string.dl_install);
                    // Of all the cases, only this one also stores the new status in the adapter by
                    // id.
                    mAdapter.setStatus(gid, status);
                    break;
                case DownloadManager.UNDOWNLOAD:
                    LogUtil.e("should not be there: DLM:onReceiver: status=UNDOWNLOAD");

                    break;

                case DownloadManager.INSTALL_UNPACKING:
                // Unpacking and installing show the progress area and reset the bar and the
                // percent text to zero, so later progress starts from an empty bar.
                case DownloadManager.INSTALLING: {
                    Log.e("=============================>", "====================> ");

                    progressView.setVisibility(View.VISIBLE);
                    ProgressBar mPb = (ProgressBar) progressView.findViewById(R.id.dl_app_progress);
                    if (mPb != null) {
                        mPb.setProgress(0);
                    }
                    TextView mTv = (TextView) progressView.findViewById(R.id.dl_app_precent);
                    if (mTv != null) {
                        mTv.setText("0%");
                    }

                    statusView.setText(R.string.dl_installing);
                    btnTip.setText(R.string.dl_installing);

                }
                break;
                case DownloadManager.INSTALL_APK: {
                    progressView.setVisibility(View.GONE);
                    statusView.setText("安装APK");
                    btnTip.setText(R.string.dl_installing);

                }
                break;
                // Resets the same bar and text as the installing case, but keeps the progress area
                // hidden.
                case DownloadManager.INSTALL_PREPARE:

                    progressView.setVisibility(View.GONE);
                    ProgressBar mPb = (ProgressBar) progressView.findViewById(R.id.dl_app_progress);
                    if (mPb != null) {
                        mPb.setProgress(0);
                    }
                    TextView mTv = (TextView) progressView.findViewById(R.id.dl_app_precent);
                    if (mTv != null) {
                        mTv.setText("0%");
                    }

                    statusView.setText("准备中");
                    btnTip.setText(R.string.dl_installing);

                    break;

                // Waiting to install shows the status text, hides progress and puts the install
                // image on the button.
                case DownloadManager.INSTALL_WAIT:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("等待中");
                    btn.setBackgroundResource(R.drawable.dl_install);
                    btnTip.setText(R.string.dl_installing);
                    progressView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * No scroll state triggers any action; the cases only list the states.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                break;
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * Uses the same row lookup and posted progress as onDownloadProgressChange, but does not set
     * the bar directly. It always sets the status text to the unpacking label.
     */
    public void onDownloadOrInstallProgressChange(long id, int status,
                                                  int precent) {
        LogUtil.e("============================gid =  " + id + " ::: precent = " + precent
                + " ::: errorMsg = ");
        if (listView != null) {
            LogUtil.w("DVM:gid." + id + "\t:" + precent + "%");
            try {
                View view = listView.findViewWithTag(id);
                if (view == null) {
                    LogUtil.e("can't find view with id:" + id);
                } else {
                    LogUtil.e("============================>>>>>>111111111");

                    progressRunable.onDownloadProgressChange(id, precent);

                    view.post(progressRunable);

                    TextView tv = (TextView) view.findViewById(R.id.dl_app_status);
                    tv.setText("解包中");

                }
            } catch (NullPointerException e) {
                LogUtil.e("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-= catch this NullPointerException");
                e.printStackTrace();
            }
        } else {
            LogUtil.e("should not be there :onDownloadProgressChange  id=" + id + " precent="
                    + precent + "%");
        }

    }

    /**
     * When run, it looks the row up again by the stored id. A row that has gone off screen since
     * the post is logged instead of updated.
     */
    class ProgressRunable implements Runnable {
        private long gid;
        private int precent;

        /**
         * Only stores the values; nothing changes on screen until the runnable is posted and runs.
         */
        public void onDownloadProgressChange(long id, int precent) {
            this.gid = id;
            this.precent = precent;
        }

        @Override
        public void run() {
            if (listView != null) {
                View view = listView.findViewWithTag(gid);
                if (view == null) {
                    LogUtil.e("find find view with :" + gid);
                } else {
                    LogUtil.e("============================>>>>>>222222222view = " + view);
                    ProgressBar pb = (ProgressBar) view.findViewById(R.id.dl_app_progress);
                    View progressView = view.findViewById(R.id.dl_layout_progress);
                    // Shows the progress area on every update, even after a status case hid it.
                    progressView.setVisibility(View.VISIBLE);
                    if (pb != null) {
                        pb.setProgress(precent);
                    }

                    TextView tv = (TextView) view.findViewById(R.id.dl_app_precent);
                    if (tv != null) {
                        // Writes the bare number with a percent sign; for example, 42 becomes
                        // "42%".
                        tv.setText(precent + "%");
                    }
                }
            }
        }
    }
}
