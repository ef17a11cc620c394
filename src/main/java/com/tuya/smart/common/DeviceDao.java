/*
 * Reads and writes device rows in the table named by setTableName, through the shared database
 * from MeshDatabaseHelper. DeviceManager.getDeviceDao sets the table to the current mesh's device
 * table before handing the DAO out. Rows are matched on the text column "id", which holds the mesh
 * address. queryAllDevices parses it back to an int. The methods are synchronized on the instance,
 * so calls on the shared DAO do not interleave.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * Device rows of the current mesh's device table (MeshTableHelper.createTables). The mesh
 * address is kept as text in "id".
 */
public class DeviceDao
{
	/**
	 * Stays null until setTableName is called, and every method builds its SQL against it.
	 */
	private String tableName;

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 * Several of the colour and text columns written here are not read by queryAllDevices.
	 */
	public synchronized long insertDevice(String name, String meshAddress, String dayAndNight,
										  String groupText, int red, int green, int blue, int warm,
										  int cold, String type, String changeValue, int brightness,
										  String firmware, String alarmText, String sceneText,
										  String devId, String productId)
	{
		SQLiteDatabase db = MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("id", meshAddress);
		values.put("dayandnight", dayAndNight);
		values.put("grouptext", groupText);
		values.put("red", red);
		values.put("green", green);
		values.put("blue", blue);
		values.put("warm", warm);
		values.put("cold", cold);
		values.put("type", type);
		values.put("changevalue", changeValue);
		values.put("brightness", brightness);
		values.put("firmware", firmware);
		values.put("alarmtext", alarmText);
		values.put("scenetext", sceneText);
		values.put("NetId", devId);
		values.put("Net_pid", productId);
		return db.insert(tableName, null, values);
	}

	public synchronized int updateDeviceType(String type, String name, String meshAddress)
	{
		SQLiteDatabase db = MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		// Changes only type and name, and returns the number of rows matched. The count is 0 when
		// no row has that address.
		return db.update(tableName, values, "id=?", new String[]{meshAddress});
	}

	public synchronized int deleteDevice(String meshAddress)
	{
		SQLiteDatabase db = MeshDatabaseHelper.getInstance().getDatabase();
		// Removes every row with that address and returns how many were removed.
		return db.delete(tableName, "id=?", new String[]{meshAddress});
	}

	/**
	 * All devices keyed by mesh address, offline until the mesh reports them.
	 */
	public synchronized SparseArray<DeviceInfo2> queryAllDevices()
	{
		SQLiteDatabase db = MeshDatabaseHelper.getInstance().getDatabase();
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		SparseArray<DeviceInfo2> devices = new SparseArray<>();
		while (cursor.moveToNext())
		{
			DeviceInfo2 device = new DeviceInfo2();
			// The address and the type are stored as text, so a value that is not a number makes
			// parseInt throw a NumberFormatException.
			device.meshAddress = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
			device.name = cursor.getString(cursor.getColumnIndex("name"));
			device.type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
			device.brightness = cursor.getInt(cursor.getColumnIndex("brightness"));
			device.firmware = cursor.getString(cursor.getColumnIndex("firmware"));
			device.devId = cursor.getString(cursor.getColumnIndex("NetId"));
			device.productId = cursor.getString(cursor.getColumnIndex("Net_pid"));
			// Every loaded device starts offline, so update() sets the offline icon and online to
			// false until the mesh reports the device.
			device.connectionStatus = ConnectionStatus.OFFLINE;
			device.groupArray = new SparseArray<>();
			device.extra = new DeviceExtra();
			device.update();
			// If two rows share an address, the later row replaces the earlier one in the array.
			devices.put(device.meshAddress, device);
		}
		cursor.close();
		return devices;
	}
}
