/*
 * Controls one RGB lamp through a color wheel, eight preset color swatches and a brightness
 * slider. Wheel changes turn HSB into red, green and blue, clear the white channels and send a
 * color command, throttled by a shared TimeGap unless the change is final. A swatch sets fixed RGB
 * plus cold and warm shares from DeviceManager.whitePresetShares, moves the wheel's point and
 * sends at once. The slider sends brightness separately through LightController.setBrightness.
 * Color replies and online-status events for this address update the wheel and slider on
 * DeviceManager.handler; the listener is registered in onCreateView and removed in onDestroy.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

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
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * 三路rgb 界面
 */
public class ThreeRgbFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private static final String TAG = ThreeRgbFragment.class.getSimpleName();
    //render base color
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    /**
     * Cold and warm channel values, 0-255. The wheel resets both to 0, and a preset sets each to
     * its share times 255.
     */
    public int mColdVales;
    public int mWarmValues;
    /**
     * Level sent to the lamp, 0-100, set to 100 in onCreateView and then by the slider as position
     * times 100.
     */
    public int mLuminanceValues;
    /**
     * Swatch colors, one per preset in iv_ctrl order. Only the red, green and blue bytes are read,
     * so the 0xFF alpha is ignored.
     */
    private static final int[] colorValues = new int[]{0xFFFC7009,0xFF02B2FE,0xFFFEC704,0xFF18FE13,0xFF37FEF2,
            0xFFDF1EFE,0xFFFE1102,0xFFFFC0CB};

    private int deviceAddress;
    private ColorPickView mColorView;
    /**
     * Last HSB from the wheel or from a device reply; it stays null until one of them, or
     * updateColor, sets it.
     */
    private float[] mHsb;
    private CustomSeekBar mCustomSeekBar;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private int mBrightness;
    /**
     * Shared by updateColor and onValueChange, so wheel and slider sends draw on one throttle.
     */
    private SdkUtil.TimeGap gap = new SdkUtil.TimeGap(80L);
    /**
     * 控制命令(命令类型)
     */
    private byte[] params;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_three_ctrl, container, false);
        // initView runs first because initListener attaches to mColorView and mCustomSeekBar.
        // getData fills deviceAddress before onStart uses it.
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        return view;
    }

    /**
     * 监听器
     */
    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean reqUpdate) {
                mHsb = hsb;
                // The wheel's HSB is turned into an ARGB int, and its three color bytes are kept
                // in the fields.
                ColorUtil.HsbColor builder = new ColorUtil.HsbColor(mHsb[0], mHsb[1], mHsb[2]);
                int color = builder.toArgb();
                mRedValues = Color.red(color);
                mGreenValues = Color.green(color);
                mBlueValues = Color.blue(color);
                mColdVales = 0;
                mWarmValues = 0;
                // A change time of 1 is sent here, and the wheel's reqUpdate flag decides whether
                // the throttle is bypassed.
                updateColor(reqUpdate, 1);
            }
        });
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isUp) {
                // Truncating cast, so a position of 0.999 gives 99.
                mLuminanceValues=(int)(position*100);
                onValueChange(isUp);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reply arrives as EVENT_GET_COLOR and sets the wheel and slider in onCurrColorValue.
        LightController.requestColor(deviceAddress);
    }

    /**
     * 恢复时刷新亮度条
     */
    @Override
    public void onResume() {
        super.onResume();
        // Addresses above 0x8000 set the slider to 1 after 50 ms. Other addresses show the
        // brightness extra, so 60 gives 0.6.
        if (deviceAddress > 0x8000) {
            DeviceManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(1);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }

    }
    /**
     * 初始化view
     *
     * @param v view rootview
     */
    private void initView(View v) {
        // Both arrays are filled with the index from DeviceManager.rgbPresetIconIds, so
        // DeviceManager.rgbPresetTextIds must be at least as long as
        // DeviceManager.rgbPresetIconIds.
        mImageViews = new ImageView[DeviceManager.rgbPresetIconIds.length];
        mTextViews = new TextView[DeviceManager.rgbPresetTextIds.length];
        mColorView = v.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = v.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = v.findViewById(DeviceManager.rgbPresetIconIds[i]);
            mImageViews[i].setOnClickListener(this);
            mTextViews[i] = v.findViewById(DeviceManager.rgbPresetTextIds[i]);
        }
    }
    @Override
    public void onClick(View v) {
        SdkUtil.clickFeedback(v);
        // Ids other than the eight swatches do nothing.
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // Every preset uses column 7 of both DeviceManager.whitePresetShares rows.
                transformColor(colorValues[0],7);
                break;
            case R.id.iv_ctrl_2:
                transformColor(colorValues[1],7);
                break;
            case R.id.iv_ctrl_3:
                transformColor(colorValues[2],7);
                break;
            case R.id.iv_ctrl_4:
                transformColor(colorValues[3],7);
                break;
            case R.id.iv_ctrl_5:
                transformColor(colorValues[4],7);
                break;
            case R.id.iv_ctrl_6:
                transformColor(colorValues[5],7);
                break;
            case R.id.iv_ctrl_7:
                transformColor(colorValues[6],7);
                break;
            case R.id.iv_ctrl_8:
                transformColor(colorValues[7],7);
                break;
        }
    }

    /**
     * 色值转换为CW RGB 设置
     * @param colorValue 颜色值
     * @param level 色温表索引
     */
    private void transformColor(int colorValue,int level) {
        // For the first swatch, 0xFFFC7009, this gives red 252, green 112 and blue 9.
        mRedValues = Color.red(colorValue);
        mGreenValues = Color.green(colorValue);
        mBlueValues = Color.blue(colorValue);
        // The share is scaled and truncated, so a share of 0.5 gives 127.
        mColdVales = (int) (DeviceManager.whitePresetShares[0][level] * 255.0);
        mWarmValues = (int) (DeviceManager.whitePresetShares[1][level] * 255.0);
        // Moves the wheel's point to the swatch color so the wheel matches what was sent.
        mColorView.setPoint(SdkUtil.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        updateColor(true,0);
    }

    /**
     * 根据 RGB 设置发送颜色命令
     *
     * @param reqUpdate 是否紧急更新RGBCW设置
     * @param changeTime 渐变更新时间
     */
    private void updateColor(boolean reqUpdate, int changeTime) {
        // Fills mHsb with zeros when neither the wheel nor a device reply has set it yet.
        if (mHsb == null) {
            mHsb = new float[3];
        }
        // Because reqUpdate comes first, final changes and presets skip gap.isPassed() in the
        // test.
        if (reqUpdate || gap.isPassed()) {
            gap.isPassed();

            byte r = (byte) (mRedValues & 0xff);
            byte g = (byte) (mGreenValues & 0xff);
            byte b = (byte) (mBlueValues & 0xff);
            byte warm = (byte) (mWarmValues & 0xff);
            byte cold = (byte) (mColdVales & 0xff);
            byte w = (byte) (mLuminanceValues & 0xff);
            // Any positive address sends 0 in the w byte; the level travels only through
            // setBrightness.
            if (deviceAddress > 0) {
                w = 0;
            }
            // Same nine-byte layout as the color command, with the color, white and level bytes in
            // order, but it ends in 0x07. It is sent with opcode 0xE2.
            params = new byte[]{0x09, r, g, b, warm, cold, w, (byte) changeTime, 0x07};
            LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
        }
    }

    /**
     * 调节亮度
     *
     * @param isUP true 时不受节流限制
     */
    private void onValueChange(boolean isUP) {
        // gap.isPassed() runs first even when isUP is true, and again inside the branch.
        if (gap.isPassed() || isUP) {
            gap.isPassed();
            LightController.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    /**
     * 收到当前色值信息
     *
     * @param event 色值通知事件
     */
    private void onCurrColorValue(fh event) {

        NotificationInfo info = event.a();
        int address = info.src;
        // Only the low byte of the source is compared, so 0x1203 is matched as 0x03.
        address = address & 0xFF;

        byte[] params = info.params;
        if (address == deviceAddress && params != null) {
            final int r = params[0] & 0xFF;
            final int g = params[1] & 0xFF;
            final int b = params[2] & 0xFF;
            final int w = params[6] & 0xFF;
            // Gray replies at 0 or 255 on all channels are ignored; any other mix updates the
            // wheel and the slider.
            if (r != g || r != b || r != 255 && r != 0) {
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The wheel point and the slider move together on the handler, and a w of
                        // 80 puts the slider at 0.8.
                        mHsb =SdkUtil.rgbToHsb(r,g,b);
                        mColorView.setPoint(mHsb);
                        mCustomSeekBar.setPosition(w / 100f);
                    }
                });
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Matches the string from event.c() against the two registered event names; the default
        // case ignores the rest.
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
        // Removes this listener for both events registered in onCreateView.
        DeviceManager.application.removeEventListener(this);
    }

    /**
     * 处理登陆实时状态广播
     *
     * @param event 在线状态事件
     */
    private synchronized void onOnlineStatusNotify(fh event) {
        // Unchecked cast: every element is read as an OnlineStatusItem.
        List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList = (List) event.b();

        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList) {
                int address = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                int powerState = notificationInfo.status;
                int τemp = notificationInfo.reserve;

                // Items with status 0 are skipped, so they never move the slider.
                if (powerState == 0) {
                    continue;
                }
                // The full mesh address is compared here, not its low byte.
                if (address == deviceAddress) {
                    DeviceManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Brightness below 5 shows as 0; 40 shows as 0.4.
                            if (brightness < 5) {
                                mCustomSeekBar.setPosition(0);
                            } else {
                                mCustomSeekBar.setPosition(brightness / 100f);
                            }
                        }
                    });


                }
            }

        }
    }

    /**
     * 获取设备地址，亮度信息
     */
    public void getData(){
        // The extras default to brightness 100 and address 0xffff when the activity does not
        // supply them.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
    }
}
