/*
 * Edits a single piece of text: the toolbar shows title_name, and the field starts with edit_text
 * and shows edit_hint. The save menu item returns the current text under "text" with RESULT_OK.
 * The back arrow closes without setting a result.
 */
package com.cyvevio.smallfish.activity.my;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.lanbedex.common.base.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * 修改文本
 */
@EActivity(R.layout.activity_modify_text)
@OptionsMenu(R.menu.menu_save)
public class ModifyTextActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    EditText et_text;

    @Extra
    String title_name;
    @Extra
    String edit_hint;
    @Extra
    String edit_text;

    @AfterViews
    void initView() {
        // Clears the built-in title before setSupportActionBar so only toolbar_title shows the
        // name.
        toolbar.setTitle("");
        toolbar_title.setText(title_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The icon is set after the click listener. The listener stays attached, so the arrow
        // still closes the screen.
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        et_text.setText(edit_text);
        et_text.setHint(edit_hint);
    }

    @OptionsItem(R.id.menu_save)
    void onMenuSaveClick() {
        Intent data = new Intent();
        // An empty field still returns an empty string, never null, because the text is always
        // converted.
        data.putExtra("text", et_text.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
