/*
 * Lets page JavaScript write to logcat and change the minimum level. log messages arrive as JSON
 * with level, tag and message and print only at or above the current level; changeLevel sets that
 * level and replies OK. Both parse args with JSONObject, so a missing field throws and the manager
 * reports an invalid action.
 */
package com.branoro.midway.plugin;

import android.util.Log;

import com.branoro.midway.core.Plugin;
import com.branoro.midway.core.PluginCall;
import com.branoro.midway.core.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPlugin extends Plugin {

    private static final String TAG = LogPlugin.class.getSimpleName();
    protected final String logAction = "log";
    protected final String changeLevelAction = "changeLevel";
    /**
     * Debug has the lowest code, so every level prints until the page raises it.
     */
    private LogPlugin.LogLevel currentLevel = LogLevel.Debug;

    public LogPlugin() {
    }

    protected void init() {
        super.init();
        this.addScript("js/plugins/logPlugin.js");
    }

    public void setLevelByCode(int code) {
        this.setLevel(LogPlugin.LogLevel.fromCode(code));
    }

    public void log(LogPlugin.LogLevel level, String tag, String message) {
        // Unknown codes map to null in fromCode and are dropped here instead of logged.
        if(level != null && this.isLoggable(level)) {
            switch(level) {
                case Debug:
                    Log.d(tag, message);
                    break;
                case Info:
                    Log.i(tag, message);
                    break;
                case Warn:
                    Log.w(tag, message);
                    break;
                case Error:
                    Log.e(tag, message);
            }
        }

    }

    protected void handleLog(PluginCall call, String args) throws JSONException {
        // Expects args such as {"level":3,"tag":"Page","message":"hi"}, which logs as a warning
        // when the current level is Debug.
        JSONObject message = new JSONObject(args);
        int level = message.getInt("level");
        String tag = message.getString("tag");
        String logMsg = message.getString("message");
        this.log(LogPlugin.LogLevel.fromCode(level), tag, logMsg);
    }

    public boolean isLoggable(LogPlugin.LogLevel level) {
        // E.g. with current level Warn (3), Warn and Error (4) pass while Debug (1) and Info (2)
        // are dropped.
        return level.code >= this.currentLevel.code;
    }

    public boolean execute(PluginCall call, String action, String args) throws JSONException {
        if(action.equals("log")) {
            this.handleLog(call, args);
        } else if(action.equals("changeLevel")) {
            this.handleChangeLevel(call, args);
        } else {
            return false;
        }

        return true;
    }

    public void setLevel(LogPlugin.LogLevel level) {
        // A null from an unknown code leaves the current level unchanged, though handleChangeLevel
        // still replies OK.
        if(level != null) {
            this.currentLevel = level;
        }

    }

    protected void handleChangeLevel(PluginCall call, String args) throws JSONException {
        JSONObject message = new JSONObject(args);
        int level = message.getInt("level");
        this.setLevelByCode(level);
        call.sendResult(new PluginResult(PluginResult.ResultCode.OK));
    }

    public static enum LogLevel {
        Debug(1, "DEBUG"),
        Info(2, "INFO"),
        Warn(3, "WARN"),
        Error(4, "ERROR");

        public final int code;
        public final String label;

        private LogLevel(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public static LogPlugin.LogLevel fromCode(int code) {
            LogPlugin.LogLevel[] levels = values();
            int length = levels.length;

            for(int index = 0; index < length; ++index) {
                LogPlugin.LogLevel level = levels[index];
                if(level.code == code) {
                    return level;
                }
            }

            // Null for any code outside 1 to 4.
            return null;
        }
    }
}
