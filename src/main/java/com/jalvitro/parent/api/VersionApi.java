/*
 * Starts a version check for the app. checkVersion reads two auto-run settings (0 when unset) and
 * signs the app's version name with two fixed fields against sysversion/getParentVersion. It
 * stores that signature in the static versionQuery. It then starts a RequestTask with a
 * VersionCheckTask built from the activity, the settings and the caller's arguments.
 */
package com.jalvitro.parent.api;

import android.app.Activity;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class VersionApi {

    // signature of the last version check request
    static String versionQuery;

    public static void checkVersion(Activity activity, String method, int startMode, boolean songCheck) {
        AndroidUtil util = new AndroidUtil();
        int isAutoDownload = ConfigPrefs.getInt(activity, "auto_run_set", 0);
        int autoNeedUpdate = ConfigPrefs.getInt(activity, "auto_run_set_type", 0);
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("sysVersion", util.getVersionName(activity));
        signParams.put("andriodORios", "0");
        signParams.put("versionname", "2");
        // versionQuery is static and overwritten on each call, so it holds the signature of the
        // most recent check, shared across all callers.
        versionQuery = SignUtil.signParams(signParams, "sysversion/getParentVersion");
        // The signature is stored before the task starts, so it is already set when the task runs.
        new RequestTask(activity, new VersionCheckTask(util, activity, method, startMode, isAutoDownload, autoNeedUpdate, songCheck)).start();
    }

}
