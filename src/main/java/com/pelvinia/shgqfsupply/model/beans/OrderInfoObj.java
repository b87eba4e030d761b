/*
 * Holds display data for one order: the dingdan code, addtime and adddate, a d-prefixed name and
 * mobile pair, p-prefixed image, title and price strings, a shop name, and an s-prefixed group of
 * name, mobile, date and sadd4.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * Not Serializable, unlike OrderObj.
 */
public class OrderInfoObj {
	
	private String dingdan;
	private String addtime;
	/**
	 * addtime and adddate are separate strings; nothing here keeps them consistent.
	 */
	private String adddate;
	private String dren;
	private String dmob;
	private String pimg;
	private String ptit;
	private String tshopname;
	
	
	
	public String getPimg() {
		return pimg;
	}
	public void setPimg(String pimg) {
		this.pimg = pimg;
	}
	public String getPtit() {
		return ptit;
	}
	public void setPtit(String ptit) {
		this.ptit = ptit;
	}
	public String getTshopname() {
		return tshopname;
	}
	public void setTshopname(String tshopname) {
		this.tshopname = tshopname;
	}
	public String getPjia() {
		return pjia;
	}
	public void setPjia(String pjia) {
		this.pjia = pjia;
	}
	/**
	 * Declared after its accessors; the source order of fields and methods does not change
	 * behaviour.
	 */
	private String pjia;
	public String getDingdan() {
		return dingdan;
	}
	public void setDingdan(String dingdan) {
		this.dingdan = dingdan;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getDren() {
		return dren;
	}
	public void setDren(String dren) {
		this.dren = dren;
	}
	public String getDmob() {
		return dmob;
	}
	public void setDmob(String dmob) {
		this.dmob = dmob;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	
	//收货人
	private String sren;
	/**
	 * All four s-prefixed fields start null and are set only through their setters; none is
	 * derived from the d-prefixed pair.
	 */
	private String sdate;
	private String smob;
	private String sadd4;
	public String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getSren() {
		return sren;
	}
	public void setSren(String sren) {
		this.sren = sren;
	}
	public String getSmob() {
		return smob;
	}
	public void setSmob(String smob) {
		this.smob = smob;
	}
	public String getSadd4() {
		return sadd4;
	}
	public void setSadd4(String sadd4) {
		this.sadd4 = sadd4;
	}
	

}
