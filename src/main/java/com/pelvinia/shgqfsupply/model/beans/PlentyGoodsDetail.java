/*
 * Models a detailed product record with capitalised field names, a list of PriceObj quantity
 * ranges and two boolean flags; accessors copy values in and out with no checks, and it is not
 * Serializable.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.util.ArrayList;

public class PlentyGoodsDetail {
	
	private String ProductId;
	private String ProductName;
	private String BigClassName;
	private String SmallClassName;
	private String Content;
	private String SupplierId;
	/**
	 * For IsGround and IsSelled the accessors are isGround/setGround and isSelled/setSelled, so
	 * bean tools report the properties ground and selled while field-name mappers use the
	 * capitalised names.
	 */
	private boolean IsGround;
	private String Spec;
	private String Memo;
	private String UpdateTime;
	private String CreateTime;
	private String UploadFile;
	/**
	 * StockNum, StartQty, TransFee and the prices are strings; parsing is left to callers, so a
	 * null or blank value fails only there.
	 */
	private String StockNum;
	private String Color;
	private String TransFee;
	private String Price;
	private String StartQty;
	/**
	 * Each PriceObj in RangeList also has its own SellPrice; nothing here chooses between that and
	 * this top-level value.
	 */
	private String SellPrice;
	
	/**
	 * Held by reference and null until set; no code here sorts the ranges, checks that StartNum
	 * and EndNum meet, or matches each ProductId to this one.
	 */
	private ArrayList<PriceObj> RangeList;
	private boolean IsSelled;
	
	
	
	public String getSellPrice() {
		return SellPrice;
	}
	public void setSellPrice(String sellPrice) {
		SellPrice = sellPrice;
	}
	public boolean isSelled() {
		return IsSelled;
	}
	public void setSelled(boolean isSelled) {
		IsSelled = isSelled;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getBigClassName() {
		return BigClassName;
	}
	public void setBigClassName(String bigClassName) {
		BigClassName = bigClassName;
	}
	public String getSmallClassName() {
		return SmallClassName;
	}
	public void setSmallClassName(String smallClassName) {
		SmallClassName = smallClassName;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getSupplierId() {
		return SupplierId;
	}
	public void setSupplierId(String supplierId) {
		SupplierId = supplierId;
	}
	public boolean isGround() {
		return IsGround;
	}
	public void setGround(boolean isGround) {
		IsGround = isGround;
	}
	public String getSpec() {
		return Spec;
	}
	public void setSpec(String spec) {
		Spec = spec;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String memo) {
		Memo = memo;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUploadFile() {
		return UploadFile;
	}
	public void setUploadFile(String uploadFile) {
		UploadFile = uploadFile;
	}
	public String getStockNum() {
		return StockNum;
	}
	public void setStockNum(String stockNum) {
		StockNum = stockNum;
	}
	public String getColor() {
		return Color;
	}
	public void setColor(String color) {
		Color = color;
	}
	public String getTransFee() {
		return TransFee;
	}
	public void setTransFee(String transFee) {
		TransFee = transFee;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	
	/**
	 * StartQty is independent of the first range's StartNum; no code here keeps them equal.
	 */
	public String getStartQty() {
		return StartQty;
	}
	public void setStartQty(String startQty) {
		StartQty = startQty;
	}
	public ArrayList<PriceObj> getRangeList() {
		return RangeList;
	}
	public void setRangeList(ArrayList<PriceObj> rangeList) {
		RangeList = rangeList;
	}
	

}
