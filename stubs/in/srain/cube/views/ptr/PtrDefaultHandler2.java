/*
 * Stand-in for PtrDefaultHandler2 of the load-more fork of ultra-ptr (not in the served 1.0.11):
 * the default pull-up check, true when the content cannot scroll further down.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }
}
