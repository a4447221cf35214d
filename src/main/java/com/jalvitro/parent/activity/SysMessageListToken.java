/*
 * Gson TypeToken for an ArrayList of SysMessage, used by SysMessageLoadCallback to turn the
 * responseData array into a list.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.SysMessage;

import java.util.ArrayList;

class SysMessageListToken extends TypeToken<ArrayList<SysMessage>> {
    final SysMessageLoadCallback owner;

    SysMessageListToken(SysMessageLoadCallback owner) {
        this.owner = owner;
    }
}
