/*
 * Selectable tag with an id and a name; new labels start unselected, and the one-argument
 * constructor sets only the name.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**

 * 标签
 * 
 */
public class Label implements Serializable {

	public Label(){}

	public Label(String labelName) {
		this.labelName = labelName;
	}
	
	public boolean isSelected = false;
	public String labelId,labelName;
}
