/*
 * Orders PrivateChat entries oldest first by noteAddTime.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.bean.PrivateChat;

import java.util.Comparator;

public class PrivateChatComparator implements Comparator{
	@Override
	public int compare(Object obj_0, Object obj_1) {
		PrivateChat message_0 = (PrivateChat)obj_0;
		PrivateChat message_1 = (PrivateChat)obj_1;
		return compareByAddTime(message_0, message_1);
	}
	
	public int compareByAddTime(PrivateChat message_0, PrivateChat message_1) {
		// -1 is kept when either entry is null, placing the first argument before the second; e.g.
		// times 200 and 100 give 1, so the 100 entry sorts first.
		int result = -1;
		if(message_0 != null && message_1 != null) {
			if(message_0.noteAddTime > message_1.noteAddTime) {
				result = 1;
			} else if(message_0.noteAddTime == message_1.noteAddTime) {
				result = 0;
			}
		}
		return result;
	}
}
