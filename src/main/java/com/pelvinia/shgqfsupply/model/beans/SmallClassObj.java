/*
 * One child category as listed by BigClassObj, with id, name, der, a download URL and a check
 * flag; it holds no link back to its parent.
 */
package com.pelvinia.shgqfsupply.model.beans;

public class SmallClassObj{
	
	private String SmallClassID;
	private String SmallClassName;
	private String der;
	private String DownloadUrl;

	/**
	 * Defaults to false; bean tools read isCheck and setCheck as the property check.
	 */
	private boolean IsCheck;

	public String getSmallClassID() {
		return SmallClassID;
	}

	public void setSmallClassID(String smallClassID) {
		SmallClassID = smallClassID;
	}

	public String getSmallClassName() {
		return SmallClassName;
	}

	public void setSmallClassName(String smallClassName) {
		SmallClassName = smallClassName;
	}

	public String getDer() {
		return der;
	}

	public void setDer(String der) {
		this.der = der;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}

	public boolean isCheck() {
		return IsCheck;
	}

	public void setCheck(boolean isCheck) {
		IsCheck = isCheck;
	}


}
