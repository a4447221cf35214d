/*
 * Orders areas by the String order of firstName, in which "#" sorts ahead of every letter.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.bean.Area;

import java.util.Comparator;

/**
 * 地区按首字母排序；"#"（全部地区）排在字母前面，同一字母内保持原有顺序
 */
public class AreaComparator implements Comparator<Area> {

	@Override
	public int compare(Area a, Area b) {
		return a.firstName.compareTo(b.firstName);
	}
}
