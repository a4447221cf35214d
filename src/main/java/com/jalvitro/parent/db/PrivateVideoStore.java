package com.jalvitro.parent.db;

import android.content.Context;

/**
 * 私聊消息中的视频表（private_chat_video），keyed by user_id, student_id and msg_id.
 */
public class PrivateVideoStore extends ClassVideoStore {

	public PrivateVideoStore(Context context) {
		super(context, "private_chat_video", "msg_id");
	}
}
