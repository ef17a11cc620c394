/*
 * Sets up and tears down the three SQLite tables that back one mesh (devices, groups, scenes) and
 * registers meshes through the mesh DAO. Each table name is a letter prefix (D, G, S, or M for
 * meshTableName) followed by the encoded SDK user name and the encoded mesh name. Because of that,
 * the same user must be signed in when a mesh's tables are created, used and dropped.
 * addDefaultMesh and addMesh insert the mesh row first and then create the tables. The class is a
 * lazily created singleton.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

public class MeshTableHelper{

	private static MeshTableHelper instance;


	/**
	 * Double-checked locking: only the first caller that finds no instance, inside the lock,
	 * creates one.
	 */
	public static MeshTableHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (MeshTableHelper.class)
			{
				if (instance == null)
				{
					instance=new MeshTableHelper();

				}
			}
		}
		return instance;
	}

	/**
	 * The private constructor makes getInstance the only way to get an object.
	 */
	private MeshTableHelper(){
	}



	/*创建默认的mesh*/
	public  long addDefaultMesh()
	{
		// Account and factory name are the same string here. table_time gets the wall-clock
		// time. The tables are created even if the insert returned -1.
		long result = 0;
		// The scene table name is passed in the mSceneStr position, so it is stored in the
		// mesh_scene_data column; gateway, custom and net-id fields stay empty.
		String defaultMesh = "Lumivo";
		String deviceTable = deviceTableName(defaultMesh);
		String groupTable = groupTableName(defaultMesh);
		String sceneTable = sceneTableName(defaultMesh);

		result = DeviceManager.getMeshDao().insertMesh(defaultMesh, "<FACTORY_PASSWORD>", defaultMesh,
				"<FACTORY_PASSWORD>", Long.toString(System
						.currentTimeMillis
								()), deviceTable, groupTable, "", "",
				sceneTable, "", "");

		createTables(defaultMesh);
		return result;
	}


	/*创建mesh*/
	public long addMesh(String aliasName,String accountName,String
								password,String netId)
	{
		long result = 0;
		// Table names come from aliasName while the row is stored under accountName, so dropTables
		// has to be given the alias to reach these tables.
		String deviceTableName = deviceTableName(aliasName);
		String groupTableName = groupTableName(aliasName);
		String sceneTableName = sceneTableName(aliasName);

		// The factory name and factory password are fixed here whatever the arguments are.
		result = DeviceManager.getMeshDao().insertMesh(accountName,password,
				"Lumivo", "<FACTORY_PASSWORD>",Long.toString(System
				.currentTimeMillis()), deviceTableName,
				groupTableName,"",
				"",sceneTableName,"", netId);

		createTables(aliasName);
		return result;
	}


	public String deviceTableName(String account)
	{
		// The prefix letter keeps the device, scene, mesh and group tables of one account apart.
		return "D"+encodeName(SdkUtil.getUserName()) +encodeName(account);
	}


	public String sceneTableName(String account)
	{
		return "S"+encodeName(SdkUtil.getUserName())+encodeName(account);
	}

	public String meshTableName(String account)
	{
		return "M"+encodeName(SdkUtil.getUserName()) +encodeName(account);
	}


	public String groupTableName(String account)
	{
		return "G"+encodeName(SdkUtil.getUserName())+encodeName(account);
	}


	private String encodeName(String account)
	{
		String name = "";
		// A null or empty value contributes nothing to the table name, leaving only the prefix and
		// the other part.
		if (TextUtils.isEmpty(account))
		{
			name="";
		}
		else
		{
			// getBytes uses the platform default charset, which is UTF-8 on Android, before
			// ByteEncoder turns the bytes into the name part.
			byte[] nameParams = account.getBytes();
			name=ByteEncoder.encode(nameParams);
		}

		return name;
	}



	/*删除mesh相关的表*/
	public void dropTables(String account)
	{
		String deviceTableName = deviceTableName(account);
		String groupTableName = groupTableName(account);
		String sceneTableName = sceneTableName(account);

		String sql1="drop  table "+deviceTableName;
		String sql2="drop  table  "+groupTableName;
		String sql3="drop  table  "+sceneTableName;

		// The drops run in the order device, group, scene. If a table is missing, SQLite throws
		// and the remaining drops are not run.
		MeshDatabaseHelper.getInstance().getDatabase().execSQL(sql1);
		MeshDatabaseHelper.getInstance().getDatabase().execSQL(sql2);
		MeshDatabaseHelper.getInstance().getDatabase().execSQL(sql3);


	}


	private  void createTables(String account)
	{
		String deviceTableName = deviceTableName(account);
		String groupTableName = groupTableName(account);
		String sceneTableName = sceneTableName(account);


		/*创建设备表的sql语句*/
		String mCreateDeviceTableSQL="create table if not exists "+deviceTableName
				+" (_id integer primary key autoincrement, "
				+ "dayandnight text, "
				+ "name varchar, "
				+ "id varchar, "
				+ "NetId varchar, "
				+ "Net_pid varchar, "
				+ "type varchar, "
				+ "macaddress integer, "
				+ "changevalue varchar, "
				+ "grouptext text, "
				+ "alarmtext text, "
				+ "scenetext text, "
				+ "red integer, "
				+ "firmware varchar, "
				+ "green integer, "
				+ "blue integer, "
				+ "warm integer, "
				+ "cold integer, "
				+ "brightness integer );";

/*创建场景表的sql语句*/
		String	mCreateSceneTableSQL="create table if not exists "+sceneTableName
					+" (_id integer primary key autoincrement, "
					+ "SSub_id text,"
					+ "Sname varchar,"
					+ "Sid text,"
					+ "Scehasbeenset integer,"
					+ "Sred integer,"
					+ "Sceneluminance integer,"
					+ "Sgreen integer,"
					+ "Swarm integer,"
					+ "Scool integer,"
					+ "Sisopen integer,"
					+ "Sblue integer);";


            /*创建分组表的sql语句*/
		String	mCreateGroupTableSQL="create table if not exists "+ groupTableName
				+" (_id integer primary key autoincrement,"
				+ " GAlarmScene text,"
				+ "GScene text,"
				+ "GAlarm text,"
				+ "GroupIcon text,"
				+ "GName varchar,"
				+ "GNetId varchar,"
				+ "GId varchar," + "GDevice text"
				+ ");";

		// "if not exists" means calling this again for an existing mesh leaves its tables and data
		// as they are.
		MeshDatabaseHelper.getInstance().getDatabase().execSQL(mCreateDeviceTableSQL);
		MeshDatabaseHelper.getInstance().getDatabase().execSQL(mCreateGroupTableSQL);
		MeshDatabaseHelper.getInstance().getDatabase().execSQL(mCreateSceneTableSQL);
	}


}
