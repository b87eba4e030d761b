/*
 * Shows one goods item passed in the launching intent, fetches its detail from the server and
 * fills in the name, review counts, prices, discount, picture, an HTML description and a comment
 * list. Comments from the reply are split into a good list (chk "5") and a bad list, and GOOD_BAD
 * picks which one the adapter shows; doClick switches it without a new request. After each change
 * to the rows, fixAreaListViewHeight sets the list's height to the sum of its measured rows. The
 * description is parsed on a background thread, because its images load synchronously, and is
 * handed back through mHandler. The share button first fetches a share URL, and only a successful
 * reply opens the bottom dialog whose two share buttons send that URL.
 */
package com.pelvinia.shgqfsupply.ui.goodsmanager;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.CommentAdapter;
import com.pelvinia.shgqfsupply.model.beans.Comment;
import com.pelvinia.shgqfsupply.model.beans.GoodsDetailObj;
import com.pelvinia.shgqfsupply.model.beans.GoodsObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.Constants;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.model.share.ShareFunction;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selects the comment list to show: 1 means the good list, any other value the bad one.
     * doClick sets 1 or 2, and the detail reply reads it so a late reply fills the tab the user is
     * on.
     */
    private int GOOD_BAD = 1;
    @ViewInject(id = R.id.tv_name)
    private TextView tv_name;
    @ViewInject(id = R.id.tv_good)
    private TextView tv_good;
    @ViewInject(id = R.id.tv_bad)
    private TextView tv_bad;
    @ViewInject(id = R.id.iv_pic)
    private ImageView iv_pic;
    @ViewInject(id = R.id.lv_comment)
    private ListView lv_comment;
    @ViewInject(id = R.id.tv_price)
    private TextView tv_price;
    @ViewInject(id = R.id.tv_origin)
    private TextView tv_origin;
    @ViewInject(id = R.id.tv_web)
    private TextView tv_web;
    @ViewInject(id = R.id.tv_discount)
    private TextView tv_discount;
    @ViewInject(id = R.id.btn_share, click = "onClick")
    private LinearLayout btn_share;
    @ViewInject(id = R.id.ll)
    private LinearLayout ll;

    /**
     * Goods item from the intent extra "data"; it supplies the id for both requests, the prices,
     * the picture path and the share title.
     */
    private GoodsObj obj;

    private ScrollView sv;
    private CommentAdapter adapter;
    /**
     * Good and bad comments from the latest reply, kept so doClick can refill the adapter without
     * asking the server again.
     */
    private ArrayList<Comment> good = new ArrayList<>();
    private ArrayList<Comment> bad = new ArrayList<>();
    private boolean isRequesting = false;
    private Dialog mPopupDialog;

    /**
     * Set from the share-URL reply in the same callback that shows the dialog, so the dialog's
     * share buttons never run before it has been set.
     */
    private String shareUrl;

    public GoodsDetailActivity() {
        super(R.layout.act_goods_detail);
    }

    @Override
    protected void getData() {
        // A missing or non-GoodsObj "data" extra makes the next line fail, so callers must always
        // pass the item.
        obj = (GoodsObj) getIntent().getSerializableExtra("data");

        getGoodsDetail(obj.getArticleID());
    }

    @Override
    protected void initView() {
        titleTv.setText("商品详情");

        initDialog();

        sv = (ScrollView) findViewById(R.id.sv);

        // Starts empty; the detail reply fills it later.
        adapter = new CommentAdapter(new ArrayList<Comment>(), this);
        sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        lv_comment.setAdapter(adapter);

        // The picture's width is only known after layout, so the height is set from the first
        // layout pass.
        iv_pic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the height is set once and setting it does not
                // trigger the listener again.
                iv_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The height keeps the 182:160 shape: a width of 1080 gives 1080 * 160 / 182 = 949.
                int h = iv_pic.getWidth() * 160 / 182;
                ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
                params.height = h;
                iv_pic.setLayoutParams(params);
            }
        });

        ViewTreeObserver observer = sv.getViewTreeObserver();
        // After the first layout, the list gets its full height and the scroll view a bottom
        // margin equal to the share button's height, so the scroll area ends above that button.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                sv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fixAreaListViewHeight();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                params.bottomMargin = btn_share.getHeight();
                sv.setLayoutParams(params);

            }
        });

        // Matches the starting value GOOD_BAD = 1.
        tv_good.setSelected(true);
    }

    /**
     * Posts the article id with begin 0 and Constants.COUNT, so only the first Constants.COUNT
     * comments arrive. A successful reply fills the screen; a failed status shows the server's
     * errorMsg.
     */
    public void getGoodsDetail(String id) {
        AjaxParams params = new AjaxParams();
        params.put("ArticleID", id);
        params.put("begin", "0");
        params.put("count", Constants.COUNT + "");
        Log.v("params", params.getParamString());
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.GOODS_DETAIL, params, new ProjectAjaxCallBack("", this, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String str = (String) o;
                Log.v("result", str);
                JSONObject object = NetUtil.getJsonObject(str);
                Gson g = new Gson();
                if (NetUtil.getStatus(object)) {
                    GoodsDetailObj goodsDetailObj = g.fromJson(object.optString("data"), new TypeToken<GoodsDetailObj>() {
                    }.getType());
                    if (goodsDetailObj != null) {
                        tv_name.setText(goodsDetailObj.getTitle());
                        tv_good.setText("好评(" + goodsDetailObj.getHps() + ")");
                        tv_bad.setText("差评(" + goodsDetailObj.getCps() + ")");
                        // Prices come from the item passed in, not from the detail reply.
                        tv_price.setText("￥" + obj.getPrice());
                        tv_origin.setText("原价：￥" + obj.getBuy_Price());

                        ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + obj.getUploadFiles(), iv_pic);
                        if (obj.getPrice() != null && obj.getBuy_Price() != null) {
                            // An original price of 0 or less shows "10折", meaning no discount, and
                            // also keeps the division below from dividing by zero.
                            if (Float.parseFloat(obj.getBuy_Price()) <= 0) {
                                tv_discount.setText("10折");
                            } else {
                                // Price 45 and original 60 give 45 * 10 / 60 = 7.5, shown as
                                // "7.5折". Worked out in exact decimals, ROUND_CEILING rounds up at
                                // one decimal, so 7.23 shows as 7.3 and 7.2 stays 7.2.
                                BigDecimal bd = new BigDecimal(obj.getPrice()).multiply(BigDecimal.TEN).divide(new BigDecimal(obj.getBuy_Price()), 1, BigDecimal.ROUND_CEILING);
                                // The value always has one decimal, so 45 and 50 give 9.0 and show
                                // "9.0折".
                                tv_discount.setText(bd.floatValue() + "折");
                            }
                        }


                        getWeb(goodsDetailObj.getContent());

                        // With no comments in the reply, the lists and adapter keep what they
                        // held.
                        if (goodsDetailObj.getEval() != null && !goodsDetailObj.getEval().isEmpty()) {
                            // The adapter and both lists are cleared first because split only
                            // appends.
                            adapter.clean();
                            good.clear();
                            bad.clear();
                            split(goodsDetailObj.getEval());

                            if (GOOD_BAD == 1) {
                                adapter.getData().addAll(good);
                            } else {
                                adapter.getData().addAll(bad);
                            }

                            adapter.notifyDataSetChanged();
                            fixAreaListViewHeight();


                        }
                    }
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

    /**
     * Comments with chk exactly "5" go to the good list and every other value goes to the bad
     * list, appended after what the lists already hold.
     */
    public void split(ArrayList<Comment> temp) {
        for (Comment comment : temp) {
            if (comment.getChk().equals("5")) {
                good.add(comment);
            } else {
                bad.add(comment);
            }
        }
    }

    /**
     * Rebuilds the adapter from the saved list of the tapped tab and moves the selected state to
     * match. The height is refit afterwards whatever view was clicked.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.tv_good:
                GOOD_BAD = 1;
                adapter.clean();
                adapter.getData().addAll(good);
                adapter.notifyDataSetChanged();
                tv_good.setSelected(true);
                tv_bad.setSelected(false);
                break;
            case R.id.tv_bad:
                GOOD_BAD = 2;
                adapter.clean();
                adapter.getData().addAll(bad);
                adapter.notifyDataSetChanged();
                tv_good.setSelected(false);
                tv_bad.setSelected(true);
                break;
        }

        fixAreaListViewHeight();
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // Builds a full-width dialog pinned to the bottom of the window that closes on a tap
        // outside or on back. Its three buttons go to onClick.
        View popupMenu = View.inflate(this, R.layout.common_dialog_share, null);

        mPopupDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupDialog.setContentView(popupMenu, params);
        Window window = mPopupDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupDialog.setCanceledOnTouchOutside(true);
        mPopupDialog.setCancelable(true);

        mPopupDialog.findViewById(R.id.common_dialog_share_weixin).setOnClickListener(this);
        mPopupDialog.findViewById(R.id.common_dialog_share_weixinfriends).setOnClickListener(this);
        mPopupDialog.findViewById(R.id.common_dialog_share_cancel).setOnClickListener(this);
    }


    /**
     * Parses the HTML on a new thread because the image getter blocks on each download. The result
     * reaches the main thread as message 1 through mHandler.
     */
    public void getWeb(final String str) {
        Log.v("web", str);
        Thread thread = new Thread() {
            @Override
            public void run() {
                Html.ImageGetter g = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;

                        // Blocks until the image is loaded; a null bitmap leaves the drawable
                        // null.
                        Bitmap b = ImageLoaderFactory.getImageLoader().loadImageSync(source);
                        if (b == null) {
                            drawable = null;
                        } else {
                            int w = b.getWidth();
                            int h = b.getHeight();
                            drawable = new BitmapDrawable(getResources(), b);
                            Log.v("wid", w + "");
                            Log.v("hei", h + "");

                            // scale images wider than the screen down, keeping the aspect ratio
                            if (w > Constants.Wid) {
                                Log.v("in", "in");
                                // With Constants.Wid 720, a 1440 by 900 image gets 900 * 720 /
                                // 1440 = 450, so it is drawn at 720 by 450.
                                h = h * Constants.Wid / w;
                                w = Constants.Wid;

                            }

                            drawable.setBounds(0, 0, w, h);

                        }

                        return drawable;
                    }
                };

                // Tags that Html does not handle are only logged, so their content is dropped from
                // the result.
                Spanned sp = Html.fromHtml(str, g, new Html.TagHandler() {
                    @Override
                    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                        Log.v("tag", tag);
                    }
                });

                Message message = new Message();
                message.what = 1;
                message.obj = sp;
                mHandler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Created with the activity, so it runs on the main thread, where tv_web may be changed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    tv_web.setText((CharSequence) msg.obj);
                    break;

            }
        }
    };

    /**
     * Builds a fresh view for each row with getView and measures it with no size limit, summing
     * the heights. For 3 rows of 100 with a divider of 2, the list is set to 304 and 300 is
     * returned without the dividers.
     */
    public int fixAreaListViewHeight() {

        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listViewItem = adapter.getView(i, null, lv_comment);
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
            Log.v(i+"m", listViewItem.getMeasuredHeight()+"");
            Log.v(i+"", listViewItem.getHeight()+"");

        }

        ViewGroup.LayoutParams params = lv_comment.getLayoutParams();
        // n rows have n - 1 dividers, and an empty list none.
        params.height = totalHeight  + Math.max(0, adapter.getCount() - 1)* lv_comment.getDividerHeight();
        lv_comment.setLayoutParams(params);

        return totalHeight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // Shares nothing yet; the dialog opens only when the share-URL reply succeeds.
                getShareUrl();

                break;
            case R.id.common_dialog_share_weixin:
                // Sends the share title, the goods title, the picture URL and shareUrl to WeChat;
                // the toast appears only on the success callback.
                ShareFunction.shareToWeixin(this, GetResourceUtil.getString(R.string.share_title), obj.getTitle(), Config.COMMON_IMG_HEAD + obj.getUploadFiles(), shareUrl, new ShareFunction.ShareCallback() {
                    @Override
                    public void successCallback() {
                        ToastUtil.showToast(GetResourceUtil.getString(R.string.share_completed));
                    }
                });

                break;
            case R.id.common_dialog_share_weixinfriends:
                ShareFunction.shareToWechatMoments(this, GetResourceUtil.getString(R.string.share_title), obj.getTitle(), Config.COMMON_IMG_HEAD + obj.getUploadFiles(), shareUrl, new ShareFunction.ShareCallback() {
                    @Override
                    public void successCallback() {
                        ToastUtil.showToast(GetResourceUtil.getString(R.string.share_completed));
                    }
                });
                break;
            case R.id.common_dialog_share_cancel:
                mPopupDialog.cancel();
                break;
        }
    }

    /**
     * Posts the article id; on success it opens the share dialog and stores the returned URL, and
     * on a failed status it passes the reply to NetUtil.getErrorMsg.
     */
    public void getShareUrl() {
        AjaxParams params = new AjaxParams();
        params.put("articleID", obj.getArticleID());
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_SHARE_URL, params, new ProjectAjaxCallBack("加载中", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String str = (String) o;
                JSONObject object = NetUtil.getJsonObject(str);
                if (NetUtil.getStatus(object)) {
                    mPopupDialog.show();
                    shareUrl = object.optString("data");
                } else {
                    NetUtil.getErrorMsg(object);
                }
            }
        });
    }

}
