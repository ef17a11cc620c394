/*
 * Drives the brightness of one lamp from a preset row and a slider, and mirrors the lamp's
 * reported state back onto the slider. onCreateView binds the views, reads the address and
 * brightness from the activity's intent and registers for two named events, which onDestroy
 * unregisters. Slider moves and preset taps store a 0-100 level in mLuminanceValues and pass it to
 * LightController.setBrightness, throttled by the shared TimeGap unless the action is final. A
 * preset tap also sends a fixed color command 300 later, through DeviceManager.handler. The high
 * byte of mDeviceType picks the icon set and whether the warm or the cold channel is switched
 * fully on.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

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
import com.tuya.smart.common.LightController;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * 单灯控制
 */
public class SingleCoolCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    /**
     * Level sent to the lamp, 0-100. It is 0 until onCreateView sets it to 100, and is then
     * replaced by the slider (position times 100) or by a wcVals preset.
     */
    public int mLuminanceValues;
    /**
     * Built by getData: below 0x8000 it is "00" followed by lg.a of the address's low byte,
     * otherwise the plain hex string, so 0xc001 gives "c001".
     */
    String mMeshAddress;
    //level 从0-100
    private final int[] wcVals = new int[]{100, 75, 50, 25};

    /**
     * Mesh address from the intent extra "mCurrMeshAddress", 0xffff if it is absent; all commands
     * and event matching use it.
     */
    private int deviceAddress;
    private ColorPickView mColorView;
    private float[] mHsb;
    private CustomSeekBar mCustomSeekBar;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    /**
     * ivResource and tvResource pair up by index with wcVals and the icon and label arrays, so all
     * of them must keep the same order and length.
     */
    private int[] ivResource = new int[]{R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4};
    private int[] tvResource = new int[]{R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4};

    /**
     * Icons shown when the device type's high byte is 0xa5; the other set is coldColorValues.
     */
    private final int[] yellowColorValues = new int[]{R.drawable.icon_sun_set_color, R.drawable.icon_sun_light_color,
            R.drawable.icon_candle_color, R.drawable.icon_hypnotic_color};
    private final int[] coldColorValues = new int[]{R.drawable.icon_one_channel_level1,R.drawable.icon_one_channel_level2,
    R.drawable.icon_one_channel_level3, R.drawable.icon_one_channel_level4};
    /**
     * Labels that both icon sets use; each matches the wcVals entry at the same index.
     */
    private final String[] yellowColorStrings = new String[]{"100%", "75%", "50%", "25%"};
    private int mBrightness;
    /**
     * Shared by onValueChange and updateColor, so brightness and color sends draw on the same
     * throttle.
     */
    private SdkUtil.TimeGap gap = new SdkUtil.TimeGap(80L);
    /**
     * 控制命令(命令类型)
     */
    private byte[] params;
    /**
     * Type of the device from DeviceManager.deviceArray; only its value shifted right by 8 is
     * compared, against 0xa5.
     */
    private int mDeviceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_channel_ctrl, container, false);
        // initView runs first because initListener attaches to mCustomSeekBar. getData then fills
        // deviceAddress before onStart requests the color.
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;
        // Both registrations go through one listener, this fragment; performed tells the events
        // apart and onDestroy removes them.
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        DeviceManager.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);


        return view;
    }



    private void initListener() {
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isUp) {
                // The cast truncates toward zero, so a position of 0.456 becomes 45.
                mLuminanceValues=(int)(position*100);
                onValueChange(isUp);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the lamp for its color; the reply arrives as EVENT_GET_COLOR and is handled in
        // onCurrColorValue.
        LightController.requestColor(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon set is refreshed on every resume from mDeviceType, which getData already read.
        changeMode();
        // Addresses above 0x8000 ignore the brightness extra and show a full slider after a 50
        // delay. The value 0x8000 itself goes to the else branch, where a brightness of 60 gives
        // 0.6.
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
        // Both arrays get the length of their id table. The tables are both four long, so one loop
        // index is valid for each.
        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];
        mColorView = v.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = v.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = v.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mTextViews[i] = v.findViewById(tvResource[i]);
        }
    }

    @Override
    public void onClick(View v) {
        SdkUtil.clickFeedback(v);
        // Ids outside the four cases leave mLuminanceValues as it was, but the brightness and
        // color sends below still run.
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                mLuminanceValues=wcVals[0];
                break;
            case R.id.iv_ctrl_2:
                mLuminanceValues=wcVals[1];
                break;
            case R.id.iv_ctrl_3:
                mLuminanceValues=wcVals[2];
                break;
            case R.id.iv_ctrl_4:
                mLuminanceValues=wcVals[3];
                break;

        }
        // Passing true makes the send skip the throttle.
        onValueChange(true);
        // The color command follows 300 after the brightness send, with reqUpdate true and a
        // change time of 0.
        DeviceManager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateColor(true,0);
            }
        },300);

    }

    private void changeMode() {
        // A type of 0xa501 shifts to 0xa5 and takes the warm icons; 0x3301 shifts to 0x33 and
        // takes the cold ones.
        if (mDeviceType >> 8 == 0xa5) {
            mColorView.setCWBgImg(false);
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(yellowColorValues[i]);
                mTextViews[i].setText(yellowColorStrings[i]);
            }
        } else {
            mColorView.setCWBgImg(true);
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(coldColorValues[i]);
                mTextViews[i].setText(yellowColorStrings[i]);
            }
        }
    }

    /**
     * 调节亮度
     *
     * @param isUP true 时不受节流限制
     */
    private void onValueChange(boolean isUP) {

        // gap.isPassed() is evaluated first, even when isUP is true. It is then called again inside
        // the branch.
        if (gap.isPassed() || isUP) {
            gap.isPassed();
            LightController.setBrightness(deviceAddress, mLuminanceValues);
        }
    }

    /**
     * 根据 CW RGB 设置发送颜色命令
     *
     * @param reqUpdate 是否紧急更新RGBCW设置
     * @param changeTime 渐变更新时间
     */
    private void updateColor(boolean reqUpdate, int changeTime) {

        // When reqUpdate is true, || skips gap.isPassed() in the condition. Only the call inside
        // the branch runs.
        if (reqUpdate || gap.isPassed()) {
            gap.isPassed();
            byte red = (byte) 0;
            byte green = (byte) 0;
            byte blue = (byte) 0;
            // Red, green and blue stay 0, and exactly one of warm and cold is 0xff: warm for high
            // byte 0xa5, cold otherwise.
            byte warm = (byte) (mDeviceType >> 8 == 0xa5 ? 0xff : 0);
            byte cold = (byte) (mDeviceType >> 8  == 0xa5 ? 0 : 0xff);
            // Low byte of the level. Any positive address resets it to 0, so only addresses of 0
            // or below keep it.
            byte w = (byte) (mLuminanceValues & 0xff);
            if (deviceAddress > 0) {
                w = 0;
            }
            // Nine-byte payload in this order: 0x09, the three color bytes, warm, cold, w, the
            // change time, then 0x18. It is sent with opcode 0xE2.
            params = new byte[]{0x09, red, green, blue, warm, cold, w, (byte) changeTime, 0x18};

            LightController.sendCommand(deviceAddress, (byte) 0xE2, params);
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
        // Only the low byte of the source is kept, so a source of 0x1203 is compared as 0x03.
        address = address & 0xFF;

        byte[] params = info.params;
        if (address == deviceAddress && params != null) {
            final int r = params[0] & 0xFF;
            final int g = params[1] & 0xFF;
            final int b = params[2] & 0xFF;
            int cold = params[3] & 0xFF;
            int warm = params[4] & 0xFF;
            final int w = params[6] & 0xFF;
            // && binds tighter than ||. The slider moves unless all three channels are equal and
            // at 0 or 255, so 255,255,255 is skipped and 10,10,10 is posted.
            if (r != g || r != b || r != 255 && r != 0) {
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on DeviceManager.handler; a w of 80 sets the slider to 0.8.
                        mCustomSeekBar.setPosition(w / 100f);
                    }
                });
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Compares the string from event.c() with the two event names registered in onCreateView;
        // any other string is ignored.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((fh) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((fh) event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One call removes this listener, covering both event names registered in onCreateView.
        DeviceManager.application.removeEventListener(this);

    }

    /**
     * 处理登陆实时状态广播
     *
     * @param event 在线状态事件
     */
    private synchronized void onOnlineStatusNotify(fh event) {
        // Unchecked cast: every element is taken to be OnlineStatusNotification.OnlineStatusItem.
        List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList = (List) event.b();

        // A null or empty list changes nothing.
        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0) {
            for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList) {
                int address = notificationInfo.meshAddress;
                final int brightness = notificationInfo.brightness;
                int powerState = notificationInfo.status;
                int τemp = notificationInfo.reserve;

                // Items whose status is 0 are skipped, so they never move the slider.
                if (powerState == 0) {
                    continue;
                }
                // Here the full mesh address is compared, unlike the low byte used for color
                // replies.
                if (address == deviceAddress) {
                    DeviceManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Brightness below 5 snaps the slider to 0; 3 gives 0, and 40 gives
                            // 0.4.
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
    public void getData(){

        // Defaults to 100 when the activity supplies no brightness extra.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        if (deviceAddress < 0x8000) {
            mMeshAddress = "00" + lg.a(new byte[]{(byte) deviceAddress});
        } else {
            mMeshAddress = Integer.toHexString(deviceAddress);
        }
        // Needs an entry for deviceAddress in DeviceManager.deviceArray, because .type is read
        // with no null check.
        mDeviceType = DeviceManager.deviceArray.get(deviceAddress).type;
    }

}
