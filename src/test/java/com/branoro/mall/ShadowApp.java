package com.branoro.mall;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric ends each test with Application.onTerminate (which a device never calls), and App answers it with
 * clean-up and System.exit: that would end the shared test JVM, and the clean-up would shut the singletons that
 * the next test's App reuses. Here the process exit only closes the windows still open, as the end of the process
 * would, so that their views stop the threads they run (the home banner's auto-scroll) before the next test.
 */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {

    @Implementation
    protected void exitProcess() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(windows, "mViews"));
        for (View view : views) {
            windows.removeView(view, true);
        }
    }
}
