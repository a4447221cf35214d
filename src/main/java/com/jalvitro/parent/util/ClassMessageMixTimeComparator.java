/*
 * Sorts mixed class messages newest first by noteAddTime.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.bean.ClassMessageMix;

import java.util.Comparator;

/**
 * 班级消息（私信、通知混排）按时间排序：最新的在前
 */
public class ClassMessageMixTimeComparator implements Comparator<ClassMessageMix> {
	@Override
	public int compare(ClassMessageMix message_0, ClassMessageMix message_1) {
		// Subtracting the first message's time from the second's gives descending order: times 100
		// and 200 give 200 - 100 = 100, so the 100 message sorts after the 200 one.
		return message_1.noteAddTime - message_0.noteAddTime;
	}
}
