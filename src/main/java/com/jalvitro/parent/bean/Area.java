/*
 * One region entry: its display name and the initial letter that region lists group and sort it
 * by.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 地区
 * 
 */
public class Area implements Serializable {

	public String areaName;// 地区名
	public String firstName;// 首字母

	public Area(String areaName, String firstCharacter) {
		this.firstName = firstCharacter;
		this.areaName = areaName;
	}
}
