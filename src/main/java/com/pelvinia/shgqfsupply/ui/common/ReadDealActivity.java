/*
 * Shows an agreement text. The caller passes the title and the body as string extras under
 * DEAL_TITLE and DEAL_CONTENT, getData reads them, and initView puts them in the title bar and the
 * content view.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 查看协议
 */
public class ReadDealActivity extends BaseActivity {

    public static final String DEAL_CONTENT = "deal_content";
    public static final String DEAL_TITLE = "deal_title";

    @ViewInject(id = R.id.ac_read_deal_content)
    private TextView contentTv;

    private String content = "";
    private String title = "";

    public ReadDealActivity() {
        super(R.layout.activity_read_deal);
    }

    @Override
    protected void getData() {
        // A missing extra gives null, which replaces the empty default.
        content = getIntent().getStringExtra(DEAL_CONTENT);
        title = getIntent().getStringExtra(DEAL_TITLE);
    }

    @Override
    protected void initView() {
        titleTv.setText(title);
        contentTv.setText(content);
    }
}
