/*
 * Builds the localized minimum-quantity tip for num: type 1 uses the stock message, types 2 and 3
 * use the quota message, and any other type yields an empty string.
 */
package com.branoro.mall.shoppingcart.ui.model;

import android.content.Context;

import com.branoro.mall.R;

public class MinNumTip {
    public int num;
    public int type;

    public String getTip(Context context) {
        String str = "";
        switch (type) {
            case 1:
                str = context.getString(R.string.item_min_num_tip_stock, num);
                break;
            case 2:
            case 3:
                str = context.getString(R.string.item_min_num_tip_quota, num);
                break;
        }
        return str;
    }
}
