/*
 * Stores good and bad vote counts per game in a vote table inside the same database file as
 * downlog. tabIsExist must run before the other methods, because it creates the table on first
 * use. The read methods then expect a row for the game, which isExists can confirm. Unlike
 * DownloadFileSchedule, nothing here is synchronized.
 */
package com.dalrivik.gamecenter.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VoteManage {
	private DBOpenHelper mDbOpenHelper;
	
	public VoteManage(Context context){
	
		mDbOpenHelper = new DBOpenHelper(context);
	}
	
	/**
	 * Drops any existing vote table before creating it, so calling this wipes every stored count.
	 * tabIsExist calls it only when the table is missing or the check fails.
	 */
	public  void addTable(){
		
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS vote ");
		db.execSQL("CREATE TABLE IF NOT EXISTS vote" +
				" (gameid integer primary key autoincrement, goodnum integer,badnum integer " +
				")");
	}

	
	/**
	 * 插入单条数据插入
	 * @param gameid
	 * @param good
	 * @param bad
	 **/
	public void insertVoteDate(long gameid,int good,int bad){
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		// The insert runs inside a transaction. If gameid is already present, the primary key
		// rejects it and execSQL throws, so endTransaction rolls back without committing.
		db.beginTransaction();
		try {
			db.execSQL("insert into vote( gameid, goodnum , badnum) values(?,?,?)",
					                          new Object[]{gameid,good,bad});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
    public void tabIsExist() {
    	try {
            SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
            String sql= "select count(*) as c from sqlite_master where type ='table' and name ='vote' ";
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                cursor.close();
                // Returns early only when the master table lists vote. A zero count, an empty
                // cursor or any exception falls through to addTable.
                if(count>0){
                   return;
                }
            }
         } catch (Exception e) {
         }
    	addTable();
    }
	
	/**
	 * 判断游戏是否存在数据库
	 * @param gameid
	 * @return
	 */
	public boolean isExists(long gameid){
		boolean bool;
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		Cursor cursor =  db.rawQuery("select * from vote where gameid=?",
				              new String[]{gameid+""});
		if(cursor.getCount()==0){
			cursor.close();
			db.close();
			bool = false;
		}else{
			cursor.close();
			db.close();
			bool = true;
		}
		return bool;
	}
	/**获取游戏已经被用户点赞数
     * @param gameid
     **/
	public int getGoodVoteGameNum(long gameid){
		int num = 0;
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		// Assumes a row exists for gameid. With none, the cursor is empty and the read after
		// moveToFirst throws; getbadVoteGameNum follows the same rule.
		Cursor cursor = db.rawQuery("select goodnum from vote where gameid = " 
				+ gameid, null);
		cursor.moveToFirst();
		num = cursor.getInt(cursor.getColumnIndex("goodnum"));
		cursor.close();
		db.close();
		return num;
	}
	/**获取游戏已经被用户见鄙视数
     * @param gameid
     **/
	public int getbadVoteGameNum(long gameid){
		int num = 0;
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select  badnum  from vote where gameid = " 
				+ gameid, null);
		cursor.moveToFirst();
		num = cursor.getInt(cursor.getColumnIndex("badnum"));
		cursor.close();
		db.close();
		return num;
	}
	
	/**删除已经存在的数据
	 * @param gameid
	 **/
	public void delete(long gameid){
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		db.execSQL("delete from vote where gameid=?",
				new Object[]{gameid});
		db.close();
	}
	
	
}
