package com.tuya.smart.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database MeshLamp.db: user_info for every user, and one mesh table per user (created by
 * createMeshTable). The device, group and scene tables come from MeshTableHelper.
 */
public class MeshDatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "MeshLamp.db";

	private static MeshDatabaseHelper instance;

	public static synchronized MeshDatabaseHelper getInstance()
	{
		if (instance == null)
		{
			instance = new MeshDatabaseHelper(DeviceManager.context);
		}
		return instance;
	}

	private MeshDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Logout deletes the file; the open connection stays usable, as on a device, so the screens
	 * still running until the launcher opens do not fail on missing tables. The next sign-in
	 * closes it (LauncherActivity).
	 */
	public synchronized SQLiteDatabase getDatabase()
	{
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table if not exists user_info (_id integer primary key autoincrement, "
				+ "account varchar, password varchar, country varchar, country_code varchar, "
				+ "nick_name varchar, icon_path varchar, recently_mesh varchar, mesh_table varchar, "
				+ "create_time varchar, login_time varchar);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * The columns MeshDao writes and reads.
	 */
	public void createMeshTable(String tableName)
	{
		getDatabase().execSQL("create table if not exists " + tableName
				+ " (_id integer primary key autoincrement, "
				+ "account varchar, password varchar, factory_name varchar, factory_password varchar, "
				+ "table_time varchar, device_table_name varchar, group_table_name varchar, "
				+ "gatewayId text, color_lump text, mesh_scene_data text, mesh_alarm_data text, "
				+ "net_id varchar);");
	}
}
