/*
 * A FrameLayout that inflates the product detail no-data layout into itself and starts hidden;
 * callers toggle it with show and hide.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branoro.mall.R;

public class ProductLoadNullView extends FrameLayout{
	public ProductLoadNullView(Context context) {
		super(context);
		
		inflateLayout(context);
	}

	public ProductLoadNullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflateLayout(context);
	}

	public ProductLoadNullView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inflateLayout(context);
	}
	
	private void inflateLayout(Context context) {		
		inflate(context, R.layout.fragment_product_detail_no_data, this);

		// Every constructor ends here, so the view is GONE and takes no space until show is
		// called.
		hide();
	}

	public void show() {
		this.setVisibility(VISIBLE);
	}
	
	public void hide() {
		this.setVisibility(GONE);
	}
}
