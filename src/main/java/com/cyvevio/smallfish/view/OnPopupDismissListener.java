/*
 * Receives the content view's result when its popup closes.
 */
package com.cyvevio.smallfish.view;

public interface OnPopupDismissListener<T> {
    void onDismiss(T result);
}
