/*
 * infoType values that tell apart the kinds of WebSocket messages: private chat, class message,
 * notification and push-id sync.
 */
package com.jalvitro.parent.config;

/**
 * WebSocket 消息的 infoType
 */
public class MessageInfoType {
	public static final String PRIVATE_CHAT = "private_chat";
	public static final String CLASS_MESSAGE = "class_message";
	public static final String NOTIFICATION = "notification";
	public static final String SYNC_PUSH_ID = "sync_push_id";
}
