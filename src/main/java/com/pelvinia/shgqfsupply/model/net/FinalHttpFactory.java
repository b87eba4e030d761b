/*
 * Creates the shared FinalHttp on first call; every later call returns that same instance.
 */
package com.pelvinia.shgqfsupply.model.net;

import net.tsz.afinal.FinalHttp;

/**
 * 全局唯一的FinalHttp，所有请求都经过它
 */
public class FinalHttpFactory {

	private static FinalHttp mFinalHttp;

	public static FinalHttp getFinalHttp() {
		if (mFinalHttp == null) {
			mFinalHttp = new FinalHttp();
		}
		return mFinalHttp;
	}
}
