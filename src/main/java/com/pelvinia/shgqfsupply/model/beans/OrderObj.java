/*
 * A Serializable order summary of five strings, dingdan, id, adddate, zzong and ztai, with plain
 * accessors and no derived values.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.io.Serializable;

public class OrderObj implements Serializable{
	
	private String dingdan;
	private String id;
	private String adddate;
	private String zzong;
	/**
	 * ztai and zzong are raw text; callers compare or parse them themselves.
	 */
	private String ztai;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDingdan() {
		return dingdan;
	}
	public void setDingdan(String dingdan) {
		this.dingdan = dingdan;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public String getZzong() {
		return zzong;
	}
	public void setZzong(String zzong) {
		this.zzong = zzong;
	}
	public String getZtai() {
		return ztai;
	}
	public void setZtai(String ztai) {
		this.ztai = ztai;
	}
	

}
