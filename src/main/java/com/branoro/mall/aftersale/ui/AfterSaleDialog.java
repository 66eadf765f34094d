/*
 * Single-choice list dialog used both for plain string options and for apply reasons. Each show
 * method stores the labels, the highlighted index, the listener and a mode (1 for options, 2 for
 * reasons), then refreshes the adapter, which reads those fields directly. A tap reports the row
 * position and mode back through the listener; the dialog does not move the highlight itself. The
 * listener is called as stored, so a show method must run before any row can be tapped.
 */
package com.branoro.mall.aftersale.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.aftersale.model.ApplyReason;

import java.util.List;

public class AfterSaleDialog extends Dialog {

    /**
     * Row labels; null until a show method runs, which the adapter treats as zero rows.
     */
    private String[] options;

    /**
     * Row drawn highlighted; an index outside the array, such as -1, highlights nothing.
     */
    private int selectedIndex;

    /**
     * 1 after showOptions, 2 after showReasons; passed unchanged to the listener so one callback
     * can tell the two lists apart.
     */
    private int mode;

    private OnOptionSelectedListener listener;

    private OptionAdapter adapter;

    public AfterSaleDialog(Context context) {
        super(context, R.style.AppDialog);
        // Creates the adapter during construction, so the adapter null checks in the show methods
        // find it set.
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_after_sale_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With showReasons the position matches the index in the reasons list, because
                // labels are copied in list order.
                listener.onOptionSelected(AfterSaleDialog.this, position, mode);
            }
        });
        setContentView(view);
    }

    /**
     * Copies each reason's text in order; a null or empty list gives an empty array, so no rows
     * show. A null reasonText becomes a null label.
     */
    public void showReasons(List<ApplyReason> reasons, int selectedIndex, OnOptionSelectedListener listener) {
        this.mode = 2;
        String[] options = new String[0];
        if (reasons != null && reasons.size() > 0) {
            options = new String[reasons.size()];
            for (int i = 0; i < reasons.size(); i++) {
                options[i] = reasons.get(i).reasonText;
            }
        }
        this.options = options;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showOptions(String[] options, int selectedIndex, OnOptionSelectedListener listener) {
        this.mode = 1;
        // The array is kept by reference, so changes the caller makes to it show up on the next
        // redraw.
        this.options = options;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnOptionSelectedListener {

        /**
         * @param dialog 弹出框
         * @param which  选择的结果下标
         * @param mode   模式，1获取options下标，2获取reasons下标
         */
        void onOptionSelected(AfterSaleDialog dialog, int which, int mode);
    }

    /**
     * Reads the dialog's fields on every call, so notifyDataSetChanged after changing them is
     * enough to redraw.
     */
    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options == null ? 0 : options.length;
        }

        @Override
        public Object getItem(int position) {
            return options == null ? 0 : options[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            TextView textView;
            // Row views are reused: the TextView is stored as the tag on first inflation and
            // fetched from it afterwards.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_after_sale, null);
                textView = (TextView) convertView.findViewById(R.id.itemNameText);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(options[position]);

            // The highlighted row picks one of four drawables by its place: the "all" one when
            // there are fewer than two rows, "top" for the first row, "bottom" for the last and
            // "no" for any other; e.g. with three rows and selectedIndex 1 the "no" drawable is
            // used.
            if (position == selectedIndex) {
                if (options.length < 2) {
                    textView.setBackgroundResource(R.drawable.shape_after_sale_item_bg_all);
                } else if (position == 0) {
                    textView.setBackgroundResource(R.drawable.shape_after_sale_item_bg_top);
                } else if (position == options.length - 1) {
                    textView.setBackgroundResource(R.drawable.shape_after_sale_item_bg_bottom);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_after_sale_item_bg_no);
                }
                textView.setTextColor(context.getResources().getColor(R.color.appTextColor));
            } else {
                // Unselected rows reset both background and color, since a reused view may still
                // carry the highlight from another position.
                textView.setBackgroundResource(R.color.transparent);
                textView.setTextColor(context.getResources().getColor(R.color.appSubColor));
            }
            return convertView;
        }
    }

}
