/*
 * Drives one mesh lamp's color from a color picker, seven preset buttons, a color/white mode
 * toggle and a brightness seek bar, and keeps those views in step with what the lamp reports. The
 * device address and initial brightness come from the host activity's intent, and the lamp's color
 * is requested on start. Picker and preset input is stored in the shared RGB, cold, warm and
 * luminance fields, then packed by updateColor into a nine-byte 0xE2 command. Brightness drags go
 * through setBrightness instead. Color and online-status events registered on the application
 * arrive in performed and are posted to DeviceManager.handler to update the picker and seek bar.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.fh;
import com.tuya.smart.common.OnlineStatusNotification;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.ColorUtil;
import com.tuya.smart.common.LightController;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class DeviceCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private final static String TAG = DeviceCtrlFragment.class.getSimpleName();
    /**
     * Parallel arrays with one slot per entry of DeviceManager.presetIconIds, filled in initView
     * and relabeled by changeMode.
     */
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private ImageView mIvChangeMode;
    private TextView mTvChangeMode;
    private CustomSeekBar mCustomSeekBar;
    private ColorPickView mColorView;
    /**
     * True means color mode and false means white mode; this decides how picker input maps to RGB
     * or cold/warm, what presets send, and the last command byte.
     */
    private boolean isColor = true;
    private int deviceAddress;
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mColdVales;
    public int mWarmValues;
    public int mLuminanceValues;
    /**
     * Last hue/saturation/brightness from the picker or a device report; updateColor only makes
     * sure it is non-null.
     */
    private float[] mHsb;
    private byte[] params;
    /**
     * Seven ARGB presets; entry i is sent by button iv_ctrl_(i+1) in color mode.
     */
    private static final int[] colorValues = {0xFFFC7009, 0xFF02B2FE, 0xFFFEC704, 0xFF18FE13, 0xFF37FEF2,
            0xFFDF1EFE, 0xFFFE1102};
    /**
     * The one gap is shared by the color path in updateColor and the brightness path in
     * onValueChange.
     */
    private SdkUtil.TimeGap gap = new SdkUtil.TimeGap(80L);   // 调节灯 之间处理间隔
    private int mBrightness;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_ctrl, container, false);
        // Views must be found before initListener attaches to them, and getData must set
        // deviceAddress before onStart requests the lamp's color.
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;

        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean reqUpdate) {
                if (isColor) {
                    mHsb = hsb;
                    int color = new ColorUtil.HsbColor(mHsb[0], mHsb[1], mHsb[2]).toArgb();
                    mRedValues = Color.red(color);
                    mGreenValues = Color.green(color);
                    mBlueValues = Color.blue(color);
                    mColdVales = 0;
                    mWarmValues = 0;
                } else {
                    mRedValues = 0;
                    mGreenValues = 0;
                    mBlueValues = 0;
                    // In white mode saturation is the cold share: 0.4 gives cold 102 and warm 153,
                    // so the two sum to 255.
                    mColdVales = (int) (hsb[1] * 255);
                    mWarmValues = 255 - mColdVales;
                }
                updateColor(reqUpdate, 1);
            }
        });
        mIvChangeMode.setOnClickListener(this);
        mCustomSeekBar.setOnPositionChangedListener((position, isUp) -> {
            // Position is a fraction scaled to percent, so 0.5 becomes 50; onValueChange then
            // decides whether to send it.
            mLuminanceValues = (int) (position * 100);
            onValueChange(isUp);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        LightController.requestColor(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Addresses above 0x8000, including the 0xFFFF default, show full brightness after a 50 ms
        // post; lower ones use the intent brightness, so 60 gives position 0.6.
        if (deviceAddress > 0x8000) {
            DeviceManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1.0f);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100.0f);
        }
    }

    private void initView(View view) {
        mImageViews = new ImageView[DeviceManager.presetIconIds.length];
        mTextViews = new TextView[DeviceManager.presetIconIds.length];
        mColorView = view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = view.findViewById(R.id.csGrayLevel);
        // DeviceManager.presetTextIds, DeviceManager.colorPresetIcons,
        // DeviceManager.whitePresetIcons, DeviceManager.colorPresetNames and
        // DeviceManager.whitePresetNames are indexed alongside DeviceManager.presetIconIds, so each
        // must be at least as long as DeviceManager.presetIconIds.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = view.findViewById(DeviceManager.presetIconIds[i]);
            mImageViews[i].setOnClickListener(this);
            mTextViews[i] = view.findViewById(DeviceManager.presetTextIds[i]);
        }
        mIvChangeMode = view.findViewById(R.id.change_mode);
        mTvChangeMode = view.findViewById(R.id.change_mode_text);
    }

    @Override
    public void onClick(View v) {
        SdkUtil.clickFeedback(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_ctrl_1:
                // In color mode a preset sends its colorValues entry with white column 7; in white
                // mode it sends black RGB with the column equal to the button index, 0 to 6.
                if (isColor) {
                    transformColor(colorValues[0], 7);
                } else {
                    transformColor(0, 0);
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor(colorValues[1], 7);
                } else {
                    transformColor(0, 1);
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor(colorValues[2], 7);
                } else {
                    transformColor(0, 2);
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor(colorValues[3], 7);
                } else {
                    transformColor(0, 3);
                }
                break;
            case R.id.iv_ctrl_5:
                if (isColor) {
                    transformColor(colorValues[4], 7);
                } else {
                    transformColor(0, 4);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    transformColor(colorValues[5], 7);
                } else {
                    transformColor(0, 5);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    transformColor(colorValues[6], 7);
                } else {
                    transformColor(0, 6);
                }
                break;
            case R.id.change_mode:
                changeMode();
                break;
            default:
                break;
        }
    }

    /**
     * Sets RGB from color and cold/warm from column cw, moves the picker to match, then sends at
     * once with change time 0.
     */
    private void transformColor(int color, int cw) {
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        // Cold and warm come from row 0 and row 1 of DeviceManager.whitePresetShares at column cw,
        // scaled to 0-255, so 0.5 becomes 127.
        mColdVales = (int) (DeviceManager.whitePresetShares[0][cw] * 255.0);
        mWarmValues = (int) (DeviceManager.whitePresetShares[1][cw] * 255.0);
        if (isColor) {
            mColorView.setPoint(SdkUtil.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        } else {
            // Hue 90 and brightness 1 are fixed; saturation carries the cold share, so reading the
            // point back in onColorChanged gives about the same cold value.
            float[] hsb = {90f, mColdVales / 255.0f, 1.0f};
            mColorView.setPoint(hsb);
        }
        updateColor(true, 0);
    }

    private void changeMode() {
        // Only flips the mode and redraws the views; nothing is sent to the lamp until the next
        // picker move or preset tap.
        isColor = !isColor;
        mColorView.setBackgroundImg(isColor);
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        mTvChangeMode.setText(isColor ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setImageResource(isColor ? DeviceManager.colorPresetIcons[i] : DeviceManager.whitePresetIcons[i]);
            mTextViews[i].setText(isColor ? getString(DeviceManager.colorPresetNames[i]) : getString(DeviceManager.whitePresetNames[i]));
        }
    }

    /**
     * With reqUpdate true the command is sent regardless of the gap; otherwise only when
     * gap.isPassed() returns true. changeTime becomes byte 7: 1 from the picker, 0 from presets.
     */
    private void updateColor(boolean reqUpdate, int changeTime) {
        if (isColor) {   // 拿色板控制
            if (mHsb == null) {
                mHsb = new float[3];
            }
            // The extra gap.isPassed() call runs even when reqUpdate short-circuited the check in
            // the condition.
            if (reqUpdate || gap.isPassed()) {
                gap.isPassed();
                // Each value is masked to its low byte, so 255 is stored as (byte) -1.
                byte red = (byte) (mRedValues & 0xFF);
                byte green = (byte) (mGreenValues & 0xFF);
                byte blue = (byte) (mBlueValues & 0xFF);
                byte warmValues = (byte) (mWarmValues & 0xFF);
                byte coldValues = (byte) (mColdVales & 0xFF);
                byte luminanceValues = (byte) (mLuminanceValues & 0xFF);
                // For any positive address the luminance byte is sent as 0, and brightness in this
                // file then reaches the lamp through setBrightness in onValueChange.
                if (this.deviceAddress > 0) {
                    luminanceValues = 0;
                }
                params = new byte[]{0x09, red, green, blue, warmValues, coldValues, luminanceValues, (byte) changeTime, (byte) 0x07};
                LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        } else {
            if (reqUpdate || gap.isPassed()) {
                gap.isPassed();
                byte red = (byte) (mRedValues & 0xFF);
                byte green = (byte) (mGreenValues & 0xFF);
                byte blue = (byte) (mBlueValues & 0xFF);
                byte warmValues = (byte) (mWarmValues & 0xFF);
                byte coldValues = (byte) (mColdVales & 0xFF);
                byte luminanceValues = (byte) (mLuminanceValues & 0xFF);
                if (this.deviceAddress > 0) {
                    luminanceValues = 0;
                }
                // Same nine bytes as the color branch; only the final byte differs, 0x18 here
                // against 0x07.
                params = new byte[]{0x09, red, green, blue, warmValues, coldValues, luminanceValues, (byte) changeTime, (byte) 0x18};
                LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        }
    }

    private void onValueChange(boolean isUP) {
        // A release (isUP) is always sent; intermediate drag values go through only when
        // gap.isPassed() allows.
        if (gap.isPassed() || isUP) {
            gap.isPassed();
            LightController.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    /**
     * 处理设备返回的颜色状态值
     */
    private void onCurrColorValue(fh event) {
        NotificationInfo info = event.a();
        // src is masked to a byte, so it can match only addresses 0 to 255; the 0xFFFF default
        // never matches.
        final int src = info.src & 0xFF;
        final byte[] params = info.params;
        if (src == deviceAddress && params != null) {
            final int mCurrRed = params[0] & 0xFF;
            final int mCurrGreen = params[1] & 0xFF;
            final int mCurrBlue = params[2] & 0xFF;
            // Byte 6 of the report is read as a percent and divided by 100 for the seek bar.
            final int mLuminanceValues = params[6] & 0xFF;

            // Reports where all three channels are 255 or all are 0 are skipped, so the picker
            // keeps its point; other greys such as (128,128,128) still pass.
            if (mCurrRed == mCurrGreen && mCurrRed == mCurrBlue && (mCurrRed == 0xFF || mCurrRed == 0)) {
                return;
            }

            // View updates are posted through DeviceManager.handler rather than done in this
            // callback.
            DeviceManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = SdkUtil.rgbToHsb(mCurrRed, mCurrGreen, mCurrBlue);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(mLuminanceValues / 100f);
                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both cases cast to fh, so any event registered under these names must be an fh.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((fh) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((fh) event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceManager.application.removeEventListener(this);
    }

    private synchronized void onOnlineStatusNotify(fh event) {
        List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList = (List<OnlineStatusNotification.OnlineStatusItem>) event.b();
        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList) {
                int meshAddress = notificationInfo.meshAddress;
                int brightness = notificationInfo.brightness;
                int status = notificationInfo.status;
                int extra = notificationInfo.reserve;
                // Only items with nonzero status for this device update the bar; brightness below
                // 5 snaps to 0, so 3 shows 0 and 40 shows 0.4.
                if (status != 0 && meshAddress == deviceAddress)
                    DeviceManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (brightness < 5) {
                                mCustomSeekBar.setPosition(0f);
                            } else {
                                mCustomSeekBar.setPosition(brightness / 100f);
                            }
                        }
                    });
            }
        }
    }

    public void getData() {
        Intent intent = getActivity().getIntent();
         // Missing extras default to brightness 100 and address 0xFFFF.
         mBrightness = intent.getIntExtra("brightness", 100);
         deviceAddress = intent.getIntExtra("mCurrMeshAddress", 0xFFFF);
    }

}
