/*
 * Serializable user comment with text, author, scores, times and image attachments. Its inner
 * AdImageFile has no id field, unlike the image types in Advertisement and CompanyInfo, and is a
 * separate type from both.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Comment
 * 
 */
public class Comment implements Serializable {

	public String comment, image, userName;
	public int totalityScore, createTime, environmentScore, teacherScore, effectiveScore;// 总体评分，创建时间，环境评分，老师评分，效果评分
	public String displayTime;
	public ArrayList<AdImageFile> annexArray;// 图片组

	public class AdImageFile implements Serializable {

		public String httpUrl;
		public String httpBigUrl;
	}
}
