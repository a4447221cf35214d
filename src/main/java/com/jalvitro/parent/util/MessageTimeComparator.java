/*
 * Orders Message objects newest first by msgSendTime, so a later send time sorts earlier.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.bean.Message;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator{
	@Override
	public int compare(Object obj_0, Object obj_1) {
		Message message_0 = (Message)obj_0;
		Message message_1 = (Message)obj_1;
		return compareBySendTime(message_0, message_1);
	}
	
	public int compareBySendTime(Message message_0, Message message_1) {
		// Starts at -1, which is also the result when either message is null; e.g. send times 100
		// and 200 give 1, so the 200 message goes first.
		int result = -1;
		if(message_0 != null && message_1 != null) {
			if(message_0.msgSendTime < message_1.msgSendTime) {
				result = 1;
			} else if(message_0.msgSendTime == message_1.msgSendTime) {
				result = 0;
			}
		}
		return result;
	}
}
