/*
 * Holds one top-level category with its SmallClassObj children, plus a download URL, a position
 * and an expanded flag; unlike AreaObj it is not Serializable.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.util.List;

public class BigClassObj{
	
	private String BigClassID;
	private String BigClassName;
	private String der;
	/**
	 * Stored and returned by reference with no copy, so changes made to the returned list show
	 * here; it is null until setSmallClass runs.
	 */
	private List<SmallClassObj> smallClass;
	
	private String DownloadUrl;//上传图片部分
	private int position;//item的位置
	
	/**
	 * Defaults to false, so a new object reports not expanded.
	 */
	private boolean isExpand;

	public String getBigClassID() {
		return BigClassID;
	}

	/**
	 * Assigns without this. because the parameter name differs from the field only in case.
	 */
	public void setBigClassID(String bigClassID) {
		BigClassID = bigClassID;
	}

	public String getBigClassName() {
		return BigClassName;
	}

	public void setBigClassName(String bigClassName) {
		BigClassName = bigClassName;
	}

	public String getDer() {
		return der;
	}

	public void setDer(String der) {
		this.der = der;
	}

	public List<SmallClassObj> getSmallClass() {
		return smallClass;
	}

	public void setSmallClass(List<SmallClassObj> smallClass) {
		this.smallClass = smallClass;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	

}
