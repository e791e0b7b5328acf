/*
 * Persists per-game download progress in the downlog table behind one shared instance. Callers
 * insert a row with save when a download starts and rewrite its path, sizes, status and url with
 * update. They read one row by game id with getData, or all rows split by finished state with
 * getAllData, and remove rows by id with delete. Each data method is synchronized on the instance
 * and opens and closes its own database handle, so these calls never overlap and no connection
 * stays open between them.
 */
package com.dalrivik.gamecenter.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivik.gamecenter.data.GameItem;
import com.dalrivik.gamecenter.util.DownloadManager;
import com.dalrivik.gamecenter.util.LogUtil;

import java.util.ArrayList;

/**
 *  数据库操作类，游戏文件下载类使用的数据库查询，主要用来创建，修改文件的信息和下载情况.
 */
public class DownloadFileSchedule {
	private DBOpenHelper mDB;
	private static DownloadFileSchedule mInstance = null;
	
	private static final String SELECT_SAVE = "INSERT INTO " +
			"downlog(gid,name,path,url,iconpath,package,filesize,downsize,status,version) " +
			"VALUES (?,?,?,?,?,?,?,?,?,?)";
	private static final String SELECT_UPDATE_ALL = "UPDATE downlog SET " 
			+ "path=?, filesize=?, downsize=?, status=?,url=?  WHERE gid=?";
	/**
	 * gid is left out of this select because getData already has it and sets it from its argument.
	 */
	private static final String SELECT_GET_DATA = "SELECT name,path,url,iconpath,package,downsize,filesize,status,version FROM downlog WHERE gid=?";
	
	private static final String SELECT_GET_ALL_DATA = "SELECT gid,name,path,url,iconpath,package,downsize,filesize,status,version FROM downlog";
	
	/**
	 * A row is unfinished while downsize is below filesize. Rows come back in ascending _id, which
	 * is insertion order.
	 */
	private static final String WHERE_NOT_FINISH = " WHERE downsize < filesize ORDER BY _id ASC";
	
	/**
	 * This is the exact complement of the unfinished filter, so a row with filesize 0 and downsize
	 * 0 counts as finished.
	 */
	private static final String WHERE_FINISH = " WHERE downsize >= filesize ORDER BY _id ASC";
	
	/**
	 * 构造函数
	 * @param context
	 */
	private DownloadFileSchedule(Context context){
		mDB = new DBOpenHelper(context);
	}
	
	/**
	 * 获取实例
	 * @param context
	 * @return
	 */
	synchronized public static DownloadFileSchedule getInstance(Context context){
		// Only the first caller's context is kept for the helper; contexts passed later are
		// ignored. Because the method is static synchronized, the check and the creation are
		// atomic, so two threads cannot build two instances.
		if(null == mInstance){
			mInstance = new DownloadFileSchedule(context);
		}
		return mInstance;
	}
	
