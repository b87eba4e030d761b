/*
 * Collects the server endpoint URLs as string constants, each formed by appending a fixed path to
 * Config.COMMON_HEAD when the class initializes. Paths fall under supplier member, freight, help,
 * commodity, order, payment, integral and wholesale, plus agent orderManage and agent user. Area
 * lookups exist twice: GET_AREA_LIST_URL under supplier freight, and GET_FIRST_AREA,
 * GET_SECOND_AREA and GET_THIRD_AREA under agent orderManage. Callers post to these with
 * AjaxParams, as CommonRemoteFunction does with GET_SERVICE and ADD_CAR.
 */
package com.pelvinia.shgqfsupply.model.common;

/**
 * 封装所有接口
 */
public class ProjectUrl {

	/**
	 * Member endpoints (login, codes, register, password reset) share the supplier member prefix.
	 */
	public static final String LOGIN = Config.COMMON_HEAD + "/flowers/api/supplier/member/login";
	
	/**
	 * GET_COD and RESET_COD share the member prefix and differ only in the final path segment.
	 */
	public static final String GET_COD = Config.COMMON_HEAD + "/flowers/api/supplier/member/verificationCode";
	public static final String RESET_COD = Config.COMMON_HEAD + "/flowers/api/supplier/member/resetVerificationCode";

	/**
	 * 获取运费设置的数据列表
	 */
	public static final String GET_FREIGHT_LIST_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/freight/freightList";

	/**
	 * 运费模板的增删改查
	 */
	public static final String REPAIR_FREIGHT_LIST_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/freight/freightOpera";

	/**
	 * 三级区域联动的接口
	 */
	public static final String GET_AREA_LIST_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/freight/areaList";
	/**
	 * 注册
	 */
	public static final String REGISTER = Config.COMMON_HEAD
			+ "/flowers/api/supplier/member/regist";

	/**
	 * Password reset, under the same member prefix as LOGIN and REGISTER.
	 */
	public static final String RESET_PWD = Config.COMMON_HEAD
			+ "/flowers/api/supplier/member/resetPwd";
	/**
	 * 设置担保交易
	 */
	public static final String SET_SECURED_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/help/setSecuredTran";
	/**
	 * 关闭担保交易
	 */
	public static final String CLOSE_SECURED_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/help/CloseSecuredTran";
	/**
	 * 设置退款保障
	 */
	public static final String SET_GUARANTEE_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/help/setRefundGuarantee";
	/**
	 * 设置货到付款
	 */
	public static final String SET_DELIVERY_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/help/setCashOnDelivery";

	/**
	 * The supplier's own product list under commodity; GET_GOODS_BUY_LIST reaches a different
	 * getProductList under wholesale.
	 */
	public static final String GET_GOODS_LIST = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/getProductList";

	/**
	 * Product deletion; ADD_GOODS, UPDATE_GOODS and GOODS_DETAIL share this commodity prefix.
	 */
	public static final String DELETE_GOODS = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/delCommodity";

	/**
	 * Single order lookup under supplier order, beside GET_ORDER_LIST.
	 */
	public static final String GET_ORDER_INFO = Config.COMMON_HEAD
			+ "//flowers/api/supplier/order/getOrder";

	/**
	 * COMMIT is the name used for the wholesale genWholesaleOrder path.
	 */
	public static final String COMMIT = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/genWholesaleOrder";

	/**
	 * Writes a wholesale comment; GET_GOODS_BUY_COMMENT reads the matching list.
	 */
	public static final String ADD_COMMENT = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/addComment";

	/**
	 * Payment under the wholesale prefix, not the supplier payment prefix used by MY_INCOME and
	 * GET_CASH.
	 */
	public static final String ORDER_PAY = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/orderPayment";

	/**
	 * Wholesale address list; ADD_ADDRESS adds entries through wholesale addAddress.
	 */
	public static final String GET_ADDRESS_LIST = Config.COMMON_HEAD
			+ "//flowers/api/supplier/wholesale/getAddressList";

