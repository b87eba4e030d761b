/*
 * Shows the details of a single order. The order id arrives as the "data" string extra, and
 * getData hands it to getOrderInfo, which posts it as orderid. On a success status, the reply's
 * data field is parsed into an OrderInfoObj, the labels are filled with prefixed values, and the
 * product image is loaded. The view fields are bound by afinal's @ViewInject annotations from ids
 * in act_order_info, so they are never assigned in this class.
 */
package com.pelvinia.shgqfsupply.ui.order;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.OrderInfoObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity {

    /**
     * Each field below is injected from the layout view with the matching id.
     */
    @ViewInject(id = R.id.iv_logo)
    private ImageView iv_logo;
    @ViewInject(id = R.id.tv_name)
    private TextView tv_name;
    @ViewInject(id = R.id.tv_count)
    private TextView tv_count;
    @ViewInject(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewInject(id = R.id.tv_order_time)
    private TextView tv_order_time;
    @ViewInject(id = R.id.tv_p_name)
    private TextView tv_p_name;
    @ViewInject(id = R.id.tv_p_phone)
    private TextView tv_p_phone;
    @ViewInject(id = R.id.tv_p_time)
    private TextView tv_p_time;
    @ViewInject(id = R.id.tv_r_name)
    private TextView tv_r_name;
    @ViewInject(id = R.id.tv_r_info)
    private TextView tv_r_info;
    @ViewInject(id = R.id.tv_r_phone)
    private TextView tv_r_phone;
    @ViewInject(id = R.id.tv_r_time)
    private TextView tv_r_time;
    @ViewInject(id = R.id.tv_r_address)
    private TextView tv_r_address;
    @ViewInject(id = R.id.tv_shop_name)
    private TextView tv_shop_name;

    public OrderInfoActivity() {
        super(R.layout.act_order_info);
    }

    @Override
    protected void getData() {
        // The id comes from the "data" extra set by OrderFragment when a row is tapped.
        getOrderInfo(getIntent().getStringExtra("data"));
    }

    @Override
    protected void initView() {
        titleTv.setText("订单详情");
    }

    public void getOrderInfo(String id) {
        AjaxParams params = new AjaxParams();
        params.put("orderid", id);
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_ORDER_INFO, params, new ProjectAjaxCallBack("",
                OrderInfoActivity.this, true) {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String str = (String) o;
                Log.v("result", str);
                JSONObject object = NetUtil.getJsonObject(str);
                if (NetUtil.getStatus(object)) {
                    Gson g = new Gson();
                    // Parses the data field as a single object, not a list.
                    OrderInfoObj infoObj = g.fromJson(object.optString("data"), new TypeToken<OrderInfoObj>() {
                    }.getType());
                    // Labels are filled only when parsing yields an object; otherwise the screen
                    // keeps its layout defaults.
                    if (null != infoObj) {
                        tv_name.setText(infoObj.getPtit());
                        // The price is shown after a yuan sign, with no formatting of its own.
                        tv_count.setText("￥" + infoObj.getPjia());
                        tv_order_num.setText("订单编号：" + infoObj.getDingdan());
                        tv_order_time.setText("下单时间：" + infoObj.getAddtime());

                        tv_p_name.setText("订货姓名：" + infoObj.getDren());
                        tv_p_phone.setText("订货电话：" + infoObj.getDmob());
                        tv_p_time.setText("订货时间：" + infoObj.getAdddate());

                        tv_r_name.setText("收货姓名：" + infoObj.getSren());
                        tv_r_address.setText("收货地址：" + infoObj.getSadd4());
                        // The delivery-name label shows the same product title that is used for
                        // tv_name.
                        tv_r_info.setText("送货名称：" + infoObj.getPtit());
                        tv_r_phone.setText("收货电话：" + infoObj.getSmob());
                        tv_r_time.setText("收货时间：" + infoObj.getSdate());
                        tv_shop_name.setText("店铺名称："+infoObj.getTshopname());
                        // The image URL is Config.COMMON_HEAD, a slash, and the order's image path
                        // joined together.
                        ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + infoObj.getPimg(), iv_logo);
                    }
                } else {
                    // On a non-success status only a toast appears and no label changes.
                    ToastUtil.showToast(NetUtil.getErrorMsg(object));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure only runs the superclass handling, so the labels stay as laid out.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
