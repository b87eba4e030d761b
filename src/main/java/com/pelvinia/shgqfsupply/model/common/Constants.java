/*
 * Static values; Wid and Hei size the image disc cache.
 */
package com.pelvinia.shgqfsupply.model.common;

public class Constants {

	public final static int COUNT = 10;// 每次显示的文件个数
	public static int Wid; // 屏幕的宽
	public static int Hei; // 屏幕的高
	public static float Den;// 屏幕的密度
}
