package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import platform.PlatformServer.Api;
import platform.PlatformServer.Refused;
import platform.PlatformServer.Request;

/**
 * 商品管理: the supplier's own goods, their comments and share page, categories with their delivery
 * settings, the area tree and points goods. Also the goods helpers BuyHandlers shares: a goods
 * record (Store.goods) is shown as GoodsObj here and as PlentyGoods/PlentyGoodsDetail there.
 */
class GoodsHandlers {

	private static final String COMMODITY = "/flowers/api/supplier/commodity/";
	private static final String AREA = "/flowers/api/agent/orderManage/";
	/** the form fields of ADD_GOODS/UPDATE_GOODS -> the goods record's keys */
	private static final String[] FORM = { "title", "title", "uploadFiles", "pic", "buy_Price", "marketPrice",
			"price", "price", "kus", "stock", "gysheng", "gysheng", "gyshi", "gyshi", "gyqu", "gyqu", "BigClassName",
			"bigClass", "SmallClassName", "smallClass" };

	static void register() {
		final Store store = PlatformServer.store;

		// GET_GOODS_LIST (userid, begin: page index, count): the supplier's goods as GoodsObj, newest first
		PlatformServer.route(COMMODITY + "getProductList", new Api() {
			public Object handle(Request req) {
				List<JsonObject> mine = new ArrayList<>();
				for (int i = store.goods.size() - 1; i >= 0; i--) {
					if (req.param("userid").equals(str(store.goods.get(i), "supplierId"))) {
						mine.add(store.goods.get(i));
					}
				}
				JsonArray out = new JsonArray();
				for (JsonObject g : page(mine, req)) {
					out.add(view(g, "articleID", "id", "title", "title", "buy_Price", "marketPrice", "sellPrice", "price",
							"price", "price", "uploadFiles", "pic", "gysheng", "gysheng", "gyshi", "gyshi", "gyqu", "gyqu",
							"BigClassName", "bigClass", "SmallClassName", "smallClass", "content", "content", "kus",
							"stock", "soldCount", "sold"));
				}
				return out;
			}
		});

		// ADD_GOODS (userid, title, Content, uploadFiles, buy_Price, price, kus, gysheng, gyshi, gyqu,
		// BigClassName, SmallClassName): a new goods of the supplier, sold from 1 piece, no freight
		PlatformServer.route(COMMODITY + "addCommodity", new Api() {
			public Object handle(Request req) throws Refused {
				String userid = req.param("userid");
				if (Store.find(store.suppliers, "userid", userid) == null) {
					throw new Refused("请先登录");
				}
				JsonObject g = new JsonObject();
				g.addProperty("id", Store.nextId(store.goods, "id"));
				g.addProperty("supplierId", userid);
				g.addProperty("content", req.param("Content"));
				fill(g, req);
				g.addProperty("startQty", "1");
				g.addProperty("transFee", "");
				g.add("tiers", new JsonArray());
				g.addProperty("sold", "0");
				g.addProperty("createTime", now());
				g.addProperty("updateTime", now());
				store.goods.add(g);
				return g.get("id");
			}
		});

		// UPDATE_GOODS (articleID, the ADD_GOODS fields; Content URL-encoded): updates one of the supplier's goods
		PlatformServer.route(COMMODITY + "updCommodityAndroid", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("articleID"));
				if (!req.param("userid").equals(str(g, "supplierId"))) {
					throw new Refused("商品不存在");
				}
				try {
					g.addProperty("content", URLDecoder.decode(req.param("Content"), "UTF-8"));
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					throw new Refused("商品信息有误");
				}
				fill(g, req);
				g.addProperty("updateTime", now());
				return null;
			}
		});

		// DELETE_GOODS (articleID): removes the goods and the cart lines holding it
		PlatformServer.route(COMMODITY + "delCommodity", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("articleID"));
				store.goods.remove(g);
				for (Iterator<JsonObject> it = store.cart.iterator(); it.hasNext();) {
					if (str(g, "id").equals(str(it.next(), "goodsId"))) {
						it.remove();
					}
				}
				return null;
			}
		});

		// GOODS_DETAIL (ArticleID, begin, count): {title, content, hps, cps, eval: a page of Comment, newest first}
		PlatformServer.route(COMMODITY + "getProductInfo", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("ArticleID"));
				List<JsonObject> all = comments(str(g, "id"), null);
				int good = 0;
				JsonArray eval = new JsonArray();
				for (JsonObject c : all) {
					good += "1".equals(str(c, "type")) ? 1 : 0;
				}
				for (JsonObject c : page(all, req)) {
					JsonObject o = view(c, "shuo", "content", "addtime", "time");
					o.addProperty("name", shopName(str(c, "userId")));
					// 满意 = 好评 "5", 一般 "3", 不满意 "1"
					o.addProperty("chk", "1".equals(str(c, "type")) ? "5" : "3".equals(str(c, "type")) ? "3" : "1");
					eval.add(o);
				}
				JsonObject o = view(g, "title", "title", "content", "content");
				o.addProperty("hps", String.valueOf(good));
				o.addProperty("cps", String.valueOf(all.size() - good));
				o.add("eval", eval);
				return o;
			}
		});

		// GET_SHARE_URL (articleID): the address of the goods' page on this server (written on demand)
		PlatformServer.route(COMMODITY + "CommodityShare", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("articleID"));
				String path = "goods/" + str(g, "id") + ".html";
				store.files.put(path, page(str(g, "title"), "<img src=\"/" + str(g, "pic") + "\" width=\"100%\"><p>￥"
						+ str(g, "price") + "　" + shopName(str(g, "supplierId")) + "</p>" + str(g, "content")));
				return "http://" + req.host + "/" + path;
			}
		});

		// GET_CATEGORY (userid): the big classes with their small classes
		PlatformServer.route("/flowers/api/supplier/help/getBigClass", new Api() {
			public Object handle(Request req) {
				JsonArray out = new JsonArray();
				for (JsonObject c : store.categories) {
					JsonObject o = c.deepCopy();
					o.remove("all");
					o.remove("area");
					out.add(o);
				}
				return out;
			}
		});

		// GET_AREA_SET_UP (BigClassName): {all, area}: "1" when the class may be delivered everywhere / by area
		PlatformServer.route(COMMODITY + "getAreaSetUp", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject c = Store.find(store.categories, "BigClassName", req.param("BigClassName"));
				if (c == null) {
					throw new Refused("类目不存在");
				}
				return view(c, "all", "all", "area", "area");
			}
		});

		// GET_FIRST_AREA / GET_SECOND_AREA (code) / GET_THIRD_AREA (code): provinces, a province's cities,
		// a city's districts, as AreaObj {ccode, cnames}
		PlatformServer.route(AREA + "getFirstArea", new Api() {
			public Object handle(Request req) {
				return areas(store.areas);
			}
		});
		PlatformServer.route(AREA + "getSecondArea", new Api() {
			public Object handle(Request req) {
				return areas(children(store.areas, req.param("code")));
			}
		});
		PlatformServer.route(AREA + "getThreadArea", new Api() {
			public Object handle(Request req) {
				List<JsonObject> cities = new ArrayList<>();
				for (JsonObject p : store.areas) {
					cities.addAll(children(p.getAsJsonArray("children"), req.param("code")));
				}
				return areas(cities);
			}
		});

		// ADD_SCORE_GOODS (userid, ArticleID, jf, je): sets the points (jf) and cash (je) of one of the supplier's goods
		PlatformServer.route("/flowers/api/supplier/integral/setCommInteg", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("ArticleID"));
				if (!req.param("userid").equals(str(g, "supplierId"))) {
					throw new Refused("商品不存在");
				}
				g.addProperty("jf", req.param("jf"));
				g.addProperty("je", req.param("je"));
				return null;
			}
		});
	}

	private static void fill(JsonObject g, Request req) {
		for (int i = 0; i < FORM.length; i += 2) {
			g.addProperty(FORM[i + 1], req.param(FORM[i]));
		}
	}

	/** The AreaObj view of area nodes. */
	private static JsonArray areas(Iterable<? extends JsonElement> nodes) {
		JsonArray out = new JsonArray();
		for (JsonElement a : nodes) {
			out.add(view(a.getAsJsonObject(), "ccode", "ccode", "cnames", "cnames"));
		}
		return out;
	}

	/** The children of the node with this code among nodes (empty when none). */
	static List<JsonObject> children(Iterable<? extends JsonElement> nodes, String code) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement a : nodes) {
			if (code.equals(str(a.getAsJsonObject(), "ccode")) && a.getAsJsonObject().has("children")) {
				for (JsonElement c : a.getAsJsonObject().getAsJsonArray("children")) {
					out.add(c.getAsJsonObject());
				}
			}
		}
		return out;
	}

	// ---- shared with BuyHandlers ----

	static JsonObject goods(String id) throws Refused {
		JsonObject g = Store.find(PlatformServer.store.goods, "id", id);
		if (g == null) {
			throw new Refused("商品不存在");
		}
		return g;
	}

	/** The goods' comments of one type ("1" 满意, "2" 不满意, "3" 一般; null: all), newest first. */
	static List<JsonObject> comments(String goodsId, String type) {
		List<JsonObject> out = new ArrayList<>();
		List<JsonObject> all = PlatformServer.store.comments;
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject c = all.get(i);
			if (goodsId.equals(str(c, "goodsId")) && (type == null || type.equals(str(c, "type")))) {
				out.add(c);
			}
		}
		return out;
	}

	/** A new object with view keys taken from record keys: view(record, viewKey1, recordKey1, ...). */
	static JsonObject view(JsonObject record, String... keys) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keys.length; i += 2) {
			o.addProperty(keys[i], str(record, keys[i + 1]));
		}
		return o;
	}

	/** The value under key as text, "" when absent. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String shopName(String userid) {
		JsonObject s = Store.find(PlatformServer.store.suppliers, "userid", userid);
		return s == null ? "" : str(s, "dianname");
	}

	/** Page `begin` (a page index, as the app counts) of `count` records. */
	static List<JsonObject> page(List<JsonObject> all, Request req) {
		int count = Math.max(1, number(req.param("count"), 10));
		int from = Math.min(all.size(), Math.max(0, number(req.param("begin"), 0)) * count);
		return all.subList(from, Math.min(all.size(), from + count));
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A small UTF-8 HTML page. */
	static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
