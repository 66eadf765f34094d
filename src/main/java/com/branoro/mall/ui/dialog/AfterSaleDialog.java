/*
 * Shows a list dialog whose rows come from the string array in items. The adapter and click
 * listener built in initView are constructed with this dialog and can reach its package-visible
 * mode, items, listener and selectedIndex fields. Callers fill those fields through showListItems,
 * which takes each StatusOption's name, or through showStringItems, which takes the strings as
 * given. Each call then notifies the adapter that the data changed.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.StatusOption;

import java.util.List;

public class AfterSaleDialog extends Dialog {

    public static final int MODE_STRINGS = 1;
    public static final int MODE_OPTIONS = 2;

    int mode;
    String[] items;
    ItemSelectListener listener;
    int selectedIndex;
    private AfterSaleAdapter adapter;

    public AfterSaleDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.view_after_sale_dialog, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new AfterSaleAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AfterSaleItemClickListener(this));
        setContentView(contentView);
    }

    /**
     * A null or empty list leaves items as an empty array rather than null. Every element must be
     * a StatusOption, or the cast throws ClassCastException.
     */
    public void showListItems(List options, int selectedIndex, ItemSelectListener listener) {
        this.mode = MODE_OPTIONS;
        String[] newValues = new String[0];
        if (options != null && options.size() > 0) {
            newValues = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                StatusOption option = (StatusOption) options.get(i);
                newValues[i] = option.name;
            }
        }
        this.items = newValues;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the array exactly as passed, so a null newValues leaves items null.
     */
    public void showStringItems(String[] newValues, int selectedIndex, ItemSelectListener listener) {
        this.mode = MODE_STRINGS;
        this.items = newValues;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
