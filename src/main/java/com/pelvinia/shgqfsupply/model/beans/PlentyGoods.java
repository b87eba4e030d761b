/*
 * One read-only goods entry of the bulk-purchase list: id, name, selling price and image file
 * path, all strings.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * 批量采购列表中的一件商品，字段名与PlentyGoodsDetail一样首字母大写
 */
public class PlentyGoods {

	private String ProductId;
	private String ProductName;
	private String SellPrice;
	private String UploadFile;

	public String getProductId() {
		return ProductId;
	}
	public String getProductName() {
		return ProductName;
	}
	public String getSellPrice() {
		return SellPrice;
	}
	public String getUploadFile() {
		return UploadFile;
	}
}
