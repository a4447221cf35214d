/*
 * Carries one add-praise request built by PraiseApi.addPraise. The constructor stores fields that
 * were already signed. getUrl lays them out as form pairs with the signature and returns the
 * result of HttpHelper.postForm for the bjpraise/addPraise path. onStart, onNoNetwork and onResult
 * hand each event unchanged to the caller's PraiseCallback.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class AddPraiseTask implements RequestTask.RequestCallback {
    private final int userId, noteId, childId;
    private final String loginName, signature;
    private final PraiseApi.PraiseCallback callback;
    final PraiseApi api;
    AddPraiseTask(PraiseApi api, PraiseApi.PraiseCallback callback, String loginName, int userId, int noteId, int childId, String signature) {
        this.api = api;
        this.callback = callback;
        this.loginName = loginName;
        this.userId = userId;
        this.noteId = noteId;
        this.childId = childId;
        this.signature = signature;
    }

    @Override public void onStart() { callback.onStart(); }
    @Override public String getUrl() {
        // Form order here differs from the sorted key order used for signing; the values, not the
        // order, must match what was signed.
        List<BasicNameValuePair> nv = new ArrayList<>();
        nv.add(new BasicNameValuePair("loginName", loginName));
        nv.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nv.add(new BasicNameValuePair("noteId", String.valueOf(noteId)));
        nv.add(new BasicNameValuePair("childId", String.valueOf(childId)));
        nv.add(new BasicNameValuePair("signature", signature));
        // PraiseApi passes this same path string to SignUtil.signParams, so the two must change
        // together.
        return new HttpHelper(api.context).postForm("http://www.server.example/bjweb/bjpraise/addPraise", nv);
    }
    @Override public void onNoNetwork() { callback.onNoNetwork(); }
    @Override public void onResult(String result) { callback.onResult(result); }
}
