/*
 * A plain holder for one list entry with nine string fields, count, hotel_code, hotel_name,
 * tagline, low_rate, cover, province_name, place_name and wish, and no logic.
 */
package com.pelvinia.shgqfsupply.model.beans;

public class Test {
	
	/**
	 * count and low_rate are strings too, so callers parse them before any numeric use.
	 */
	private String count;
	private String hotel_code;
	private String hotel_name;
	private String tagline;
	private String low_rate;
	private String cover;
	private String province_name;
	private String place_name;
	private String wish;
	
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * Getter names keep the underscores, so bean tools see properties such as hotel_code, and
	 * field-name mappers bind snake_case keys directly.
	 */
	public String getHotel_code() {
		return hotel_code;
	}
	public void setHotel_code(String hotel_code) {
		this.hotel_code = hotel_code;
	}
	public String getHotel_name() {
		return hotel_name;
	}
	public void setHotel_name(String hotel_name) {
		this.hotel_name = hotel_name;
	}
	public String getTagline() {
		return tagline;
	}
	public void setTagline(String tagline) {
		this.tagline = tagline;
	}
	public String getLow_rate() {
		return low_rate;
	}
	public void setLow_rate(String low_rate) {
		this.low_rate = low_rate;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getPlace_name() {
		return place_name;
	}
	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}
	public String getWish() {
		return wish;
	}
	public void setWish(String wish) {
		this.wish = wish;
	}
	


	

}
