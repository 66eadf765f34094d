/*
 * A PtrLoadMoreFrameLayout that builds a PtrLoadMoreMideaFooter, sets it as the footer view and
 * registers it for UI callbacks. setFooterViewLayoutResource swaps in a footer built from another
 * layout.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.branoro.mall.R;

import in.srain.cube.views.ptr.PtrLoadMoreFrameLayout;

public class PtrLoadMoreMideaLayout extends PtrLoadMoreFrameLayout {

    private PtrLoadMoreMideaFooter footer;

    private int footerLayoutRes;


    public PtrLoadMoreMideaLayout(Context context) {
        super(context);
        initFooter(context, null, 0);
    }

    public PtrLoadMoreMideaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context, attrs, 0);
    }

    public PtrLoadMoreMideaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context, attrs, defStyle);
    }

    private void initFooter(Context context, AttributeSet attrs, int defStyle) {
        // The field is still 0 during construction, so the default layout is used until
        // setFooterViewLayoutResource rebuilds the footer.
        if (footerLayoutRes == 0) {
            footerLayoutRes = R.layout.view_product_detail_load_more;
        }
        footer = new PtrLoadMoreMideaFooter(context, footerLayoutRes);
        setFooterView(footer);
        // Registering the footer as a handler is what lets its refresh begin and complete
        // callbacks hide and show its content.
        addPtrUIHandler(footer);
    }

    public void setFooterViewLayoutResource(int layoutRes) {
        this.footerLayoutRes = layoutRes;
        // The old footer is unregistered before the new one is built, so it stops receiving
        // callbacks. Passing 0 falls back to the default layout in initFooter.
        removePtrUIHandler(footer);
        initFooter(getContext(), null, 0);
    }


}
