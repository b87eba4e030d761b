/*
 * Supplies the list-backed half of a ListView adapter: count, item and id read straight from
 * mList, while clean, add and addAll change mList and then call notifyDataSetChanged so the
 * attached list redraws.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * Base of the list adapters: holds the caller's list itself (not a copy), and getView is left to
 * the subclasses.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	protected Context mContext;
	protected OnCustomListener listener;

	public BaseListAdapter(List<T> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	public void setListener(OnCustomListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes whenever items before it are added or
		// removed.
		return position;
	}

	public List<T> getData() {
		return mList;
	}

	public void clean() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void add(T t) {
		mList.add(t);
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> collection) {
		mList.addAll(collection);
		notifyDataSetChanged();
	}
}
