package platform;

import com.google.gson.JsonObject;

import java.util.Random;

import platform.PlatformServer.Api;
import platform.PlatformServer.Refused;
import platform.PlatformServer.Request;

/**
 * 供应商账号: verification codes, registration, login, password reset, and the customer-service
 * address.
 */
class AccountHandlers {

	private static final String MEMBER = "/flowers/api/supplier/member/";
	private static final Random random = new Random();

	static void register() {
		final Store store = PlatformServer.store;

		// GET_SERVICE: data is the customer-service address
		PlatformServer.route("/flowers/api/agent/user/getCustomServer", new Api() {
			public Object handle(Request req) {
				return store.serviceUrl;
			}
		});

		// GET_COD (phone): a new code, sent to a phone not yet registered and not in the answer
		PlatformServer.route(MEMBER + "verificationCode", new Api() {
			public Object handle(Request req) throws Refused {
				String phone = req.param("phone");
				if (store.supplierByPhone(phone) != null) {
					throw new Refused("该手机号已注册");
				}
				String code = newCode(phone);
				store.registerCodes.put(phone, code);
				return "";
			}
		});

		// REGISTER (phone, password, code, dianname, dianadd, tname, ttuitel, zz1, zz2): keeps the supplier
		PlatformServer.route(MEMBER + "regist", new Api() {
			public Object handle(Request req) throws Refused {
				String phone = req.param("phone");
				if (store.supplierByPhone(phone) != null) {
					throw new Refused("该手机号已注册");
				}
				String code = store.registerCodes.get(phone);
				if (code == null || !code.equals(req.param("code"))) {
					throw new Refused("验证码错误");
				}
				store.registerCodes.remove(phone);
				JsonObject s = new JsonObject();
				s.addProperty("userid", Store.nextId(store.suppliers, "userid"));
				s.addProperty("phone", phone);
				s.addProperty("password", req.param("password"));
				for (String key : new String[] { "dianname", "dianadd", "tname", "ttuitel", "zz1", "zz2" }) {
					s.addProperty(key, req.param(key));
				}
				s.addProperty("bcheck", 0);
				s.addProperty("IsHDFK", "0");
				s.addProperty("IsTHBZ", "0");
				s.addProperty("IsDBJY", "0");
				s.addProperty("integral", "0");
				store.suppliers.add(s);
				return s.get("userid");
			}
		});

		// LOGIN (phone, password): data is the supplier's UserObj
		PlatformServer.route(MEMBER + "login", new Api() {
			public Object handle(Request req) throws Refused {
				JsonObject s = store.supplierByPhone(req.param("phone"));
				if (s == null || !s.get("password").getAsString().equals(req.param("password"))) {
					throw new Refused("手机号或密码错误");
				}
				JsonObject user = new JsonObject();
				for (String key : new String[] { "userid", "bcheck", "IsHDFK", "IsTHBZ", "IsDBJY", "integral" }) {
					user.add(key, s.get(key));
				}
				return user;
			}
		});

		// RESET_COD (phone): a code, sent to a registered phone and not in the answer
		PlatformServer.route(MEMBER + "resetVerificationCode", new Api() {
			public Object handle(Request req) throws Refused {
				String phone = req.param("phone");
				if (store.supplierByPhone(phone) == null) {
					throw new Refused("该手机号未注册");
				}
				String code = newCode(phone);
				store.resetCodes.put(phone, code);
				return "";
			}
		});

		// RESET_PWD (phone, code, newPassword): checks the code, sets the password
		PlatformServer.route(MEMBER + "resetPwd", new Api() {
			public Object handle(Request req) throws Refused {
				String phone = req.param("phone");
				JsonObject s = store.supplierByPhone(phone);
				if (s == null) {
					throw new Refused("该手机号未注册");
				}
				String code = store.resetCodes.get(phone);
				if (code == null || !code.equals(req.param("code"))) {
					throw new Refused("验证码错误");
				}
				store.resetCodes.remove(phone);
				s.addProperty("password", req.param("newPassword"));
				return null;
			}
		});
	}

	/** A new code, sent to the phone by SMS: printed, as its owner reads it. */
	private static String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		// Unlike a real SMS service, nothing is sent here: the six-digit code only goes to
		// standard output and into the store's code map, where a test can read it.
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}
}
