/*
 * Text display settings: a colour string defaulting to #636363, size 15, and content.
 */
package com.jalvitro.parent.bean;

/**
 * 文本内容类
 */
public class Text {
	public String color = "#636363";
	public int size = 15;
	public String content;

}
