/*
 * Subclassing TypeToken keeps the generic type ArrayList<PrivateChat> available at runtime, so
 * ChatHistoryLoader can have Gson decode the reply into a typed list.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.PrivateChat;

import java.util.ArrayList;

class ChatListTypeToken extends TypeToken<ArrayList<PrivateChat>> {
    final ChatHistoryLoader loader;
    
    ChatListTypeToken(final ChatHistoryLoader loader) {
        super();
        this.loader = loader;
    }
} // end class ChatListTypeToken
