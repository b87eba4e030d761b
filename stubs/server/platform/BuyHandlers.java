package platform;

import static platform.GoodsHandlers.goods;
import static platform.GoodsHandlers.number;
import static platform.GoodsHandlers.str;
import static platform.GoodsHandlers.view;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import platform.PlatformServer.Api;
import platform.PlatformServer.Refused;
import platform.PlatformServer.Request;

/**
 * 批量采购: the wholesale market (other suppliers' goods with price tiers), comments, cart, delivery
 * addresses, orders and their payment page. markPaid is the tests' stand-in for the billing service.
 */
public class BuyHandlers {

	private static final String WHOLESALE = "/flowers/api/supplier/wholesale/";

	static void register() {
		final Store store = PlatformServer.store;

		// GET_GOODS_BUY_LIST (userid, begin: page index, count): the other suppliers' goods as PlentyGoods, newest first
		PlatformServer.route(WHOLESALE + "getProductList", new Api() {
			public Object handle(Request req) {
				List<JsonObject> market = new ArrayList<>();
				for (int i = store.goods.size() - 1; i >= 0; i--) {
					if (!req.param("userid").equals(str(store.goods.get(i), "supplierId"))) {
						market.add(store.goods.get(i));
					}
				}
				JsonArray out = new JsonArray();
				for (JsonObject g : GoodsHandlers.page(market, req)) {
					out.add(view(g, "ProductId", "id", "ProductName", "title", "SellPrice", "price", "UploadFile", "pic"));
				}
				return out;
			}
		});

		// GET_GOODS_BUY_DETAIL (ProductId, userid): PlentyGoodsDetail with its RangeList; IsSelled once userid ordered it
		PlatformServer.route(WHOLESALE + "getProductInfo", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("ProductId"));
				JsonObject o = view(g, "ProductId", "id", "ProductName", "title", "BigClassName", "bigClass",
						"SmallClassName", "smallClass", "Content", "content", "SupplierId", "supplierId", "CreateTime",
						"createTime", "UpdateTime", "updateTime", "UploadFile", "pic", "StockNum", "stock", "TransFee",
						"transFee", "Price", "marketPrice", "StartQty", "startQty", "SellPrice", "price");
				JsonArray tiers = new JsonArray();
				for (JsonElement e : g.getAsJsonArray("tiers")) {
					JsonObject t = e.getAsJsonObject().deepCopy();
					t.addProperty("ProductId", str(g, "id"));
					t.addProperty("RangeId", String.valueOf(tiers.size() + 1));
					tiers.add(t);
				}
				o.add("RangeList", tiers);
				o.addProperty("IsGround", true);
				o.addProperty("IsSelled", ordered(req.param("userid"), str(g, "id")));
				return o;
			}
		});

		// GET_GOODS_BUY_COMMENT (ProductId, CommentType "1" 满意 / "2" 不满意 / "3" 一般): CommentObj list, newest first
		PlatformServer.route(WHOLESALE + "getCommentList", new Api() {
			public Object handle(Request req) throws Refused {
				JsonArray out = new JsonArray();
				for (JsonObject c : GoodsHandlers.comments(str(goods(req.param("ProductId")), "id"), req.param("CommentType"))) {
					JsonObject o = view(c, "Content", "content", "CommentTime", "time");
					o.addProperty("UserName", GoodsHandlers.shopName(str(c, "userId")));
					out.add(o);
				}
				return out;
			}
		});

		// ADD_COMMENT (CommentUser, ProductId, CommentType, Content): a comment by a user who ordered the goods
		PlatformServer.route(WHOLESALE + "addComment", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("ProductId"));
				if (!ordered(req.param("CommentUser"), str(g, "id"))) {
					throw new Refused("购买之后才能评价");
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", Store.nextId(store.comments, "id"));
				c.addProperty("goodsId", str(g, "id"));
				c.addProperty("userId", req.param("CommentUser"));
				c.addProperty("type", req.param("CommentType"));
				c.addProperty("content", req.param("Content"));
				c.addProperty("time", GoodsHandlers.now());
				store.comments.add(c);
				return null;
			}
		});

		// GET_CAR_LIST (userid): the user's cart as ShoppingCarObj, Price the tier price for Qty
		PlatformServer.route(WHOLESALE + "getShoppingCartList", new Api() {
			public Object handle(Request req) throws Refused {
				JsonArray out = new JsonArray();
				for (JsonObject line : store.cart) {
					if (req.param("userid").equals(str(line, "buyerId"))) {
						JsonObject g = goods(str(line, "goodsId"));
						JsonObject seller = Store.find(store.suppliers, "userid", str(g, "supplierId"));
						JsonObject o = view(g, "ProductId", "id", "ProductName", "title", "OldPrice", "marketPrice",
								"UploadFile", "pic", "SupplierId", "supplierId", "TransFee", "transFee");
						o.addProperty("Price", tierPrice(g, number(str(line, "qty"), 0)));
						o.addProperty("Qty", str(line, "qty"));
						o.addProperty("BuyerId", str(line, "buyerId"));
						o.add("ShopName", seller.get("dianname"));
						o.add("ShopAddress", seller.get("dianadd"));
						o.add("PhoneNumber", seller.get("phone"));
						out.add(o);
					}
				}
				return out;
			}
		});

		// ADD_CAR (ProductId, SupplierId, BuyerId, Price, Qty): {newPrice}, the tier price for the line's new
		// quantity. The cart screen sends the line's current Price with the new Qty: that sets the quantity;
		// the detail screen sends the goods' Price with the Qty to buy: that adds to the line.
		PlatformServer.route(WHOLESALE + "addShoppingCart", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject g = goods(req.param("ProductId"));
				String buyer = req.param("BuyerId");
				if (Store.find(store.suppliers, "userid", buyer) == null) {
					throw new Refused("请先登录");
				}
				int qty = number(req.param("Qty"), 0);
				if (qty < 1) {
					throw new Refused("请至少购买一件商品");
				}
				JsonObject line = cartLine(buyer, str(g, "id"));
				if (line != null && !samePrice(req.param("Price"), tierPrice(g, number(str(line, "qty"), 0)))) {
					qty += number(str(line, "qty"), 0);
				}
				if (qty > number(str(g, "stock"), 0)) {
					throw new Refused("库存不足");
				}
				if (line == null) {
					line = new JsonObject();
					line.addProperty("buyerId", buyer);
					line.addProperty("goodsId", str(g, "id"));
					store.cart.add(line);
				}
				line.addProperty("qty", String.valueOf(qty));
				JsonObject o = new JsonObject();
				o.addProperty("newPrice", tierPrice(g, qty));
				return o;
			}
		});

		// DELETE_CAR (ProductId, SupplierId, BuyerId): removes the cart line
		PlatformServer.route(WHOLESALE + "delShoppingCart", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject line = cartLine(req.param("BuyerId"), req.param("ProductId"));
				if (line == null) {
					throw new Refused("购物车中没有该商品");
				}
				store.cart.remove(line);
				return null;
			}
		});

		// GET_ADDRESS_LIST (userid): the user's AddressObj list
		PlatformServer.route(WHOLESALE + "getAddressList", new Api() {
			public Object handle(Request req) {
				JsonArray out = new JsonArray();
				for (JsonObject a : store.addresses) {
					if (req.param("userid").equals(str(a, "buyerId"))) {
						out.add(view(a, "addressId", "addressId", "userName", "userName", "phoneNum", "phoneNum", "address",
								"address", "provinceName", "provinceName", "cityName", "cityName", "areaName", "areaName"));
					}
				}
				return out;
			}
		});

		// ADD_ADDRESS (buyerId, provinceCode, cityCode, areaCode, address, postCode, userName, phoneNum): data is the addressId
		PlatformServer.route(WHOLESALE + "addAddress", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject p = Store.find(store.areas, "ccode", req.param("provinceCode"));
				List<JsonObject> cities = GoodsHandlers.children(store.areas, req.param("provinceCode"));
				JsonObject c = Store.find(cities, "ccode", req.param("cityCode"));
				JsonObject d = Store.find(GoodsHandlers.children(cities, req.param("cityCode")), "ccode", req.param("areaCode"));
				if (p == null || c == null || d == null) {
					throw new Refused("请选择所在地区");
				}
				JsonObject a = new JsonObject();
				a.addProperty("addressId", Store.nextId(store.addresses, "addressId"));
				for (String key : new String[] { "buyerId", "userName", "phoneNum", "address", "postCode", "provinceCode",
						"cityCode", "areaCode" }) {
					a.addProperty(key, req.param(key));
				}
				a.add("provinceName", p.get("cnames"));
				a.add("cityName", c.get("cnames"));
				a.add("areaName", d.get("cnames"));
				store.addresses.add(a);
				return a.get("addressId");
			}
		});

		// COMMIT (reqObj: {buyerId, supplierId, addressId, memo, transportFee, logisticsMode "1" 自提 / "2" 配送,
		// deliverDate, deliverTime, shopCartList [{productId}]}): an unpaid order of those cart lines, which
		// leave the cart; {orderNum}
		PlatformServer.route(WHOLESALE + "genWholesaleOrder", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject r;
				try {
					r = JsonParser.parseString(req.param("reqObj")).getAsJsonObject();
				} catch (RuntimeException e) {
					throw new Refused("订单信息有误");
				}
				String buyerId = str(r, "buyerId");
				JsonObject buyer = Store.find(store.suppliers, "userid", buyerId);
				JsonObject seller = Store.find(store.suppliers, "userid", str(r, "supplierId"));
				if (buyer == null || seller == null) {
					throw new Refused("订单信息有误");
				}
				boolean delivery = "2".equals(str(r, "logisticsMode"));
				JsonObject address = Store.find(store.addresses, "addressId", str(r, "addressId"));
				if (delivery && (address == null || !buyerId.equals(str(address, "buyerId")))) {
					throw new Refused("请选择收件人");
				}
				List<JsonObject> lines = new ArrayList<>();
				JsonArray items = new JsonArray();
				BigDecimal total = BigDecimal.ZERO;
				BigDecimal fee = BigDecimal.ZERO;
				JsonArray list = r.has("shopCartList") ? r.getAsJsonArray("shopCartList") : new JsonArray();
				for (JsonElement e : list) {
					JsonObject line = cartLine(buyerId, str(e.getAsJsonObject(), "productId"));
					if (line == null) {
						throw new Refused("购物车中没有该商品");
					}
					JsonObject g = goods(str(line, "goodsId"));
					if (!str(seller, "userid").equals(str(g, "supplierId"))) {
						throw new Refused("必须选择同一供货商的商品");
					}
					int qty = number(str(line, "qty"), 0);
					if (qty > number(str(g, "stock"), 0)) {
						throw new Refused("库存不足");
					}
					JsonObject item = view(g, "goodsId", "id", "title", "title", "pic", "pic");
					item.addProperty("price", tierPrice(g, qty));
					item.addProperty("qty", String.valueOf(qty));
					items.add(item);
					lines.add(line);
					total = total.add(new BigDecimal(tierPrice(g, qty)).multiply(new BigDecimal(qty)));
					if (delivery && !str(g, "transFee").isEmpty()) {
						fee = fee.add(new BigDecimal(str(g, "transFee")));
					}
				}
				if (lines.isEmpty()) {
					throw new Refused("请先选择结算的商品");
				}
				for (JsonObject line : lines) {
					JsonObject g = goods(str(line, "goodsId"));
					int qty = number(str(line, "qty"), 0);
					g.addProperty("stock", String.valueOf(number(str(g, "stock"), 0) - qty));
					g.addProperty("sold", String.valueOf(number(str(g, "sold"), 0) + qty));
					store.cart.remove(line);
				}
				JsonObject o = new JsonObject();
				String id = Store.nextId(store.orders, "id");
				o.addProperty("id", id);
				o.addProperty("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
						+ id.substring(Math.max(0, id.length() - 4)));
				o.addProperty("sellerId", str(seller, "userid"));
				o.addProperty("buyerId", buyerId);
				o.add("lines", items);
				o.addProperty("transFee", fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
				o.addProperty("total", total.add(fee).setScale(2, RoundingMode.HALF_UP).toPlainString());
				o.addProperty("logisticsMode", delivery ? "2" : "1");
				o.addProperty("addressId", delivery ? str(address, "addressId") : "");
				o.addProperty("receiver", str(delivery ? address : buyer, delivery ? "userName" : "tname"));
				o.addProperty("receiverPhone", str(delivery ? address : buyer, delivery ? "phoneNum" : "phone"));
				o.addProperty("receiverAddress", delivery ? str(address, "provinceName") + str(address, "cityName")
						+ str(address, "areaName") + str(address, "address") : str(seller, "dianadd"));
				o.addProperty("deliverDate", str(r, "deliverDate"));
				o.addProperty("deliverTime", str(r, "deliverTime"));
				o.addProperty("memo", str(r, "memo"));
				o.addProperty("time", GoodsHandlers.now());
				o.addProperty("paid", false);
				o.addProperty("status", "未付款");
				store.orders.add(o);
				JsonObject out = new JsonObject();
				out.add("orderNum", o.get("orderNum"));
				return out;
			}
		});

		// ORDER_PAY (orderNum): {paymentUrl}, a page of this server showing the order (the billing service
		// is not here: the order stays 未付款 until a test calls markPaid)
		PlatformServer.route(WHOLESALE + "orderPayment", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject o = Store.find(store.orders, "orderNum", req.param("orderNum"));
				if (o == null) {
					throw new Refused("订单不存在");
				}
				if (o.get("paid").getAsBoolean()) {
					throw new Refused("订单已付款");
				}
				payPage(o);
				JsonObject out = new JsonObject();
				// The URL names this stub's own page, written by payPage just above, instead of a
				// billing service's page; in this code the order's paid flag turns true only
				// through markPaid.
				out.addProperty("paymentUrl", "http://" + req.host + "/pay/" + str(o, "orderNum") + ".html");
				return out;
			}
		});

		// GET_ORDER_LIST (userid, begin: page index, count): the orders the user sold or bought as OrderObj, newest first
		PlatformServer.route("/flowers/api/supplier/order/orderList", new Api() {
			public Object handle(Request req) {
				String userid = req.param("userid");
				List<JsonObject> mine = new ArrayList<>();
				for (int i = store.orders.size() - 1; i >= 0; i--) {
					JsonObject o = store.orders.get(i);
					if (userid.equals(str(o, "sellerId")) || userid.equals(str(o, "buyerId"))) {
						mine.add(o);
					}
				}
				JsonArray out = new JsonArray();
				for (JsonObject o : GoodsHandlers.page(mine, req)) {
					out.add(view(o, "id", "id", "dingdan", "orderNum", "adddate", "time", "zzong", "total", "ztai", "status"));
				}
				return out;
			}
		});

		// GET_ORDER_INFO (orderid): OrderInfoObj of one order; its first goods stands for the order
		PlatformServer.route("/flowers/api/supplier/order/getOrder", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject o = Store.find(store.orders, "id", req.param("orderid"));
				if (o == null) {
					throw new Refused("订单不存在");
				}
				JsonObject buyer = Store.find(store.suppliers, "userid", str(o, "buyerId"));
				JsonObject first = o.getAsJsonArray("lines").get(0).getAsJsonObject();
				JsonObject info = view(o, "dingdan", "orderNum", "addtime", "time", "adddate", "time", "sren", "receiver",
						"smob", "receiverPhone", "sadd4", "receiverAddress");
				info.addProperty("sdate", (str(o, "deliverDate") + " " + str(o, "deliverTime")).trim());
				info.addProperty("dren", buyer == null ? "" : str(buyer, "tname"));
				info.addProperty("dmob", buyer == null ? "" : str(buyer, "phone"));
				info.addProperty("ptit", str(first, "title"));
				info.addProperty("pimg", str(first, "pic"));
				info.addProperty("pjia", str(first, "price"));
				info.addProperty("tshopname", GoodsHandlers.shopName(str(o, "sellerId")));
				return info;
			}
		});
	}

	/**
	 * The billing service's word that an order was paid, for tests: the order becomes 已付款 and counts
	 * as the seller's income.
	 */
	public static void markPaid(String orderNum) {
		synchronized (PlatformServer.store) {
			JsonObject o = Store.find(PlatformServer.store.orders, "orderNum", orderNum);
			if (o == null) {
				throw new IllegalArgumentException("no order " + orderNum);
			}
			o.addProperty("paid", true);
			o.addProperty("status", "已付款");
			o.addProperty("payTime", GoodsHandlers.now());
			if (PlatformServer.store.files.containsKey("pay/" + orderNum + ".html")) {
				payPage(o);
			}
		}
	}

	/** Writes the order's payment page, pay/<orderNum>.html. */
	private static void payPage(JsonObject o) {
		PlatformServer.store.files.put("pay/" + str(o, "orderNum") + ".html", GoodsHandlers.page("订单支付",
				"<p>订单编号：" + str(o, "orderNum") + "</p><p>金额：￥" + str(o, "total") + "</p><p>状态："
						+ str(o, "status") + "</p>"));
	}

	/** The tier price for qty: the first RangeList tier holding it (EndNum 0 or empty: open), else SellPrice. */
	private static String tierPrice(JsonObject g, int qty) {
		for (JsonElement e : g.getAsJsonArray("tiers")) {
			JsonObject t = e.getAsJsonObject();
			int end = number(str(t, "EndNum"), 0);
			if (qty >= number(str(t, "StartNum"), 0) && (end == 0 || qty <= end)) {
				return str(t, "SellPrice");
			}
		}
		return str(g, "price");
	}

	private static boolean samePrice(String a, String b) {
		try {
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static JsonObject cartLine(String buyerId, String goodsId) {
		for (JsonObject line : PlatformServer.store.cart) {
			if (buyerId.equals(str(line, "buyerId")) && goodsId.equals(str(line, "goodsId"))) {
				return line;
			}
		}
		return null;
	}

	/** Whether the user has an order holding the goods. */
	private static boolean ordered(String userid, String goodsId) {
		for (JsonObject o : PlatformServer.store.orders) {
			if (userid.equals(str(o, "buyerId"))) {
				for (JsonElement e : o.getAsJsonArray("lines")) {
					if (goodsId.equals(str(e.getAsJsonObject(), "goodsId"))) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
