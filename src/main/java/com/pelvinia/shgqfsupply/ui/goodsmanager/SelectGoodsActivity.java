/*
 * Shows the user's goods in a pull-to-refresh grid and lets the user pick one to hand back to the
 * calling screen. getList fetches one page by posting the user id, the page index begin and the
 * page size to the goods-list endpoint. Pulling down resets begin to 0 and pulling up raises it by
 * one. The pull handlers and the reply callbacks share begin and isRequesting, and the callbacks
 * lower begin again when a page brings nothing. Tapping a cell returns that item as the result and
 * closes the screen.
 */
package com.pelvinia.shgqfsupply.ui.goodsmanager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.GoodsAdapter;
import com.pelvinia.shgqfsupply.adapter.OnCustomListener;
import com.pelvinia.shgqfsupply.model.beans.GoodsObj;
import com.pelvinia.shgqfsupply.model.common.Constants;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择商品
 */
public class SelectGoodsActivity extends BaseActivity implements OnCustomListener,GridView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<GridView>{

    /**
     * The grid is backed by goodsObjs through adapter; the list is changed in place, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private PullToRefreshGridView gv_goods;
    private ArrayList<GoodsObj> goodsObjs;
    private GoodsAdapter adapter;

    /**
     * Zero-based page index sent as begin; reset by pull-down, raised by pull-up and lowered when
     * a page fails or comes back empty.
     */
    private int begin =0;
    /**
     * Set when a request is sent and cleared when the reply for the current page is handled;
     * getList uses it to refuse overlapping pull-ups.
     */
    private boolean isRequesting = false;
    public SelectGoodsActivity(){
        super(R.layout.fragment_goods_manage);
    }
    @Override
    protected void initView() {
        titleTv.setText("选择商品");
        gv_goods=(PullToRefreshGridView)findViewById(R.id.gv_goods);
        goodsObjs=new ArrayList<GoodsObj>();
        adapter=new GoodsAdapter(goodsObjs,this);
        adapter.type = 1;
        gv_goods.setAdapter(adapter);
        adapter.setListener(this);
        gv_goods.setOnItemClickListener(this);
        gv_goods.setOnRefreshListener(this);
        gv_goods.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Loads page 0 as soon as the views are ready.
        getList();
    }
    @Override
    protected void getData() {

    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onCustomerListener(View v, int position) {
        Log.v("click", "click!!");
    }
    public void getList(){
        // A request is already running, so undo the pull-up increment; otherwise the next pull-up
        // would skip a page. A pull-down (begin 0) is always sent.
        if(isRequesting && begin != 0){
            begin--;
            return;
        }
        isRequesting = true;
        // A reply is dropped once a pull-down has asked for page 0 since.
        final int page = begin;
        AjaxParams ap = new AjaxParams();
        ap.put("userid", ProjectApplication.getUserData().getUserid());
        ap.put("begin", begin + "");
        ap.put("count", Constants.COUNT + "");
        Log.v("params", ap.getParamString());
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_GOODS_LIST, ap, new ProjectAjaxCallBack("",this,false){
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (page != begin) {
                    return;
                }
                String str=(String)object;
                Log.v("result", str);
                JSONObject jsonObject = NetUtil.getJsonObject(str);
                Gson gson = new Gson();
                // Cleared before the status check so that both the success and the error-status
                // paths free getList for the next request.
                isRequesting = false;
                if(NetUtil.getStatus(jsonObject)){
                    ArrayList<GoodsObj> obj = gson.fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<GoodsObj>>() {
                    }.getType());
                    if(obj == null || obj.isEmpty()){
                        // An empty page means no more data; step back so the next pull-up asks for
                        // the same page, e.g. begin 3 returns nothing and becomes 2. An empty first
                        // page empties the list.
                        if(begin == 0) {
                            goodsObjs.clear();
                            adapter.notifyDataSetChanged();
                        }
                        begin = begin == 0 ? 0 : --begin;
                    }else{
                        // Page 0 replaces the list and any later page appends, e.g. after pages 0
                        // and 1 a reply for begin 2 adds its items to the end.
                        if(begin == 0) {
                            goodsObjs.clear();
                            goodsObjs.addAll(obj);
                        }else{
                            goodsObjs.addAll(obj);
                        }
                        adapter.notifyDataSetChanged();
                    }

                }else {
                    ToastUtil.showToast(jsonObject.optString("errorMsg"));
                    // A server-reported error is treated like an empty page: the message is shown
                    // and begin steps back so the same page is asked for again.
                    begin = begin == 0 ? 0 : --begin;
                }
                gv_goods.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (page != begin) {
                    return;
                }
                gv_goods.onRefreshComplete();
                // A transport failure also steps back, e.g. begin 2 failing leaves 1, so the next
                // pull-up requests 2 again.
                begin = begin == 0 ? 0 : --begin;
                isRequesting = false;
            }
        });

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // Hands the tapped GoodsObj back under the extra key data with RESULT_OK; position indexes
        // goodsObjs directly.
        i.putExtra("data",goodsObjs.get(position));
        setResult(Activity.RESULT_OK,i);
        finish();
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down always restarts from page 0, and getList sends it even while another request
        // is running.
        begin = 0;
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Advances before the request; getList undoes this if it refuses to send.
        begin++;
        getList();
    }
}
