/*
 * Lets the user add a new goods item or edit an existing one. The item comes in as the
 * serializable "data" extra, and `obj` being null selects add mode. The form gathers a picture,
 * name, two prices, stock, description, big and small category, and a delivery scope. The picture
 * is uploaded first in `getPic`, and the server path it returns is kept in `pic_url` for
 * submission. Choosing a big category fetches area settings that decide which delivery options are
 * visible. Area delivery walks a right-hand drawer through three levels, tracked by
 * `addressCurrentPosition` with a per-level cache. The right title button validates with
 * `checkEmpty` and then posts through `addormodifyGoods`.
 */
package com.pelvinia.shgqfsupply.ui.goodsmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BaseListAdapter;
import com.pelvinia.shgqfsupply.adapter.ViewHolder;
import com.pelvinia.shgqfsupply.model.beans.AreaObj;
import com.pelvinia.shgqfsupply.model.beans.AreaSetupObj;
import com.pelvinia.shgqfsupply.model.beans.BigClassObj;
import com.pelvinia.shgqfsupply.model.beans.GoodsObj;
import com.pelvinia.shgqfsupply.model.beans.SmallClassObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseUpLoadActivity;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AddOrModifyGoodsActivity extends BaseUpLoadActivity implements BaseUpLoadActivity.HandlePicListener, View.OnClickListener {

    @ViewInject(id = R.id.iv_pic)
    private ImageView iv_pic;
    @ViewInject(id = R.id.et_product_name)
    private EditText et_product_name;

    @ViewInject(id = R.id.et_product_price)
    private EditText et_product_price;
    @ViewInject(id = R.id.et_origin_price)
    private EditText et_origin_price;
    @ViewInject(id = R.id.et_store)
    private EditText et_store;
    @ViewInject(id = R.id.et_info)
    private EditText et_info;

    @ViewInject(id = R.id.ac_add_modify_drawer_layout)
    DrawerLayout drawerLayout;
    @ViewInject(id = R.id.act_add_modify_cancel)
    private TextView cancelTv;
    @ViewInject(id = R.id.act_add_modify_finish)
    private TextView finishTv;

    @ViewInject(id = R.id.act_add_modify_lv)
    private ListView listView;

    @ViewInject(id = R.id.big_class_tv)
    private TextView bigClassTv;
    @ViewInject(id = R.id.small_class_tv)
    private TextView smallClassTv;
    @ViewInject(id = R.id.all_send_tv)
    private TextView allSendTv;
    @ViewInject(id = R.id.area_send_tv)
    private TextView areaSendTv;

    /**
     * Holds the server path returned by the picture upload, or the existing path in edit mode. It
     * is sent as `uploadFiles`, and `checkEmpty` refuses to submit while it is empty.
     */
    private String pic_url; // 商品图片链接

    /**
     * Null means add mode. Otherwise it is the goods item being edited, set by `getUploadData`,
     * and `initUploadView` and `addormodifyGoods` both branch on it.
     */
    private GoodsObj obj;
    /**
     * Rows currently shown in the drawer list. It is backed by the adapter, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<AreaObj> list = new ArrayList<>();
    /**
     * Cache of categories from `GET_CATEGORY`. While it is non-empty, a big-class tap reuses it
     * instead of fetching again.
     */
    private List<BigClassObj> classObjList = new ArrayList<>();
    /**
     * Small classes of the chosen big class. It is replaced, not filled, when a big class is
     * picked or found.
     */
    private List<SmallClassObj> smallClassObjList = new ArrayList<>();
    /**
     * Area lists keyed by drawer level, 1 to 3. Cancel uses it to restore the previous level
     * without a new request.
     */
    private Map<Integer, List<AreaObj>> map = new HashMap<>();

    /**
     * 0 means no level is open. Levels 1 and 2 are single-tap lists for province and city, and
     * level 3 is the multi-select district list.
     */
    private int addressCurrentPosition = 0; // 从省1级开始
    private BaseListAdapter<AreaObj> adapter;
    /**
     * Set while an area request is in flight and cleared in both callbacks. Taps made during a
     * request are dropped.
     */
    private boolean isRequestAddress = false;
    private String choosePro;
    private String chooseCity;
    /**
     * Holds district codes, comma-joined when several districts are selected.
     */
    private String chooseArea;

    public AddOrModifyGoodsActivity() {
        super(R.layout.act_add_or_modify, 360, 320, 360, 320);
    }

    @Override
    public void initUploadView() {
        // Relies on `getUploadData` having set `obj` before this runs.
        if (obj == null) {
            titleTv.setText("添加商品");
        } else {
            titleTv.setText("编辑商品");
            ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + obj.getUploadFiles(), iv_pic);
            et_store.setText("");

            et_product_name.setText(obj.getTitle());
            et_product_price.setText(obj.getPrice());
            et_origin_price.setText(obj.getBuy_Price());
            et_info.setText(obj.getContent());
            et_store.setText(obj.getKus());
            pic_url = obj.getUploadFiles();
            smallClassTv.setText(obj.getSmallClassName());
            bigClassTv.setText(obj.getBigClassName());
            // Fetches the area settings for the saved big class. When the response arrives, its
            // visibility flags override the ones set just below.
            if (!TextUtils.isEmpty(obj.getBigClassName()))
            getCategoryClass(obj.getBigClassName());
            // A province value of "all" marks nationwide delivery. Otherwise the saved codes are
            // restored, so validation passes without reopening the drawer.
            if ("all".equals(obj.getGysheng())) {
                allSendTv.setVisibility(View.VISIBLE);
                allSendTv.setSelected(true);
                areaSendTv.setVisibility(View.GONE);
            } else {
                allSendTv.setVisibility(View.GONE);
                areaSendTv.setVisibility(View.VISIBLE);
                areaSendTv.setSelected(true);
                choosePro = obj.getGysheng();
                chooseCity = obj.getGyshi();
                chooseArea = obj.getGyqu();
            }
        }
        // Locked closed, so a swipe cannot open the drawer. It opens only through the `openDrawer`
        // calls in this class.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        iv_pic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs once. `setLayoutParams` triggers another layout
                // pass, which would otherwise call this listener again.
                iv_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The height keeps the 182:160 shape: a width of 364 gives 364 * 160 / 182 = 320.
                int height = iv_pic.getWidth() * 160 / 182;
                ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
                params.height = height;
                iv_pic.setLayoutParams(params);
            }
        });
        rightTv.setText("完成");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(v);
            }
        });

        // Each row's click listener either drills one level deeper or toggles selection, depending
        // on the shared `addressCurrentPosition`.
        adapter = new BaseListAdapter<AreaObj>(list, this) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.ac_add_modify_lv_item, null);
                }
                final TextView tv = (TextView) ViewHolder.get(convertView, R.id.item_tv);
                final ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.item_iv);

                final AreaObj obj = getItem(position);
                tv.setText(obj.getCnames());
                // The choose flag is cleared as soon as the row is drawn, so the highlight colour
                // shows only on the render right after a tap.
                if (obj.isChoose()) {
                    tv.setTextColor(GetResourceUtil.getColor(R.color.t9b5a1f));
                    obj.setChoose(false);
                } else {
                    tv.setTextColor(GetResourceUtil.getColor(R.color.t262626));
                }
                // Levels below 3 are plain navigation rows. Level 3 shows the checkbox image,
                // which reflects each district's selected flag.
                if (addressCurrentPosition < 3) {  // 3级地址
                    iv.setVisibility(View.GONE);
                    tv.setGravity(Gravity.CENTER);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    iv.setSelected(obj.isSelected());
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the district level a tap toggles the row. The finish button stays
                        // visible while at least one row in `list` is selected and hides when none
                        // are.
                        if (addressCurrentPosition >= 3) {
                            obj.setSelected(!obj.isSelected());
                            adapter.notifyDataSetChanged();
                            for (AreaObj a : list) {
                                if (a.isSelected()) {
                                    finishTv.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                            finishTv.setVisibility(View.GONE);
                        } else {
                            // Level 1 picks the province and level 2 picks the city, which clear
                            // the levels below until they are picked again. getAddress with the
                            // same number then loads the next level, for example getAddress(1,
                            // code) calls GET_SECOND_AREA.
                            switch (addressCurrentPosition) {
                                case 1:
                                    obj.setChoose(true);
                                    choosePro = obj.getCcode();
                                    chooseCity = "";
                                    chooseArea = "";
                                    break;
                                case 2:
                                    obj.setChoose(true);
                                    chooseCity = obj.getCcode();
                                    chooseArea = "";
                                    break;
                                default:
                                    break;
                            }
                            // If the response holds no areas, `getAddress` returns without
                            // advancing, so the list and level stay as they are.
                            getAddress(addressCurrentPosition, obj.getCcode());
                        }
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one level. For example, from the district level 3 it restores the
                // city list cached under key 2.
                addressCurrentPosition--;
                finishTv.setVisibility(View.GONE);
                // `list` is left filled with the province rows here. A later area-send tap at
                // level 0 then reopens the drawer and moves to level 1 without a request.
                if (addressCurrentPosition == 0) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    areaSendTv.setSelected(false);
                    clearChoose();
                    for (AreaObj a : list) {
                        a.setChoose(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    list.clear();
                    // With no cached list for this level, everything resets to level 0 with an
                    // empty list, so the next area-send tap fetches provinces again.
                    if (map.get(addressCurrentPosition) == null) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        areaSendTv.setSelected(false);
                        clearChoose();
                        for (AreaObj a : list) {
                            a.setChoose(false);
                        }
                        adapter.notifyDataSetChanged();
                        addressCurrentPosition = 0;
                    } else {
                        list.addAll(map.get(addressCurrentPosition));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks area delivery as chosen and rebuilds `chooseArea` from the selected rows.
                // For example, selected codes 101 and 102 give "101,102".
                areaSendTv.setSelected(true);
                allSendTv.setSelected(false);
                chooseArea = "";
                for (AreaObj o : list) {
                    if (o.isSelected()) {
                        if (TextUtils.isEmpty(chooseArea)) {
                            chooseArea += o.getCcode();
                        } else {
                            chooseArea = chooseArea + "," + o.getCcode();
                        }
                    }
                }
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        bigClassTv.setOnClickListener(this);
        smallClassTv.setOnClickListener(this);
        allSendTv.setOnClickListener(this);
        areaSendTv.setOnClickListener(this);
    }

    @Override
    public void getUploadData() {
        // Reads the goods item to edit. It stays null when the extra is absent, which puts the
        // screen in add mode.
        obj = (GoodsObj) getIntent().getSerializableExtra("data");
    }

    /**
     * 添加或修改商品
     */
    public void addormodifyGoods() {
        // Builds the post from the current field values. `checkEmpty` is expected to have passed
        // first, as `doClick` ensures.
        AjaxParams params = new AjaxParams();
        // In edit mode the `articleID` is added and the content is URL-encoded as UTF-8. In add
        // mode the content is sent as typed. UTF-8 is a standard charset, so the catch is not
        // expected to run.
        if (obj != null) {
            params.put("articleID", obj.getArticleID());
            try {
                String result = URLEncoder.encode(et_info.getText().toString().trim(), "UTF-8");
                params.put("Content", result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("Content", et_info.getText().toString().trim());
        }
        params.put("uploadFiles", pic_url);
        params.put("title", et_product_name.getText().toString().trim());
        params.put("userid", ProjectApplication.getUserData().getUserid());
        params.put("buy_Price", et_origin_price.getText().toString().trim());
        params.put("price", et_product_price.getText().toString().trim());
        params.put("kus", et_store.getText().toString());
        // Nationwide delivery sends "all" for all three area fields, which is the province value
        // `initUploadView` later treats as nationwide.
        if (allSendTv.isSelected()) {
            params.put("gysheng", "all");
            params.put("gyshi", "all");
            params.put("gyqu", "all");
        } else {
            params.put("gysheng", choosePro);
            params.put("gyshi", chooseCity);
            params.put("gyqu", chooseArea);
        }
        params.put("BigClassName", bigClassTv.getText().toString());
        params.put("SmallClassName", smallClassTv.getText().toString());

        // The add or update endpoint is chosen by mode. On success the screen returns `RESULT_OK`
        // and closes; otherwise the server's `errorMsg` is toasted.
        FinalHttpFactory.getFinalHttp().post(obj == null ? ProjectUrl.ADD_GOODS : ProjectUrl.UPDATE_GOODS, params, new ProjectAjaxCallBack("添加中", this, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String result = (String) t;
                Log.v("result", result);
                JSONObject object = NetUtil.getJsonObject(result);
                Gson gson = new Gson();
                if (NetUtil.getStatus(object)) {
                    setResult(RESULT_OK);
                    finish();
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

    public void createDialog() {
        // 创建对话框
        String[] items = {"拍照片", "选相片"};
        // Item 0 starts the camera and item 1 the picture picker, both inherited. The chosen
        // picture comes back through `getPic`.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        executeCamera();
                        break;
                    case 1:
                        executePicture();
                        break;
                }
                dialog.cancel();

            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Cancels on the back key's release. Returning false leaves the event to the
                // dialog's default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        }).setCancelable(true).create().show();
    }

    /**
     * 检查输入项
     *
     * @return
     */
    public boolean checkEmpty() {
        // Returns true when input is missing or invalid, and false when the form may be submitted.
        // Checks run in order, and only the first failure is toasted.
        boolean isempty = true;
        if (TextUtils.isEmpty(pic_url)) {
            ToastUtil.showToast("请上传商品图片");
        } else if (TextUtils.isEmpty(et_product_name.getText().toString().trim())) {
            ToastUtil.showToast("请输入商品名称");
        } else if (TextUtils.isEmpty(bigClassTv.getText().toString()) || "请选择".equals(bigClassTv.getText().toString())) {
            ToastUtil.showToast("请选择商品大分类");
        } else if (TextUtils.isEmpty(smallClassTv.getText().toString()) || "请选择".equals(smallClassTv.getText().toString())) {
            ToastUtil.showToast("请选择商品小分类");
        } else if (TextUtils.isEmpty(et_product_price.getText().toString().trim())) {
            ToastUtil.showToast("请输入会员价格");
        } else if (TextUtils.isEmpty(et_origin_price.getText().toString().trim())) {
            ToastUtil.showToast("请输入市场价格");
        } else if (TextUtils.isEmpty(et_store.getText().toString().trim())) {
            ToastUtil.showToast("请输入商品库存");
        } else if (et_store.getText().toString().trim().equals("0")) {
            ToastUtil.showToast("库存不能为0");
        } else if (TextUtils.isEmpty(et_info.getText().toString().trim())) {
            ToastUtil.showToast("请输入商品信息");
        } else if (areaSendTv.isSelected() && (TextUtils.isEmpty(choosePro) || TextUtils.isEmpty(chooseCity) || TextUtils.isEmpty(chooseArea))) {
            ToastUtil.showToast("请选择配送方式");
        } else if (allSendTv.isSelected() && (!(allSendTv.getVisibility() == View.VISIBLE && allSendTv.isSelected()))) {
            ToastUtil.showToast("请选择配送方式");
        } else if (areaSendTv.isSelected() && areaSendTv.getVisibility() != View.VISIBLE) {
            ToastUtil.showToast("请选择配送方式");
        } else if (!allSendTv.isSelected() && !areaSendTv.isSelected()) {
            ToastUtil.showToast("请选择配送方式");
        } else {
            isempty = false;
        }
        return isempty;
    }

    public void doClick(View view) {
        // The right title button's listener routes here. The `iv_pic` case opens the
        // picture-source dialog.
        switch (view.getId()) {
            case R.id.iv_pic:
                createDialog();
                break;
            case R.id.tv_right:
                if (!checkEmpty()) {
                    addormodifyGoods();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void getPic(Bitmap bitmap, String small_url, Uri uri) {
        // Uploads the file at the inherited `headPath`; the bitmap, small URL and URI arguments
        // are not read. The user id is sent as `access_token`.
        AjaxParams params = new AjaxParams();
        params.put("access_token", ProjectApplication.getUserData().getUserid());
        try {
            params.put("file", new File(headPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FinalHttpFactory.getFinalHttp().post(ProjectUrl.UPLOAD_PIC, params, new ProjectAjaxCallBack("添加中", this, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String result = (String) t;
                Log.v("result", result);
                JSONObject object = NetUtil.getJsonObject(result);
                // On success, stores the returned path and shows the picture from
                // `Config.COMMON_HEAD` plus "/" plus that path.
                if (NetUtil.getStatus(object)) {
                    // 上传图片成功
                    pic_url = object.optString("data");
                    ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + pic_url, iv_pic);
                } else {
                    ToastUtil.showToast(object.optString("errorMsg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    public void getAddress(int position, final String param) {
        // Ignores the call while an earlier area request is still pending.
        if (isRequestAddress) {
            return;
        }
        isRequestAddress = true;

        String url = "";
        AjaxParams params = new AjaxParams();
        // The level number selects the endpoint. Level 0 loads provinces with no code. Levels 1
        // and 2 load the children of the province or city code in `param`.
        switch (position) {
            case 0:
                url = ProjectUrl.GET_FIRST_AREA;
                break;
            case 1:
                url = ProjectUrl.GET_SECOND_AREA;
                params.put("code", param);
                break;
            case 2:
                url = ProjectUrl.GET_THIRD_AREA;
                params.put("code", param);
                break;
            default:
                break;
        }

        FinalHttpFactory.getFinalHttp().get(url, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                isRequestAddress = false;
                String result = (String) t;
                JSONObject object = NetUtil.getJsonObject(result);
                if (NetUtil.getStatus(object)) {
                    Gson gson = new Gson();
                    List<AreaObj> areaObjs = gson.fromJson(object.optString("data"), new TypeToken<List<AreaObj>>() {
                    }.getType());

                    // An empty result leaves the current list and level unchanged, and
                    // `isRequestAddress` has already been reset above.
                    if (areaObjs == null || areaObjs.isEmpty()) return;

                    list.clear();
                    list.addAll(areaObjs);
                    // The level is advanced only after data arrives, so it always matches the list
                    // shown. For example, loading from level 1 moves to 2 and caches the cities
                    // under key 2.
                    addressCurrentPosition++;
                    map.put(addressCurrentPosition, areaObjs);
                    adapter.notifyDataSetChanged();
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                isRequestAddress = false;
            }
        });
    }

    /**
     * Fetches the user's categories. With true it shows the big-class dialog; with false it shows
     * the small classes of the big class named in `bigClassTv`.
     */
    public void getCategoryClass(final boolean bigClass) {
        AjaxParams params = new AjaxParams();
        params.put("userid", ProjectApplication.getUserData().getUserid());

        FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_CATEGORY, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String result = (String) t;
                JSONObject object = NetUtil.getJsonObject(result);
                if (NetUtil.getStatus(object)) {
                    Gson gson = new Gson();
                    List<BigClassObj> tempList = gson.fromJson(object.optString("data"), new TypeToken<List<BigClassObj>>() {
                    }.getType());

                    // Replaces the list: a small-class tap fetches again while classObjList may
                    // already be loaded.
                    classObjList.clear();
                    classObjList.addAll(tempList);
                    if (bigClass) {
                        chooseBigClass(classObjList);
                    } else {
                        // The small classes are matched by the big-class name shown in the view.
                        // If no name matches, the previous `smallClassObjList` is shown unchanged.
                        for (BigClassObj obj : classObjList) {
                            if (obj.getBigClassName().equals(bigClassTv.getText().toString().trim())) {
                                smallClassObjList = obj.getSmallClass();
                                break;
                            }
                        }
                        chooseSmallClass(smallClassObjList);
                    }
                }
            }
        });
    }

    /**
     * Overload that takes the big-class name and fetches that category's area settings. A value of
     * "1" shows the nationwide option, the area option, or both, and any other value hides it.
     */
    public void getCategoryClass(final String bigClassName) {
        AjaxParams params = new AjaxParams();
        params.put("BigClassName", bigClassName);

        FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_AREA_SET_UP, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String result = (String) t;
                JSONObject object = NetUtil.getJsonObject(result);
                if (NetUtil.getStatus(object)) {
                    AreaSetupObj areaSetupObj = (AreaSetupObj) NetUtil.getData(object, AreaSetupObj.class);
                    if ("1".equals(areaSetupObj.getAll())) {
                        allSendTv.setVisibility(View.VISIBLE);
                    } else {
                        allSendTv.setVisibility(View.GONE);
                    }
                    if ("1".equals(areaSetupObj.getArea())) {
                        areaSendTv.setVisibility(View.VISIBLE);
                    } else {
                        areaSendTv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void chooseBigClass(final List<BigClassObj> bigClassObjs) {
        // The dialog items are the big-class names in list order, so a dialog position is also a
        // list index.
        String[] strs = new String[bigClassObjs.size()];
        for (int i = 0; i < bigClassObjs.size(); i++) {
            strs[i] = bigClassObjs.get(i).getBigClassName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                bigClassTv.setText(bigClassObjs.get(which).getBigClassName());
                bigClassTv.setTag(bigClassObjs.get(which).getBigClassName());
                // Indexes classObjList with the dialog position. This matches bigClassObjs because
                // classObjList is the list the callers pass in.
                smallClassObjList = classObjList.get(which).getSmallClass();
                // Resets the small class to the placeholder so `checkEmpty` demands a new pick. It
                // then refetches the area settings, which can hide a delivery option already
                // chosen.
                smallClassTv.setText("请选择");
                getCategoryClass(bigClassObjs.get(which).getBigClassName());
                dialog.cancel();
            }

        }).setCancelable(true).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                }
                return false;
            }
        }).create().show();
    }

    public void chooseSmallClass(final List<SmallClassObj> smallClassObjs) {
        String[] strs = new String[smallClassObjs.size()];
        for (int i = 0; i < smallClassObjs.size(); i++) {
            strs[i] = smallClassObjs.get(i).getSmallClassName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is stored as both text and tag; only the text is read back, by
                // `checkEmpty` and `addormodifyGoods`.
                smallClassTv.setText(smallClassObjs.get(which).getSmallClassName());
                smallClassTv.setTag(smallClassObjs.get(which).getSmallClassName());
                dialog.cancel();
            }

        }).setCancelable(true).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                }
                return false;
            }
        }).create().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.big_class_tv:
                // Categories are fetched on the first tap and reused from the cache after that.
                if (classObjList.isEmpty()) {
                    getCategoryClass(true);
                } else {
                    chooseBigClass(classObjList);
                }
                break;
            case R.id.small_class_tv:
                // Empty until a big class is picked or found, so a small-class tap before that
                // triggers a fetch with false.
                if (smallClassObjList.isEmpty()) {
                    getCategoryClass(false);
                } else {
                    chooseSmallClass(smallClassObjList);
                }
                break;
            case R.id.all_send_tv:
                // The area codes chosen earlier are kept, but `addormodifyGoods` sends "all" while
                // this option is selected.
                allSendTv.setSelected(true);
                areaSendTv.setSelected(false);
                break;
            case R.id.area_send_tv:
                // An empty list means nothing is loaded, so the fetch starts from the current
                // level, which is 0 at first.
                if (list.isEmpty()) {
                    getAddress(addressCurrentPosition, "");
                } else {
                    // A list kept from cancelling to level 0 holds provinces, so reopening moves
                    // back to level 1 without a request.
                    if (addressCurrentPosition == 0) {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        addressCurrentPosition++;
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
                break;
        }
    }

    private void clearChoose() {
        // Empty codes make `checkEmpty` reject area delivery until the drawer is walked again.
        chooseArea = "";
        chooseCity = "";
        choosePro = "";
    }

    /**
     * URL 中特殊字符处理
     *
     * @param url
     * @return
     */
    private String dealSpecialCharacter(String url) {
        return url.replace("?", "%3F")
                .replace("&", "%26")
                .replace("|", "%124")
                .replace("=", "%3D")
                .replace("#", "%23")
                .replace("/", "%2F")
                .replace("+", "%2B")
                .replace("%", "%25")
                .replace(" ", "%20");
    }
}
