package com.branoro.mall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends each test with Application.onTerminate (which a device never calls), and App answers it with
 * clean-up and System.exit: that would end the shared test JVM, and the clean-up would shut the singletons that
 * the next test's App reuses. So the process exit does nothing here.
 */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {

    @Implementation
    protected void exitProcess() {
    }
}
