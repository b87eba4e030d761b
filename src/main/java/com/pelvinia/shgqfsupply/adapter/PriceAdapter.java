/*
 * Grid adapter that fills gv_price_item cells from PriceObj tiers. Each cell's background colour
 * depends on its position, and it shows the quantity range parsed from the start and end strings
 * and the sell price.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.PriceObj;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.StrParseUtil;

import java.util.List;

public class PriceAdapter extends BaseListAdapter {

	public PriceAdapter(List lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_price_item, null);
		}
		// Positions 0 and 3 share the first colour and 1 and 4 the second. Position 2, 5 and every
		// later position take the third.
		if (position == 0 || position == 3) {
			convertView.setBackgroundColor(GetResourceUtil.getColor(R.color.t9b5a1f));
		} else if (position == 1 || position == 4) {
			convertView.setBackgroundColor(GetResourceUtil.getColor(R.color.t935119));
		} else {
			convertView.setBackgroundColor(GetResourceUtil.getColor(R.color.t7b4615));
		}
		TextView tv_num = (TextView) ViewHolder.get(convertView, R.id.tv_num);
		TextView tv_price = (TextView) ViewHolder.get(convertView, R.id.tv_price);
		PriceObj obj = (PriceObj) getItem(position);
		int start = StrParseUtil.parseInt(obj.getStartNum());
		int end = StrParseUtil.parseInt(obj.getEndNum());
		// An end of 0 is shown as open-ended: start 10 with end 0 shows "≥10", and start 10 with
		// end 50 shows "10-50".
		if(end == 0){
			tv_num.setText("起批量≥" + start + "支");
		} else {
			tv_num.setText("起批量：" + start + "-" + end + "支");
		}
		tv_price.setText("价格：   ￥" + obj.getSellPrice());

		return convertView;
	}
}
