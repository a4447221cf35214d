/*
 * One row of a parent list, linking student and user ids with names and a status, plus a selection
 * flag that starts false.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 家长列表数据
 * 
 */
public class ParentListItem implements Serializable{

	private static final long serialVersionUID = -4806250780084195407L;
	
	public int studentId, userId;
	public String studentName, parentNumber, guardianStatu;
	
	public boolean isSelect;
}
