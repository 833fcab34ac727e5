package com.lanbedex.common.base.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. The generated subclass sets the content view and calls initBase before
 * initView; the stack manager knows every screen from its creation to its destruction.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initBase() {
        //将activity提供出来方便子类使用
        activity = this;
    }

    public boolean validate() {
        return doValidate();
    }

    public boolean doValidate() {
        return true;
    }
}