	/**
	 * Same final segment as GET_GOODS_LIST but under wholesale, so the two lists come from
	 * different server paths.
	 */
	public static final String GET_GOODS_BUY_LIST = Config.COMMON_HEAD
			+ "//flowers/api/supplier/wholesale/getProductList";
	/**
	 * Wholesale detail; GOODS_DETAIL reads commodity getProductInfo instead.
	 */
	public static final String GET_GOODS_BUY_DETAIL = Config.COMMON_HEAD
			+ "//flowers/api/supplier/wholesale/getProductInfo";

	/**
	 * Read counterpart of ADD_COMMENT.
	 */
	public static final String GET_GOODS_BUY_COMMENT = Config.COMMON_HEAD
			+ "//flowers/api/supplier/wholesale/getCommentList";

	/**
	 * 店家查看产品详情
	 */
	public static final String GOODS_DETAIL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/getProductInfo";

	/**
	 * 店家添加产品
	 */
	public static final String ADD_GOODS = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/addCommodity";
	/**
	 * 店家获取产品分享地址
	 */
	public static final String GET_SHARE_URL = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/CommodityShare";
	/**
	 * 店家产品设为积分
	 */
	public static final String ADD_SCORE_GOODS = Config.COMMON_HEAD
			+ "/flowers/api/supplier/integral/setCommInteg";
	/**
	 * 店家修改产品
	 */
	public static final String UPDATE_GOODS = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/updCommodityAndroid";

	/**
	 * 店家查看订单列表
	 */
	public static final String GET_ORDER_LIST = Config.COMMON_HEAD
			+ "/flowers/api/supplier/order/orderList";
	/**
	 * 店家查看我的收入
	 */
	public static final String MY_INCOME = Config.COMMON_HEAD
			+ "/flowers/api/supplier/payment/incomeInfo";
	/**
	 * 店家修改头像
	 */
	public static final String UPLOAD_PIC = Config.COMMON_HEAD
			+ "/flowers/api/supplier/help/setAvatar";

	/**
	 * 买家添加收货地址
	 */
	public static final String ADD_ADDRESS = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/addAddress";
	/**
	 * 申请提现
	 */
	public static final String GET_CASH = Config.COMMON_HEAD
			+ "/flowers/api/supplier/payment/transfer";
	/**
	 * 获取一级区域
	 */
	public static final String GET_FIRST_AREA = Config.COMMON_HEAD
			+ "/flowers/api/agent/orderManage/getFirstArea";
	/**
	 * 获取二级区域
	 */
	public static final String GET_SECOND_AREA = Config.COMMON_HEAD
			+ "/flowers/api/agent/orderManage/getSecondArea";
	/**
	 * 获取三级区域
	 */
	public static final String GET_THIRD_AREA = Config.COMMON_HEAD
			+ "/flowers/api/agent/orderManage/getThreadArea";
	/**
	 * 获取客服地址
	 */
	public static final String GET_SERVICE = Config.COMMON_HEAD
			+ "/flowers/api/agent/user/getCustomServer";
	/**
	 * 采购员 购物车 getShoppingCartList
	 */
	public static final String GET_CAR_LIST = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/getShoppingCartList";
	/**
	 * 购物车 -- 添加
	 */
	public static final String ADD_CAR = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/addShoppingCart";

	/**
	 * 购物车--删除
	 */
	public static final String DELETE_CAR = Config.COMMON_HEAD
			+ "/flowers/api/supplier/wholesale/delShoppingCart";

	/**
	 * 获取类目
	 */
	public static final String GET_CATEGORY = Config.COMMON_HEAD
			+ "/flowers/api/supplier/help/getBigClass";
	
	/**
	 * 获取区域设置
	 */
	public static final String GET_AREA_SET_UP = Config.COMMON_HEAD
			+ "/flowers/api/supplier/commodity/getAreaSetUp";
}
