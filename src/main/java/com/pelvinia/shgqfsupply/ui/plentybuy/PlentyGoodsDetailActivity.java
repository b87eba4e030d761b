/*
 * Shows one product's bulk-buy details and lets the user add a chosen quantity to the shopping
 * cart. Opening the page fetches the product's comments for three tabs, and each resume fetches
 * the detail record, which fills the name, price tiers, shipping text, image and HTML description.
 * The three comment lists are cached in fields, and only the selected tab's list is copied into
 * the single list adapter, so tab clicks swap contents without a new request. The buy dialog
 * reprices on every quantity change by matching the quantity against the detail's price tiers. The
 * list and grid are sized to their full content height, and the HTML description is rendered off
 * the main thread and posted back through a handler.
 */
package com.pelvinia.shgqfsupply.ui.plentybuy;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.CommentObjAdapter;
import com.pelvinia.shgqfsupply.adapter.PriceAdapter;
import com.pelvinia.shgqfsupply.model.beans.CommentObj;
import com.pelvinia.shgqfsupply.model.beans.PlentyGoodsDetail;
import com.pelvinia.shgqfsupply.model.beans.PriceObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.Constants;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.model.remote.CommonRemoteFunction;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.ui.shoppingcar.ShoppingCarActivity;
import com.pelvinia.shgqfsupply.util.StrParseUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * 批量购物买详情页
 */
