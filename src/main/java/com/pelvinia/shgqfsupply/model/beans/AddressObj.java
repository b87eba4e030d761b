/*
 * One delivery address read from server data, with getters only; being Serializable, it can be put
 * in an Intent as an extra or saved whole with PreferencesUtil.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.io.Serializable;

/**
 * 收货地址，字段名与添加地址时的参数名一致（userName、phoneNum、address）
 */
public class AddressObj implements Serializable {

	private String addressId;
	private String userName;
	private String phoneNum;
	private String address;
	private String provinceName;
	private String cityName;
	private String areaName;

	public String getAddressId() {
		return addressId;
	}
	public String getUserName() {
		return userName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public String getAddress() {
		return address;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public String getCityName() {
		return cityName;
	}
	public String getAreaName() {
		return areaName;
	}
}
