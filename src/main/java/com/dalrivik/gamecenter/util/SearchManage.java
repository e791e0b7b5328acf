/*
 * Keeps a history of search keywords in a SQLite table opened through DBOpenHelper, with an
 * autoincrement _id so that higher ids are newer entries. Each method opens its own database
 * handle and closes it before returning, so no connection is held between calls. Inserting does
 * not reject duplicates; isExists is the separate check. The query methods read column 1, which is
 * the keyword under the schema addTable creates.
 */
package com.dalrivik.gamecenter.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivik.gamecenter.dao.DBOpenHelper;

import java.util.ArrayList;

/**
 * 该类用于SQLITE 的管理提供创建、增添、查询删除、取出数据等操作
 * 
 */
public class SearchManage {

	/**
	 * Public and mutable; every SQL statement builds its table name from this field at call time.
	 */
	public String searchTableName = "searchwords";

	private DBOpenHelper searchOpenHelper;


	public SearchManage(Context context) {
		searchOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 创建表
	 */
	public void addTable() {
		// 创建数据库
		searchOpenHelper.getReadableDatabase();
		// getReadableDatabase normally returns a writable database, which the DROP and CREATE
		// statements need; CREATE IF NOT EXISTS leaves an existing table and its rows untouched.
		SQLiteDatabase db = searchOpenHelper.getReadableDatabase();
		// 创建表
		db.execSQL("DROP TABLE IF EXISTS notes");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ searchTableName
				+ " (_id integer primary key autoincrement, searchwordtext varchar(200))");
	}

	/**
	 * 检查表是否存在
	 * 
	 * @return true 存在 false 不存在
	 */
	public boolean tabIsExist() {
		boolean result = false;
		try {
			SQLiteDatabase db = searchOpenHelper.getReadableDatabase();
			// Counting the sqlite_master rows with this name gives 1 when the table exists and 0
			// otherwise; any exception while opening or querying makes the method return false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ searchTableName + "' ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 插入搜索关键字
	 * 
	 * @param searchText 搜索关键字
	 */
	public void insertSearchTextData(String searchText) {
		SQLiteDatabase db = searchOpenHelper.getWritableDatabase();
		// The insert runs in a transaction. If execSQL throws, endTransaction rolls back because
		// setTransactionSuccessful was never reached, and the exception still propagates to the
		// caller.
		db.beginTransaction(); // 手动设置开始事务
		try {
			db.execSQL("insert into " + searchTableName
					+ "( searchwordtext) values(?)",
					new Object[] { searchText });
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
		db.close();
	}

	/**
	 * 验证此条数据是否存在
	 * 
	 * @param searchtext 搜索关键字
	 * @return false 不存在 true 存在
	 */
	public boolean isExists(String searchtext) {
		SQLiteDatabase db = searchOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + searchTableName
				+ " where searchwordtext=?",
				new String[] { searchtext + "" });
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return false;
		} else {
			cursor.close();
			db.close();
			return true;
		}
	}

	/**
	 * 清空表
	 */
	public void deleteTab() {
		SQLiteDatabase db = searchOpenHelper.getWritableDatabase();
		db.execSQL("delete from " + searchTableName);
		db.close();
	}
	
	/**
	 * 从本地获取用户搜索的关键字，并将其保存到ArrayList里，以便显示在UI上，提示用户
	 * 
	 * @param num
	 *            从sqlite中获得限制的记录条数
	 * @return ArrayList
	 */
	public ArrayList<String> queryList(int num) {

		ArrayList<String> SearchTextInfo = new ArrayList<String>();
		try {
			SQLiteDatabase data = searchOpenHelper.getReadableDatabase();
			Cursor cursor = data.rawQuery("select * from " + searchTableName + "  order by _id desc ", null);
			SearchTextInfo.clear();
			// The size check stops reading once num rows are collected, newest first. With 5 rows
			// and num 3, the three highest ids are returned; a num of 0 or less gives an empty
			// list.
			while (cursor.moveToNext() && SearchTextInfo.size() < num) {
				SearchTextInfo.add(cursor.getString(1));
			}
			cursor.close();
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SearchTextInfo;

	}

	/**
	 * 从本地获取所有用户搜索的关键字，并将其保存到ArrayList里，以便显示在UI上，提示用户
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> queryList() {
		ArrayList<String> SearchTextInfo = new ArrayList<String>();
		try {
			SQLiteDatabase data = searchOpenHelper.getReadableDatabase();
			Cursor cursor = data.rawQuery("select * from " + searchTableName + " order by _id desc ", null);
			SearchTextInfo.clear();
			while (cursor.moveToNext()) {
				SearchTextInfo.add(cursor.getString(1));
			}
			cursor.close();
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SearchTextInfo;
	}

	
	/**
	 * 从本地获取用户搜索的关键字，并将其保存到ArrayList里，以便显示在UI上
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> queryConditionList(String condition) {

		ArrayList<String> SearchTextInfo = new ArrayList<String>();
		SQLiteDatabase data = searchOpenHelper.getReadableDatabase();
		Cursor cursor = data.rawQuery("select *  from " + searchTableName
				+ " where searchwordtext like ? order by _id desc",
				new String[] { condition + "%" });
		SearchTextInfo.clear();
		while (cursor.moveToNext()) {
			SearchTextInfo.add(cursor.getString(1));
		}
		cursor.close();
		data.close();

		return SearchTextInfo;

	}

	/**
	 * 从本地获取用户搜索的关键字，并将其保存到ArrayList里，以便显示在UI上
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> queryArrayList() {
		ArrayList<String> SearchTextInfo = new ArrayList<String>();

		SQLiteDatabase data = searchOpenHelper.getReadableDatabase();
		// There is no ORDER BY, so unlike queryList the row order is left to SQLite.
		Cursor cursor = data.rawQuery("select * from " + searchTableName, null);
		SearchTextInfo.clear();
		while (cursor.moveToNext()) {
			SearchTextInfo.add(cursor.getString(1));
		}
		cursor.close();
		data.close();
		return SearchTextInfo;

	}

	

}