public class PlentyGoodsDetailActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Product id taken from the "data" extra; initView and every request read it, so getData must
     * have set it before they run.
     */
    private String id;
    private ImageView iv_pic, iv_comment;
    private RelativeLayout rl_carry;
    private TextView tv_name, tv_post, tv_web, tv_good, tv_bad, tv_middle;
    private GridView gv_price;
    private PriceAdapter priceAdapter;
    private ListView lv_comment;
    private CommentObjAdapter adapter;
    /**
     * Cached comment lists for the three tabs, filled by getComments and copied into the adapter
     * when their tab is selected or already selected when the response arrives.
     */
    private ArrayList<CommentObj> good = new ArrayList<>();
    private ArrayList<CommentObj> bad = new ArrayList<>();
    private ArrayList<CommentObj> middle = new ArrayList<>();
    /**
     * Last parsed detail record; null until the first successful detail response, and the buy
     * dialog, repricing and comment entry all do nothing while it is null.
     */
    private PlentyGoodsDetail goodsDetailObj;
    private LinearLayout btn_add;
    private ScrollView sv;

    public PlentyGoodsDetailActivity() {
        super(R.layout.act_p_detail);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("data");
    }

    @Override
    protected void onResume() {
        // Fetching on every resume reloads the detail when the user comes back from another
        // screen, not just on first display.
        getGoodsDetail(id);
        super.onResume();
    }

    @Override
    protected void initView() {
        titleTv.setText("商品详情");

        sv = (ScrollView) findViewById(R.id.sv);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        iv_comment = (ImageView) findViewById(R.id.iv_comment);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_post = (TextView) findViewById(R.id.tv_post);
        tv_web = (TextView) findViewById(R.id.tv_web);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_good.setOnClickListener(this);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_middle.setOnClickListener(this);
        tv_bad = (TextView) findViewById(R.id.tv_bad);
        tv_bad.setOnClickListener(this);

        gv_price = (GridView) findViewById(R.id.gv_price);
        priceAdapter = new PriceAdapter(new ArrayList<PriceObj>(), this);
        gv_price.setAdapter(priceAdapter);

        lv_comment = (ListView) findViewById(R.id.lv_comment);
        adapter = new CommentObjAdapter(new ArrayList<CommentObj>(), this);
        lv_comment.setAdapter(adapter);

        btn_add = (LinearLayout) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        rl_carry = (RelativeLayout) findViewById(R.id.rl_carry);

        rl_carry.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the height is changed, because setting layout
                // params causes another layout pass that would otherwise run this code again.
                rl_carry.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = rl_carry.getWidth();
                // The height keeps the 182:160 shape: a width of 728 gives 728 × 160 / 182 = 640.
                int h = width * 160 / 182;
                ViewGroup.LayoutParams layoutParams = rl_carry.getLayoutParams();
                layoutParams.height = h;
                rl_carry.setLayoutParams(layoutParams);

            }
        });

        final ViewTreeObserver observer = sv.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists only from API 16, which is why the method is
                // marked with TargetApi.
                sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Runs after the first layout so the list and the button have real sizes; before
                // layout btn_add.getHeight() would return 0 and give no bottom margin.
                fixAreaListViewHeight();
                // 底部留出加入购物车按钮的高度
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                relativeParams.bottomMargin = btn_add.getHeight();
                sv.setLayoutParams(relativeParams);
            }
        });

        // The good tab is selected before its request is sent, so its response goes straight into
        // the adapter while the other two responses only fill their cached lists, whatever order
        // they arrive in.
        tv_good.setSelected(true);

        // Type "1" feeds the good tab, "2" the bad tab and "3" the middle tab; each request runs
        // independently.
        getComments(id, "1", tv_good, good);
        getComments(id, "2", tv_bad, bad);

        getComments(id, "3", tv_middle, middle);

    }

    public void getGoodsDetail(String id) {
        AjaxParams params = new AjaxParams();
        params.put("ProductId", id);
        params.put("userid", ProjectApplication.getUserData().getUserid());

        Log.v("params", params.getParamString());

        // The response's "data" field is parsed with Gson; a false status shows the server's
        // errorMsg as a toast, and a null parse result leaves every view as it was.
        FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_GOODS_BUY_DETAIL, params, new ProjectAjaxCallBack("", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                String result = (String) o;
                Log.v("result", result);
                JSONObject obj = NetUtil.getJsonObject(result);
                Gson g = new Gson();
                if (NetUtil.getStatus(obj)) {

                    goodsDetailObj = g.fromJson(obj.optString("data"), new TypeToken<PlentyGoodsDetail>() {
                    }.getType());

                    if (goodsDetailObj != null) {

                        tv_name.setText(goodsDetailObj.getProductName());
                        // The comment button is shown only when the detail reports the product as
                        // bought by this user.
                        iv_comment.setVisibility(goodsDetailObj.isSelled() ? View.VISIBLE : View.GONE);
                        if (goodsDetailObj.getRangeList() != null) {
                            // The price grid's list is replaced, not appended to, so reloading on
                            // resume does not duplicate tiers; the shipping label is updated only
                            // when a tier list is present.
                            priceAdapter.getData().clear();
                            priceAdapter.getData().addAll(goodsDetailObj.getRangeList());
                            priceAdapter.notifyDataSetChanged();


                            if (TextUtils.isEmpty(goodsDetailObj.getTransFee())) {
                                tv_post.setText("免运费");
                            } else {
                                tv_post.setText("运费：" + goodsDetailObj.getTransFee() + "元");
                            }

                        }

                        // The grid is resized even when no tier list came back, so it collapses to
                        // zero height in that case.
                        fixGridViewHeight(gv_price, priceAdapter, 3);

                        ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + goodsDetailObj.getUploadFile(), iv_pic);

                        // The description HTML is rendered in the background and lands in tv_web
                        // later through mHandler.
                        getWeb(goodsDetailObj.getContent());

                    }
                } else {
                    ToastUtil.showToast(obj.optString("errorMsg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Fetches one comment type, caches it in list and relabels the tab with the count; a null or
     * empty response leaves both the cached list and the label unchanged.
     */
    public void getComments(String id, String type, final TextView tv, final ArrayList list) {
        AjaxParams params = new AjaxParams();
        params.put("ProductId", id);
        params.put("CommentType", type);

        Log.v("params", params.getParamString());

        FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_GOODS_BUY_COMMENT, params, new ProjectAjaxCallBack("", this, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                String result = (String) o;
                Log.v("result", result);
                JSONObject obj = NetUtil.getJsonObject(result);
                Gson g = new Gson();
                if (NetUtil.getStatus(obj)) {

                    ArrayList<CommentObj> commentObj = g.fromJson(obj.optString("data"), new TypeToken<ArrayList<CommentObj>>() {
                    }.getType());

                    if (commentObj != null && !commentObj.isEmpty()) {

                        // Only the first two characters of the current label are kept before
                        // adding the count, so reloads replace the old count instead of stacking
                        // it: a label starting with two characters AB and 5 comments becomes
                        // "AB(5)", and reloading with 7 gives "AB(7)".
                        String s = tv.getText().toString().substring(0, 2);
                        tv.setText(s + "(" + commentObj.size() + ")");
                        list.clear();
                        list.addAll(commentObj);

                        // Only the tab selected when the answer arrives pushes its comments into
                        // the shared adapter; the other tabs just fill their own lists.
                        if (tv.isSelected()) {
                            adapter.getData().clear();
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                            fixAreaListViewHeight();
                        }

                    }
                } else {
                    ToastUtil.showToast(obj.optString("errorMsg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }


    /**
     * Renders the HTML description on a new thread because the image getter blocks on
     * loadImageSync for each img tag; tab characters are stripped first.
     */
    public void getWeb(String str) {
        Log.v("web", str);
        str = str.replace("\t", "");
        final String finalStr = str;
        new Thread() {
            @Override
            public void run() {
                CharSequence spanned = Html.fromHtml(finalStr, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Bitmap bitmap = null;
                        // Absolute http or https sources are loaded as given; any other source is
                        // treated as a relative path and prefixed with Config.COMMON_IMG_HEAD.
                        if (source.startsWith("http")) {
                            bitmap = ImageLoaderFactory.getImageLoader().loadImageSync(source);
                        } else {
                            bitmap = ImageLoaderFactory.getImageLoader().loadImageSync(Config.COMMON_IMG_HEAD + source);
                        }

                        // A failed load returns a null drawable for that image, and the rest of
                        // the text is still built.
                        Drawable drawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
                        if (drawable == null) {
                            return null;
                        }

                        int wid = bitmap.getWidth();
                        int hei = bitmap.getHeight();

                        Log.v("wid", wid + "");
                        Log.v("hei", hei + "");

                        // Images wider than Constants.Wid are scaled down keeping their aspect
                        // ratio, multiplying before dividing to keep integer precision: with
                        // Constants.Wid at 720, a 1440×900 bitmap gets bounds of 720×450; narrower
                        // images keep their own size.
                        if (wid > Constants.Wid) {//动态设置图片大小
                            Log.v("in", "in");
                            hei = hei * Constants.Wid / wid;
                            wid = Constants.Wid;
                        }
                        drawable.setBounds(0, 0, wid, hei);
                        return drawable;
                    }
                }, new Html.TagHandler() {
                    @Override
                    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                        Log.v("tag", tag);

                    }
                });
                Message msg = new Message();
                msg.what = 1;
                msg.obj = spanned;
                // The finished text is passed to the main thread with what = 1, because views may
                // only be touched on the thread that created them.
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Created during activity construction on the main thread, so this handler runs its messages
     * on the main looper and may set tv_web's text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tv_web.setText((CharSequence) msg.obj, TextView.BufferType.SPANNABLE);
            }
        }
    };

    //listview高度自适应
    public int fixAreaListViewHeight() {
        // Sizes the comment list, which sits inside a ScrollView, to the sum of all its rows so
        // that it does not scroll on its own.
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            // Each row is created fresh through the adapter and measured with unspecified size
            // (measure(0, 0)), so its natural height is used.
            View listViewItem = adapter.getView(i, null, lv_comment); // 计算子项的宽高
            listViewItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight(); // 计算取得总高
            Log.v(i + "m", listViewItem.getMeasuredHeight() + "");
            Log.v(i + "", listViewItem.getHeight() + "");
        }

        ViewGroup.LayoutParams params = lv_comment.getLayoutParams(); // 取得ListView控件参数
        // Dividers sit only between rows, hence count minus one: three rows of 120 with a divider
        // of 2 give 364, and an empty adapter gives 0. The returned value excludes the dividers.
        params.height = totalHeight
                + (lv_comment.getDividerHeight() * Math.max(0, adapter.getCount() - 1)); // lv_comment.getDividerHeight()
        // 为分隔条高度
        // params.height最后得到整个ListView完整显示需要的高度
        lv_comment.setLayoutParams(params);

        return totalHeight;
    }

    // 按行数累加子项高度，使GridView完整显示
    public static int fixGridViewHeight(GridView listView, Adapter listAdapter, int column) {
        int totalHeight = 0;
        // Row count is the item count divided by the column count, rounded up: 7 tiers in 3
        // columns give 3 rows, and 6 give 2.
        int len = listAdapter.getCount() % column == 0 ? listAdapter.getCount() / column : listAdapter.getCount() / column + 1;

        Log.v("len", len + "");
        Log.v("c", listView.getNumColumns() + "");

        // One item is measured per row, using items 0 to rows minus 1, so each row is taken to be
        // as tall as that item; the column argument, not the grid's own column count, decides the
        // number of rows.
        for (int i = 0; i < len; i++) {
            View listViewItem = listAdapter.getView(i, null, listView); // 计算子项的宽高
            listViewItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight(); // 统计所有行的总高度
            Log.v(i + "m", listViewItem.getMeasuredHeight() + "");
            Log.v(i + "", listViewItem.getHeight() + "");
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams(); // 取得GridView控件参数
        params.height = totalHeight;
        listView.setLayoutParams(params);
        return totalHeight;
    }

    @Override
    public void onClick(View view) {
        // Each comment tab clears the shared adapter, refills it from its own cached list, marks
        // only itself as selected and resizes the list to the new content.
        switch (view.getId()) {
            case R.id.tv_good:
                adapter.clean();
                adapter.getData().addAll(good);
                adapter.notifyDataSetChanged();

                tv_good.setSelected(true);
                tv_bad.setSelected(false);
                tv_middle.setSelected(false);
                fixAreaListViewHeight();
                break;
            case R.id.tv_bad:
                adapter.clean();
                adapter.getData().addAll(bad);
                adapter.notifyDataSetChanged();

                tv_good.setSelected(false);
                tv_bad.setSelected(true);
                tv_middle.setSelected(false);
                fixAreaListViewHeight();
                break;
            case R.id.iv_logo:
                Intent intent = new Intent(this, ShoppingCarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            case R.id.tv_middle:
                adapter.clean();
                adapter.getData().addAll(middle);
                adapter.notifyDataSetChanged();

                tv_good.setSelected(false);
                tv_bad.setSelected(false);
                tv_middle.setSelected(true);
                fixAreaListViewHeight();
                break;
            case R.id.btn_add:
                generate();
                break;
            case R.id.iv_comment:
                // Opening the comment screen needs a loaded detail and a bought product; the
                // result comes back to onActivityResult under the COMMNET request code.
                if (goodsDetailObj!=null) {
                    if(goodsDetailObj.isSelled()) {
                        Intent intent1 = new Intent(this, CommentActivity.class);
                        intent1.putExtra("id", goodsDetailObj.getProductId());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivityForResult(intent1, COMMNET);
                    }else{
                        ToastUtil.showToast("购买之后才能评价");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the comment screen triggers the reload; a cancelled screen
        // leaves the cached lists as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == COMMNET) {
                // Only the visible tab's comments replace the adapter contents after a new comment.
                getComments(id, "1", tv_good, good);
                getComments(id, "2", tv_bad, bad);
                getComments(id, "3", tv_middle, middle);
            }
        }

    }

    /**
     * Request code that links the comment screen's result back to onActivityResult.
     */
    private static final int COMMNET = 12344;

    /**
     * Builds and shows the bottom-anchored buy dialog with a quantity field, plus and minus
     * buttons, a close button and a confirm button; it does nothing until the detail has loaded.
     */
    public void generate() {
        if (goodsDetailObj != null) {
            final Dialog dialog = new Dialog(this, R.style.custom_dialog);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_buy, null);


            final TextView tv_buy_info = (TextView) view.findViewById(R.id.tv_buy_info);
            tv_buy_info.setText("");

            // The label first shows the lowest listed tier's price, or the base price when there
            // are no tiers.
            if (goodsDetailObj.getRangeList() != null && !goodsDetailObj.getRangeList().isEmpty()) {


                setPriceInfo(tv_buy_info, goodsDetailObj.getRangeList().get(0).getSellPrice());
            } else {
                setPriceInfo(tv_buy_info, goodsDetailObj.getSellPrice());
            }

            // The quantity field is set to "1" before the text watcher is attached, so this
            // explicit call prices that starting quantity.
            jude(tv_buy_info, 1);


            TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
            final EditText et_num = (EditText) view.findViewById(R.id.et_num);
            et_num.setText("1");
            et_num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including the setText calls made by addOne and minOne, reprices
                    // the label for the typed quantity.
                    jude(tv_buy_info, StrParseUtil.parseInt(s.toString()));
                }
            });
            ImageView iv_min = (ImageView) view.findViewById(R.id.iv_min);
            ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);


            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_sure:
                            if (goodsDetailObj != null) {

                                // An empty field or a quantity below 1 stops the add with a toast;
                                // the break leaves the switch so no request is sent.
                                boolean isEmpty = TextUtils.isEmpty(et_num.getText().toString());
                                if (StrParseUtil.parseInt(et_num.getText().toString()) < 1 | isEmpty) {
                                    ToastUtil.showToast("请至少购买一件商品");
                                    break;
                                }

                                int s = 0;
                                if (!"".equals(et_num.getText().toString())) {
                                    s = Integer.parseInt(et_num.getText().toString());
                                }

                                // The quantity must also reach the product's starting order
                                // quantity: with a start quantity of 10, entering 8 shows a toast
                                // and nothing is sent.
                                int startNum = Integer.parseInt(goodsDetailObj.getStartQty());

                                if (s < startNum) {
                                    ToastUtil.showToast("购买商品数量未达到起订数量，请重新选择");
                                    break;
                                }


                                AjaxParams params = new AjaxParams();
                                params.put("ProductId", goodsDetailObj.getProductId());
                                params.put("SupplierId", goodsDetailObj.getSupplierId());
                                params.put("BuyerId", ProjectApplication.getUserData().getUserid());
                                // The Price parameter comes from the detail's getPrice,
                                // independent of the tier price that jude shows in the dialog.
                                params.put("Price", goodsDetailObj.getPrice());
                                params.put("Qty", et_num.getText().toString());

                                // The dialog closes only in the success callback, so the user can
                                // try again while it is still open.
                                CommonRemoteFunction.repairShoppingCar(PlentyGoodsDetailActivity.this, params, true, new CommonRemoteFunction.CallBack() {
                                    @Override
                                    public void successBackWithString(String backString) {
                                        ToastUtil.showToast("添加成功");
                                        dialog.cancel();
                                    }
                                });

                            }
                            break;
                        case R.id.iv_close:
                            dialog.cancel();
                            break;
                        case R.id.iv_min:
                            minOne(et_num, tv_buy_info);
                            break;
                        case R.id.iv_add:
                            addOne(et_num, tv_buy_info);
                            break;

                    }
                }
            };

            tv_sure.setOnClickListener(onClickListener);
            iv_add.setOnClickListener(onClickListener);
            iv_min.setOnClickListener(onClickListener);
            iv_close.setOnClickListener(onClickListener);


            /*
                对话框宽度设为屏幕宽度，贴底显示
			 */
            WindowManager.LayoutParams windowParams = dialog.getWindow()
                    .getAttributes();
            windowParams.horizontalMargin = 0.0F;
            windowParams.verticalMargin = 0.0F;
            // The dialog is made Constants.Wid wide with zero margins and decor padding and pinned
            // to the bottom of the screen, and the keyboard starts hidden with the window resizing
            // when it appears.
            windowParams.width = Constants.Wid;
            view.setMinimumWidth(Constants.Wid);
            windowParams.gravity = Gravity.BOTTOM;
            dialog.onWindowAttributesChanged(windowParams);
            dialog.getWindow().setAttributes(windowParams);
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Of the two setCanceledOnTouchOutside calls the later one wins, so a touch outside
            // the dialog closes it, and so does the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.setContentView(view);
            // The dialog is not shown once the activity is finishing, since showing it then would
            // fail.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Lowers the quantity by one but not below zero; an empty field counts as 0 and stays empty,
     * and the label is still repriced.
     */
    public void minOne(EditText et_num, TextView tv) {
        if (goodsDetailObj != null) {

            int s = 0;

            if (!"".equals(et_num.getText().toString())) {
                s = Integer.parseInt(et_num.getText().toString());
            }


            if (s != 0) {
                s--;
                et_num.setText(s + "");
            }

            jude(tv, s);
        }
    }

    /**
     * Reprices the dialog label for quantity s: the base price is set first, then the first tier
     * whose range holds s replaces it, and when none match the base price stays.
     */
    public void jude(TextView tv, int s) {
        setPriceInfo(tv, goodsDetailObj.getSellPrice());
        if (goodsDetailObj.getRangeList() != null && !goodsDetailObj.getRangeList().isEmpty()) {


            for (PriceObj p : goodsDetailObj.getRangeList()) {
                int startNum = StrParseUtil.parseInt(p.getStartNum());
                int endNum = StrParseUtil.parseInt(p.getEndNum());

                // An end of 0 marks an open-ended tier matching any quantity at or above its
                // start; other tiers match start to end inclusive. With tiers 1–99 and 100–0, a
                // quantity of 50 takes the first price and 150 the second.
                if (endNum == 0) {
                    if (s > startNum - 1) {
                        setPriceInfo(tv, p.getSellPrice());
                        break;
                    }
                } else if (s > startNum - 1 && s < endNum + 1) {
                    setPriceInfo(tv, p.getSellPrice());
                    break;
                }


            }
        }
    }

    /**
     * Writes the price and shipping text into the dialog label, showing the shipping part at 80%
     * size, and keeps the page's shipping label in step.
     */
    public void setPriceInfo(TextView tv, String p) {
        if (goodsDetailObj != null) {
            if (TextUtils.isEmpty(goodsDetailObj.getTransFee())) {
                tv_post.setText("免运费");
                SpannableString msp = new SpannableString("￥" + p + "\n免运费");
                // The span covers the last three characters, the free-shipping words, leaving the
                // line break at normal size.
                msp.setSpan(new RelativeSizeSpan(0.8f), msp.length() - 3, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(msp);
            } else {

                tv_post.setText("运费：" + goodsDetailObj.getTransFee() + "元");
                SpannableString msp = new SpannableString("￥" + p + "\n运费:" + goodsDetailObj.getTransFee() + "元");
                // The suffix after the line break is three characters, the fee and one more, so
                // the span starts 4 plus the fee's length from the end: a fee of "10" puts the
                // last 6 characters at 80% size.
                msp.setSpan(new RelativeSizeSpan(0.8f), msp.length() - 4 - goodsDetailObj.getTransFee().length(), msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(msp);
            }
        }
    }

    public void addOne(EditText et_num, TextView tv) {
        if (goodsDetailObj != null) {
            Integer.parseInt(goodsDetailObj.getStockNum());
            // An empty field counts as 0, so a press on plus gives 1; there is no upper limit in
            // this method.
            int s = 0;

            if (!"".equals(et_num.getText().toString())) {
                s = Integer.parseInt(et_num.getText().toString());
            }

            s++;
            et_num.setText(s + "");

            jude(tv, s);
        }
    }


}
