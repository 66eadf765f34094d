/*
 * Feeds a RecyclerView a list of districts, optionally preceded by one header row that shows the
 * currently selected address. The header exists only when selectedAddress is non-empty.
 * getItemCount, getItemViewType and onBindViewHolder all apply that same test, so a header shifts
 * every district down by one position. Tapping a district row passes that district to the
 * registered listener; the header row has no click handling. setDistricts triggers a full refresh,
 * while the address and listener setters only store their value for the next bind.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.SortableItem;

import java.util.ArrayList;
import java.util.List;

public class DistrictAdapter extends RecyclerView.Adapter {

    private final static String TAG = DistrictAdapter.class.getSimpleName();

    private List<SortableItem> districts = new ArrayList<>();
    private String selectedAddress;
    private OnDistrictClickListener listener;

    @Override
    public int getItemCount() {
        int size = districts.size();
        // A non-empty address adds one header row; for example, 3 districts plus an address give 4
        // rows.
        if(!TextUtils.isEmpty(selectedAddress)){
            size += 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 2 marks the address header and type 1 a district row. These are the only two
        // values returned, and onCreateViewHolder inflates a matching layout for each.
        if(position == 0 && !TextUtils.isEmpty(selectedAddress)){
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        View view = null;
        if(viewType == 2){
            view = View.inflate(context, R.layout.layout_item_selected_address, null);
            holder = new SelectedAddressViewHolder(view);
        } else if(viewType == 1) {
            view = View.inflate(context, R.layout.layout_item_district, null);
            holder = new DistrictViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = this.getItemViewType(position);
        if(viewType == 2){
            SelectedAddressViewHolder curHolder = (SelectedAddressViewHolder) holder;
            curHolder.setAddress(selectedAddress);
        } else if(viewType == 1) {
            DistrictViewHolder curHolder = (DistrictViewHolder) holder;
            // With a header present, row positions run one ahead of list indexes: in the 4-row
            // example, position 2 binds districts.get(1).
            if(TextUtils.isEmpty(selectedAddress)){
                curHolder.bind(districts.get(position));
            } else {
                curHolder.bind(districts.get(position - 1));
            }
        }
    }

    public void setOnDistrictClickListener(OnDistrictClickListener listener){
        this.listener = listener;
    }

    public void setSelectedAddress(String selectedAddress){
        this.selectedAddress = selectedAddress;
    }

    public void setDistricts(List<SortableItem> districts){
        this.districts = districts;
        this.notifyDataSetChanged();
    }

    private class SelectedAddressViewHolder extends RecyclerView.ViewHolder {

        private TextView addressView;

        public SelectedAddressViewHolder(View view) {
            super(view);
            addressView = (TextView) view.findViewById(R.id.selectedAddressText);
        }

        public void setAddress(String address){
            this.addressView.setText(address);
        }

    }

    private class DistrictViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView checkedView;

        public DistrictViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.districtNameText);
            checkedView = (ImageView) view.findViewById(R.id.select_province_selected_view);
        }

        public void bind(final SortableItem district){
            nameView.setText(district.name);
            // Both branches set the check mark and the selected state, because holders are reused
            // across districts.
            if(district.selected == true){
                checkedView.setVisibility(View.VISIBLE);
                nameView.setSelected(true);
            } else {
                checkedView.setVisibility(View.GONE);
                nameView.setSelected(false);
            }
            // A fresh listener is attached on every bind, so a recycled row reports the district
            // it currently shows rather than the one it was first bound to.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onDistrictSelected(district);
                    }
                }
            });
        }

    }

    /**
     * Callback for a tap on a district row; it receives the SortableItem bound to that row.
     */
    public interface OnDistrictClickListener {
        void onDistrictSelected(SortableItem district);
    }

}
