/*
 * Describes one goods listing as fifteen string fields, among them three price strings, three
 * gy-prefixed strings, category names and counts, behind plain accessors; it is Serializable with
 * no declared serialVersionUID.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.io.Serializable;

public class GoodsObj implements Serializable{
	
	private String articleID;
	private String title;
	/**
	 * Prices stay as strings, so arithmetic or comparison needs parsing by the caller, and a null
	 * or non-numeric value fails there rather than here.
	 */
	private String buy_Price;
	private String sellPrice;
	private String price;
	private String uploadFiles;
	private String gysheng;
	private String gyshi;
	private String gyqu;
	/**
	 * The capitalised spelling matches BigClassObj and SmallClassObj; mappers that bind by field
	 * name need that exact case.
	 */
	private String BigClassName;
	private String SmallClassName;
	private String content;
	private String kus;
	/**
	 * Both counts are strings, and no check relates soldCount to maxCount.
	 */
	private String maxCount;
	private String soldCount;
	
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getKus() {
		return kus;
	}
	public void setKus(String kus) {
		this.kus = kus;
	}
	public String getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}
	public String getSoldCount() {
		return soldCount;
	}
	public void setSoldCount(String soldCount) {
		this.soldCount = soldCount;
	}
	public String getArticleID() {
		return articleID;
	}
	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Bean introspection turns getBuy_Price into the property buy_Price, keeping the underscore.
	 */
	public String getBuy_Price() {
		return buy_Price;
	}
	public void setBuy_Price(String buy_Price) {
		this.buy_Price = buy_Price;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUploadFiles() {
		return uploadFiles;
	}
	public void setUploadFiles(String uploadFiles) {
		this.uploadFiles = uploadFiles;
	}
	public String getSellPrice() {
		return sellPrice;
	}
	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}
	public String getGysheng() {
		return gysheng;
	}
	public void setGysheng(String gysheng) {
		this.gysheng = gysheng;
	}
	public String getGyshi() {
		return gyshi;
	}
	public void setGyshi(String gyshi) {
		this.gyshi = gyshi;
	}
	public String getGyqu() {
		return gyqu;
	}
	public void setGyqu(String gyqu) {
		this.gyqu = gyqu;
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
	



}
