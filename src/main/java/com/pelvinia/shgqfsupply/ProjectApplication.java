/*
 * Android application class that, at creation, writes the screen width, height and density into
 * Constants and stores itself in a static field. It then initialises Config, DensityUtil,
 * ToastUtil and the image loader, passing itself as the context. Static accessors give app-wide
 * access to the user record, which is kept in preferences, and to shared in-memory lists of
 * freight areas and freight entries plus a string map of chosen areas. The user-data methods go
 * through the static instance, so they depend on onCreate having run first.
 */
package com.pelvinia.shgqfsupply;

import android.app.Application;
import android.util.DisplayMetrics;

import com.pelvinia.shgqfsupply.model.beans.FreightAreaBean;
import com.pelvinia.shgqfsupply.model.beans.FreightListBean;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.Constants;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.util.DensityUtil;
import com.pelvinia.shgqfsupply.util.PreferencesUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectApplication extends Application {

	private static final String PREFERENCE_USER_DATA = "PREFERENCE_USER_DATA";
	private static ProjectApplication instance;
	/**
	 * The shared collections start out empty rather than null, so callers can read them before any
	 * setter runs. Each setter stores the reference it is given, replacing the old collection
	 * outright.
	 */
	private static List<FreightAreaBean> areaList = new ArrayList<>();
	private static List<FreightListBean> freightList = new ArrayList<>();
	private static Map<String, String> chooseAreaMap = new HashMap<>();
	public static String serviceUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();

		// 获取当前分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constants.Wid = dm.widthPixels;
		Constants.Hei = dm.heightPixels;
		Constants.Den = dm.density;

		instance = this;

		// 初始化工具类
		initUtils();
		ImageLoaderFactory.init(this);
	}

	// 初始化工具类
	private void initUtils() {
		// 初始化数据获取类
		Config.init(this);

		// 初始化分辨率转换工具类
		DensityUtil.init(this);

		// 初始化Toast工具类
		ToastUtil.init(this);
	}

	public static ProjectApplication getInstance() {
		return instance;
	}

	public static void setInstance(ProjectApplication instance) {
		ProjectApplication.instance = instance;
	}

	/** 获取当前应用的用户信息 */
	public static UserObj getUserData() {
		// The context passed here is the static instance, so a call made before onCreate hands
		// null to PreferencesUtil.
		return (UserObj) PreferencesUtil.getPreferences(instance, PREFERENCE_USER_DATA);
	}

	/** 存入当前应用的用户信息 */
	public static void setUserData(UserObj userData) {
		PreferencesUtil.setPreferences(instance, PREFERENCE_USER_DATA, userData);
	}

	public static List<FreightAreaBean> getAreaList() {
		return areaList;
	}

	public static void setAreaList(List<FreightAreaBean> areaList) {
		ProjectApplication.areaList = areaList;
	}

	public static Map<String, String> getChooseAreaMap() {
		return chooseAreaMap;
	}

	public static void setChooseAreaMap(Map<String, String> chooseAreaMap) {
		ProjectApplication.chooseAreaMap = chooseAreaMap;
	}

	public static List<FreightListBean> getFreightList() {
		return freightList;
	}

	public static void setFreightList(List<FreightListBean> freightList) {
		ProjectApplication.freightList = freightList;
	}
}
