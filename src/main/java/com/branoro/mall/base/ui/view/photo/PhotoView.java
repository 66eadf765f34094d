package com.branoro.mall.base.ui.view.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image can be zoomed and moved by touch; the work is done by its PhotoViewer,
 * which refits the image each time a new one is set.
 */
public class PhotoView extends ImageView {

    private final PhotoViewer viewer;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewer = new PhotoViewer(this);
    }

    public void setOnViewTapListener(PhotoViewer.OnViewTapListener listener) {
        viewer.setOnViewTapListener(listener);
    }

    public void setZoomable(boolean zoomable) {
        viewer.setZoomable(zoomable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (viewer != null) {
            viewer.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (viewer != null) {
            viewer.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (viewer != null) {
            viewer.update();
        }
    }
}
