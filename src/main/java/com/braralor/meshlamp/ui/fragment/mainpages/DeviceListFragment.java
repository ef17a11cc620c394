/*
 * Lists groups and devices in one RecyclerView. The first rows are the entries of
 * DeviceManager.groupArray, read afresh at each bind, followed by the devices in mDevices.
 * MainActivity changes mDevices through the two notifyDataSetChanged overloads and refreshAllData,
 * and calls refreshGroup after group changes. Each row's tap opens DeviceDetailsActivity with an
 * address and a brightness in the extras, and group rows also open GroupManagerActivity on a long
 * press. Every update redraws the whole list.
 */
package com.braralor.meshlamp.ui.fragment.mainpages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.GroupInfo;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.GroupIconLoader;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.DeviceDetailsActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * Home page: the groups of DeviceManager.groupArray, then the devices MainActivity hands over. A
 * tap opens the device screen; a long press on a group opens its manager.
 */
public class DeviceListFragment extends BaseFragment {
    /**
     * Null until onCreateView runs, so scrollToTop needs the view to exist.
     */
    private RecyclerView mRecyclerView;
    // MainActivity may hand data before the view exists, so the list and adapter live here.
    private SparseArray<DeviceInfo2> mDevices = new SparseArray<>();
    private final ItemAdapter mAdapter = new ItemAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_device_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.screen_rv_device_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Shows these devices. A copy is kept, so the caller's later changes show at its next call.
     */
    public void notifyDataSetChanged(SparseArray<DeviceInfo2> devices) {
        // SparseArray.clone is shallow: the array is new, but the DeviceInfo2 objects are shared
        // with the caller, so changes to their fields show at the next bind.
        mDevices = devices.clone();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one changed device, adding it when it is not listed. The hint is not used.
     */
    public void notifyDataSetChanged(DeviceInfo2 device, int hint) {
        // An address already listed replaces its entry. A new address is inserted in key order,
        // which shifts later device rows down.
        mDevices.put(device.meshAddress, device);
        mAdapter.notifyDataSetChanged();
    }

    public void refreshGroup() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After a change of mesh: the old devices go.
     */
    public void refreshAllData() {
        // Groups are not cleared here; they still come from groupArray at each bind.
        mDevices.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        mRecyclerView.scrollToPosition(0);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final Intent intent = new Intent(getActivity(), DeviceDetailsActivity.class);
            // Positions below the group count are groups, e.g. with 2 groups and 3 devices,
            // position 1 is the second group and position 4 is device index 2.
            if (position < DeviceManager.groupArray.size()) {
                final int groupAddress = DeviceManager.groupArray.keyAt(position);
                GroupInfo group = DeviceManager.groupArray.valueAt(position);
                // The group's icon is a name; the bitmap is loaded from the asset of that name
                // with .png added.
                holder.ivIcon.setImageBitmap(GroupIconLoader.loadAsset(getActivity(), group.icon + ".png"));
                holder.tvName.setText(group.name);
                intent.putExtra("mCurrMeshAddress", groupAddress);
                // Group rows always pass 100 as the brightness.
                intent.putExtra("brightness", 100);
                // The long-press listener is set on group rows and cleared on device rows, since a
                // recycled row can change kind.
                holder.itemView.setOnLongClickListener(v -> {
                    Intent manager = new Intent(getActivity(), GroupManagerActivity.class);
                    manager.putExtra("mCurrMeshAddress", groupAddress);
                    startActivity(manager);
                    return true;
                });
            } else {
                DeviceInfo2 device = mDevices.valueAt(position - DeviceManager.groupArray.size());
                // update runs on the device before its icon, name and brightness are read for the
                // row and the extras.
                device.update();
                holder.ivIcon.setImageResource(device.icon);
                holder.tvName.setText(device.name);
                intent.putExtra("mCurrMeshAddress", device.meshAddress);
                intent.putExtra("brightness", device.brightness);
                holder.itemView.setOnLongClickListener(null);
            }
            // Each bind builds a new intent and listener, so a recycled row opens the address of
            // its latest binding.
            holder.itemView.setOnClickListener(v -> startActivity(intent));
        }

        @Override
        public int getItemCount() {
            // The group count is read from groupArray here, so refreshGroup only needs to redraw.
            return DeviceManager.groupArray.size() + mDevices.size();
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ItemHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.screen_iv_item_icon);
            tvName = (TextView) itemView.findViewById(R.id.screen_tv_item_name);
        }
    }
}
