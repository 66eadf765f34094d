/*
 * Stand-in for PtrHandler2 of the load-more fork of ultra-ptr (not in the served 1.0.11): a
 * PtrHandler that can also load more when the content is pulled up past its end.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
