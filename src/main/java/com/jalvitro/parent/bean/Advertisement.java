/*
 * Serializable holder for one advertisement's summary and detail fields, with inner types for
 * detail sections, images, teachers and comments. The inner classes are non-static, so each
 * instance belongs to an enclosing Advertisement.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告信息
 * 
 */
public class Advertisement implements Serializable {

	public String id, image, title;
	public String address;
	public String teachingMode;// 教学方式
	public String price;// 价钱
	public String companyId, companyName;
	public int commentNumber;
	public String advertisementProfile;// 广告简介
	public String logoImage;// logo

	/**
	 * Every new instance starts with "2" unless this field is overwritten.
	 */
	public String orderSource = "2";
	/**
	 * The search result list uses these to fill each row's label strip.
	 */
	public String[] courseHighlights;// 课程亮点
	public String subjectName;// 科目名称
	public String[] suitableScope;// 适用范围
	public String[] fitArray;// 适用范围
	public String[] gradeArray;// 适用范围

	public ArrayList<AdDetail> contentDetails;// 课程内容
	public ArrayList<AdDetail> purchaseInstructions;// 购买须知
	public ArrayList<AdImageFile> annexArray;// 图片组
	public ArrayList<AdTeacher> teacherArray;// 教师组
	public ArrayList<Comment> commentJson;// 评述

	public class AdImageFile implements Serializable {

		public String id;
		public String httpUrl;
		public String httpBigUrl;
	}

	public class AdTeacher implements Serializable {

		public String id;
		public String image;
		public String name;
		public String synopsis;
	}

	public class AdDetail implements Serializable {

		public String title, content;
	}

	/**
	 * Has the same fields as the top-level Comment class but is a distinct type, so the two are
	 * not interchangeable.
	 */
	public class Comment implements Serializable {

		public String comment, image, userName;
		public int totalityScore, createTime, environmentScore, teacherScore, effectiveScore;// 总体评分，创建时间，环境评分，老师评分，效果评分
		public String displayTime;
		public ArrayList<AdImageFile> annexArray;// 图片组
	}

}
