/*
 * One area entry of a freight setup, Serializable so lists of them can move between screens
 * intact.
 */
package com.pelvinia.shgqfsupply.model.beans;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 运费设置中的一个地区。action为RepairFreightActivity的增/改/删标记；checked只用于选择地区界面，
 * 不提交给服务器（没有@Expose）。
 */
public class FreightAreaBean implements Serializable {

	@Expose
	private String id;
	@Expose
	private String code;
	@Expose
	private String name;
	@Expose
	private String action;
	private boolean checked;

	public FreightAreaBean() {
	}

	/**
	 * Leaves id, code and name null, for an entry marked only by its action.
	 */
	public FreightAreaBean(String action) {
		this.action = action;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
