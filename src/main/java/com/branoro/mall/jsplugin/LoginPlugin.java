/*
 * Bridges a "login" call from web script to the native login screen and back. execute reads the
 * callback URL from the call's JSON and starts LoginActivity through the host's
 * startActivityForResult with request code 4000. The host must forward its activity results to
 * onActivityResult. That method claims only results carrying the same code, then passes uid, sukey
 * and the URL to onLoginSuccess on RESULT_OK, or passes only the URL to onLoginUrl otherwise.
 */
package com.branoro.mall.jsplugin;

import android.app.Activity;
import android.content.Intent;

import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.midway.core.Plugin;
import com.branoro.midway.core.PluginCall;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlugin extends Plugin {

    /**
     * Implemented by the screen hosting the web view; it starts activities and receives the login
     * outcome.
     */
    public interface LoginPluginCallback {

        void startActivityForResult(Intent intent, int requestCode);

        void onLoginSuccess(String uid, String sukey, String callbackUrl);

        void onLoginUrl(String callbackUrl);

    }

    private LoginPluginCallback callback;
    /**
     * Fixed request code shared by startLogin and onActivityResult to recognise this plugin's
     * result.
     */
    private int requestCode = 4000;

    public LoginPlugin(LoginPluginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        super.init();
        addScript("js/plugins/loginPlugin.js");
    }

    /**
     * Returns true for any result with this plugin's request code, whatever the result code, so
     * the host can stop looking for another handler.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == this.requestCode) {
            handled = true;
            if (resultCode == Activity.RESULT_OK) {
                String callbackUrl = data.getStringExtra("DATA_CALLBACK_URL");
                String uid = data.getStringExtra("DATA_UID");
                String sukey = data.getStringExtra("DATA_SUKEY");
                callback.onLoginSuccess(uid, sukey, callbackUrl);
            } else {
                String callbackUrl = data.getStringExtra("DATA_CALLBACK_URL");
                callback.onLoginUrl(callbackUrl);
            }
        }
        return handled;
    }

    @Override
    public boolean execute(PluginCall call, String action, String paramsJson) throws JSONException {
        boolean handled = false;
        if (action.equals("login")) {
            handled = true;
            startLogin(call, paramsJson);
        } else if (action.equals("logout")) {
            handled = true;
            handleLogout(call, paramsJson);
        }
        return handled;
    }

    private void handleLogout(PluginCall call, String paramsJson) {

    }

    private void startLogin(PluginCall call, String paramsJson) throws JSONException {
        // getString throws JSONException when "url" is missing, and that exception propagates out
        // of execute.
        String url = new JSONObject(paramsJson).getString("url");
        Intent intent = new Intent(call.getAppContext(), LoginActivity.class);
        intent.putExtra("DATA_CALLBACK_URL", url);
        callback.startActivityForResult(intent, requestCode);
    }
}
