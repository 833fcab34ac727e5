/*
 * Abstract base for popup content. Subclasses supply the view to show, the result read when the
 * popup closes, and a way to mark the current selection. PopupWindowHelper links itself in so the
 * content can close its own popup.
 */
package com.cyvevio.smallfish.view;

import android.content.Context;
import android.view.View;

/**
 * 用于做popupwindow的内容填充
 */
public abstract class PopupWindowView<T> extends View {

    private PopupWindowHelper mHelper = null;

    public PopupWindowView(Context context) {
        super(context);
    }

    public void setHelper(PopupWindowHelper helper){
        mHelper = helper;
    }

    /**
     * This does nothing until setHelper has been called.
     */
    public void closePopupWindow(){
        if(mHelper!=null) {
            mHelper.close();
        }
    }

    public abstract View getView();

    public abstract T getResult();

    public abstract void setChecked(String sort);
}
