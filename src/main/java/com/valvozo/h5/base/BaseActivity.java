/*
 * Base activity that adds each instance to BaseApplication's activity list on create and removes
 * it on destroy, building the content view right after it is registered.
 */
package com.valvozo.h5.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.pushActivity(this);
        // The View returned here is not used.
        createContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.popActivity(this);
    }


    protected abstract View createContentView() ;

}
