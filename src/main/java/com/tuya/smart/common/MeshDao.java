/*
 * Stores one row per mesh network in a table chosen by setTableName, keyed by the account column.
 * A row records the mesh's credentials, the names of its device and group tables, and its gateway,
 * scene, alarm and net-id data. Inserts, deletes and updates match rows by account and return
 * SQLiteDatabase's row id or affected count. queryAllMeshes rebuilds Mesh objects from every row
 * and maps them by account name.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.meshlamp.model.Mesh;

import java.util.HashMap;
import java.util.Map;

public class MeshDao{
	/**
	 * Must be set before any other call. Unlike GroupDao, any value, including null, is accepted.
	 */
	private String tableName;


	public void setTableName(String tableName)
	{
		this.tableName=tableName;
	}


	public synchronized long insertMesh(String account,String password,String
											factoryName,String
											factoryPassword,String
											createTime,String deviceTableName,String
											 groupTableName,String gatewayData,String
														custom_data,String
														 mSceneStr,String mAlarmStr,String netId){
		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		// Parameter-to-column mapping: createTime goes to table_time, gatewayData to gatewayId,
		// custom_data to color_lump, and mSceneStr to mesh_scene_data.
		values.put("account", account);
		values.put("password", password);
		values.put("factory_name", factoryName);
		values
				.put("factory_password", factoryPassword);
		values.put("table_time", createTime);
		values.put("device_table_name", deviceTableName);
		values.put("group_table_name", groupTableName);
		values.put("gatewayId",  gatewayData);
		values.put("color_lump", custom_data);
		values.put("mesh_scene_data",  mSceneStr);
		values.put("mesh_alarm_data",  mAlarmStr);
		values.put("net_id",netId);

		return db.insert(tableName, null, values);
	}

	public synchronized int deleteMesh(String account)
	{
		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		// Deletes every mesh row whose account matches and returns the count.
		return db.delete(tableName, "account=?", new String[]{account});
	}

	public  synchronized int updateMeshAlarmData(String mAlarmStr, String account)
	{
		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("mesh_alarm_data",mAlarmStr);
		return db.update(tableName, values, "account=?", new String[]{account});

	}



	public  synchronized int updateMeshGatewayId(String getWayId, String account)
	{
		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("gatewayId",getWayId);
		return db.update(tableName, values, "account=?", new String[]{account});

	}

	public synchronized Map<String, Mesh> queryAllMeshes(){
		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		Cursor cursor=db.query(tableName, null, null, null, null, null, null);

		Map<String, Mesh> meshMap=new HashMap<String, Mesh>();

		// Column indexes are looked up once before the loop, since every row has the same layout.
		int accountId=cursor.getColumnIndex("account");
		int passwordId=cursor.getColumnIndex("password");
		int factoryNameId=cursor.getColumnIndex("factory_name");
		int factoryPasswordId=cursor.getColumnIndex("factory_password");
		int time=cursor.getColumnIndex("table_time");
		int deviceTableNum=cursor.getColumnIndex("device_table_name");
		int groupTableNum=cursor.getColumnIndex("group_table_name");
		int meshGatewayId=cursor.getColumnIndex("gatewayId");

		int custom_data_id=cursor.getColumnIndex("color_lump");
		int scene_data_d=cursor.getColumnIndex("Sid");
		int alarmData_id=cursor.getColumnIndex("mesh_alarm_data");
		int mesh_net_index=cursor.getColumnIndex("net_id");

		while (cursor.moveToNext())
		{
			Mesh mesh=new Mesh();

			mesh.name=cursor.getString(accountId);

			// The built-in default mesh shows its account name as is; every other mesh gets its
			// display name from NameFormatter.
			if ("Lumivo".equals(mesh.name))
			{
				mesh.showName = "Lumivo";
			}
			else
			{
				mesh.showName = NameFormatter.getShowName(mesh.name);
			}

			mesh.password=cursor.getString(passwordId);

			mesh.factoryName=cursor.getString(factoryNameId);
			mesh.factoryPassword=cursor.getString(factoryPasswordId);
			mesh.createTime=cursor.getString(time);
			mesh.deviceTable=cursor.getString(deviceTableNum);
			mesh.groupTable=cursor.getString(groupTableNum);

			mesh.netId=cursor.getString(mesh_net_index);

			mesh.mAlarmStr = cursor.getString(alarmData_id);

			// The gatewayId text is converted through DataConverter rather than kept as a raw
			// string.
			mesh.gatewayData=DataConverter.parseGatewayData(cursor.getString(meshGatewayId));


			// The map is keyed by account, so for duplicate account rows the last one read wins.
			meshMap.put(mesh.name,mesh);
		}
		cursor.close();
		return meshMap;

	}
	
}
