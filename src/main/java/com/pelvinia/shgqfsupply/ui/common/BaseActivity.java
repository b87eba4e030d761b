/*
 * Extends BaseFragmentActivity's title setup: after the parent builds the title, a click listener
 * goes on rightTv that opens a web page at the service address.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.text.TextUtils;
import android.view.View;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.model.remote.CommonRemoteFunction;

/**
 * Base of the ordinary screens: BaseFragmentActivity whose title's right text opens the
 * customer-service page, as BaseFragment's does. Screens may relabel, hide or rewire it.
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    public BaseActivity(int layoutId) {
        super(layoutId);
    }

    public BaseActivity(int layoutId, boolean mHasTitle) {
        super(layoutId, mHasTitle);
    }

    @Override
    protected void initTitle() {
        // super runs first, and setOnClickListener replaces any listener it left on rightTv, so
        // subclasses that rewire it must do so after this.
        super.initTitle();
        // Screens built without a title get no listener.
        if (mHasTitle) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If serviceUrl is still empty it is fetched first and the page opens from the
                    // callback; otherwise the stored value is used at once.
                    if (TextUtils.isEmpty(ProjectApplication.serviceUrl)) {
                        // The page opens only once the address arrives in successBackWithString.
                        CommonRemoteFunction.getServiceUrl(BaseActivity.this, true, new CommonRemoteFunction.CallBack() {
                            @Override
                            public void successBackWithString(String msg) {
                                BaseFragment.clickToWeb(BaseActivity.this, msg);
                            }
                        });
                    } else {
                        BaseFragment.clickToWeb(BaseActivity.this, ProjectApplication.serviceUrl);
                    }
                }
            });
        }
    }
}
