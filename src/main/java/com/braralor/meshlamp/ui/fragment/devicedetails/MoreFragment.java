/*
 * Shows a three-column grid of extra-function tiles for one mesh device. The mesh address comes
 * from the activity's intent and decides which SdkUtil.getMoreItems list is loaded.
 * FunctionListAdapter reads that list and that address from the fragment. Tapping a tile's icon
 * opens MoreActivity with the tile's pageType and the same address. FunctionViewHolder keeps the
 * title and icon views of one breath_item_view tile.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.MoreItem;
import com.tuya.smart.common.SdkUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.List;

public class MoreFragment extends BaseFragment {


    private RecyclerView mMoreFunction;
    private List<MoreItem> mFunctionItemList;
    private int mDeviceMeshAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        mMoreFunction = (RecyclerView) view.findViewById(R.id.more_function_list);
        // When the extra is missing, the default 0xffff (65535) is at least 32768, so the fixed
        // 41215 list is used.
        mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        // Addresses below 32768 (0x8000) read the type field of the device's entry in
        // DeviceManager.deviceArray, so such an address must have an entry there. Higher addresses
        // use the list from SdkUtil.getMoreItems(41215).
        if (mDeviceMeshAddress < 32768) {
            mFunctionItemList = SdkUtil.getMoreItems(DeviceManager.deviceArray.get(mDeviceMeshAddress).type);
        } else {
            mFunctionItemList = SdkUtil.getMoreItems(41215);
        }
        mMoreFunction.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Tiles are separated by a divider 1 dp wide in the status_bar colour.
        mMoreFunction.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) SdkUtil.dp2px(1.0), getActivity().getResources().getColor(R.color.status_bar)));
        mMoreFunction.setAdapter(new FunctionListAdapter());
        return view;
    }

    class FunctionListAdapter extends RecyclerView.Adapter {
        private FunctionListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.breath_item_view, null);
            return new FunctionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FunctionViewHolder functionViewHolder = (FunctionViewHolder) holder;
            final MoreItem functionItem = mFunctionItemList.get(position);
            functionViewHolder.mIcon.setImageResource(functionItem.icon);
            functionViewHolder.mTitle.setText(functionItem.title);
            // Only the icon takes taps, not the whole tile. functionItem is final so each listener
            // keeps its own item's pageType.
            functionViewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MoreActivity.class);
                    intent.putExtra("page_type", functionItem.pageType);
                    intent.putExtra("mCurrMeshAddress", mDeviceMeshAddress);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {

            // For addresses of 32768 and above, the last list entry is not shown; a list of 6
            // items, for example, shows 5. A null list shows no tiles.
            return mFunctionItemList != null ?
                    mDeviceMeshAddress < 32768 ? mFunctionItemList.size() : mFunctionItemList.size() - 1
                    : 0;
        }


    }

    static class FunctionViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        ImageView mIcon;

        FunctionViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.breath_text);
            mIcon = (ImageView) itemView.findViewById(R.id.breath_img);
        }
    }


}
