package com.branoro.mall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends each test with Application.onTerminate, which App answers with System.exit:
 * that would end the shared test JVM, so here the process exit keeps its clean-up and skips the exit.
 */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {
    @RealObject
    private App app;

    @Implementation
    protected void exitProcess() {
        app.cleanup();
    }
}
