/*
 * Lists the current user's goods in a pull-to-refresh grid that loads in pages by the counter
 * begin: a pull-down resets it to 0 and replaces the list, and a pull-up raises it and appends.
 * isRequesting and each request's captured page keep overlapping requests from shifting the
 * counter or writing stale results. Adding and editing go to AddOrModifyGoodsActivity for a
 * result, and an OK result reloads from page 0. Deleting asks for confirmation, posts the id and
 * removes the matching item once the server agrees. Tapping an item opens GoodsDetailActivity with
 * that item.
 */
package com.pelvinia.shgqfsupply.ui.goodsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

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
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseFragment;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;
import com.pelvinia.shgqfsupply.widget.BannerPager;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GoodsManagerFragment extends BaseFragment implements OnCustomListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gv_goods;
    /**
     * Loaded goods in grid order; grid and button positions index into it.
     */
    private ArrayList<GoodsObj> goodsObjs;
    private GoodsAdapter adapter;

    private BannerPager viewPager;
    private LinearLayout dotLayout;

    /**
     * Page counter sent as begin; 0 is the first page, whose reply replaces the list instead of
     * appending.
     */
    private int begin = 0;
    /**
     * True from sending a list request until its reply or failure is handled.
     */
    private boolean isRequesting = false;

    /**
     * Request code shared by add and edit, so either one finishing with OK reloads the list.
     */
    private int add_or_modify = 111;

    public GoodsManagerFragment() {
        super(R.layout.fragment_goods_manage);
    }

    @Override
    protected void initView() {
        titleTv.setText("商品管理");
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the host activity to be HomeActivity, whose drawer opens from the left.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        rightTv.setText("添加");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the add/edit screen with no "data" extra; editing passes the item under
                // "data".
                Intent intent = new Intent(getActivity(), AddOrModifyGoodsActivity.class);
                startActivityForResult(intent, add_or_modify);
            }
        });

        gv_goods = (PullToRefreshGridView) rootView.findViewById(R.id.gv_goods);

        goodsObjs = new ArrayList<>();
        adapter = new GoodsAdapter(goodsObjs, getActivity());
        gv_goods.setAdapter(adapter);

        adapter.setListener(this);
        gv_goods.setOnItemClickListener(this);
        gv_goods.setOnRefreshListener(this);
        gv_goods.setOverScrollMode(View.OVER_SCROLL_NEVER);
        getList();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Handles the edit and delete buttons inside a grid cell; position picks the goods item.
     */
    @Override
    public void onCustomerListener(View v, int position) {
        Log.v("click", "click!!");
        switch (v.getId()) {
            case R.id.iv_modify:
                Intent intent = new Intent(getActivity(), AddOrModifyGoodsActivity.class);
                intent.putExtra("data", goodsObjs.get(position));
                startActivityForResult(intent, add_or_modify);
                break;
            case R.id.iv_delete:
                generateDialog(goodsObjs.get(position).getArticleID());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("back", "back");
        // Only an OK result for the add/edit request reloads, starting again from page 0.
        if (resultCode == Activity.RESULT_OK && requestCode == add_or_modify) {
            Log.v("OK", "OK");
            begin = 0;
            getList();
        }
    }

    /**
     * The id is final so the success callback can find the item by id instead of by position, as
     * the list may change while the request runs.
     */
    public void deleteGoods(final String id) {
        AjaxParams params = new AjaxParams();
        params.put("articleID", id);
        Log.v("params", params.getParamString());

        FinalHttpFactory.getFinalHttp().post(ProjectUrl.DELETE_GOODS, params, new ProjectAjaxCallBack("删除中", getActivity(), true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String str = (String) o;
                Log.v("result", str);
                JSONObject object = NetUtil.getJsonObject(str);
                if (NetUtil.getStatus(object)) {
                    // Removes the goods with the id that was sent, wherever the list holds it now.
                    for (GoodsObj goods : goodsObjs) {
                        if (id.equals(goods.getArticleID())) {
                            // The loop ends right after the removal, so the list is not walked
                            // again after it changed.
                            goodsObjs.remove(goods);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(object.optString("errorMsg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    ToastUtil.showToast(strMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getList() {
        // While a request is running, no pull-up is sent and its increment is undone (never
        // below 0). A pull-down is always sent.
        if (isRequesting && begin != 0) {
            begin--;
        } else {
            isRequesting = true;
            // A reply is dropped once a pull-down has asked for page 0 since.
            final int page = begin;
            AjaxParams params = new AjaxParams();

            // Asks only for the goods of the user held by ProjectApplication.
            params.put("userid", ProjectApplication.getUserData().getUserid());
            params.put("begin", "" + begin);
            params.put("count", Constants.COUNT + "");
            Log.v("params", params.getParamString());
            FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_GOODS_LIST, params, new ProjectAjaxCallBack("", getActivity(), false) {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    // If page 1 is pending and a pull-down resets begin to 0, the page 1 reply
                    // finds 1 != 0 and is ignored, leaving the page 0 reply to fill the list.
                    if (page != begin) {
                        return;
                    }
                    String str = (String) o;
                    Log.v("result", str);
                    JSONObject object = NetUtil.getJsonObject(str);
                    Gson g = new Gson();
                    // Cleared before the reply is read, so a failed status still allows the next
                    // request.
                    isRequesting = false;
                    if (NetUtil.getStatus(object)) {
                        ArrayList<GoodsObj> objs = g.fromJson(object.optString("data"), new TypeToken<ArrayList<GoodsObj>>() {
                        }.getType());
                        if (objs != null && !objs.isEmpty()) {
                            // Page 0 replaces the list so a refresh shows no stale items; later
                            // pages append.
                            if (begin == 0) {
                                goodsObjs.clear();
                                goodsObjs.addAll(objs);
                            } else {
                                goodsObjs.addAll(objs);
                            }



                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page empties the list. An empty later page undoes the
                            // pull-up increment: if begin 2 returns nothing, it goes back to 1,
                            // and the next pull-up asks for 2 again.
                            if (begin == 0) {
                                goodsObjs.clear();
                                adapter.notifyDataSetChanged();
                            }
                            begin = begin == 0 ? 0 : --begin;
                        }
                    } else {
                        ToastUtil.showToast(object.optString("errorMsg"));
                        // A failed status also undoes the pull-up increment.
                        begin = begin == 0 ? 0 : --begin;
                    }

                    // Ends the pull animation whatever the reply held.
                    gv_goods.onRefreshComplete();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (page != begin) {
                        return;
                    }
                    gv_goods.onRefreshComplete();
                    // A failed request undoes the pull-up increment and frees the next request.
                    begin = begin == 0 ? 0 : --begin;
                    isRequesting = false;
                }
            });
        }

    }

    /**
     * Asks for confirmation; only the positive button sends the delete, and both buttons close the
     * dialog.
     */
    public void generateDialog(final String id) {
        new AlertDialog
                .Builder(getActivity())
                .setTitle("确定删除该商品吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGoods(id);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped item under "data", which GoodsDetailActivity reads.
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("data", goodsObjs.get(position));
        IntentUtil.startIntent(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pulling down always starts again from page 0, even during a running request.
        begin = 0;
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Raises the page before the request, for example from 1 to 2; getList lowers it again if
        // the request is refused, empty or failed.
        begin++;
        getList();
    }
}
