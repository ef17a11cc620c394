/*
 * Drives one mesh address from a device detail screen, mostly in warm/cool white mode. It reads
 * the target address and last brightness from the host activity's intent. Color-picker drags and
 * eight preset taps become RGB, warm and cold channel values, which updateColor packs into a
 * 9-byte 0xE2 command for LightController. The seek bar sends brightness separately through
 * onValueChange, and both paths share the one gap throttle. Get-color and online-status events
 * registered in onCreateView report the device's state back, and their handlers post picker and
 * seek bar updates onto DeviceManager.handler.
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
import com.tuya.smart.common.lg;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.ColorUtil;
import com.tuya.smart.common.LightController;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * Acts as both the click listener for the preset and mode buttons and the event listener for the
 * two event names, so one instance receives UI and device input.
 */
public class WarmCoolCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private ColorPickView mColorView;
    private CustomSeekBar mCustomSeekBar;

    private ImageView[] mImageViews;
    private TextView[] mTextViews;

    /**
     * Holds the last hue, saturation and brightness, taken from the picker in color mode or
     * rebuilt from a device color report.
     */
    private float[] mHsb;//色轮值

    private ImageView mIvChangeMode;
    private TextView mTvChangeMode;

    /**
     * ARGB presets used only when isColor is true; there are seven for eight buttons, so iv_ctrl_7
     * and iv_ctrl_8 both pick the last entry.
     */
    private static final int[] colorValues = {//颜色值
            0xFFFC7009,
            0xFF02B2FE,
            0xFFFEC704,
            0xFF18FE13,
            0xFF37FEF2,
            0xFFDF1EFE,
            0xFFFE1102
    };

    /**
     * Only changeMode assigns this field, and it always sets false.
     */
    private boolean isColor = false;//色温 两种模式，彩色和黄白色:

    /**
     * These channel fields are masked to their low byte when updateColor builds the frame.
     */
    public int mRedValues;//红色亮度
    public int mGreenValues;//绿色亮度
    public int mBlueValues;//蓝色亮度
    public int mWarmValues;//暖光亮度
    public int mColdVales;//冷光亮度
    /**
     * Set to 100 on creation and to 100 times the seek bar position afterwards; updateColor puts
     * it in the frame only when deviceAddress is not positive.
     */
    public int mLuminanceValues;//亮度

    /**
     * Column cw gives the cold share (row 0) and the warm share (row 1); columns 0 to 7 add to 1
     * and column 8 is all zero. For cw 2, cold is (int)(255*0.45)=114 and warm is
     * (int)(255*0.55)=140.
     */
    private final double[][] cws = {//冷暖之间的融合
            {0.0, 0.3, 0.45, 0.6, 0.68, 0.75, 0.9, 1.0, 0.0},//冷光
            {1.0, 0.7, 0.55, 0.4, 0.32, 0.25, 0.1, 0.0, 0.0}//暖光
    };

    private int mBrightness;
    private int deviceAddress;

    /**
     * Button ids in display order, with iv_ctrl_8 at index 4. onClick passes each button's index
     * here as cw, and changeMode uses the same index for yellowColorValues and yellowColorStrings,
     * so these arrays must stay aligned.
     */
    private int[] ivResource = {
            R.id.iv_ctrl_1,
            R.id.iv_ctrl_2,
            R.id.iv_ctrl_3,
            R.id.iv_ctrl_4,
            R.id.iv_ctrl_8,
            R.id.iv_ctrl_5,
            R.id.iv_ctrl_6,
            R.id.iv_ctrl_7
    };

    /**
     * Labels matching ivResource index for index; initView reads both arrays at the same index, so
     * their lengths must match.
     */
    private int[] tvResource = {
            R.id.tv_ctrl_1,
            R.id.tv_ctrl_2,
            R.id.tv_ctrl_3,
            R.id.tv_ctrl_4,
            R.id.tv_ctrl_8,
            R.id.tv_ctrl_5,
            R.id.tv_ctrl_6,
            R.id.tv_ctrl_7
    };

    private final int[] yellowColorValues = {
            R.drawable.icon_sun_set_color,
            R.drawable.icon_sun_light_color,
            R.drawable.icon_candle_color,
            R.drawable.icon_hypnotic_color,
            R.drawable.icon_morning_color,
            R.drawable.icon_afternoon_color,
            R.drawable.icon_sun_moon_color,
            R.drawable.icon_white_color
    };

    private final int[] yellowColorStrings = {
            R.string.sun_set,
            R.string.sun_light,
            R.string.candle_light,
            R.string.hypnotic,
            R.string.morning,
            R.string.afternoon,
            R.string.moon_light,
            R.string.pure_white
    };

    /**
     * One throttle object, built with a gap of 80, shared by color frames and brightness sends.
     */
    private SdkUtil.TimeGap gap = new SdkUtil.TimeGap(80L);

    /**
     * Set only in getData: plain hex for 0x8000 and up, otherwise "00" followed by lg.a of the low
     * byte.
     */
    String mMeshAddress;

    /**
     * Views and listeners are wired before getData, so deviceAddress and mBrightness are set only
     * after the callbacks exist; event registration comes last and is undone in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warm_cool_ctrl, container, false);

        initView(view);

        initListener();

        getData();

        mLuminanceValues = 100;

        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        return view;
    }

    private void initListener() {
        // In color mode the picker's HSB becomes RGB and both white channels are zeroed; in
        // warm/cool mode RGB is zeroed and saturation sets the cold share.
        mColorView.setOnColorChangedListener((hsb, reqUpdate) -> {
            if (isColor){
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
                // Saturation 0.4 gives cold 102 and warm 153, so here the two always add to 255.
                mColdVales = (int) (hsb[1] * 255);
                mWarmValues = 255 - mColdVales;
            }
            // Picker frames carry change time 1, while presets send 0; reqUpdate from the picker
            // decides whether the throttle is bypassed.
            updateColor(reqUpdate , 1);
        });

        mIvChangeMode.setOnClickListener(this);
        // Position 0.6 gives luminance 60; isUp forces the send past the throttle.
        mCustomSeekBar.setOnPositionChangedListener((position, isUp) -> {
            mLuminanceValues = (int) (100 * position);
            onValueChange(isUp);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reply arrives as EVENT_GET_COLOR and is handled in onCurrColorValue.
        LightController.requestColor(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns to warm/cool mode, then restores the seek bar.
        changeMode();

        // Addresses above 0x8000 get full scale, posted with a delay of 50; 0x8000 itself takes
        // the else branch, where brightness 60 sets 0.6.
        if (deviceAddress > 0x8000) {//地址大于0x8000时，进度条默认100%
            DeviceManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition( 1);
                }
            }, 50);
        } else {
            mCustomSeekBar.setPosition(mBrightness / 100f);
        }
    }

    private void initView(View view) {
        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];

        mColorView = view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = view.findViewById(R.id.csGrayLevel);

        // Only the images get this fragment as click listener; the labels are changed later by
        // changeMode.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = view.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mTextViews[i] = view.findViewById(tvResource[i]);
        }

        mIvChangeMode = view.findViewById(R.id.change_mode);

        mTvChangeMode = view.findViewById(R.id.change_mode_text);
    }

    @Override
    public void onClick(View v) {
        // Click feedback runs first. Each preset then sends its ivResource index as cw, so
        // iv_ctrl_8 sends 4 and iv_ctrl_5 to iv_ctrl_7 send 5 to 7.
        SdkUtil.clickFeedback(v);

        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                if (isColor) {
                    transformColor(colorValues[0] , 7);
                } else {
                    transformColor(0 , 0);
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor(colorValues[1] , 7);
                } else {
                    transformColor(0 , 1);
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor(colorValues[2] , 7);
                } else {
                    transformColor(0 , 2);
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor(colorValues[3] , 7);
                } else {
                    transformColor(0 , 3);
                }
                break;
            case R.id.iv_ctrl_5:
                if (isColor) {
                    transformColor(colorValues[4] , 7);
                } else {
                    transformColor(0 , 5);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    transformColor(colorValues[5] , 7);
                } else {
                    transformColor(0 , 6);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    transformColor(colorValues[6] , 7);
                } else {
                    transformColor(0 , 7);
                }
                break;
            case R.id.change_mode:
                changeMode();
                break;
            case R.id.iv_ctrl_8:
                if (isColor) {
                    transformColor(colorValues[6] , 7);
                } else {
                    transformColor(0 , 4);
                }
                break;
        }
    }

    /**
     * Fills RGB from color and the white channels from column cw of cws, moves the picker to
     * match, and sends at once with change time 0. Warm/cool callers pass color 0, so RGB is zero;
     * color callers pass cw 7, giving cold 255 and warm 0.
     */
    private void transformColor(int color , int cw) {
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);

        mColdVales = (int) (255.0 * cws[0][cw]);
        mWarmValues =  (int) (255.0 * cws[1][cw]);

        if (isColor) {
            mColorView.setPoint(SdkUtil.rgbToHsb(mRedValues, mGreenValues, mBlueValues));
        } else {
            // Hue 90 and brightness 1 are fixed and saturation carries the cold share, the mapping
            // the picker listener reads back; cw 5 gives cold 191 and a saturation of 191/255.
            float[] hsb = {90, mColdVales / 255.0f, 1};

            mColorView.setPoint(hsb);
        }
        updateColor(true, 0);
    }

    /**
     * Called from both onResume and the mode button; it switches the picker background and reloads
     * all eight icons and labels by index.
     */
    private void changeMode() {
        isColor = false;
        mColorView.setBackgroundImg(false);

        for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(yellowColorValues[i]);
                mTextViews[i].setText(getString(yellowColorStrings[i]));
        }
    }

    /**
     * A frame is sent only when reqUpdate is true or gap.isPassed() returns true. The 9-byte layout
     * is
     * 0x09, r, g, b, warm, cold, luminance, changeTime, 0x18.
     */
    private void updateColor(boolean reqUpdate , int changeTime) {
        // Both branches build the same frame; the color branch only adds allocating mHsb when it
        // is still null.
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }
            if (reqUpdate || gap.isPassed()) {
                // The throttle is queried again after the check; when reqUpdate short-circuits the
                // condition, this is its only call for this send.
                gap.isPassed();
                byte red = (byte) (mRedValues & 0xFF);
                byte green = (byte) (mGreenValues & 0xFF);
                byte blue = (byte) (mBlueValues & 0xFF);
                byte warmValues = (byte) (mWarmValues & 0xFF);
                byte coldValues = (byte) (mColdVales & 0xFF);
                // Any positive address, including the default 65535, forces the luminance byte to
                // 0.
                byte l = (byte) (mLuminanceValues & 0xFF);
                if (deviceAddress > 0) {
                    l = 0;
                }
                byte[] params = {0x09, red, green, blue, warmValues, coldValues, l, (byte) changeTime, 0x18};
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
                byte l = (byte) (mLuminanceValues & 0xFF);
                if (deviceAddress > 0) {
                    l = (byte) 0;
                }
                byte[] params = {0x09, red, green, blue, warmValues, coldValues, l, (byte) changeTime, 0x18};
                LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
            }
        }
    }

    /**
     * @param isUp true 时不受节流限制，直接发送亮度
     */
    private void onValueChange(boolean isUp) {
        // Brightness is sent when isUp is true or gap.isPassed() returns true.
        if (gap.isPassed() || isUp) {
            // As in updateColor, the throttle is queried again after the condition; brightness
            // then goes through LightController.setBrightness rather than the 0xE2 frame.
            gap.isPassed();
            LightController.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    /**
     * Bytes 0 to 4 are read as red, green, blue, warm and cool, and byte 6 as luminance, so params
     * needs at least seven bytes. Only the low byte of the source is compared, so it can match
     * only addresses 0 to 255.
     */
    private void onCurrColorValue(fh event) {
        NotificationInfo info = (NotificationInfo) event.a();
        int srcAddress = (info.src & 0xFF);
        byte[] params = info.params;
        if (srcAddress == deviceAddress && params != null) {
            int mCurrRed = (params[0] & 0xFF);
            int mCurrGreen = (params[1] & 0xFF);
            int mCurrBlue = (params[2] & 0xFF);
            int mCurrWarm = (params[3] & 0xFF);
            int mCurrCool = (params[4] & 0xFF);
            // This local shadows the field, so a reply moves the seek bar without changing the
            // luminance later sent.
            int mLuminanceValues = (params[6] & 0xFF);

            // Replies are skipped when red, green and blue are equal and all 0x00 or all 0xFF:
            // (0,0,0) and (255,255,255) are ignored, while (10,10,10) or (255,0,0) update the
            // view.
            if (mCurrRed != mCurrGreen || (mCurrRed != mCurrBlue || (mCurrRed != 0xFF && mCurrRed != 0x00))) {
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cool byte becomes saturation at hue 90, as in transformColor, so
                        // cool 51 places the point at 0.2.
                        mHsb = new float[]{90, mCurrCool / 255f, 1};

                        mColorView.setPoint( mHsb);
                        mCustomSeekBar.setPosition(mLuminanceValues / 100f);
                    }
                });
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both cases cast the event to fh, so events with these names must be fh instances.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                this.onCurrColorValue((fh) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((fh) event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations made in onCreateView.
        DeviceManager.application.removeEventListener(this);
    }


    /**
     * handle notification info event
     *
     * @param event
     */
    private synchronized void onOnlineStatusNotify(fh event ) {
        // Only items with nonzero status and an exact mesh address match move the seek bar; an
        // empty or null list does nothing.
        final List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList = (List<OnlineStatusNotification.OnlineStatusItem>)event.b();

        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0  ) {
            for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList) {
                final int meshAddress = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                int status = notificationInfo.status;
                final int d = notificationInfo.reserve;

                if (status != 0) {
                    if (meshAddress == deviceAddress) {
                        DeviceManager.handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Brightness under 5 snaps the bar to 0; otherwise 40 gives 0.4.
                                if (brightness < 5){
                                    mCustomSeekBar.setPosition( 0);
                                } else {
                                    mCustomSeekBar.setPosition(brightness/100f);
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * 获取上个页面传递过来的值
     */
    public void getData() {
        // Reads the host activity's intent, so the fragment must be attached; the defaults are
        // brightness 100 and address 65535.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress" , 65535);
        // Below 0x8000 only the low byte reaches lg.a; the default 65535 takes the hex branch and
        // becomes "ffff".
        if (deviceAddress < 0x8000) {
            mMeshAddress = "00" + lg.a(new byte[]{ (byte) deviceAddress });
        } else  {
            mMeshAddress = Integer.toHexString(deviceAddress);
        }
    }
}
