/*
 * One comment entry with the commenter's name, text, time and rating, all kept as the strings the
 * server sends.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * 商品详情（GoodsDetailObj.eval）中的一条评论；chk为"5"时是好评
 */
public class Comment {

	private String name;
	private String shuo;
	private String addtime;
	private String chk;

	public String getName() {
		return name;
	}
	public String getShuo() {
		return shuo;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getChk() {
		return chk;
	}
}
