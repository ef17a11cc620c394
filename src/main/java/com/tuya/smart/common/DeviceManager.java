package com.tuya.smart.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.DeviceInfo;
import com.tuya.smart.sdk.TuyaBlueMesh;

import java.util.HashMap;
import java.util.Map;

/**
 * App state shared by the screens: the devices of the current mesh, the DAOs for the current user
 * and mesh, the current mesh, its groups, open activities and the control presets.
 */
public class DeviceManager
{
	// All known devices of the current mesh, keyed by mesh address (loadDevices() loads them).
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
		deviceDao.setTableName(getInstance().getCurrentMesh().deviceTable);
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

	// The default mesh (MeshTableHelper.addDefaultMesh).
	private static final String DEFAULT_MESH = "Lumivo";

	// Handler on the main looper.
	public static Handler handler = new Handler(Looper.getMainLooper());
	// The application, also the event bus.
	public static MeshLampApplication application;
	// The lamp the phone is logged in through.
	public static DeviceInfo connectDevice;
	// Groups of the current mesh, keyed by group address.
	public static SparseArray<GroupInfo> groupArray;
	// The user's meshes, keyed by name.
	public static Map<String, Mesh> meshMap;
	// Status handlers act only while false.
	public static boolean ignoreStatusEvents;
	// The Bluetooth prompt was shown.
	public static boolean bluetoothPromptShown;
	// Open activities by simple class name.
	public static Map<String, BaseActivity> activityMap = new HashMap<>();

	// Preset buttons of the control pages.
	public static final int[] presetIconIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3,
			R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7};
	public static final int[] presetTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3,
			R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7};
	public static final int[] rgbPresetIconIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3,
			R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8};
	public static final int[] rgbPresetTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3,
			R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};

	// Colour presets: icons and names, in the order of the pages' colorValues.
	public static final int[] colorPresetIcons = {R.drawable.common_preset_orange,
			R.drawable.common_preset_blue, R.drawable.common_preset_yellow,
			R.drawable.common_preset_green, R.drawable.common_preset_cyan,
			R.drawable.common_preset_purple, R.drawable.common_preset_red};
	public static final int[] colorPresetNames = {R.string.preset_orange, R.string.preset_blue,
			R.string.preset_yellow, R.string.preset_green, R.string.preset_cyan,
			R.string.preset_purple, R.string.preset_red};
	// White presets: icons and names.
	public static final int[] whitePresetIcons = {R.drawable.icon_sun_set_color,
			R.drawable.icon_sun_light_color, R.drawable.icon_candle_color,
			R.drawable.icon_hypnotic_color, R.drawable.icon_morning_color,
			R.drawable.icon_afternoon_color, R.drawable.icon_sun_moon_color};
	public static final int[] whitePresetNames = {R.string.sun_set, R.string.sun_light,
			R.string.candle_light, R.string.hypnotic, R.string.morning, R.string.afternoon,
			R.string.moon_light};
	// Cold (row 0) and warm (row 1) share of white presets 0..6; column 7 (colour presets) sends
	// no white.
	public static final double[][] whitePresetShares = {
			{0.0, 0.3, 0.45, 0.6, 0.68, 0.75, 0.9, 0.0},
			{1.0, 0.7, 0.55, 0.4, 0.32, 0.25, 0.1, 0.0}
	};

	private static DeviceManager instance;
	private static GroupDao groupDao;

	public static DeviceManager getInstance()
	{
		if (instance == null)
		{
			instance = new DeviceManager();
		}
		return instance;
	}

	public static void addActivity(BaseActivity activity, String name)
	{
		activityMap.put(name, activity);
	}

	public static void removeActivity(String name)
	{
		activityMap.remove(name);
	}

	/**
	 * The DAO of the current mesh's group table.
	 */
	public static GroupDao getGroupDao()
	{
		if (groupDao == null)
		{
			groupDao = new GroupDao();
		}
		groupDao.setTableName(getInstance().getCurrentMesh().groupTable);
		return groupDao;
	}

	/**
	 * The current mesh: the one last saved with SdkUtil.saveMeshName, else the default mesh. Loads
	 * meshMap when it is not set.
	 */
	public Mesh getCurrentMesh()
	{
		if (meshMap == null)
		{
			meshMap = getMeshDao().queryAllMeshes();
		}
		Mesh mesh = meshMap.get(SdkUtil.prefs().getString("mesh_name", ""));
		return mesh != null ? mesh : meshMap.get(DEFAULT_MESH);
	}

	/**
	 * Loads the current mesh's devices into DeviceManager.deviceArray.
	 */
	public void loadDevices()
	{
		DeviceManager.deviceArray = getDeviceDao().queryAllDevices();
	}

	/**
	 * Loads the current mesh's groups into groupArray.
	 */
	public void loadGroups()
	{
		groupArray = getGroupDao().queryAllGroups();
	}

	/**
	 * True when Bluetooth can't be used (no adapter or switched off).
	 */
	public boolean isBluetoothOff()
	{
		BluetoothAdapter adapter = LeBluetooth.a().b(context);
		return adapter == null || !adapter.isEnabled();
	}
}
