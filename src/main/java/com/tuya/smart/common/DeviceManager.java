package com.tuya.smart.common;

import android.content.Context;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;

/**
 * The devices of the current mesh and the DAOs for the current user and mesh.
 */
public class DeviceManager
{
	// All known devices of the current mesh, keyed by mesh address (ks.h().f() loads them).
	public static SparseArray<DeviceInfo2> deviceArray;
	// The cloud mesh device, null when not signed in.
	public static TuyaBlueMesh tuyaBlueMesh;
	// The application context.
	public static Context context;

	private static DeviceDao deviceDao;
	private static MeshDao meshDao;

	/**
	 * The DAO of the current mesh's device table.
	 */
	public static DeviceDao getDeviceDao()
	{
		if (deviceDao == null)
		{
			deviceDao = new DeviceDao();
		}
		deviceDao.setTableName(ks.h().i().deviceTable);
		return deviceDao;
	}

	/**
	 * The DAO of the current user's mesh table, which is created here when missing.
	 */
	public static MeshDao getMeshDao()
	{
		if (meshDao == null)
		{
			meshDao = new MeshDao();
		}
		String tableName = MeshTableHelper.getInstance().meshTableName(SdkUtil.getUserName());
		MeshDatabaseHelper.getInstance().createMeshTable(tableName);
		meshDao.setTableName(tableName);
		return meshDao;
	}
}
