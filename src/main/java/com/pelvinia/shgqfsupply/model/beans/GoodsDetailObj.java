/*
 * Holds detail text for one goods item with its list of Comment entries, through plain accessors
 * and no logic.
 */
package com.pelvinia.shgqfsupply.model.beans;

import java.util.ArrayList;

public class GoodsDetailObj {
	
	private String title;
	private String content;
	private String hps;
	private String cps;
	/**
	 * Comment resolves to a type in this package; the list is kept by reference and is null until
	 * setEval runs.
	 */
	private ArrayList<Comment> eval;
	public ArrayList<Comment> getEval() {
		return eval;
	}
	public void setEval(ArrayList<Comment> eval) {
		this.eval = eval;
	}
	public String getCps() {
		return cps;
	}
	public void setCps(String cps) {
		this.cps = cps;
	}
	public String getHps() {
		return hps;
	}
	public void setHps(String hps) {
		this.hps = hps;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
