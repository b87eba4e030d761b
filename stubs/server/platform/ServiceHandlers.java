package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import platform.PlatformServer.Api;
import platform.PlatformServer.Refused;
import platform.PlatformServer.Request;

/**
 * 收入与提现、运费设置、担保交易/七天退货/货到付款开关，以及测试页的酒店列表。
 */
class ServiceHandlers {

	private static final String HELP = "/flowers/api/supplier/help/";
	private static final String FREIGHT = "/flowers/api/supplier/freight/";

	static void register() {
		final Store store = PlatformServer.store;

		// MY_INCOME (userid): {income: paid sales minus withdrawals, expenditure: withdrawals}
		PlatformServer.route("/flowers/api/supplier/payment/incomeInfo", new Api() {
			public Object handle(Request req) throws Refused {
				String userid = supplier(store, req.param("userid")).get("userid").getAsString();
				JsonObject o = new JsonObject();
				BigDecimal out = withdrawn(store, userid);
				o.addProperty("income", money(sales(store, userid).subtract(out)));
				o.addProperty("expenditure", money(out));
				return o;
			}
		});

		// GET_CASH (userid, je, yhk, hm, khh): a withdrawal of je, at most the income
		PlatformServer.route("/flowers/api/supplier/payment/transfer", new Api() {
			public Object handle(Request req) throws Refused {
				String userid = supplier(store, req.param("userid")).get("userid").getAsString();
				BigDecimal je;
				try {
					je = new BigDecimal(req.param("je").trim());
				} catch (NumberFormatException e) {
					throw new Refused("提现金额有误");
				}
				if (je.signum() <= 0) {
					throw new Refused("提现金额有误");
				}
				if (je.compareTo(sales(store, userid).subtract(withdrawn(store, userid))) > 0) {
					throw new Refused("余额不足");
				}
				JsonObject w = new JsonObject();
				w.addProperty("userid", userid);
				w.addProperty("je", money(je));
				for (String key : new String[] { "yhk", "hm", "khh" }) {
					w.addProperty(key, req.param(key));
				}
				w.addProperty("sj", now());
				store.withdrawals.add(w);
				return null;
			}
		});

		// GET_FREIGHT_LIST_URL (userid): the supplier's rows, default row first
		PlatformServer.route(FREIGHT + "freightList", new Api() {
			public Object handle(Request req) throws Refused {
				return freightRows(store, supplier(store, req.param("userid")).get("userid").getAsString());
			}
		});

		// REPAIR_FREIGHT_LIST_URL (data: JSON list of rows, each area with action 1 add, 2 change,
		// 3 delete; the supplier is the rows' gyid): applies them, answers the supplier's whole list
		PlatformServer.route(FREIGHT + "freightOpera", new Api() {
			public Object handle(Request req) throws Refused {
				JsonArray sent;
				try {
					sent = JsonParser.parseString(req.param("data")).getAsJsonArray();
				} catch (RuntimeException e) {
					throw new Refused("运费数据有误");
				}
				String userid = null;
				for (JsonElement e : sent) {
					if (userid == null && !str(e.getAsJsonObject(), "gyid").isEmpty()) {
						userid = str(e.getAsJsonObject(), "gyid");
					}
				}
				userid = supplier(store, userid).get("userid").getAsString();
				List<JsonObject> rows = freightRows(store, userid);
				for (JsonElement e : sent) {
					applyRow(store, rows, e.getAsJsonObject(), userid);
				}
				for (JsonObject row : rows) {
					if (row.getAsJsonArray("area").size() == 0) {
						store.freights.remove(row);
					}
				}
				return freightRows(store, userid);
			}
		});

		// GET_AREA_LIST_URL (no params): the areas a freight row can name, [{code, name}]
		PlatformServer.route(FREIGHT + "areaList", new Api() {
			public Object handle(Request req) {
				return store.freightAreas;
			}
		});

		// SET_SECURED_URL / CLOSE_SECURED_URL (userid): guaranteed trade on / off
		PlatformServer.route(HELP + "setSecuredTran", new Api() {
			public Object handle(Request req) throws Refused {
				supplier(store, req.param("userid")).addProperty("IsDBJY", "1");
				return null;
			}
		});
		PlatformServer.route(HELP + "CloseSecuredTran", new Api() {
			public Object handle(Request req) throws Refused {
				supplier(store, req.param("userid")).addProperty("IsDBJY", "0");
				return null;
			}
		});

		// SET_GUARANTEE_URL (userid, type 1 on / 0 off): the seven-day return guarantee; on also
		// turns guaranteed trade on
		PlatformServer.route(HELP + "setRefundGuarantee", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject s = supplier(store, req.param("userid"));
				boolean on = "1".equals(req.param("type"));
				s.addProperty("IsTHBZ", on ? "1" : "0");
				if (on) {
					s.addProperty("IsDBJY", "1");
				}
				return null;
			}
		});

		// SET_DELIVERY_URL (userid, type 1 on / 0 off): cash on delivery
		PlatformServer.route(HELP + "setCashOnDelivery", new Api() {
			public Object handle(Request req) throws Refused {
				supplier(store, req.param("userid")).addProperty("IsHDFK", "1".equals(req.param("type")) ? "1" : "0");
				return null;
			}
		});

		// TestActivity's http://api.hotel.example/hotel/list (type, limit, offset): a page of hotels,
		// data {count: all hotels, hotels: [...]}
		PlatformServer.route("/hotel/list", new Api() {
			public Object handle(Request req) {
				int offset = Math.max(0, toInt(req.param("offset"), 0));
				int limit = Math.max(0, toInt(req.param("limit"), 10));
				JsonArray page = new JsonArray();
				for (int i = offset; i < Math.min(store.hotels.size(), offset + limit); i++) {
					page.add(store.hotels.get(i));
				}
				JsonObject data = new JsonObject();
				data.addProperty("count", String.valueOf(store.hotels.size()));
				data.add("hotels", page);
				return data;
			}
		});
	}

	private static JsonObject supplier(Store store, String userid) throws Refused {
		JsonObject s = userid == null ? null : Store.find(store.suppliers, "userid", userid);
		if (s == null) {
			throw new Refused("用户不存在");
		}
		return s;
	}

	/** Sum of the totals of the user's paid orders as seller. */
	private static BigDecimal sales(Store store, String userid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject o : store.orders) {
			if (userid.equals(str(o, "sellerId")) && o.has("paid") && o.get("paid").getAsBoolean()) {
				sum = sum.add(new BigDecimal(str(o, "total")));
			}
		}
		return sum;
	}

	private static BigDecimal withdrawn(Store store, String userid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject w : store.withdrawals) {
			if (userid.equals(str(w, "userid"))) {
				sum = sum.add(new BigDecimal(str(w, "je")));
			}
		}
		return sum;
	}

	/** The supplier's freight rows in order; a supplier without any gets the seeded default row. */
	private static List<JsonObject> freightRows(Store store, String userid) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store.freights) {
			if (userid.equals(str(row, "gyid"))) {
				rows.add(row);
			}
		}
		if (rows.isEmpty()) {
			// 默认运费：一个编号为空的地区
			JsonObject row = store.freightDefault.deepCopy();
			JsonArray area = new JsonArray();
			area.add(area(store, "", ""));
			row.add("area", area);
			store.freights.add(newRow(store, row, userid));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * One sent row: matched to a stored row by the id of an area it changes or deletes; otherwise
	 * it is the default row when none of its areas has a code, else a new row.
	 */
	private static void applyRow(Store store, List<JsonObject> rows, JsonObject sent, String userid) {
		JsonArray areas = sent.has("area") && sent.get("area").isJsonArray() ? sent.getAsJsonArray("area") : new JsonArray();
		JsonObject row = null;
		boolean coded = false;
		for (JsonElement e : areas) {
			JsonObject a = e.getAsJsonObject();
			coded |= !str(a, "code").isEmpty();
			if (row == null && !"1".equals(str(a, "action")) && !str(a, "id").isEmpty()) {
				row = rowOfArea(rows, str(a, "id"));
			}
		}
		if (row == null && !coded) {
			row = rows.get(0);
		}
		if (row == null) {
			row = new JsonObject();
			row.add("area", new JsonArray());
			store.freights.add(newRow(store, row, userid));
			rows.add(row);
		}
		for (String key : new String[] { "sps", "yf", "zjs", "yjzjs" }) {
			if (sent.has(key)) {
				row.addProperty(key, str(sent, key));
			}
		}
		row.addProperty("sj", now());
		JsonArray kept = row.getAsJsonArray("area");
		for (JsonElement e : areas) {
			JsonObject a = e.getAsJsonObject();
			String action = str(a, "action");
			if ("1".equals(action) && !str(a, "code").isEmpty()) {
				kept.add(area(store, str(a, "code"), str(a, "name")));
			} else if ("3".equals(action)) {
				JsonObject gone = areaById(kept, str(a, "id"));
				if (gone != null) {
					kept.remove(gone);
				}
			}
		}
	}

	private static JsonObject newRow(Store store, JsonObject row, String userid) {
		row.addProperty("pid", Store.nextId(store.freights, "pid"));
		row.addProperty("gyid", userid);
		row.addProperty("sj", now());
		return row;
	}

	private static JsonObject rowOfArea(List<JsonObject> rows, String id) {
		for (JsonObject row : rows) {
			if (areaById(row.getAsJsonArray("area"), id) != null) {
				return row;
			}
		}
		return null;
	}

	private static JsonObject areaById(JsonArray areas, String id) {
		for (JsonElement e : areas) {
			if (id.equals(str(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A stored area with a new id. */
	private static JsonObject area(Store store, String code, String name) {
		JsonObject a = new JsonObject();
		a.addProperty("id", String.valueOf(++store.lastAreaId));
		a.addProperty("code", code);
		a.addProperty("name", name);
		return a;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