	/**
	 * 得到所有下载情况
	 * @param finished,true为所有已完成，false为正在下载
	 * @return
	 */
	synchronized public ArrayList<GameItem> getAllData(boolean finished){
		SQLiteDatabase db = mDB.getReadableDatabase();
		String where = null;
		if(finished){
		    where = WHERE_FINISH;
		}else{
		    where = WHERE_NOT_FINISH;
		}
		
		// The where fragment starts with a space so it can be appended directly. Columns are then
		// looked up by name, so their order in the select does not matter.
		Cursor cursor = db.rawQuery(SELECT_GET_ALL_DATA + where,null);
		
		ArrayList<GameItem> gamelist = new ArrayList<GameItem>();
		while(cursor.moveToNext()){
			GameItem item = new GameItem();
			item.setId(cursor.getLong(cursor.getColumnIndex(DBOpenHelper.KEY_GID)));
			item.setGameName(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_NAME)));
			item.setPackagename(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_PACHAGE)));
			item.setGameImg(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_ICON_PATH)));
			item.setSavePath(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_PATH)));
			item.setGameDownloadUrl(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_URL)));
			
			item.setFileDownloadSize(cursor.getLong(cursor.getColumnIndex(DBOpenHelper.KEY_DOWN_SIZE)));
			item.setFileSize(cursor.getLong(cursor.getColumnIndex(DBOpenHelper.KEY_FILE_SIZE)));
			item.setAppStatus(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.KEY_STATUS))); 
			// The percent is derived from the two sizes just set, so this line must come after
			// setFileDownloadSize and setFileSize.
			item.setFileDownPrecent(DownloadManager.getPrecentInt(item.getFileDownloadSize(), item.getFileSize()));
			item.setGameVersionCode(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.KEY_VERSION)));
			
			gamelist.add(item);
			
		}
		cursor.close();
		db.close();
		return gamelist;
	}
	/**
	 *获取指定应用的数据
	 * @param id
	 * @return
	 */
	synchronized public GameItem getData(long id){
		SQLiteDatabase db = mDB.getReadableDatabase();
		// gid has no unique constraint, so several rows may share an id. moveToFirst takes
		// whichever of them comes first, and the method returns null when none match.
		Cursor cursor = db.rawQuery(SELECT_GET_DATA , new String[]{String.valueOf(id)});
		GameItem item = null;
		if(cursor.moveToFirst()){
			item = new GameItem();
			item.setId(id);
			item.setGameName(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_NAME)));
			item.setSavePath(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_PATH)));
			item.setGameDownloadUrl(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_URL)));
			item.setPackagename(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_PACHAGE)));
			item.setGameImg(cursor.getString(cursor.getColumnIndex(DBOpenHelper.KEY_ICON_PATH)));

			item.setFileDownloadSize(cursor.getLong(cursor.getColumnIndex(DBOpenHelper.KEY_DOWN_SIZE)));
			item.setFileSize(cursor.getLong(cursor.getColumnIndex(DBOpenHelper.KEY_FILE_SIZE)));
			item.setAppStatus(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.KEY_STATUS)));
			item.setFileDownPrecent(DownloadManager.getPrecentInt(item.getFileDownloadSize(), item.getFileSize()));
			item.setGameVersionCode(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.KEY_VERSION)));
		}
		cursor.close();
		db.close();
		return item;
	}
	
	
	
	/**
	 * Inserts a new row without checking for an existing one with the same id, so calling this
	 * twice for a game leaves two rows. Returns false when SQLite rejects the insert.
	 */
	synchronized public boolean save(GameItem item){
		LogUtil.dump(this + "save: first create", item);
		SQLiteDatabase db = mDB.getWritableDatabase();
		try {
			// Bind values follow the column list, with filesize before downsize, not the column
			// order of the table definition.
			db.execSQL(SELECT_SAVE, 
			           new Object[]{item.getId(), item.getGameName(),
			                        item.getSavePath(),item.getGameDownloadUrl(),item.getGameImg(),item.getPackagename(),
			                        item.getFileSize(), item.getFileDownloadSize(),item.getAppStatus(),item.getGameVersionCode()  });			    
		}catch(SQLException e){
			
			return false;
		} finally{
			if (db != null)
				db.close();
		}
		return true;
	}
	
	
	/**
	 * Rewrites path, sizes, status and url on every row with the item's id; name, icon, package
	 * and version stay as saved. An id with no matching row changes nothing and still returns
	 * true.
	 */
	synchronized public boolean update(GameItem item){
		SQLiteDatabase db = mDB.getWritableDatabase();
		try {
			db.execSQL(SELECT_UPDATE_ALL, new Object[]{item.getSavePath(), item.getFileSize(),
					                                   item.getFileDownloadSize(),item.getAppStatus(),
					                                   item.getGameDownloadUrl(),item.getId()});
		} catch (SQLException e) {
			return false;
		}finally{
			db.close();
		}
		return true;
	}
	
	
	
	/**
	 * Removes every row with this id and returns how many went, which is 0 when none matched.
	 */
	synchronized public int delete(long id){
		SQLiteDatabase db = mDB.getWritableDatabase();
		int num = db.delete("downlog", DBOpenHelper.KEY_GID + "=?", new String[]{String.valueOf(id)});
		db.close();
		return num;
	}

    @Override
    public String toString() {
        return "FileSchedule.";
    }
}
