/*
 * A pull-to-refresh header for PtrFrameLayout that shows a title, a rotating arrow and a progress
 * view. initView reads the animation time, builds the two arrow rotations, inflates the layout and
 * resets the views. The PtrUIHandler callbacks then switch text and visibility as the frame moves
 * from prepare to refresh to complete. onUIPositionChange flips the arrow and text when a touch
 * drag crosses the frame's refresh offset.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.mall.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrClassicNoTimeHeader extends FrameLayout implements PtrUIHandler {

    private TextView titleView; // 显示标题
    private View arrowView; // 显示箭头
    private View progressBar; // 显示进度

    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;

    /**
     * Default 150 ms. initView may replace it from the PtrClassicHeader attribute, and
     * setRotateAniTime may change it later.
     */
    private int rotateAniTime = 150;

    /**
     * Builds new animation objects on each call, so a later startAnimation uses the current
     * rotateAniTime. Both rotations pivot on the arrow's centre and keep their end angle through
     * fillAfter: -180 for the release state and 0 for the pull state.
     */
    private void createAnimations() {
        // header station state to show release to refresh
        rotateUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(rotateAniTime);
        rotateUpAnimation.setFillAfter(true);

        // header station state to show pull to refresh
        rotateDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(rotateAniTime);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * Hides the arrow and the progress view but leaves the title as it is.
     */
    private void resetViews() {
        hideArrow();
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideArrow() {
        // Clearing the animation first drops the kept rotation, so the arrow starts unrotated next
        // time it is shown.
        arrowView.clearAnimation();
        arrowView.setVisibility(View.INVISIBLE);
    }


    private void showReleaseToRefresh(PtrFrameLayout frame) {
        // The "release to refresh" text appears only when isPullToRefresh() is false. Otherwise the
        // existing text stays.
        if (!frame.isPullToRefresh()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.releaseToRefresh);
        }
    }

    /**
     * The text depends on the frame mode: pullDownToRefresh when isPullToRefresh() is true,
     * pullDown otherwise.
     */
    private void showPullDownText(PtrFrameLayout frame) {
        titleView.setVisibility(View.VISIBLE);
        if (frame.isPullToRefresh()) {
            titleView.setText(getResources().getString(R.string.pullDownToRefresh));
        } else {
            titleView.setText(getResources().getString(R.string.pullDown));
        }
    }

    protected void initView(AttributeSet attrs) {

        final TypedArray array = getContext().obtainStyledAttributes(attrs, com.branoro.mall.R.styleable.PtrClassicHeader, 0, 0);
        if (array != null) {
            // Index 0 is the first attribute of the PtrClassicHeader styleable. The array is
            // recycled after use.
            rotateAniTime = array.getInt(0, rotateAniTime);
            array.recycle();
        }

        // The animations can be built before inflation because they don't touch the views.
        // resetViews must come after the findViewById calls, though, or it would dereference null
        // arrow and progress fields.
        createAnimations();

        // Inflates into this view, so header is this FrameLayout itself and the lookups search its
        // new children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_ptr_header, this);

        arrowView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        titleView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        progressBar = header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);

        resetViews();
    }

    public PtrClassicNoTimeHeader(Context context) {
        super(context);
        initView(null);
    }

    public PtrClassicNoTimeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public PtrClassicNoTimeHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetViews();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only a crossing of the refresh offset during a drag with status 2 changes the UI.
        // Example: with offset 100, moving from 105 to 95 shows the pull-down text and rotates the
        // arrow back; moving from 95 to 105 shows the release text and rotates it up; moving from
        // 90 to 95, or landing exactly on 100, changes nothing.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = indicator.getCurrentPosY();
        final int lastPos = indicator.getLastPosY();

        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                showPullDownText(frame);
                if (arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnimation);
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                showReleaseToRefresh(frame);
                if (arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnimation);
                }
            }
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Prepare shows the arrow and the title, picking the text the same way showPullDownText
        // does.
        progressBar.setVisibility(View.INVISIBLE);
        arrowView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        if (frame.isPullToRefresh()) {
            titleView.setText(getResources().getString(R.string.pullDownToRefresh));
        } else {
            titleView.setText(getResources().getString(R.string.pullDown));
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // During refresh the arrow is hidden and the progress view is shown with the loading text.
        hideArrow();
        progressBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.loading);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The complete text stays visible until onUIReset, which hides the arrow and progress view
        // but not the title.
        hideArrow();
        progressBar.setVisibility(View.INVISIBLE);

        titleView.setVisibility(VISIBLE);
        titleView.setText(getResources().getString(R.string.refreshComplete));
    }


    public void setRotateAniTime(int time) {
        // Zero and an unchanged time are ignored. Otherwise both animations are rebuilt, and an
        // arrow already rotating keeps the animation object it started with.
        if (time == rotateAniTime || time == 0) {
            return;
        }
        rotateAniTime = time;
        createAnimations();
    }

}
