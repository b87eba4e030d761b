/*
 * Holds one area entry as two strings and two boolean flags behind plain accessors; it is
 * Serializable without a declared serialVersionUID, so Java derives one from the class shape.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.io.Serializable;

public class AreaObj implements Serializable{
	
	private String cnames;
	private String ccode;
	/**
	 * The two flags are independent; setting one never changes the other.
	 */
	private boolean isSelected;
	private boolean isChoose;
	public String getCnames() {
		return cnames;
	}
	public void setCnames(String cnames) {
		this.cnames = cnames;
	}
	public String getCcode() {
		return ccode;
	}
	public void setCcode(String ccode) {
		this.ccode = ccode;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

}
