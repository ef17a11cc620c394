/*
 * Drives one mesh light from a colour wheel, a brightness bar and seven preset buttons, in either
 * colour mode or white mode. onCreateView builds the views and wires the listeners. It then reads
 * the device address, starting brightness and device type from the host activity's intent, and
 * subscribes to two light events. onStart then asks the device for its colour. User input fills
 * the shared channel fields (red, green, blue, cold, warm, luminance), and updateColor or
 * onValueChange turns them into commands throttled through one shared gap. Incoming colour and
 * online-status events move the wheel and bar back, posted on DeviceManager.handler.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.fh;
import com.tuya.smart.common.OnlineStatusNotification;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.TaskScheduler;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.ColorUtil;
import com.tuya.smart.common.LightController;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class DeviceFourCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private static final String TAG = DeviceFourCtrlFragment.class.getSimpleName();
    /**
     * True means colour mode; changeMode flips it, and it picks the branch taken by the wheel
     * listener, onClick, transformColor and updateColor.
     */
    private boolean isColor = true;
    private CustomSeekBar mCustomSeekBar;
    /**
     * 用于显示调色板的view
     */
    private ColorPickView mColorView;

    /**
     * Last hue, saturation and brightness from the wheel or from a device colour report; while it
     * is still null, updateColor allocates a zero array before sending.
     */
    private float[] mHsb;
    /**
     * Channel values sent in the colour command: red, green, blue, cold and warm in 0..255,
     * luminance as a percent 0..100.
     */
    public int mRedValues,
            mGreenValues,
            mBlueValues,
            mColdVales,
            mWarmValues,
            mLuminanceValues;
    /**
     * ARGB colours of the seven colour-mode presets, index i for button i+1; transformColor uses
     * only their red, green and blue parts.
     */
    private static final int[] colorValues = new int[]{
            0xFFFC7009,
            0xFF02B2FE,
            0xFFFEC704,
            0xFF18FE13,
            0xFF37FEF2,
            0xFFDF1EFE,
            0xFFFE1102};

    private LinearLayout mColorGroup;
    private LinearLayout mColorGroupMode;
    /**
     * Icons for the four white-mode presets, used instead of DeviceManager.whitePresetIcons when
     * isCold is set.
     */
    private final int[] coldColorValues = {
            R.drawable.icon_one_channel_level1,
            R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3,
            R.drawable.icon_one_channel_level4};
    /**
     * Labels under the four white-mode presets, in the same order as the percents in wcVals.
     */
    private final String[] yellowColorStrings = {
            "100%",
            "75%",
            "50%",
            "25%"};

    private ImageView mIvChangeMode;
    private ImageView mIvGroupChangeMode;
    private TextView mTvChangeMode;
    private TextView mTvGroupChangeMode;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private byte[] params;
    /**
     * Brightness percents sent by white-mode buttons 1 to 4, e.g. button 2 sends 75.
     */
    private final int[] wcVals = {100, 75, 50, 25};

    /**
     * Mesh address from the intent, 0xFFFF by default; above 0x8000 it takes the delayed full-bar
     * path in onResume, and any value above 0 zeroes the luminance byte in updateColor.
     */
    private int deviceAddress;
    /**
     * Set by getData when the high byte of mDeviceType is 162, e.g. type 0xA201 gives 0xA2 = 162;
     * it selects the cold icons and puts the full 255 on the cold channel instead of the warm one.
     */
    boolean isCold = false;
    private int mDeviceType;
    /**
     * Starting brightness percent from the intent, 100 by default; only onResume reads it.
     */
    private int mBrightness;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_ctrl_four, container, false);
        initView(view);
        initListener();
        getData();
        // Value that onValueChange sends until the bar or a white preset changes it, independent
        // of mBrightness.
        mLuminanceValues = 100;
        // Both events reach performed; onDestroy removes the registration.
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean fromUser) {
                // Colour mode converts the wheel's HSB to RGB and clears both white channels;
                // white mode ignores the wheel position, clears RGB and sets cold or warm to 255
                // by isCold.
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
                    if (isCold) {
                        mColdVales = 255;
                        mWarmValues = 0;
                    } else {
                        mColdVales = 0;
                        mWarmValues = 255;
                    }
                }
                // Wheel moves pass changeTime 1, which lands at index 7 of the payload; presets
                // pass 0.
                updateColor(fromUser, 1);
            }
        });

        mIvChangeMode.setOnClickListener(this);
        mIvGroupChangeMode.setOnClickListener(this);

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // Bar position 0..1 becomes a whole percent, e.g. 0.5 gives 50.
                mLuminanceValues = (int) (position * 100);
                // fromUser forces the brightness send past the shared gap.
                onValueChange(fromUser);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reply arrives as EVENT_GET_COLOR and is handled by onCurrColorValue.
        LightController.requestColor(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Addresses above 0x8000 get a full bar 50 ms later via DeviceManager.handler; lower ones
        // show the intent brightness, e.g. 60 gives position 0.6.
        if (deviceAddress > 0x8000) {
            DeviceManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1f);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / (float) 100);
        }

    }

    private void initView(View view) {
        // DeviceManager.presetTextIds is indexed by the length of DeviceManager.presetIconIds, so
        // it needs at least as many entries.
        mImageViews = new ImageView[DeviceManager.presetIconIds.length];
        mTextViews = new TextView[DeviceManager.presetIconIds.length];
        mColorGroup = view.findViewById(R.id.llayout_color_group);
        mColorGroupMode = view.findViewById(R.id.llayout_color_group_change_mode);
        mColorView = view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = view.findViewById(R.id.csGrayLevel);
        // The preset ids must match the iv_ctrl_1 to iv_ctrl_7 cases in onClick, since each icon
        // uses this fragment as its click listener.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = view.findViewById(DeviceManager.presetIconIds[i]);
            mImageViews[i].setOnClickListener(this);
            mTextViews[i] = view.findViewById(DeviceManager.presetTextIds[i]);
        }
        mIvChangeMode = view.findViewById(R.id.change_mode);
        mIvGroupChangeMode = view.findViewById(R.id.change_group_mode);
        mTvChangeMode = view.findViewById(R.id.change_mode_text);
        mTvGroupChangeMode = view.findViewById(R.id.change_group_mode_text);
    }

    @Override
    public void onClick(View v) {
        SdkUtil.clickFeedback(v);
        // In colour mode buttons 1 to 7 apply colorValues[0..6]; in white mode buttons 1 to 4 set
        // brightness from wcVals, and buttons 5 to 7 send whitePresetShares columns 4 to 6 with
        // RGB zero.
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                if (isColor) {
                    transformColor(colorValues[0], 7);
                } else {
                    mLuminanceValues = wcVals[0];
                    // True forces the brightness out at once; initRgb then sends the white channel
                    // 300 ms later.
                    onValueChange(true);
                    initRgb();
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor(colorValues[1], 7);
                } else {
                    mLuminanceValues = wcVals[1];
                    onValueChange(true);
                    initRgb();
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor(colorValues[2], 7);
                } else {
                    mLuminanceValues = wcVals[2];
                    onValueChange(true);
                    initRgb();
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor(colorValues[3], 7);
                } else {
                    mLuminanceValues = wcVals[3];
                    onValueChange(true);
                    initRgb();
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
            case R.id.change_group_mode:
                changeMode();
                break;
            default:
                break;
        }
    }

    /**
     * Clears RGB and puts 255 on cold or warm by isCold, then posts a forced send with changeTime
     * 0 on TaskScheduler after 300 ms.
     */
    private void initRgb() {
        mRedValues = 0;
        mGreenValues = 0;
        mBlueValues = 0;
        if (isCold) {
            mWarmValues = 0;
            mColdVales = 255;
        } else {
            mWarmValues = 255;
            mColdVales = 0;
        }
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateColor(true, 0);
            }
        }, 300L);
    }

    /**
     * cw picks the column of DeviceManager.whitePresetShares rows 0 and 1, scaled to 0..255, e.g.
     * 0.5 gives 127; colour buttons pass 7, white buttons 5-7 pass 4-6 with colour 0 so RGB is
     * zero.
     */
    private void transformColor(int colorValues, int cw) {
        mRedValues = Color.red(colorValues);
        mGreenValues = Color.green(colorValues);
        mBlueValues = Color.blue(colorValues);
        mColdVales = (int) (DeviceManager.whitePresetShares[0][cw] * 255.0);
        mWarmValues = (int) (DeviceManager.whitePresetShares[1][cw] * 255.0);

        if (isColor) {
            // Colour mode moves the wheel point to the preset's HSB.
            mColorView.setPoint(SdkUtil.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        } else {
            // White mode places the point at hue 90, saturation equal to the cold share and
            // brightness 1, e.g. cold 127 gives saturation about 0.498.
            float[] hsb = {90, mColdVales / (float) 255, 1};
            mColorView.setPoint(hsb);
        }
        updateColor(true, 0);
    }

    /**
     * Flips the mode, swaps the wheel background and mode icon, and relabels the preset row.
     */
    private void changeMode() {
        isColor = !isColor;
        if (!isColor) {
            mColorView.setCWBgImg(isCold);
        } else {
            mColorView.setBackgroundImg(true);
        }
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        // Colour mode refreshes all preset views, white mode only the first four; the group
        // visibility is set on each pass with the same result.
        for (int i = 0; i < (isColor ? mImageViews.length : 4); i++) {
            if (!isColor) {
                mColorGroup.setVisibility(View.GONE);
                mColorGroupMode.setVisibility(View.VISIBLE);
            } else {
                mColorGroup.setVisibility(View.VISIBLE);
                mColorGroupMode.setVisibility(View.GONE);
            }
            // DeviceManager.colorPresetIcons and DeviceManager.colorPresetNames need at least as
            // many entries as mImageViews.
            mImageViews[i].setImageResource(isColor ? DeviceManager.colorPresetIcons[i] : isCold ? coldColorValues[i] : DeviceManager.whitePresetIcons[i]);
            mTextViews[i].setText(isColor ? getString(DeviceManager.colorPresetNames[i]) : yellowColorStrings[i]);
        }
    }

    /**
     * One 80 ms throttle shared by updateColor and onValueChange, so wheel and bar moves draw on
     * the same window; unforced calls send only when isPassed returns true.
     */
    private SdkUtil.TimeGap gap = new SdkUtil.TimeGap(80L);

    /**
     * force comes from presets and user wheel moves; changeTime goes out as payload index 7.
     */
    private void updateColor(boolean force, int changeTime) {
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }
            // force sends regardless of gap.isPassed(); gap.isPassed() is then called again on
            // every send path, forced or not.
            if (force || gap.isPassed()) {
                gap.isPassed();

                // Masking keeps the low 8 bits, so values in 0..255 pass unchanged.
                byte mRedValuesB = (byte) (mRedValues & 0xFF);
                byte mGreenValuesB = (byte) (mGreenValues & 0xFF);
                byte mBlueValuesB = (byte) (mBlueValues & 0xFF);
                // Index 4 of the payload carries mWarmValues and index 5 carries mColdVales.
                byte mColdValuesB = (byte) (mWarmValues & 0xFF);
                byte mWarmValuesB = (byte) (mColdVales & 0xFF);
                // Luminance is cast to a byte first, e.g. 100 stays 100; any address above 0 then
                // sends 0 here.
                byte mLuminanceValuesB = (byte) (((byte) mLuminanceValues) & 0xFF);
                if (deviceAddress > 0) {
                    mLuminanceValuesB = 0;
                }
                // rgb color
                params = new byte[]{0x09, mRedValuesB, mGreenValuesB, mBlueValuesB, mColdValuesB, mWarmValuesB, mLuminanceValuesB, (byte) changeTime, 0x07};
                LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        } else {
            if (force || gap.isPassed()) {
                gap.isPassed();

                byte mRedValuesB = (byte) (mRedValues & 0xFF);
                byte mGreenValuesB = (byte) (mGreenValues & 0xFF);
                byte mBlueValuesB = (byte) (mBlueValues & 0xFF);
                byte mColdValuesB = (byte) (mWarmValues & 0xFF);
                byte mWarmValuesB = (byte) (mColdVales & 0xFF);
                byte mLuminanceValuesB = (byte) (((byte) mLuminanceValues) & 0xFF);
                if (deviceAddress > 0) {
                    mLuminanceValuesB = 0;
                }
                // cw color
                params = new byte[]{0x09, mRedValuesB, mGreenValuesB, mBlueValuesB, mColdValuesB, mWarmValuesB, mLuminanceValuesB, (byte) changeTime, 24};
                LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        }
    }

    /**
     * isUP skips the throttle; brightness goes out through LightController.setBrightness, apart
     * from the colour payload.
     */
    private void onValueChange(boolean isUP) {
        if (gap.isPassed() || isUP) {
            gap.isPassed();
            LightController.setBrightness(deviceAddress, mLuminanceValues);
        }

    }

    private void onCurrColorValue(final fh event) {
        NotificationInfo info = event.a();
        // src is masked to 0..255, so only device addresses in that range can match below.
        int src = info.src & 0xFF;
        byte[] params = info.params;

        if (src == deviceAddress && params != null) {
            final int mCurrRed = params[0] & 0xFF;
            final int mCurrGreen = params[1] & 0xFF;
            final int mCurrBlue = params[2] & 0xFF;
            // Index 6 is read as a brightness percent, e.g. 80 moves the bar to 0.8.
            final int mLuminanceValues = params[6] & 0xff;
            // Reports of all-255 or all-zero RGB are skipped, so the wheel and bar keep their
            // positions; any other report moves both.
            if (!(mCurrRed == mCurrGreen && mCurrRed == mCurrBlue && (mCurrRed == 0xFF || mCurrRed == 0x00))) {
                // The view updates are posted to DeviceManager.handler.
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHsb = SdkUtil.rgbToHsb(mCurrRed, mCurrGreen, mCurrBlue);
                        mColorView.setPoint(mHsb);
                        mCustomSeekBar.setPosition(mLuminanceValues / (float) 100);
                    }
                });
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both registered events are cast to fh and dispatched to their handlers.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((fh) event);
                break;

            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((fh) event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceManager.application.removeEventListener(this);
    }

    /**
     * Entries with status 0 are skipped; only the entry for this device moves the bar, via
     * DeviceManager.handler.
     */
    private synchronized void onOnlineStatusNotify(fh event) {
        List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList = (List<OnlineStatusNotification.OnlineStatusItem>) event.b();
        // A null or empty list is ignored.
        if (mNotificationInfoList == null || mNotificationInfoList.size() <= 0) {
            return;
        }

        for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList) {
            final int meshAddress = notificationInfo.meshAddress;
            final int brightness = notificationInfo.brightness;
            final int status = notificationInfo.status;
            final int color = notificationInfo.reserve;
            if (status == 0) {                                                      //已关灯
                continue;
            }

            // Only the entry matching deviceAddress updates the bar.
            if (meshAddress == deviceAddress) {
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Brightness under 5 shows an empty bar, e.g. 3 gives 0 and 40 gives 0.4.
                        if (brightness < 5) {                                       //已关灯
                            mCustomSeekBar.setPosition(0);
                        } else {
                            mCustomSeekBar.setPosition(brightness / (float) 100);
                        }
                    }
                });
            }
        }
    }

    public void getData() {
        // The extras come from the host activity's intent, so getData needs the fragment attached.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        // Looks up the device type in DeviceManager.deviceArray by mesh address.
        mDeviceType = DeviceManager.deviceArray.get(deviceAddress).type;
        isCold = (mDeviceType >> 8) == 162;
    }
}
