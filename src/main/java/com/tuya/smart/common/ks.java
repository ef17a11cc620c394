package com.tuya.smart.common;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * App state shared by the screens: the current mesh, its groups, open activities and the control
 * presets.
 */
public class ks
{
	// The default mesh (MeshTableHelper.addDefaultMesh).
	private static final String DEFAULT_MESH = "Lumivo";

	// Handler on the main looper.
	public static Handler e = new Handler(Looper.getMainLooper());
	// The application, also the event bus.
	public static MeshLampApplication i;
	// The lamp the phone is logged in through.
	public static DeviceInfo j;
	// Groups of the current mesh, keyed by group address.
	public static SparseArray<GroupInfo> m;
	// The user's meshes, keyed by name.
	public static Map<String, Mesh> n;
	// Status handlers act only while false.
	public static boolean f;
	// The Bluetooth prompt was shown.
	public static boolean y;
	// Open activities by simple class name.
	public static Map<String, BaseActivity> x = new HashMap<>();

	// Preset buttons of the control pages.
	public static final int[] o = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
			R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7};
	public static final int[] p = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
			R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7};
	public static final int[] q = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
			R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8};
	public static final int[] r = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
			R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};

	// Colour presets: icons and names, in the order of the pages' colorValues.
	public static final int[] s = {R.drawable.common_preset_orange, R.drawable.common_preset_blue,
			R.drawable.common_preset_yellow, R.drawable.common_preset_green, R.drawable.common_preset_cyan,
			R.drawable.common_preset_purple, R.drawable.common_preset_red};
	public static final int[] u = {R.string.preset_orange, R.string.preset_blue, R.string.preset_yellow,
			R.string.preset_green, R.string.preset_cyan, R.string.preset_purple, R.string.preset_red};
	// White presets: icons and names.
	public static final int[] v = {R.drawable.icon_sun_set_color, R.drawable.icon_sun_light_color,
			R.drawable.icon_candle_color, R.drawable.icon_hypnotic_color, R.drawable.icon_morning_color,
			R.drawable.icon_afternoon_color, R.drawable.icon_sun_moon_color};
	public static final int[] w = {R.string.sun_set, R.string.sun_light, R.string.candle_light,
			R.string.hypnotic, R.string.morning, R.string.afternoon, R.string.moon_light};
	// Cold (row 0) and warm (row 1) share of white presets 0..6; column 7 (colour presets) sends no white.
	public static final double[][] t = {
			{0.0, 0.3, 0.45, 0.6, 0.68, 0.75, 0.9, 0.0},
			{1.0, 0.7, 0.55, 0.4, 0.32, 0.25, 0.1, 0.0}
	};

	private static ks instance;
	private static GroupDao groupDao;

	public static ks h()
	{
		if (instance == null)
		{
			instance = new ks();
		}
		return instance;
	}

	public static void a(BaseActivity activity, String name)
	{
		x.put(name, activity);
	}

	public static void a(String name)
	{
		x.remove(name);
	}

	/**
	 * The DAO of the current mesh's group table.
	 */
	public static GroupDao d()
	{
		if (groupDao == null)
		{
			groupDao = new GroupDao();
		}
		groupDao.setTableName(h().i().groupTable);
		return groupDao;
	}

	/**
	 * The current mesh: the one last saved with lr.a(String), else the default mesh. Loads n
	 * when it is not set.
	 */
	public Mesh i()
	{
		if (n == null)
		{
			n = DeviceManager.getMeshDao().queryAllMeshes();
		}
		Mesh mesh = n.get(lr.prefs().getString("mesh_name", ""));
		return mesh != null ? mesh : n.get(DEFAULT_MESH);
	}

	/**
	 * Loads the current mesh's devices into DeviceManager.deviceArray.
	 */
	public void f()
	{
		DeviceManager.deviceArray = DeviceManager.getDeviceDao().queryAllDevices();
	}

	/**
	 * Loads the current mesh's groups into m.
	 */
	public void g()
	{
		m = d().queryAllGroups();
	}

	/**
	 * True when Bluetooth can't be used (no adapter or switched off).
	 */
	public boolean j()
	{
		BluetoothAdapter adapter = LeBluetooth.a().b(DeviceManager.context);
		return adapter == null || !adapter.isEnabled();
	}
}
