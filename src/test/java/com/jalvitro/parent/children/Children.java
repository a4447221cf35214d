package com.jalvitro.parent.children;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvitro.parent.R;

import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Helpers of the children tests: the server's guardian rows and the loading popup's text. */
final class Children {
    private Children() {
    }

    /** The guardian row of user userId for the student on the server, or null. */
    static JsonObject guardianRow(int userId, int studentId) {
        for (JsonElement e : Backend.get().table("guardians")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("userId").getAsInt() == userId && g.get("studentId").getAsInt() == studentId) {
                return g;
            }
        }
        return null;
    }

    /** The text of the screens' loading/result popup (ToastManager.showLoading). */
    /** The text of the app's loading toast, once it is the latest toast shown. */
    static String loadingText() {
        android.view.View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? null : ((TextView) view.findViewById(R.id.tv_text)).getText().toString();
    }
}
