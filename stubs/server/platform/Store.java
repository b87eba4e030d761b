package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's data, in memory, seeded from /platform/data.json. Records are JsonObjects whose
 * keys are the ones the app reads. Handlers use it under the lock PlatformServer holds on it.
 */
class Store {

	/** 客服地址 */
	String serviceUrl;
	/** 供应商账号: userid, phone, password, shop and licence fields, UserObj flags */
	final List<JsonObject> suppliers = new ArrayList<>();
	/** phone -> the last code sent for registering / for resetting the password */
	final Map<String, String> registerCodes = new HashMap<>();
	final Map<String, String> resetCodes = new HashMap<>();
	/** uploaded and seeded files: relative path (upload/...) -> bytes */
	final Map<String, byte[]> files = new HashMap<>();

	// 商品管理、批量采购（GoodsHandlers, BuyHandlers）
	/** 商品大类: BigClassID, BigClassName, all/area ("1": 可全国/可区域配送), smallClass [{SmallClassID, SmallClassName}] */
	final List<JsonObject> categories = new ArrayList<>();
	/** 区域树: 省 {ccode, cnames, children: 市 [{ccode, cnames, children: 区 [{ccode, cnames}]}]} */
	final List<JsonObject> areas = new ArrayList<>();
	/**
	 * 商品 (a supplier's goods, also the wholesale market's): id, supplierId, title, content (HTML), pic,
	 * marketPrice (原价), price (会员价 = base SellPrice), stock, sold, bigClass, smallClass, gysheng/gyshi/gyqu
	 * ("all" or codes), startQty, transFee ("" = free), tiers [{StartNum, EndNum (0/"" open), SellPrice}],
	 * jf/je (积分), createTime, updateTime. Numbers are strings.
	 */
	final List<JsonObject> goods = new ArrayList<>();
	/** 评论: id, goodsId, userId, type ("1" 满意 = 好评, "2" 不满意, "3" 一般), content, time */
	final List<JsonObject> comments = new ArrayList<>();
	/** 购物车行: buyerId, goodsId, qty */
	final List<JsonObject> cart = new ArrayList<>();
	/** 收货地址: addressId, buyerId, userName, phoneNum, address, postCode, province/city/areaCode and ...Name */
	final List<JsonObject> addresses = new ArrayList<>();
	/**
	 * 订单, oldest first: id, orderNum, sellerId (the goods' supplier), buyerId, lines [{goodsId, title, pic,
	 * price, qty}], transFee, total (goods plus fee, a number as a string "128.00"), logisticsMode ("1" 自提,
	 * "2" 配送), addressId, receiver, receiverPhone, receiverAddress, deliverDate, deliverTime, memo,
	 * time ("yyyy-MM-dd HH:mm:ss"), paid (boolean), payTime (once paid), status ("未付款" / "已付款").
	 */
	final List<JsonObject> orders = new ArrayList<>();

	// 收入、运费、酒店（ServiceHandlers）
	/** 提现记录: userid, je, yhk, hm, khh, sj */
	final List<JsonObject> withdrawals = new ArrayList<>();
	/** 运费行: pid, gyid, sj, sps, yf, zjs, yjzjs, area [{id, code, name}]; the default row's area has code "" */
	final List<JsonObject> freights = new ArrayList<>();
	long lastAreaId = 10000;
	/** 可选地区 [{code, name}] and a new supplier's default freight numbers */
	JsonArray freightAreas;
	JsonObject freightDefault;
	/** TestActivity's hotels */
	final List<JsonObject> hotels = new ArrayList<>();

	static Store load() throws IOException {
		Store s = new Store();
		InputStream in = Store.class.getResourceAsStream("/platform/data.json");
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		s.serviceUrl = seed.get("serviceUrl").getAsString();
		addAll(seed.getAsJsonArray("suppliers"), s.suppliers);
		addAll(seed.getAsJsonArray("categories"), s.categories);
		addAll(seed.getAsJsonArray("areas"), s.areas);
		addAll(seed.getAsJsonArray("goods"), s.goods);
		// the seeded goods' pictures, served at the paths they name (upload/seed/...)
		for (JsonObject g : s.goods) {
			String pic = g.get("pic").getAsString();
			try (InputStream p = Store.class.getResourceAsStream("/platform/" + pic)) {
				s.files.put(pic, PlatformServer.readAll(p));
			}
		}
		addAll(seed.getAsJsonArray("comments"), s.comments);
		addAll(seed.getAsJsonArray("addresses"), s.addresses);
		addAll(seed.getAsJsonArray("orders"), s.orders);
		s.freightAreas = seed.getAsJsonArray("freightAreas");
		s.freightDefault = seed.getAsJsonObject("freightDefault");
		addAll(seed.getAsJsonArray("hotels"), s.hotels);
		return s;
	}

	private static void addAll(JsonArray from, List<JsonObject> to) {
		if (from != null) {
			for (JsonElement e : from) {
				to.add(e.getAsJsonObject());
			}
		}
	}

	JsonObject supplierByPhone(String phone) {
		return find(suppliers, "phone", phone);
	}

	static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The next numeric id after the largest one under key in list (10001 for an empty list). */
	static String nextId(List<JsonObject> list, String key) {
		long max = 10000;
		for (JsonObject o : list) {
			try {
				max = Math.max(max, Long.parseLong(o.get(key).getAsString()));
			} catch (RuntimeException e) {
				// a non-numeric id takes no part
			}
		}
		return String.valueOf(max + 1);
	}
}
