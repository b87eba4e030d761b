/*
 * Shows the user agreement screen and colours its intro line. The first 13 characters are set in a
 * red tone and the rest in grey.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;

public class ContractActivity extends BaseActivity {
    private TextView tv_tips;

    public ContractActivity() {
        super(R.layout.act_contract);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {
        titleTv.setText("用户协议");
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        SpannableString str = new SpannableString("示例绿植园林景观设计工作室依据以下条件和条款为您提供所享有的服务，请仔细阅读并遵守");
        // A normal-style span covers the whole string.
        str.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The end index is exclusive, so this span colours characters 0 to 12.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6869")), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // It starts at the index where the previous span stopped, so the two colours cover every
        // character without overlap.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#585858")), 13, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tips.setText(str);
    }
}
