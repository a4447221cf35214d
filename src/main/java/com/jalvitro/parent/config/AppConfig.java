/*
 * Holds the app's web page and socket addresses, the role value that has no information tab, and
 * static fields that carry camera file names across activity results.
 */
package com.jalvitro.parent.config;

/**
 * 应用配置
 */
public class AppConfig {

	/** 没有资讯页的默认角色（登录返回的 sendeeType） */
	public static final String DEFAULT_ROLE = "1";
	/**
	 * Same value as DEFAULT_ROLE, so comparing the stored role against either name gives the same
	 * answer.
	 */
	public static final String ROLE_WITHOUT_INFORMATION_TAB = DEFAULT_ROLE;

	/** 资源页 */
	public static final String RESOURCE_URL = "http://www.school-app.example/bjweb/resource/index.html?advertisementId=0";
	public static final String NEXT_PAGE_URL = "http://www.school-app.example/bjweb/resource/next.html";
	/**
	 * These are non-final copies that start equal to the constants. They can be reassigned at run
	 * time while the finals keep the start values.
	 */
	public static String resourceUrl = RESOURCE_URL;
	public static String scriptPageUrl = NEXT_PAGE_URL;
	/** 我的订单页 */
	public static final String ORDER_URL = "http://www.school-app.example/bjweb/order/index.html";

	/** 拍照时的文件名，跨 startActivityForResult 保存 */
	public static String imageFileName = "";
	/**
	 * These static fields start empty and live only as long as the process.
	 */
	public static String photoFileName = "";
	public static String cameraFileName = "";
	public static String tempImageName = "";

	/** 长连接（WebSocket）地址，socket.WSService 连接它 */
	public static final String SOCKET_URL = "ws://www.socket-server.example:8090/bjweb/websocket";
}
