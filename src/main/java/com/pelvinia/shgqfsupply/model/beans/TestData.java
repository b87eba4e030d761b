/*
 * Wraps a count and a list of Test entries; the field is hotels, but its accessors are getList and
 * setList.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.util.ArrayList;
import java.util.List;

public class TestData {
	
	String count;
	/**
	 * Starts empty; setList(null) makes getList return null.
	 */
	List<Test> hotels=new ArrayList<>();
	
	public List<Test> getList() {
		return hotels;
	}

	public void setList(List<Test> list) {
		this.hotels = list;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
