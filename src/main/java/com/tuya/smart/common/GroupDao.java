/*
 * Persists light groups in a per-mesh SQLite table whose name comes from setTableName, and loads
 * them back as a SparseArray<GroupInfo> keyed by group id. Every write selects rows by the text
 * column GId and returns what SQLiteDatabase gives back: the new row id, or -1, for insert, and
 * the number of rows affected for update and delete. All methods share the database from
 * MeshDatabaseHelper.getInstance(). tableName starts out null, so setTableName must succeed before
 * any other call.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;

public class GroupDao{

	/**
	 * The current mesh's group table, used by every query in this class.
	 */
	private String tableName ;

	public void setTableName(String tableName)
	{
		// A null or empty name is ignored, so whatever table was set earlier stays in use.
		if (!TextUtils.isEmpty(tableName))
		{
			this.tableName=tableName;
		}

	}

	public synchronized long insertGroup(String groupName,String groupId,
		String deviceList,String groupAlarm,String groupNightDay , String
										 groupIcon, String netId, String bindCtrlkey)
	{
		SQLiteDatabase db = MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		// Parameters map to columns partly by position, not by name: groupNightDay goes to GScene
		// and bindCtrlkey goes to GAlarmScene.
		values.put("GName", groupName);
		values.put("GId", groupId);
		values.put("GDevice", deviceList);
		values.put("GScene",groupNightDay);
		values.put("GAlarm",groupAlarm);
		values.put("GroupIcon",groupIcon);
		values.put("GAlarmScene",bindCtrlkey);
		values.put("GNetId",netId);

		long result=db.insert(tableName, null, values);
		return result;

	}
	
	public synchronized int deleteGroup(String groupId)
	{
		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		// Removes every row with this GId and returns how many were deleted, which is 0 when none
		// match.
		int result=db.delete(tableName, "GId=?", new String[]{groupId});
		return result;
		}
	
	public  synchronized int updateGroupIcon(String groupId,String groupIcon)
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("GroupIcon", groupIcon);
		int result=db.update(tableName, values, "GId=?", new String[]{groupId});
		return result;
		}


	public  synchronized int updateGroupName(String groupName,String groupId)
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("GName", groupName);
		int result=db.update(tableName, values, "GId=?", new String[]{groupId});
		return result;
		}

	public  synchronized int updateGroupAlarmScene(String
													   bingCtrlkey,String groupId)
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("GAlarmScene", bingCtrlkey);
		int result=db.update(tableName, values, "GId=?", new String[]{groupId});
		return result;
		}

	public  synchronized int updateGroupDevice(String deviceList,String groupId)
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("GDevice", deviceList);
		int result=db.update(tableName, values, "GId=?", new String[]{groupId});
		return result;
		}

	public synchronized String queryGroupName(String groupId)
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();

		// Only the first matching row is read. The result is null when nothing matches or when the
		// table has no GName column.
		Cursor groupCursor=db.query(tableName, new String[]{"GName"},
				"GId=? ", new String[]{groupId}, null, null, null);

		String groupName=null;
		if (groupCursor.moveToNext()) {
			int groupNameId=groupCursor.getColumnIndex("GName");
			groupName=groupNameId==-1?null:groupCursor.getString(groupNameId);
		}
		groupCursor.close();
		return groupName;

		}

	public SparseArray<GroupInfo> queryAllGroups()
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		Cursor groupCursor=db.query(tableName, null, null, null, null,
				null, null);

		SparseArray<GroupInfo> mGroupArray=new SparseArray<GroupInfo>();
		// One GroupInfo is built per row; the column indexes are looked up again on each pass.
		while (groupCursor.moveToNext()) {
			int groupId=groupCursor.getColumnIndex("GId");
			int groupName=groupCursor.getColumnIndex("GName");
			int groupIcon=groupCursor.getColumnIndex("GroupIcon");
			int groupNightdayId=groupCursor.getColumnIndex("GScene");
			int groupAlarmId=groupCursor.getColumnIndex("GAlarm");
			int groupDeviceId=groupCursor.getColumnIndex("GDevice");
			int groupNetId=groupCursor.getColumnIndex("GNetId");
			int bindCtrlkey=groupCursor.getColumnIndex("GAlarmScene");

			GroupInfo mGroup=new GroupInfo();

			// GId and GroupIcon are stored as text but parsed as int here, so a null or
			// non-numeric value throws NumberFormatException and aborts the whole load.
			mGroup.groupId=(Integer.parseInt(groupCursor.getString(groupId)));
			mGroup.name=(groupCursor.getString(groupName));
			mGroup.icon=(Integer.parseInt(groupCursor.getString(groupIcon)));
			mGroup.scene= DataConverter.parseScene(groupCursor.getString(groupNightdayId));

			// The net id and the mesh group object are only filled in cloud mode; otherwise they
			// keep their defaults.
			if (SdkUtil.isCloudMode())
			{
				mGroup.netId=(Long.parseLong(groupCursor.getString(groupNetId)));
				mGroup.meshGroup=(TuyaBlueMesh.newMeshGroupInstance(mGroup.netId));
				}

			mGroup
					.alarm=(groupCursor.getString(groupAlarmId));

			mGroup.ctrlKeyBind=(DataConverter.parseCtrlKeyBind(groupCursor.getString(bindCtrlkey)));

	mGroup.devices=DataConverter.parseDeviceList(groupCursor.getString(groupDeviceId));

			// Groups are keyed by group id, so when two rows share a GId the later row replaces
			// the earlier one.
			mGroupArray.put(mGroup.groupId, mGroup);

		}
		groupCursor.close();

		return mGroupArray;
		}
	

}
