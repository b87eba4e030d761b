/*
 * List adapter that fills item_order rows from OrderObj items with the order number, date, total
 * and status text. The status is coloured brown when it equals the literal unpaid-status string
 * and dark grey otherwise.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.OrderObj;

import java.util.ArrayList;

public class OrderAdapter extends BaseListAdapter {

	public OrderAdapter(ArrayList lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
		}
		TextView tv_order_num = (TextView) ViewHolder.get(convertView, R.id.tv_order_num);
		TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_total = (TextView) ViewHolder.get(convertView, R.id.tv_total);
		TextView tv_state = (TextView) ViewHolder.get(convertView, R.id.tv_state);
		OrderObj obj = (OrderObj) getItem(position);
		tv_order_num.setText(obj.getDingdan());
		tv_time.setText(obj.getAdddate());
		tv_total.setText(obj.getZzong());
		// The constant is compared first, so a null status takes the grey branch without an
		// exception. Both branches set a colour because a recycled row keeps its previous colour.
		if ("未付款".equals(obj.getZtai())) {
			tv_state.setTextColor(Color.parseColor("#976024"));
		} else {
			tv_state.setTextColor(Color.parseColor("#444444"));
		}
		tv_state.setText(obj.getZtai());
		return convertView;
	}
}
