/*
 * List adapter that fills the same comment_item layout as CommentAdapter, but reads from
 * CommentObj items. It writes the user name, the content and the comment time into the matching
 * views.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.CommentObj;
import com.pelvinia.shgqfsupply.widget.LineTextView;

import java.util.ArrayList;

public class CommentObjAdapter extends BaseListAdapter {

	public CommentObjAdapter(ArrayList lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
		}
		ImageView view = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_user_name);
		TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_date);
		// This relies on the same LineTextView requirement for tv_comment as CommentAdapter,
		// because both adapters inflate the same layout.
		LineTextView tv_comment = (LineTextView) ViewHolder.get(convertView, R.id.tv_comment);
		// A list holding Comment instead of CommentObj would throw ClassCastException here.
		CommentObj comment = (CommentObj) getItem(position);
		tv_name.setText(comment.getUserName());
		tv_comment.setText(comment.getContent());
		tv_time.setText(comment.getCommentTime());
		return convertView;
	}
}
