/*
 * Keeps plugins by name for one web view and dispatches bridge calls to them. Each call gets its
 * own PluginCall; a missing plugin, an unrecognized action or a JSON error inside the plugin is
 * sent back to the page as an error result instead of being thrown.
 */
package com.branoro.midway.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PluginManager {
    private MidwayWebView webView;
    private Map<String, Plugin> plugins = new HashMap<>();

    public PluginManager(MidwayWebView webView) {
        this.webView = webView;
    }

    public Plugin getPlugin(String pluginName) {
        return TextUtils.isEmpty(pluginName)?null:this.plugins.get(pluginName);
    }

    final void injectAll() {
        for (Plugin plugin : this.plugins.values()) {
            plugin.injectScripts(this.webView);
        }

    }

    public void addPlugin(String pluginName, Plugin plugin) {
        // init runs before storing so scripts added there are in place for the next injectAll; a
        // repeated name replaces the earlier plugin.
        plugin.init();
        this.plugins.put(pluginName, plugin);
    }

    public void addPlugin(String pluginName, Class<?> pluginClass) {
        if(!TextUtils.isEmpty(pluginName)) {
            try {
                if(Plugin.class.isAssignableFrom(pluginClass)) {
                    // Needs an accessible no-argument constructor; any failure is printed and the
                    // plugin skipped, as are classes that are not plugins.
                    Plugin plugin = (Plugin) pluginClass.newInstance();
                    this.addPlugin(pluginName, plugin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void execute(String pluginName, String action, String args, String callbackId) {
        PluginCall call = new PluginCall(this.webView, callbackId);
        Plugin plugin = this.getPlugin(pluginName);
        if(plugin == null) {
            call.sendResult(new PluginResult(PluginResult.ResultCode.PluginNotFound));
        } else {
            try {
                if(!plugin.execute(call, action, args)) {
                    call.sendResult(new PluginResult(PluginResult.ResultCode.InvalidAction, action));
                }
            } catch (JSONException e) {
                call.sendResult(new PluginResult(PluginResult.ResultCode.InvalidAction, e.getMessage()));
            }

        }
    }
}
