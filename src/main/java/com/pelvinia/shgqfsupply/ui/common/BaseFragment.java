/*
 * Base for screens built from a fragment: it inflates the given layout, optionally wires a shared
 * title bar, and leaves view setup to subclasses. onCreateView inflates and calls initTitle, and
 * initView runs later in onActivityCreated, so title fields are already set when subclasses build
 * their views. The right title text opens a service page in an external browser, taking the
 * address from ProjectApplication.serviceUrl or, when that is empty, fetching it first through
 * CommonRemoteFunction.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.remote.CommonRemoteFunction;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;

public abstract class BaseFragment extends Fragment {
    protected boolean mHasTitle = true;
    protected View rootView;
    protected int layoutId;

    /*Topbar相关控件*/
    protected ImageView leftIv;
    protected TextView titleTv;
    protected TextView rightTv;

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
        this.mHasTitle = true;
    }

    /**
     * mHasTitle false skips initTitle's lookups, for layouts that have no iv_left, tv_right or
     * tv_title views.
     */
    public BaseFragment(int layoutId, boolean mHasTitle) {
        this.layoutId = layoutId;
        this.mHasTitle = mHasTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent returns the layout's own root view, which Android then
        // attaches as the fragment's view.
        rootView = inflater.inflate(layoutId, null, false);
        initTitle();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    protected abstract void initView();

    /**
     * 使上下文关联在标题栏上
     */
    protected void initTitle() {
        // Only with mHasTitle are leftIv, rightTv and titleTv assigned; otherwise they stay null.
        if (mHasTitle) {
            leftIv = (ImageView) rootView.findViewById(R.id.iv_left);
            leftIv.setImageDrawable(GetResourceUtil.getDrawable(R.drawable.ac_home_title_left_icon));
            leftIv.setVisibility(View.VISIBLE);

            rightTv = (TextView) rootView.findViewById(R.id.tv_right);
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty cached address triggers a remote lookup, and the page opens only
                    // from its success callback; a filled one opens at once.
                    if (TextUtils.isEmpty(ProjectApplication.serviceUrl)) {
                        CommonRemoteFunction.getServiceUrl(getActivity(), true, new CommonRemoteFunction.CallBack() {
                            @Override
                            public void successBackWithString(String msg) {
                                clickToWeb(getActivity(), msg);
                            }
                        });
                    } else {
                        clickToWeb(getActivity(), ProjectApplication.serviceUrl);
                    }
                }
            });
            titleTv = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // The keyboard is closed through the focused view's window token, so nothing happens when
        // no view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    static void clickToWeb(Context context, String urlStrW){
        Uri uri;
        if(!urlStrW.startsWith("http://") && !urlStrW.startsWith("https://")) {
            uri = Uri.parse("http://" + urlStrW);
        } else {
            uri = Uri.parse(urlStrW);
        }

        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }
}
