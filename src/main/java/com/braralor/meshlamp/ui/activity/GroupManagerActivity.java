/*
 * Shows one lamp group, chosen by the mesh address in the launching intent, and lets the user edit
 * its name, icon, controller key bindings and device list. initData must run first: it loads
 * DeviceManager's groups and devices if needed, resolves mGroup and builds the adapters that
 * findViews, initViews and the listeners rely on. Each dialog changes mGroup in memory and records
 * the change through DeviceManager.getGroupDao(). Key toggles are also sent through
 * LightController. mCurrentIconIndex is shared by the icon dialog and IconItemAdapter, and the
 * device grid reads mGroup.devices against DeviceManager.deviceArray.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.GroupInfo;
import com.tuya.smart.common.GroupIconLoader;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.DataSerializer;
import com.tuya.smart.common.LightController;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.List;

/**
 * showToast, used for input and rename errors, is inherited from the superclass chain rather than
 * defined here.
 */
public class GroupManagerActivity extends BaseActivity {
    /**
     * Group address taken from the intent. It is the key into groupArray and the DAO key for the
     * name and key list, and it is passed to LightController and to GroupEditDevActivity.
     */
    private int mMeshAddress;
    /**
     * This is the object held in DeviceManager.groupArray, not a copy. Name, icon and key edits
     * made here are therefore visible to any other code that reads that array.
     */
    private GroupInfo mGroup;

    private TextView mTvGroupName;
    private TextView mTvBindKeyNum;


    private ImageView mIvGroupIcon;
    private ImageView mDelIcon;
    private ImageView mAddIcon;
    private RecyclerView mRlCurrentDev;
    private RelativeLayout mRlayoutBack;

    private LinearLayout mLlayoutIconChoose;
    private LinearLayout mLlayoutGroupName;
    private LinearLayout mLlayoutKeyBind;

    /**
     * Icons from GroupIconLoader.loadAll. A list index is an icon index, so IconItemAdapter
     * compares positions directly with mCurrentIconIndex and mGroup.icon.
     */
    private List<Bitmap> bitmaps;
    /**
     * Holds controller key codes 0x8001 to 0x8004. Other values stay in the list but are ignored
     * by refreshBindListText and the key dialog.
     */
    private List<Integer> mKeyList;

    private IconItemAdapter mIconItemAdapter;
    private DeviceAdapter mDeviceAdapter;

    /**
     * Icon index picked in the chooser. It starts at mGroup.icon, changes on each tap in
     * IconItemAdapter and reaches mGroup.icon only when the dialog is confirmed.
     */
    private int mCurrentIconIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        StatusBarUtil.setColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // The order matters: initData sets mGroup, mKeyList and both adapters, findViews fills the
        // view fields, and only then can initViews and addListener use them.
        initData();
        findViews();
        initViews();
        addListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The add and delete icons open GroupEditDevActivity for this address. Coming back rebinds
        // the device grid from mGroup.devices as it stands then.
        if(mDeviceAdapter != null)
            mDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        // Loaded once per activity. The icon grid's item count follows the size of this list.
        bitmaps = GroupIconLoader.loadAll();

        // Both arrays are static on DeviceManager and are loaded only while still null, so arrays
        // loaded earlier are reused as they are. Device loading is needed because DeviceAdapter
        // reads deviceArray.
        if(DeviceManager.groupArray == null) //群组未加载
            DeviceManager.getInstance().loadGroups();
        if(DeviceManager.deviceArray == null) //设备未加载
            DeviceManager.getInstance().loadDevices();
        // The intent must carry an address that DeviceManager.groupArray holds. When the extra is
        // absent the address becomes 0xFFFF, and mGroup is dereferenced on the next line either
        // way.
        mGroup = DeviceManager.groupArray.get(mMeshAddress);
        // mKeyList is the same list object as mGroup.ctrlKeyBind, not a copy. Toggles in
        // mKeyBindOnClickListener therefore change the group directly, and popKeyBindDialog reads
        // mGroup.ctrlKeyBind to see them.
        mKeyList = mGroup.ctrlKeyBind;
        // The chooser highlights this index when first opened, so it starts from the stored icon.
        mCurrentIconIndex = mGroup.icon;

