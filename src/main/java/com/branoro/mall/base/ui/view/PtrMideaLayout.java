/*
 * A PtrFrameLayout that creates a PtrMideaHeader in every constructor, sets it as the header view
 * and registers it for UI callbacks.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrMideaLayout extends PtrFrameLayout {

    private PtrMideaHeader header;


    public PtrMideaLayout(Context context) {
        super(context);
        initHeader(context,null,0);
    }

    public PtrMideaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context,attrs,0);
    }

    public PtrMideaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context, attrs, defStyle);
    }

    private void initHeader(Context context, AttributeSet attrs, int defStyle) {
        header = new PtrMideaHeader(context);
        setHeaderView(header);
        // Without this registration the header would get no prepare, begin or complete calls, and
        // its animation would never play.
        addPtrUIHandler(header);
    }
}
