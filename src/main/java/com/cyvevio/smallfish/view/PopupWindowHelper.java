/*
 * Wraps a PopupWindowView's content in a full-width PopupWindow that drops down under a checkable
 * trigger view. All setup happens in the constructor: the window is built, a translucent overlay
 * that closes on tap is appended, and a back-reference is handed to the content view. The trigger
 * stays checked while the helper is live. Every dismissal unchecks it and passes the content's
 * getResult() to the optional listener.
 */
package com.cyvevio.smallfish.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvevio.smallfish.R;
import com.lanbedex.common.util.UnitConverterUtils;
import com.lanbedex.common.widget.view.CheckableLinearLayout;

public class PopupWindowHelper {
    private PopupWindowView mContentView;
    private OnPopupDismissListener onPopupDismissListener = null;
    private PopupWindow popupWindow;
    private Context mContext;
    private CheckableLinearLayout mTriggerView;

    public PopupWindowHelper(Context context, PopupWindowView contentView, CheckableLinearLayout triggerView) {
        mContext = context;
        mContentView = contentView;
        mTriggerView = triggerView;
        createPopupWindow();
    }

    private void createPopupWindow() {
        // The trigger is checked when the helper is built, not in show(). Only the dismiss
        // callback clears it.
        mTriggerView.setChecked(true);
        // The final true makes the window focusable, so it takes key input and the back key can
        // close it.
        popupWindow = new PopupWindow(
                mContentView.getView(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowInOutAnimation);
        // This listener runs however the window closes: close(), a tap on the overlay, an outside
        // touch or the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTriggerView.setChecked(false);
                popupWindow.dismiss();
                if (onPopupDismissListener != null) {
                    onPopupDismissListener.onDismiss(mContentView.getResult());
                }
            }
        });

        // Alpha 127 of 255 gives about half-transparent black. It fills the space under the
        // content and dims the screen behind the popup.
        View overlayContent = new View(mContext);
        overlayContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayContent.setBackgroundColor(Color.argb(127, 0, 0, 0));
        overlayContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The content layout must contain a LinearLayout with id ll_root_content. Otherwise
        // findViewById returns null and the addView call below throws.
        LinearLayout filler = mContentView.getView().findViewById(R.id.ll_root_content);
        filler.addView(overlayContent);

        mContentView.setHelper(this);

    }


    /**
     * This may be set at any time before dismissal. Passing null stops result delivery.
     */
    public void setOnDismissListener(OnPopupDismissListener onPopupDismissListener) {
        this.onPopupDismissListener = onPopupDismissListener;
    }

    public void show() {
        // The y offset of 1 dp converted to pixels leaves a one-dp gap under the trigger.
        popupWindow.showAsDropDown(mTriggerView, 0, UnitConverterUtils.dip2px(mContext, 1.0F));

    }

    public void close() {
        popupWindow.dismiss();
    }

    public void setChecked(String sort){
        mContentView.setChecked(sort);
    }
}
