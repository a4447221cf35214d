/*
 * Serializable company profile with its advertisements, images, teachers and comments. Its inner
 * image, teacher and comment classes mirror those in Advertisement but are distinct types, so
 * values cannot pass between the two without copying fields.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公司信息
 * 
 */
public class CompanyInfo implements Serializable {

	public String companyId;
	public String companyName, image;
	public String employeesNumber;//公司规模
	public String companyTime;//成立时间
	public String address;
	public String companyProfile;
	public int commentNumber;
	public ArrayList<Advertisement> advertisementArray;// 广告
	/**
	 * Company images use this class's own AdImageFile, which also carries an id.
	 */
	public ArrayList<AdImageFile> annexArray;// 图片组
	public ArrayList<AdTeacher> teacherArray;// 教师组
	public ArrayList<Comment> commentJson;// 评述

	public class AdImageFile implements Serializable {

		public String httpUrl;
		public String httpBigUrl;
		public String id;
	}

	public class AdTeacher implements Serializable {

		public String id;
		public String image;
		public String name;
		public String synopsis;
	}

	public class Comment implements Serializable {

		public String comment, image, userName;
		public int totalityScore, createTime, environmentScore, teacherScore, effectiveScore;// 总体评分，创建时间，环境评分，老师评分，效果评分
		public String displayTime;
		public ArrayList<AdImageFile> annexArray;// 图片组
	}

}
