/*
 * Lists the current user's saved addresses and hands a tapped one back to the calling screen.
 * getAddress fetches the list with a GET carrying userid and refills the adapter. It runs from
 * getData, and again when the add-address screen, started with request code ADD, returns
 * RESULT_OK. Tapping a row marks it selected, returns the AddressObj under data with RESULT_OK and
 * closes the screen.
 */
package com.pelvinia.shgqfsupply.ui.plentybuy;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.AddressAdapter;
import com.pelvinia.shgqfsupply.model.beans.AddressObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.lv_address)
    private ListView                lv_address;
    private AddressAdapter          adapter;

    /**
     * Request code that pairs the add-address launch with its result in onActivityResult.
     */
    private static final int ADD = 1233;

    public SelectAddressActivity() {
        super(R.layout.act_address);
    }

    @Override
    protected void getData() {
        // Initial load uses the same request that runs again after an address is added.
        getAddress();
    }

    @Override
    protected void initView() {

        titleTv.setText("常用地址管理");
        rightTv.setText("添加");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectAddressActivity.this, AddressActivity.class);
                // Started for a result, so that a saved address can trigger a reload.
                startActivityForResult(intent, ADD);
            }
        });
        // Starts empty; getAddress fills it.
        adapter = new AddressAdapter(new ArrayList<AddressObj>(), this);

        lv_address.setAdapter(adapter);
        lv_address.setOnItemClickListener(this);
    }

    public void getAddress(){

        AjaxParams params = new AjaxParams();
        // Only the user id is sent, and the whole list comes back in one reply.
        params.put("userid", ProjectApplication.getUserData().getUserid());

        FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_ADDRESS_LIST, params,
                new ProjectAjaxCallBack("", SelectAddressActivity.this, true) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);

                        String str = (String) o;
                        Log.v("result", str);
                        JSONObject jsonObject = NetUtil.getJsonObject(str);
                        if (NetUtil.getStatus(jsonObject)) {
                            Gson g = new Gson();
                            ArrayList<AddressObj> addressObjs = g.fromJson(jsonObject.optString
                                            ("data"),
                                    new TypeToken<ArrayList<AddressObj>>() {
                                    }.getType());


                            // Old rows are cleared only when the reply has rows. A null or empty
                            // data list leaves the previous list on screen.
                            if (addressObjs != null && !addressObjs.isEmpty()) {

                                    adapter.clean();

                                adapter.addAll(addressObjs);

                            }

                            // Runs on every good status, including when nothing was added.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Error status: a toast shows the message, and the rows already shown
                            // stay as they were.
                            ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Nothing is added beyond ProjectAjaxCallBack's own handling, so the list
                        // stays unchanged on a network failure.
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a cancelled add screen, or a result for another request code,
        // causes no reload.
        if(resultCode == RESULT_OK && requestCode == ADD){

            getAddress();

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position is used as is, since no header rows are added to this ListView.
        AddressObj addressObj = (AddressObj) adapter.getItem(position);

        // The selection is drawn before finish closes the screen.
        adapter.setSelected(position);

        adapter.notifyDataSetChanged();

        Intent intent = new Intent();
        // putExtra with this object compiles only if AddressObj is Serializable or Parcelable; the
        // caller reads it back under data.
        intent.putExtra("data", addressObj);
        setResult(RESULT_OK, intent);
        finish();
    }
}
