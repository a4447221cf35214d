/*
 * Serializable vote entry holding an id, a number and its text.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

public class Vote implements Serializable{

	private static final long serialVersionUID = 4217644372291417886L;
	
	public int voteId,voteNum;
	public String voteInfo;
}
