/*
 * Carries one freight record whose fields all carry @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation still reads and writes each of them.
 */
package com.pelvinia.shgqfsupply.model.beans;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FreightListBean implements Serializable{
	@Expose
	private String pid;
	@Expose
	private String sj;
	@Expose
	private String gyid;
	/**
	 * Starts as an empty list, so getArea can be iterated before any setter runs; setArea(null)
	 * removes that guarantee.
	 */
	@Expose
	private List<FreightAreaBean> area=new ArrayList<>();
	/**
	 * sps, yf, zjs and yjzjs default to "0", so an object that is never filled in still holds text
	 * that parses as a number.
	 */
	@Expose
	private String sps="0";
	@Expose
	private String yf="0";
	@Expose
	private String zjs="0";
	@Expose
	private String yjzjs="0";




	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getGyid() {
		return gyid;
	}

	public void setGyid(String gyid) {
		this.gyid = gyid;
	}

	public List<FreightAreaBean> getArea() {
		return area;
	}

	public void setArea(List<FreightAreaBean> area) {
		this.area = area;
	}

	public String getSps() {
		return sps;
	}

	public void setSps(String sps) {
		this.sps = sps;
	}

	public String getYf() {
		return yf;
	}

	public void setYf(String yf) {
		this.yf = yf;
	}

	public String getZjs() {
		return zjs;
	}

	public void setZjs(String zjs) {
		this.zjs = zjs;
	}

	public String getYjzjs() {
		return yjzjs;
	}

	public void setYjzjs(String yjzjs) {
		this.yjzjs = yjzjs;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}


}
