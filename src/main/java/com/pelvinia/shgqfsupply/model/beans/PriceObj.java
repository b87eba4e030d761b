/*
 * One quantity range for a product: ProductId, RangeId, start and end counts and two prices, all
 * kept as text with plain accessors.
 */
package com.pelvinia.shgqfsupply.model.beans;

public class PriceObj {
	
	private String ProductId;
	private String RangeId;
	/**
	 * Counts compare as text unless parsed: "10" sorts before "9" as strings but after it as
	 * numbers.
	 */
	private String StartNum;
	private String EndNum;
	private String EnterPrice; //企业价
	private String SellPrice;  //零售价
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getRangeId() {
		return RangeId;
	}
	public void setRangeId(String rangeId) {
		RangeId = rangeId;
	}
	public String getStartNum() {
		return StartNum;
	}
	public void setStartNum(String startNum) {
		StartNum = startNum;
	}
	public String getEndNum() {
		return EndNum;
	}
	public void setEndNum(String endNum) {
		EndNum = endNum;
	}
	public String getEnterPrice() {
		return EnterPrice;
	}
	public void setEnterPrice(String enterPrice) {
		EnterPrice = enterPrice;
	}
	public String getSellPrice() {
		return SellPrice;
	}
	public void setSellPrice(String sellPrice) {
		SellPrice = sellPrice;
	}
	
	

}
