/*
 * Serializable record of one information entry: a numeric id, its text and a title.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

public class GatherInformation implements Serializable{

	private static final long serialVersionUID = 862668250715947990L;
	
	public int informationId;
	public String informationInfo;
	public String title;
}
