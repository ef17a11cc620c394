/*
 * Edits a group's membership. onCreate reads the group address from the extra and takes its
 * GroupInfo from DeviceManager.groupArray. The list shows every entry of DeviceManager.deviceArray
 * with a check box for membership. A tap runs toggle, which sends the change through
 * LightController.setGroup, updates mGroup.devices, rewrites the group's whole member list in the
 * group table and redraws every row.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.GroupInfo;
import com.tuya.smart.common.LightController;
import com.tuya.smart.common.DataSerializer;
import com.braralor.meshlamp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lamps of a group (extra mCurrMeshAddress): every lamp of the mesh, members checked. A tap adds
 * the lamp to the group or takes it out, on the lamp, in GroupInfo.devices and in the group table.
 */
public class GroupEditDevActivity extends BaseActivity {
    /**
     * Group address from the extra; 0xFFFF when it is missing.
     */
    private int mGroupAddress;
    private GroupInfo mGroup;
    private final DeviceAdapter mAdapter = new DeviceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_group_edit);
        mGroupAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        // groupArray must hold this address; a null group would fail at the first isMember call.
        mGroup = DeviceManager.groupArray.get(mGroupAddress);
        RecyclerView list = (RecyclerView) findViewById(R.id.screen_rv_group_edit);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    /**
     * GroupInfo.devices holds each member address as both key and value.
     */
    private boolean isMember(int meshAddress) {
        return mGroup.devices.get(meshAddress) != null;
    }

    private void toggle(int meshAddress) {
        // Membership is read before anything changes, so one tap both decides and performs the add
        // or the remove.
        boolean add = !isMember(meshAddress);
        // The lamp is told first, then the map and the table are updated; whatever setGroup
        // returns is not looked at.
        LightController.setGroup(meshAddress, mGroupAddress, add);
        if (add) {
            mGroup.devices.put(meshAddress, meshAddress);
        } else {
            mGroup.devices.remove(meshAddress);
        }
        // Stored as the address list that DataConverter.parseDeviceList reads back.
        List<Integer> members = new ArrayList<>();
        // Walks the SparseArray by index, so members come out in ascending address order, e.g.
        // members 5 and 2 are stored as [2, 5].
        for (int i = 0; i < mGroup.devices.size(); i++) {
            members.add(mGroup.devices.valueAt(i));
        }
        // The group row is matched by the group address as decimal text, e.g. 0x8001 becomes
        // "32769".
        DeviceManager.getGroupDao().updateGroupDevice(DataSerializer.listToJson(members), String.valueOf(mGroupAddress));
        // Redraws every row so the tapped check box shows the new membership.
        mAdapter.notifyDataSetChanged();
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {
        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_item_group_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
            // Rows follow deviceArray's index order, and update runs on each device before its
            // icon and name are read.
            final DeviceInfo2 device = DeviceManager.deviceArray.valueAt(position);
            device.update();
            holder.ivIcon.setImageResource(device.icon);
            holder.tvName.setText(device.name);
            holder.cbMember.setChecked(isMember(device.meshAddress));
            // The device is captured at each bind, so a recycled row toggles the device it was
            // last bound to.
            holder.itemView.setOnClickListener(v -> toggle(device.meshAddress));
        }

        @Override
        public int getItemCount() {
            return DeviceManager.deviceArray.size();
        }
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        CheckBox cbMember;

        DeviceHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.screen_iv_item_icon);
            tvName = (TextView) itemView.findViewById(R.id.screen_tv_item_name);
            cbMember = (CheckBox) itemView.findViewById(R.id.screen_cb_member);
        }
    }
}
