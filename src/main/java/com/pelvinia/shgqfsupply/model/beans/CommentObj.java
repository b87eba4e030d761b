/*
 * One read-only comment: the user's name, the text and the time, each kept as a string.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * 批量采购商品的一条评论，字段名与PlentyGoodsDetail一样首字母大写
 */
public class CommentObj {

	private String UserName;
	private String Content;
	private String CommentTime;

	public String getUserName() {
		return UserName;
	}
	public String getContent() {
		return Content;
	}
	public String getCommentTime() {
		return CommentTime;
	}
}
