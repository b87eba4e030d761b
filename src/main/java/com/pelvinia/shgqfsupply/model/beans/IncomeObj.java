/*
 * Both amounts stay as the server's strings, so arithmetic needs parsing first.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * 我的收入：收入和支出，都是字符串
 */
public class IncomeObj {

	private String income;
	private String expenditure;

	public String getIncome() {
		return income;
	}
	public String getExpenditure() {
		return expenditure;
	}
}
