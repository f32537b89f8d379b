/*
 * Page whose view R.id.one, wired in onPageInit after the base init, forwards to TwoPage and
 * replaces this page in the navigation stack.
 */
package com.priberix.outergopos.page;

import android.content.Context;
import android.view.View;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.outergopos.R;

public class OnePage extends BasePage {

    public OnePage(Context context) {
        super(context);
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.OnePage", "onPageInit");
        super.onPageInit();
        findViewById(R.id.one).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.forward("app://com.priberix.outergopos.page.TwoPage?@replace=true");
            }
        });
    }
}
