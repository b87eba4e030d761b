/*
 * List adapter that fills list_hotel_item rows from Test items. Each row shows a cover image
 * loaded asynchronously over a stub picture, a name joined from province, place and hotel, a
 * tagline, and the low rate prefixed with ￥. The two-argument constructor delegates with type 0.
 * The type is stored next to a private copy of the context.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.Test;
import com.pelvinia.shgqfsupply.model.net.AnimateFirstDisplayListener;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;

import java.util.ArrayList;

public class BaseHotelListAdapter extends BaseListAdapter {

	/**
	 * This class keeps its own context field, set in the constructor from the same argument passed
	 * to the superclass.
	 */
	private Context mContext;
	private int mType;

	public BaseHotelListAdapter(ArrayList lst, Context context) {
		this(lst, context, 0);
	}

	public BaseHotelListAdapter(ArrayList lst, Context context, int type) {
		super(lst, context);
		this.mContext = context;
		this.mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_hotel_item, null);
		}

		Test test = (Test) getItem(position);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.list_hotel_item_name);
		TextView tagline = (TextView) ViewHolder.get(convertView, R.id.list_hotel_item_tagline);
		TextView price = (TextView) ViewHolder.get(convertView, R.id.list_hotel_item_price);
		ImageView pic = (ImageView) ViewHolder.get(convertView, R.id.list_hotel_item_pic);
		ImageView wish = (ImageView) ViewHolder.get(convertView, R.id.list_hotel_item_wish);
		// The nopic drawable is used as the stub while the cover URL loads, and an
		// AnimateFirstDisplayListener is attached to this load.
		ImageLoaderFactory.getImageLoader().displayImage(test.getCover(), pic, ImageLoaderFactory.generateDefaultDisplayImageOptionsWithStubImage(R.drawable.nopic), new AnimateFirstDisplayListener());
		// The three parts are joined with a middle dot, for example "A·B·C".
		name.setText(test.getProvince_name() + "·" + test.getPlace_name() + "·" + test.getHotel_name());
		tagline.setText(test.getTagline());
		price.setText("￥" + test.getLow_rate());

		return convertView;
	}
}
