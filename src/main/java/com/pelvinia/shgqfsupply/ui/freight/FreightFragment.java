/*
 * Lists the user's freight rules and links to an editing screen. initView builds the list with a
 * header and a footer button, binds an adapter to the freight list held by the application and
 * calls getFreight, which posts the user id and, on success, replaces that list's contents with
 * the parsed rows. The list, loading and reload views share one area, and each helper at the end
 * shows exactly one of them; tapping reload fetches again. onResume refreshes the adapter so that
 * changes made to the shared list while this screen was away appear on return.
 */
package com.pelvinia.shgqfsupply.ui.freight;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BaseListAdapter;
import com.pelvinia.shgqfsupply.adapter.ViewHolder;
import com.pelvinia.shgqfsupply.model.beans.FreightListBean;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseFragment;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 运费设置
 */
public class FreightFragment extends BaseFragment {

    private ListView listView;
    private List<FreightListBean> list;
    private BaseListAdapter<FreightListBean> adapter;

    private RelativeLayout reloadLy;    //重新加载布局
    private RelativeLayout loadingLy;   //加载布局

    private View footView;
    private Button repairBtn;

    public FreightFragment() {
        super(R.layout.fragment_freight);
    }

    @Override
    protected void initView() {
        this.titleTv.setText("运费设置");
        this.leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        this.listView = (ListView) rootView.findViewById(R.id.fr_freight_lv);

        this.reloadLy = (RelativeLayout) rootView.findViewById(R.id.common_progressbar_reload);
        // The reload view is shown only after an error or a failed request, and tapping it repeats
        // the whole fetch.
        this.reloadLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFreight();
            }
        });
        this.loadingLy = (RelativeLayout) rootView.findViewById(R.id.common_progressbar_loading);

        // The footer holds the button that opens the edit screen; header and footer are both added
        // before setAdapter.
        footView = View.inflate(getActivity(), R.layout.fr_freight_lv_footer, null);
        View headView = View.inflate(getActivity(), R.layout.ac_repair_freight_lv_header, null);
        repairBtn = (Button) footView.findViewById(R.id.fr_freight_btn_repair);
        repairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RepairFreightActivity.class);
                IntentUtil.startIntent(getActivity(), intent);
            }
        });
        listView.addFooterView(footView);
        listView.addHeaderView(headView);

        // The adapter is built on the list from ProjectApplication, and fetched rows later
        // replace the contents of this same list.
        list = ProjectApplication.getFreightList();

        adapter = new BaseListAdapter<FreightListBean>(list, getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows reuse convertView when the list offers one, and ViewHolder.get finds the
                // child views inside it.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.ac_freight_lv_item, null);
                }
                FreightListBean freightListBean = getItem(position);

                TextView titleTv = (TextView) ViewHolder.get(convertView, R.id.ac_freight_lv_item_title);
                TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.ac_freight_lv_item_content);

                String result = "";
                // A rule with no area list, an empty one, or a first area with an empty code
                // counts as the default rule; any other rule is shown as a region rule.
                if (freightListBean.getArea() == null || freightListBean.getArea().size() == 0 ||
                        TextUtils.isEmpty(freightListBean.getArea().get(0).getCode())) {
                    titleTv.setText("默认（除指定外地区）运费");
                    // For sps 2, yf 10, zjs 1 and yjzjs 5 this reads: within 2 items the freight
                    // is 10 yuan, and each further 1 kg adds 5 yuan.
                    result = freightListBean.getSps() + "件商品内，运费" + freightListBean.getYf() + "元" +
                            "\n每增加" + freightListBean.getZjs() + "公斤，运费增加" + freightListBean.getYjzjs() + "元";
                } else {
                    titleTv.setText("指定地区运费：");
                    String names = "";
                    for (int i = 0; i < freightListBean.getArea().size(); i++) {
                        // Areas whose action is "3" are left out, and the rest are joined with
                        // commas, so areas A, B with action "3", and C give "A,C".
                        if ("3".equals(freightListBean.getArea().get(i).getAction())) {
                            continue;
                        }
                        if (names.isEmpty()) {
                            names += freightListBean.getArea().get(i).getName();
                        } else {
                            names += "," + freightListBean.getArea().get(i).getName();
                        }
                    }
                    result = names + "\n" + freightListBean.getSps() + "件商品内，运费" + freightListBean.getYf() + "元" +
                            "\n每增加" + freightListBean.getZjs() + "公斤，运费增加" + freightListBean.getYjzjs() + "元";
                }

                contentTv.setText(result);
                return convertView;
            }
        };
        this.listView.setAdapter(adapter);

        getFreight();
    }

    public void getFreight() {
        AjaxParams params = new AjaxParams();
        params.put("userid", ProjectApplication.getUserData().getUserid());

        FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_FREIGHT_LIST_URL, params,
                new ProjectAjaxCallBack("获取运费列表中", getActivity(), false) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);

                        // A false status shows the reload view along with the server's error
                        // message.
                        JSONObject object = NetUtil.getJsonObject(o.toString());
                        if (NetUtil.getStatus(object)) {
                            Gson gson = new Gson();
                            // The data field is parsed as a JSON array of rules; a missing or
                            // empty field gives null, which the empty check below handles.
                            List<FreightListBean> tempList = gson.fromJson(object.optString("data")
                                    , new TypeToken<List<FreightListBean>>() {
                                    }.getType());
                            // An empty result shows a toast and the list too, whose footer button
                            // opens the edit screen.
                            showTheList();
                            if (tempList == null || tempList.size() == 0) {
                                ToastUtil.showToast("无运费设置");
                            } else {
                                // Each fetch replaces the rows, so a reload shows no row twice.
                                list.clear();
                                list.addAll(tempList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            setErrorContent();
                            ToastUtil.showToast(NetUtil.getErrorMsg(object));
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The list is hidden while the request runs, so only the loading view
                        // shows.
                        setLoadingContent();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A network failure also ends on the reload view, whose tap calls
                        // getFreight again.
                        setErrorContent();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the shared list, which may have changed while this fragment was not
        // showing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows only the reload view.
     */
    protected void setErrorContent() {
        listView.setVisibility(View.GONE);
        reloadLy.setVisibility(View.VISIBLE);
        loadingLy.setVisibility(View.GONE);
    }

    /**
     * Shows only the loading view.
     */
    protected void setLoadingContent() {
        listView.setVisibility(View.GONE);
        reloadLy.setVisibility(View.GONE);
        loadingLy.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the list, with its header and footer.
     */
    protected void showTheList() {
        listView.setVisibility(View.VISIBLE);
        reloadLy.setVisibility(View.GONE);
        loadingLy.setVisibility(View.GONE);
    }
}
