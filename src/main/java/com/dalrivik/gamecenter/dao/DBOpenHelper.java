/*
 * Defines the SQLite file and the downlog table that records game downloads, with one column-name
 * constant per field so other classes can read cursor columns by name. The framework calls
 * onCreate once, when the database file is first made. While VERSION stays 1, onUpgrade is not
 * invoked.
 */
package com.dalrivik.gamecenter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * 数据库名称
     */
    private static final String DB_NAME = "dalrivik_gamecenter.db";
    /**
     * 数据库版本
     */
    private static final int VERSION = 1;
    /**
     * 下载记录表名
     */
    public static final String TABLE_NAME ="downlog";
	
	/** 游戏id */
	public static final String KEY_GID = "gid";
	/** 保存地址 */
    public static final String  KEY_PATH = "path";
    /** 存储游戏名字*/
    public static final String KEY_NAME = "name" ;
    /** 存存储图标地址*/
    public static final String KEY_ICON_PATH = "iconpath";
    /**存放游戏下载地址*/
    public static final String KEY_URL ="url";
    /**游戏包名*/
    public static final String KEY_PACHAGE ="package";
    /**	游戏已下载大小 */
	public static final String KEY_DOWN_SIZE = "downsize";
	/**	文件总大小 */
	public static final String KEY_FILE_SIZE = "filesize";
    /**	状态 */
	public static final String KEY_STATUS = "status";
	/**	版本号 */
	public static final String KEY_VERSION = "version";

    /**
     * 当游戏表不存在时建立游戏表语句
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME
            +" (_id integer primary key autoincrement,"
            +" "+KEY_URL+" varchar(100),"
            +" "+KEY_PATH+" varchar(100),"
            +" "+KEY_NAME+" varchar(100),"
            +" "+KEY_ICON_PATH+" varchar(100),"
            +" "+KEY_PACHAGE+" varchar(100),"
            +" "+KEY_GID+" INTEGER,"
            +" "+KEY_VERSION+" INTEGER,"
            +" "+KEY_FILE_SIZE+" INTEGER,"
            +" "+KEY_DOWN_SIZE+" INTEGER,"
            +" "+KEY_STATUS+" INTEGER)";

    /**
     * Passing a null cursor factory gives the default cursors. The file is not opened until
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table is already there. The vote table is not
        // made here; VoteManage creates it itself.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {    }

}
