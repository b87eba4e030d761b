/*
 * One cart line as the server returns it, Serializable so selected lines can be passed between
 * screens or saved with PreferencesUtil. Price and quantity are strings, so totals must parse
 * them, and only they and selected can change locally.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.io.Serializable;

/**
 * 购物车中的一件商品。字段名与服务器的键一致（和加购参数ProductId、SupplierId、BuyerId、Price、Qty
 * 一样首字母大写）；selected只在本地记录是否勾选结算。
 */
public class ShoppingCarObj implements Serializable {

	private String ProductId;
	private String ProductName;
	private String Price;
	private String OldPrice;
	private String Qty;
	private String UploadFile;
	private String ShopName;
	private String SupplierId;
	private String BuyerId;
	private String ShopAddress;
	private String PhoneNumber;
	private String TransFee;
	/**
	 * Starts false on each new object and, not being transient, is kept through Java
	 * serialization.
	 */
	private boolean selected;

	public String getProductId() {
		return ProductId;
	}
	public String getProductName() {
		return ProductName;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getOldPrice() {
		return OldPrice;
	}
	public String getQty() {
		return Qty;
	}
	/**
	 * Callers store the new quantity as text, matching the Qty key the server uses.
	 */
	public void setQty(String qty) {
		Qty = qty;
	}
	public String getUploadFile() {
		return UploadFile;
	}
	public String getShopName() {
		return ShopName;
	}
	public String getSupplierId() {
		return SupplierId;
	}
	public String getBuyerId() {
		return BuyerId;
	}
	public String getShopAddress() {
		return ShopAddress;
	}
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public String getTransFee() {
		return TransFee;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
