/*
 * Draws a centred row of dot bitmaps, one per page: the white drawable for the current page and
 * the gray one for the rest. setTotalPage and setCurrentPage update the state and invalidate, and
 * onDraw lays out the dots from the view's drawing rect.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.mall.R;

public class PageIndicatorView extends View {
	private Context		context;
	private String		logTag		= "PageIndicatorView";
	/**
	 * 页码
	 */
	private int			currentPage	= -1;
	/**
	 * 页面总数
	 */
	private int			totalPage	= 0 ;

	public PageIndicatorView(Context context) {
		super(context);
		this.context = context;
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public int getCurrentPage(){
		return this.currentPage;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		Rect rect = new Rect();
		this.getDrawingRect(rect);
		int width = rect.width();
		int iconSize = 15;
		int iconSpacing = 12;
		// Dots are 15 px with 12 px gaps, centred both ways. Example: 3 pages in a 200 by 40 rect
		// give totalWidth 3*15 + 12*2 = 69, left (200-69)/2 = 65 and top (40-15)/2 = 12, so the
		// dots start at x 65, 92 and 119.
		int totalWidth = totalPage * iconSize + iconSpacing * (totalPage - 1);
		int left = (width - totalWidth) / 2;
		int top = (rect.height() - iconSize) / 2;
		for (int i = 0; i < totalPage; i++) {
			int iconId = R.drawable.icon_point_gray;
			if (i == currentPage) {
				iconId = R.drawable.icon_point_white;
			}
			
			Rect r = new Rect();
			r.left = left;
			r.top = top;
			r.right = r.left + iconSize;
			r.bottom = r.top + iconSize;
			
			// The bitmap is decoded again for every dot on every draw. A null decode skips that
			// dot, but left still advances, so the gap stays.
			Bitmap bitmap =
					BitmapFactory.decodeResource(this.context.getApplicationContext().getResources(), iconId);
			if (null != bitmap) {
				try {
					canvas.drawBitmap(bitmap, null, r, paint);					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			left += iconSize + iconSpacing;
		}
	}


	/**
	 * 设定当前页码
	 * 
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage) {
		// Out-of-range values are ignored, which covers any page set while the total is still 0.
		// An unchanged page skips the redraw.
		if(currentPage < 0 || currentPage >= totalPage) {
			return;
		}
		
		if(this.currentPage != currentPage) {
			this.currentPage = currentPage;
			invalidate();
		}
	}
	
	/**
	 * 设定页面总数
	 * @param totalPage
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		// Shrinking the total clamps the current page, and the view is invalidated afterwards. If
		// the total drops to 0, currentPage becomes -1.
		if (this.currentPage >= this.totalPage) {
			this.currentPage = this.totalPage - 1;
		}
		invalidate();
	}

}
