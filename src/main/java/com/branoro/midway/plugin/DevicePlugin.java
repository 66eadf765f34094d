/*
 * Answers the page's getDeviceInfo action with OS version, device model, IMEI, the web view's
 * measured size and the screen size, wrapped as {"result":0,"resultData":{...}} in an OK result.
 * Other actions return false so the manager reports them as invalid; its page-side script is
 * registered in init.
 */
package com.branoro.midway.plugin;

import com.branoro.device.DeviceInfo;
import com.branoro.midway.core.MidwayWebView;
import com.branoro.midway.core.Plugin;
import com.branoro.midway.core.PluginCall;
import com.branoro.midway.core.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePlugin extends Plugin {

    @Override
    protected void init() {
        super.init();

        addScript("js/plugins/devicePlugin.js");
    }

    @Override
    public boolean execute(PluginCall call, String action, String args) throws JSONException {
        if (action.equals("getDeviceInfo")) {
            sendDeviceInfo(call, args);
            return true;
        }
        return false;
    }

    private void sendDeviceInfo(PluginCall call, String args) throws JSONException {
        String version = DeviceInfo.getOsVersion();
        String model = DeviceInfo.getDeviceModel();
        String imei = DeviceInfo.getImei(call.getContext());
        MidwayWebView webView = call.getWebView();
        // Measured sizes come from the last layout pass and are 0 before the view has been
        // measured.
        int vWidth = webView.getMeasuredWidth();
        int vHeight = webView.getMeasuredHeight();
        int[] screen = DeviceInfo.getScreenSize(call.getContext());
        //返回数据
        JSONObject result = new JSONObject();
        result.put("devName", model);
        // devName, devType and devModel all carry the same model string.
        result.put("devType", model);
        result.put("devSystemName", "Android");
        result.put("devSystemVersion", version);
        result.put("devModel", model);
        result.put("UDID", imei);
        JSONObject view = new JSONObject();
        view.put("width", vWidth);
        view.put("height", vHeight);
        result.put("view", view);
        JSONObject scr = new JSONObject();
        // The returned array is read as width at index 0 and height at index 1.
        scr.put("width", screen[0]);
        scr.put("height", screen[1]);
        result.put("screen", scr);
        //回调结果
        JSONObject jsonData = new JSONObject();
        jsonData.put("result", 0);
        jsonData.put("resultData", result);
        call.sendResult(new PluginResult(PluginResult.ResultCode.OK, jsonData.toString()));
    }
}
