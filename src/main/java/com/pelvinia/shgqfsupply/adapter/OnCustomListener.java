/*
 * Callback that adapters use to report a clicked view and its position.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.view.View;

public interface OnCustomListener {
	public void onCustomerListener(View view, int position);
}