        // Both adapters are built before any view exists. The same IconItemAdapter instance serves
        // every icon dialog opened later.
        mIconItemAdapter = new IconItemAdapter(GroupManagerActivity.this);
        mDeviceAdapter = new DeviceAdapter(GroupManagerActivity.this);
    }

    private void findViews() {
        mTvGroupName = (TextView) findViewById(R.id.tv_manager_group_name);
        mTvBindKeyNum = (TextView) findViewById(R.id.tv_manager_bind_num);
        mIvGroupIcon = (ImageView) findViewById(R.id.iv_manager_group_icon);
        mDelIcon = (ImageView) findViewById(R.id.iv_manager_del_icon);
        mAddIcon = (ImageView) findViewById(R.id.iv_manager_add_icon);
        mRlCurrentDev = (RecyclerView) findViewById(R.id.rl_manager_current_device);
        mRlayoutBack = (RelativeLayout) findViewById(R.id.ll_back_view);
        mLlayoutIconChoose = (LinearLayout) findViewById(R.id.llayout_icon_choose);
        mLlayoutGroupName = (LinearLayout) findViewById(R.id.llayout_group_name);
        mLlayoutKeyBind = (LinearLayout) findViewById(R.id.llayout_bind_key);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The header name is read from the group DAO by address, not from mGroup.name.
        // changeGroupName writes both, so they agree after an edit.
        mTvGroupName.setText(DeviceManager.getGroupDao().queryGroupName(Integer.toString(mMeshAddress)));
        // Four devices per row.
        mRlCurrentDev.setLayoutManager(new GridLayoutManager(GroupManagerActivity.this, 4));
        mRlCurrentDev.addItemDecoration(new DividerGridItemDecoration(GroupManagerActivity.this, 8, Color.parseColor("#00FFFFFF")));
        mRlCurrentDev.setAdapter(mDeviceAdapter);

        // The asset name is the icon index plus ".png"; for example, icon 3 passes "3.png".
        mIvGroupIcon.setImageBitmap(GroupIconLoader.loadAsset(GroupManagerActivity.this, mGroup.icon + ".png"));
        refreshBindListText();
    }

    /**
     * Builds the bound-key label in list order, not sorted. For example, [0x8003, 0x8001] appends
     * "k3 k1 ", and the trim gives "k3 k1". An empty list, or one with only unknown codes, shows
     * "".
     */
    private void refreshBindListText() {
        mTvBindKeyNum.setText("");
        StringBuilder builder = new StringBuilder();
        for(int i : mKeyList) {
            switch (i) {
                case 0x8001:
                    builder.append("k1 ");
                    break;
                case 0x8002:
                    builder.append("k2 ");
                    break;
                case 0x8003:
                    builder.append("k3 ");
                    break;
                case 0x8004:
                    builder.append("k4 ");
                    break;
                default:
                    break;
            }
        }
        if(builder.length() > 0){
            // Drops the trailing space. The length guard keeps an empty builder from getting a
            // start index of -1.
            builder = builder.replace(builder.length() - 1, builder.length(), "");
        }
        mTvBindKeyNum.setText(builder.toString());
    }

    /**
     * 添加监听
     */
    private void addListener() {
        mLlayoutGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popNameEditDialog();
            }
        });
        mLlayoutIconChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popIconChooseDialog();
            }
        });
        mLlayoutKeyBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popKeyBindDialog();
            }
        });
        // Both icons share one listener, because adding and removing are both done in
        // GroupEditDevActivity.
        mAddIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mDelIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mRlayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 更改群组名称
     */
    private void popNameEditDialog(){
        // The layout is put into the dialog's window only after show(). If getWindow() is null,
        // the shown dialog gets no content or buttons.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mAlertDialog.show();
        final Window window = mAlertDialog.getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_change_group_name);
            mAlertDialog.getWindow().clearFlags(131080);
            mAlertDialog.getWindow().setSoftInputMode(4);

            final EditText edtNewGroupName = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            // The current name is only a hint; the field starts empty. Confirming without typing
            // is rejected by the empty check below.
            edtNewGroupName.setHint(mGroup.name);
            edtNewGroupName.setFocusable(true);
            edtNewGroupName.setFocusableInTouchMode(true);

            // Focus and the soft keyboard toggle run 100 ms later on DeviceManager.handler.
            // toggleSoftInput flips the keyboard state rather than forcing it shown.
            DeviceManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtNewGroupName.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            },100);

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimming makes a name made only of spaces count as empty, so it is refused
                    // with a toast and the dialog stays open.
                    final String groupName = edtNewGroupName.getText().toString().trim();

                    if (TextUtils.isEmpty(groupName)) {
                        showToast(getString(R.string.name_can_not_null));
                        return;
                    }

                    // When SdkUtil.isCloudMode() is true, the name changes locally only after
                    // renameGroup succeeds. On error the dialog stays open and shows the error
                    // code. Otherwise the local change is made directly.
                    if(SdkUtil.isCloudMode()) {
                        mGroup.meshGroup.renameGroup(groupName, new IResultCallback() {
                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                showToast(errorCode);
                            }

                            @Override
                            public void onSuccess() {
                                changeGroupName(groupName, mAlertDialog);
                            }
                        });
                    } else {
                        changeGroupName(groupName, mAlertDialog);
                    }
                }
            } );
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 更改群组名称
     */
    private void changeGroupName(String groupName, AlertDialog mAlertDialog) {
        mTvGroupName.setText(groupName);
        mGroup.name = groupName;
        DeviceManager.getGroupDao().updateGroupName(mGroup.name, Integer.toString(mMeshAddress));
        mAlertDialog.dismiss();
    }

    /**
     * 选择群组图标
     */
    private void popIconChooseDialog(){
        // Snapshot of the index before any taps, so cancel can undo selections made inside the
        // dialog.
        final int iconTemp = mCurrentIconIndex;
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_choose_group_icon);
            mAlertDialog.getWindow().clearFlags(131080);
            mAlertDialog.getWindow().setSoftInputMode(4);

            RecyclerView rlChooseIcon = (RecyclerView) window.findViewById(R.id.rl_choose_group_item);
            rlChooseIcon.setLayoutManager(new GridLayoutManager(GroupManagerActivity.this, 4));
            // Item spacing is 1 dp converted to pixels, while the device grid uses the raw value
            // 8.
            rlChooseIcon.addItemDecoration(new DividerGridItemDecoration(GroupManagerActivity.this, (int) SdkUtil.dp2px(1.0), Color.parseColor("#00FFFFFF")));
            // Reusing the shared adapter means the highlight shows mCurrentIconIndex as it stands,
            // which matches mGroup.icon after any earlier confirm or cancel.
            rlChooseIcon.setAdapter(mIconItemAdapter);

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm applies the index last tapped to the header image, mGroup.icon and
                    // the DAO at once.
                    mIvGroupIcon.setImageBitmap(GroupIconLoader.loadAsset(GroupManagerActivity.this, mCurrentIconIndex + ".png"));
                    mGroup.icon = mCurrentIconIndex;
                    // The icon is recorded under mGroup.groupId as text, while the name and key list are
                    // recorded under mMeshAddress.
                    DeviceManager.getGroupDao().updateGroupIcon(String.valueOf(mGroup.groupId), String.valueOf(mCurrentIconIndex));

                    mAlertDialog.dismiss();
                }
            } );
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this button restores the snapshot. Closing the dialog any other way
                    // leaves mCurrentIconIndex at the last tapped icon.
                    mCurrentIconIndex = iconTemp;
                    mAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 控制器绑定
     */
    private void popKeyBindDialog(){
        // Key toggles take effect and are recorded at tap time in mKeyBindOnClickListener. For
        // that reason, confirm and cancel below both only dismiss the dialog and revert nothing.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (null != window) {
            /*设置Dialog样式*/
            window.setContentView(R.layout.dialog_bind_controller);
            mAlertDialog.getWindow().clearFlags(131080);
            mAlertDialog.getWindow().setSoftInputMode(4);

            ImageView ivKey1 = (ImageView) window.findViewById(R.id.iv_key1);
            ImageView ivKey2 = (ImageView) window.findViewById(R.id.iv_key2);
            ImageView ivKey3 = (ImageView) window.findViewById(R.id.iv_key3);
            ImageView ivKey4 = (ImageView) window.findViewById(R.id.iv_key4);

            /*初始化显示*/
            if(mGroup.ctrlKeyBind != null){
                for(int i = 0; i < mGroup.ctrlKeyBind.size(); i++){
                    switch (mGroup.ctrlKeyBind.get(i)){
                        case 0x8001:
                            ivKey1.setImageResource(R.drawable.key_1_icon_sel);
                            break;
                        case 0x8002:
                            ivKey2.setImageResource(R.drawable.key_2_icon_sel);
                            break;
                        case 0x8003:
                            ivKey3.setImageResource(R.drawable.key_3_icon_sel);
                            break;
                        case 0x8004:
                            ivKey4.setImageResource(R.drawable.key_4_icon_sel);
                            break;
                    }
                }
            }

            // The four keys share one listener, which tells them apart by view id.
            ivKey1.setOnClickListener(mKeyBindOnClickListener);
            ivKey2.setOnClickListener(mKeyBindOnClickListener);
            ivKey3.setOnClickListener(mKeyBindOnClickListener);
            ivKey4.setOnClickListener(mKeyBindOnClickListener);

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {//确定
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                }
            } );
            cancel.setOnClickListener(new View.OnClickListener() {//取消
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 控制器绑定按钮监听
     */
    private View.OnClickListener mKeyBindOnClickListener = new View.OnClickListener() {
        // Each tap toggles one key. If the key is in mKeyList it is removed, its icon is
        // unselected, LightController.unbindKey is called, the list is recorded and the method
        // returns early. Otherwise the key is added, LightController.bindKey is called, and the
        // shared tail after the switch refreshes and records. The add happens only when no match
        // was found, so this path never puts a key in twice.
        @Override
        public void onClick(View v) {
            // The listener is attached only to the four key ImageViews, so the cast holds.
            ImageView iv = (ImageView) v;
            switch (v.getId()) {
                case R.id.iv_key1:
                    // Trace: with [0x8001], tapping key 2 finds no match, adds it to give [0x8001,
                    // 0x8002], calls bindKey, then the tail shows "k1 k2" and stores the list.
                    // Tapping key 1 next removes index 0, leaving [0x8002] and the label "k2".
                    for(int i = 0; i < mKeyList.size(); i++){
                        if(mKeyList.get(i) == 0x8001){
                            // remove is given an int index, so it removes by position rather than
                            // by value. The loop then returns, so the shifted indices are never
                            // visited.
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_1_icon_nor);
                            LightController.unbindKey(mMeshAddress, 0x8001);
                            // The key list is stored as JSON under the address through
                            // updateGroupAlarmScene, the same call the shared tail makes.
                            DeviceManager.getGroupDao().updateGroupAlarmScene(DataSerializer.listToJson(mKeyList), String.valueOf(mMeshAddress));
                            refreshBindListText();
                            return;
                        }
                    }
                    // The break after bindKey leads to the shared tail, which refreshes the label
                    // and stores the list.
                    mKeyList.add(0x8001);
                    iv.setImageResource(R.drawable.key_1_icon_sel);
                    LightController.bindKey(mMeshAddress, 0x8001);
                    break;
                case R.id.iv_key2:
                    for(int i = 0; i < mKeyList.size(); i++){
                        if(mKeyList.get(i) == 0x8002){
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_2_icon_nor);
                            LightController.unbindKey(mMeshAddress, 0x8002);
                            DeviceManager.getGroupDao().updateGroupAlarmScene(DataSerializer.listToJson(mKeyList), String.valueOf(mMeshAddress));
                            refreshBindListText();
                            return;
                        }
                    }
                    mKeyList.add(0x8002);
                    iv.setImageResource(R.drawable.key_2_icon_sel);
                    LightController.bindKey(mMeshAddress, 0x8002);
                    break;
                case R.id.iv_key3:
                    for(int i = 0; i < mKeyList.size(); i++){
                        if(mKeyList.get(i) == 0x8003){
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_3_icon_nor);
                            LightController.unbindKey(mMeshAddress, 0x8003);
                            DeviceManager.getGroupDao().updateGroupAlarmScene(DataSerializer.listToJson(mKeyList), String.valueOf(mMeshAddress));
                            refreshBindListText();
                            return;
                        }
                    }
                    mKeyList.add(0x8003);
                    iv.setImageResource(R.drawable.key_3_icon_sel);
                    LightController.bindKey(mMeshAddress, 0x8003);
                    break;
                case R.id.iv_key4:
                    for(int i = 0; i < mKeyList.size(); i++){
                        if(mKeyList.get(i) == 0x8004){
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_4_icon_nor);
                            LightController.unbindKey(mMeshAddress, 0x8004);
                            DeviceManager.getGroupDao().updateGroupAlarmScene(DataSerializer.listToJson(mKeyList), String.valueOf(mMeshAddress));
                            refreshBindListText();
                            return;
                        }
                    }
                    mKeyList.add(0x8004);
                    iv.setImageResource(R.drawable.key_4_icon_sel);
                    LightController.bindKey(mMeshAddress, 0x8004);
                    break;
            }
            refreshBindListText();
            DeviceManager.getGroupDao().updateGroupAlarmScene(DataSerializer.listToJson(mKeyList), String.valueOf(mMeshAddress));
        }
    };

    /**
     * 群组图标 Adapter
     */
    class IconItemAdapter extends RecyclerView.Adapter{
        /**
         * Positions are icon indices into bitmaps; a tap records the position as the current
         * choice.
         */
        private Context mContext;

        public IconItemAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_icon_item, parent, false);
            RecyclerView.ViewHolder holder = new IconViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            IconViewHolder viewHolder = (IconViewHolder) holder;
            // Recycled holders may still carry the highlight color, so each bind resets to the
            // plain background before highlighting the current index.
            viewHolder.ivIcon.setBackgroundColor(Color.parseColor("#EAEAEA"));
            if (position == mCurrentIconIndex){
                viewHolder.ivIcon.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            viewHolder.ivIcon.setImageBitmap(bitmaps.get(position));
            viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the item is bound. notifyDataSetChanged
                    // rebinds every item, which moves the highlight off the previous choice.
                    mCurrentIconIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows the loaded bitmaps, so every loaded icon can be chosen.
            return bitmaps.size();
        }

        /**
         * IconViewHolder
         */
        class IconViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;

            IconViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_group_icon_item);
            }
        }
    }

    /**
     * 设备 Adapter
     */
    class DeviceAdapter extends RecyclerView.Adapter{
        /**
         * One cell per device in mGroup.devices, each showing that device's icon and name.
         */
        private Context mContext;

        public DeviceAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item, parent, false);
            RecyclerView.ViewHolder deviceViewHolder = new DeviceViewHolder(view);
            return deviceViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            // Each position is read from mGroup.devices with valueAt, and that value is the key
            // into DeviceManager.deviceArray. device.update() is called before icon and name are
            // read.
            DeviceInfo2 device = DeviceManager.deviceArray.get(mGroup.devices.valueAt(position));
            device.update();
            viewHolder.ivIcon.setImageResource(device.icon);
            viewHolder.tvName.setText(device.name);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the group or its device collection is null, so the grid stays empty
            // instead of reading devices.
            return (mGroup != null && mGroup.devices != null) ? mGroup.devices.size() : 0;
        }

        /**
         * DeviceViewHolder
         */
        class DeviceViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;
            private TextView tvName;

            DeviceViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            }
        }
    }

    /**
     * 编辑/删除群组设备
     */
    private View.OnClickListener mDeviceManagerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the same extra key and address this activity was started with. onRestart
            // rebinds the grid when the user comes back.
            Intent intent = new Intent(GroupManagerActivity.this, GroupEditDevActivity.class);
            intent.putExtra("mCurrMeshAddress", mMeshAddress);
            startActivity(intent);
        }
    };
}
