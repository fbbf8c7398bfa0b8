/*
 * Parses a remote JSON string into a single shared instance. That instance compares a remote
 * version code with the installed one to decide whether to prompt for an update, and sets the
 * lock-all option.
 */
package com.telvevik.manager.settings;

import android.content.Context;
import android.util.Log;

import com.telvevik.manager.page.UpdatePrompt;
import com.telvevik.manager.profiles.ChannelInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    private JSONObject config;

    private static final RemoteConfig instance = new RemoteConfig();
    /**
     * Malformed JSON is logged and apply is never called, so the settings already applied stay as
     * they were.
     */
    public static void load(Context context, String json) {
	try {
	    JSONObject object = new JSONObject(json);
	    instance.apply(context, object);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    public void apply(Context context, JSONObject object) throws JSONException {

	try {
	    config = object;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// One try block covers both checks, so an error in the version step, such as a missing
	// versionCode, also skips show_lockall.
	try {
	if (config.has("version")) {
	    Log.e("mtt", "version");
	    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    // A newer version is published remotely.
	    if (config.getJSONObject("version").getInt("versionCode") > versionCode) {
		UpdatePrompt.show(context);			}
	    }
	    if (config.has("show_lockall")) {
	        Log.e("mtt","lockvalue--------have");
	        // Only 1 turns lock-all on and any other integer turns it off; a value that is not a
	        // number throws and is caught below.
	        if (config.getInt("show_lockall") == 1) {
	    	    	    ChannelInfo.setShowLockAll(true);
	    	} else {
	    	    	    ChannelInfo.setShowLockAll(false);
	    	}
	    }
	}catch (Exception e){
	        e.printStackTrace();
	        Log.e("exception",e.getMessage());

	    }
	};
}
