/*
 * Minimal page that records its init lifecycle event and wires the view with id two to go back
 * through the navigator when clicked.
 */
package com.priberix.outergopos.page;

import android.content.Context;
import android.view.View;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.outergopos.R;

public class TwoPage extends BasePage {
    public TwoPage(Context context) {
        super(context);
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.TwoPage","onPageInit");
        super.onPageInit();
        this.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.backward();
            }
        });
    }
}
