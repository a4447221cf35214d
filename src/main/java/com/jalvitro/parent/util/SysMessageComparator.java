/*
 * Sorts SysMessage objects by ascending createdTime; the raw Comparator casts each argument, so
 * anything that is not a SysMessage throws ClassCastException.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.bean.SysMessage;

import java.util.Comparator;

    public class SysMessageComparator implements Comparator{
        @Override
        public int compare(Object obj_0, Object obj_1) {
            SysMessage message_0 = (SysMessage)obj_0;
            SysMessage message_1 = (SysMessage)obj_1;
            return compareByCreatedTime(message_0, message_1);
        }

        public int compareByCreatedTime(SysMessage message_0, SysMessage message_1) {
            // -1 is returned when either message is null; e.g. created times 50 and 20 give 1, so
            // the 20 message sorts first, and equal times give 0.
            int result = -1;
            if(message_0 != null && message_1 != null) {
                if(message_0.createdTime > message_1.createdTime) {
                    result = 1;
                } else if(message_0.createdTime == message_1.createdTime) {
                    result = 0;
                }
            }
            return result;
        }
    }
