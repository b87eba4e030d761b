/*
 * List adapter that fills lv_address_item rows from AddressObj items with name, phone and address.
 * It marks at most one row, the one whose index was passed to setSelected, through its logo
 * ImageView's selected state.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.AddressObj;

import java.util.List;

public class AddressAdapter extends BaseListAdapter {

	/**
	 * -1 matches no position, because positions start at 0, so no row is marked until setSelected
	 * is called.
	 */
	private int selected = -1;

	public AddressAdapter(List lst, Context context) {
		super(lst, context);
	}

	/**
	 * This only stores the index; rows change only when getView runs for them again.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_address_item, null);
		}
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_phone = (TextView) ViewHolder.get(convertView, R.id.tv_phone);
		TextView tv_address = (TextView) ViewHolder.get(convertView, R.id.tv_address);
		final ImageView iv_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);
		AddressObj obj = (AddressObj) getItem(position);
		tv_name.setText(obj.getUserName());
		tv_phone.setText(obj.getPhoneNum());
		tv_address.setText(obj.getAddress());
		// Both branches are needed because a recycled row still carries the selected state from
		// the row it last showed.
		if (position == selected) {
			iv_logo.setSelected(true);
		} else {
			iv_logo.setSelected(false);
		}
		return convertView;
	}
}
