/*
 * Serializable parent record holding a user id, a relationship string and a guardian flag string.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 家长信息类
 *
 */
public class ParentInfo implements Serializable {

	private static final long serialVersionUID = -7594293114787423800L;
	public int userId;
	public String parentNumber;// 父母关系
	public String guardianstatu;// 监护人标记
}
