/*
 * Holds one shared instance, created when the class loads; its public messages list stays null
 * until some caller assigns it.
 */
package com.jalvitro.parent.cache;

import com.jalvitro.parent.bean.Message;

import java.util.LinkedList;

public class MessageCache {

	public LinkedList<Message> messages;

	private static MessageCache instance = new MessageCache();

	public static MessageCache getInstance() {
		return instance;
	}

	private MessageCache() {

	}

}
