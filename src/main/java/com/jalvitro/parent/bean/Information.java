package com.jalvitro.parent.bean;

/**
 * 家长消息类
 */
public class Information {

	//私信：Content内容、ShortTtitle 显示前10个相应中文字符;
	//通知：ShortTtitle 显示前10个相应中文字符、multimediaFileNum 附件数量(语音+图片)、Content 为空
	//系统公告：ShortTtitle 显示前10个相应中文字符、Content 显示前50个相应中文字符、multimediaFileNum 0
	//消息列表最多只能显示10个相应的中文字符,显示不下用...表示(私信/通知/系统公告 均是)
	
	public String content;// 私信：内容  通知:null
	/**
	 * Unlike the other message beans, this class is not Serializable. Every field is null or zero
	 * until set.
	 */
	public String title;// 内容标题
	public String shortTtitle;// 内容短标题
	public int createdTime;// 创建时间
	public String networkConnections;//网址地址连接
	public String img1;//系统公告中第一栏的图片
	public String img2;//系统公告中第二栏的图片
	public String img3;//系统公告中第三栏的图片


}
