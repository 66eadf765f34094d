/*
 * Opens a product page in WebPageActivity, fires the chrome client's progress and prompt hooks by
 * hand, and reads each answer from the last javascript: URL the web view loaded. The prompt
 * channel is tried with several plugins, including one that does not exist. The JavaScript
 * interface channel is called from another thread, where the share plugin opens a dialog and
 * answers only after the dialog's cancel button is tapped.
 */
package com.branoro.midway.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.view.MideaWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The JS bridge of an in-app web page: a call from the page reaches its plugin and its callback answers the page. */
@RunWith(RobolectricTestRunner.class)
public class MidwayBridgeTest {

    @Test
    public void pageCallsReachPluginsAndCallbacksAnswer() throws Exception {
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.createDefaultIntent(App.getInstance(), "https://shop.example/detail/index?itemid=1001")).setup().get();
        MideaWebView web = page.findViewById(R.id.viewBrowser);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 100); // page loaded: the bridge scripts from assets are injected
        // Only the opening of the first injected script is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function () {if (!window.MDJSBridge || window.MDJSBridgeAPI) {"));

        // the prompt channel: prompt(args, "midway:[plugin,action,callbackId]")
        assertTrue(prompt(web, "devicePlugin", "getDeviceInfo", "{}").matches(
                "javascript:midway.callbackFromNative\\('devicePlugin_1','\\{\"code\":1, \"message\":\"OK\"\\}','\\{\"result\":0,.*\"devSystemName\":\"Android\".*', false\\);"));
        // For this pay call only the result part of the answer is checked.
        assertTrue(prompt(web, "wxPlugin", "pay", "{\"appid\":\"wx1\",\"prepayid\":\"p1\"}").endsWith("','{\"result\":-6}', false);"));
        assertTrue(prompt(web, "logPlugin", "changeLevel", "{\"level\":3}").contains("'logPlugin_1','{\"code\":1,"));
        // An unknown plugin still gets a callback, with code 3 "Plugin not found", rather than no
        // answer.
        assertTrue(prompt(web, "nonePlugin", "x", "{}").contains("'{\"code\":3, \"message\":\"Plugin not found\"}'"));

        // the JS interface channel, called on the page's own thread: the share plugin registered by WebFragment
        Thread js = new Thread(() -> ((JsBridge) shadowOf(web).getJavascriptInterface("midwayApi"))
                .execute("sharePlugin", "popupShareDialog", "{\"title\":\"电饭煲\",\"link\":\"https://shop.example/detail/index?itemid=1001\"}", "sharePlugin_1"));
        js.start();
        js.join();
        ShadowLooper.idleMainLooper();
        Thread.sleep(510); // ClickUtils ignores a click within 500 ms of the last one
        // Cancelling the share dialog must answer the page with result -2.
        ShadowDialog.getLatestDialog().findViewById(R.id.viewButtonCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:midway.callbackFromNative('sharePlugin_1','{\"code\":1, \"message\":\"OK\"}','{\"result\":-2}', false);",
                shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Sends "midway:[plugin, action, plugin_1]" as the prompt's default value, so the callback id
     * is always plugin_1. The JsPromptResult records its confirm call, so the helper can require
     * the prompt to be both handled and confirmed.
     */
    private static String prompt(MideaWebView web, String plugin, String action, String args) {
        boolean[] confirmed = {false};
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
        boolean handled = shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), args,
                "midway:[\"" + plugin + "\",\"" + action + "\",\"" + plugin + "_1\"]", result);
        // Idles the looper so that an answer posted to the main thread is loaded before the last
        // URL is read.
        ShadowLooper.idleMainLooper();
        assertTrue(handled && confirmed[0]);
        return shadowOf(web).getLastLoadedUrl();
    }
}
