/*
 * Orders Reply objects by ascending replyTime, so the earliest reply comes first.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.bean.Reply;

import java.util.Comparator;

public class ReplyTimeComparator implements Comparator{
	@Override
	public int compare(Object obj_0, Object obj_1) {
		Reply message_0 = (Reply)obj_0;
		Reply message_1 = (Reply)obj_1;
		return compareByTime(message_0, message_1);
	}
	
	public int compareByTime(Reply message_0, Reply message_1){
		// -1 stands when either reply is null; e.g. reply times 300 and 100 give 1, so the 100
		// reply sorts first.
		int result = -1;
		if(message_0 != null && message_1 != null) {
			if(message_0.replyTime > message_1.replyTime) {
				result = 1;
			} else if(message_0.replyTime == message_1.replyTime) {
				result = 0;
			}
		}
		return result;
	}
}
