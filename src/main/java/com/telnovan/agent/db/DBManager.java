/*
 * Opens one SQLite file under a fixed external-storage directory and exposes it through the public
 * db field to subclasses and callers. With a Context, the first run copies a database bundled as a
 * raw resource to that path; without one, the file is opened or created empty. Opening happens
 * only while db is null, and a failure leaves db null.
 */
package com.telnovan.agent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.telnovan.agent.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

	public SQLiteDatabase db;
	private static final String tag = "WKB";
	
	public static final String PACKAGE_NAME = "com.telnovan.agent";
	public static final String DB_NAME = "hankooktire_pda.db"; // 保存的数据库文件名
	// 在手机里存放数据库的位置
	public static final String DB_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/hankooktire/"+PACKAGE_NAME;
	public Context context;
	private final int BUFFER_SIZE = 400000;

	/**
	 * Without a Context the bundled resource cannot be copied, so the file is opened or created
	 * directly.
	 */
	public DBManager() {
		openDatabase(true);
	}

	public DBManager(Context activityContext) {
		context = activityContext;
		openDatabase(false);
	}

	
	
	public void openDatabase(boolean isPcTest) {
		if (db == null) {
			try {
				if (isPcTest) {
					db = SQLiteDatabase
							.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
				} else {
					db = openDatabase(DB_PATH + "/" + DB_NAME); // 打开数据库，并赋值给db
				}
			} catch (Exception e) {
				Log.i(tag, e.getMessage());
			}
		}
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		try {
			// The resource is copied only when the file is absent, so an existing database is
			// never overwritten.
			if (!(new File(dbfile).exists())) {// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
				File filePath = new File(DB_PATH);
				if (!filePath.exists()) {
					filePath.mkdirs(); // 一级一级创建
				}
				InputStream is = context.getResources().openRawResource(
						R.raw.hankooktire_pda); // 欲导入的数据库
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at the end of the stream, and each write copies only the count
				// bytes actually read.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			return SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * db is not reset to null here, so a later openDatabase call will not reopen it.
	 */
	public void closeDatabase() {
		this.db.close();
	}

	/**
	 * 执行除查询以外的其他sql
	 */
	public boolean ExecSQL(String sql){
		// Returns false if execSQL throws, for example on a SQL error.
		boolean result = false;
		try{
			db.execSQL(sql);
		result = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 执行查询返回查询游标
	 * @return Cursor，数据库为空时返回null
	 */
	public Cursor ExecSQLForCursor(String sql){
		// The caller owns the returned cursor and must close it.
		Cursor cs = null;
		if(db!=null){
			cs=db.rawQuery(sql,null);
		}else{	
			Log.i(tag, "数据库为空");
		}
		return cs;
	}	
}
