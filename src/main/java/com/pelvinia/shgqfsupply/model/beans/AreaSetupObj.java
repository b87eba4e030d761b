/*
 * Both flags stay strings, so callers compare text such as "1", not booleans.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * 商品大类的配送设置："1"表示可全国配送（all）、可区域配送（area）
 */
public class AreaSetupObj {

	private String all;
	private String area;

	public String getAll() {
		return all;
	}
	public String getArea() {
		return area;
	}
}
