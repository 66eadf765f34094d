/*
 * Stand-in for the footer and load-more part of the load-more fork of ultra-ptr, built on the
 * served PtrFrameLayout 1.0.11 (which keeps pull-to-refresh). setFooterView places a footer below
 * the content; when the handler is a PtrHandler2 whose checkCanDoLoadMore allows it, dragging the
 * content up pulls the footer in, and releasing it once the footer is fully shown calls
 * onLoadMoreBegin. The content then goes back into place.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PtrLoadMoreFrameLayout extends PtrFrameLayout {

    private static final float RESISTANCE = 1.7f;

    private View footerView;
    private PtrHandler ptrHandler;
    private boolean inflated;
    private boolean pullingUp;
    private float downY;
    private int pulled;
    private final int touchSlop;

    public PtrLoadMoreFrameLayout(Context context) {
        this(context, null);
    }

    public PtrLoadMoreFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrLoadMoreFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFooterView(View footer) {
        if (footerView != null && footerView.getParent() == this) {
            removeView(footerView);
        }
        footerView = footer;
        if (inflated && footer != null) {
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setPtrHandler(PtrHandler ptrHandler) {
        super.setPtrHandler(ptrHandler);
        this.ptrHandler = ptrHandler;
    }

    @Override
    protected void onFinishInflate() {
        // PtrFrameLayout takes at most a header and the content from the layout, so the footer
        // joins only after them.
        super.onFinishInflate();
        inflated = true;
        if (footerView != null && footerView.getParent() == null) {
            addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footerView != null && footerView.getParent() == this) {
            measureChildWithMargins(footerView, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getContentView();
        if (footerView != null && footerView.getParent() == this && content != null) {
            int footerTop = content.getBottom();
            footerView.layout(getPaddingLeft(), footerTop, getPaddingLeft() + footerView.getMeasuredWidth(),
                    footerTop + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        if (!isEnabled() || content == null || footerView == null || !(ptrHandler instanceof PtrHandler2)) {
            return super.dispatchTouchEvent(e);
        }
        PtrHandler2 handler = (PtrHandler2) ptrHandler;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pullingUp && downY - e.getY() > touchSlop && !isRefreshing()
                        && handler.checkCanDoLoadMore(this, content, footerView)) {
                    pullingUp = true;
                    downY = e.getY();
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pullingUp) {
                    movePulled((int) (Math.max(0, downY - e.getY()) / RESISTANCE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingUp) {
                    pullingUp = false;
                    boolean loadMore = e.getActionMasked() == MotionEvent.ACTION_UP
                            && pulled > 0 && pulled >= footerView.getHeight();
                    movePulled(0);
                    if (loadMore) {
                        handler.onLoadMoreBegin(this);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void movePulled(int offset) {
        pulled = offset;
        getContentView().setTranslationY(-offset);
        footerView.setTranslationY(-offset);
    }
}
