package com.jalvitro.parent.bean;

/**
 * 检测新版本信息类
 */
public class CheckClientVersionBean {

	/**
	 * All fields default to non-null strings, including numeric codes.
	 */
	public String starttime = "0";// 创建时间
	public String sysversion = "0"; // 客户端版本号
	public String versionexplain = "";// 版本说明
	public String url = "";// 下载地址
	public String forcedType = "1";// 强制升级（1：是；0：否）
    public String appSize="??";// appSize 软件大小


}
