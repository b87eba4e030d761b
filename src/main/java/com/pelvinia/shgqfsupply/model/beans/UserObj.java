/*
 * Holds user data with each of three flag strings readable two ways: raw through getIsHDFK-style
 * getters and as booleans through isHDFK-style methods.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.io.Serializable;

public class UserObj implements Serializable{
	
	private String userid;
	private int bcheck;
	private String IsHDFK;
	private String IsTHBZ;
	private String IsDBJY;
	private String integral;
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getBcheck() {
		return bcheck;
	}
	public void setBcheck(int bcheck) {
		this.bcheck = bcheck;
	}
	public String getIsHDFK() {
		return IsHDFK;
	}
	public void setIsHDFK(String isHDFK) {
		IsHDFK = isHDFK;
	}
	public String getIsTHBZ() {
		return IsTHBZ;
	}
	public void setIsTHBZ(String isTHBZ) {
		IsTHBZ = isTHBZ;
	}
	public String getIsDBJY() {
		return IsDBJY;
	}
	public void setIsDBJY(String isDBJY) {
		IsDBJY = isDBJY;
	}
	
	/**
	 * Only the exact string "1" gives true; null, "0", "true" or " 1" give false, and calling
	 * equals on the literal avoids a NullPointerException on null.
	 */
	public boolean isHDFK() {
		return "1".equals(IsHDFK);
	}
	public boolean isTHBZ() {
		return "1".equals(IsTHBZ);
	}
	public boolean isDBJY() {
		return "1".equals(IsDBJY);
	}


	

}
