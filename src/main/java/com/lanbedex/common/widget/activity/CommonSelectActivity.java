/*
 * Multi-choice list with a search box and a select-all row. The set chosen holds the chosen item
 * texts and is the only record of choices. shown is the list filtered by the search text and backs
 * the adapter. After every change, showChecks copies chosen onto the list's checks and the
 * select-all box, and onRightBtn builds the result from the options' items. Equal texts share one
 * choice, since chosen holds strings.
 */
package com.lanbedex.common.widget.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanbedex.common.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.androidannotations.annotations.EActivity;

/**
 * Lets the user choose items from a list. Start it with CommonSelectActivity_.intent(context)
 * .options(options).startForResult(code); the right button returns the chosen items, in list
 * order, under RESULT_SELECTED.
 */
@EActivity
public abstract class CommonSelectActivity extends BaseActivity {

    public static final String RESULT_SELECTED = "COMMONSELECT_RESULT";

    Toolbar toolbar;
    TextView toolbar_title;
    ListView lv_list;
    LinearLayout ll_search;
    SearchView sv_search;
    RelativeLayout rl_all;
    CheckBox cb_all;
    LinearLayout list_empty;
    TextView tv_empty_text;
    CommonSelectOptions options;

    private final Set<String> chosen = new LinkedHashSet<>();
    private final ArrayList<String> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    void initView() {
        // Without options the list is empty.
        if (options == null) {
            options = new CommonSelectOptions();
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (toolbar_title != null) {
            toolbar_title.setText(options.getTitle());
        }
        if (tv_empty_text != null && options.getEmptyText() != null) {
            tv_empty_text.setText(options.getEmptyText());
        }
        // The adapter reads shown directly, so filter refills that same list and only notifies.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, shown);
        lv_list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        lv_list.setAdapter(adapter);
        if (list_empty != null) {
            lv_list.setEmptyView(list_empty);
        }
        // The list has already toggled the row when this runs, so isItemChecked gives the new
        // state.
        lv_list.setOnItemClickListener((parent, view, position, id) -> {
            String item = shown.get(position);
            if (lv_list.isItemChecked(position)) {
                chosen.add(item);
            } else {
                chosen.remove(item);
            }
            showChecks();
        });
        if (sv_search != null) {
            sv_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filter(newText);
                    return true;
                }
            });
        }
        // Every item contains the empty string, so the list starts with all items.
        filter("");
    }

    /**
     * Shows the items that contain the text; what was chosen stays chosen while hidden.
     */
    void filter(String text) {
        shown.clear();
        for (String item : options.getItems()) {
            // Case-sensitive substring match: "ab" shows "cab" but not "AB", and null shows
            // everything.
            if (text == null || item.contains(text)) {
                shown.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        showChecks();
    }

    private void showChecks() {
        for (int i = 0; i < shown.size(); i++) {
            // Positions change with each filter, so every row's check is set again from chosen.
            lv_list.setItemChecked(i, chosen.contains(shown.get(i)));
        }
        if (cb_all != null) {
            // The box is checked only when at least one item is shown and all shown items are
            // chosen.
            cb_all.setChecked(!shown.isEmpty() && chosen.containsAll(shown));
        }
    }

    /**
     * The row toggles the box; the box (or the row) then chooses or drops every shown item.
     */
    void onCbAllClicked(View view) {
        // A row click arrives with another view, so the box is toggled here first; both paths then
        // act on its new state.
        if (view != cb_all) {
            cb_all.toggle();
        }
        // Only the shown items change: with filter "a", clearing the box drops "ab" but keeps "bc"
        // chosen while it is hidden.
        if (cb_all.isChecked()) {
            chosen.addAll(shown);
        } else {
            chosen.removeAll(shown);
        }
        showChecks();
    }

    void onRightBtn(View view) {
        ArrayList<String> result = new ArrayList<>();
        // The result follows the order of the options' items, not the order of choosing.
        for (String item : options.getItems()) {
            if (chosen.contains(item)) {
                result.add(item);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_SELECTED, result));
        finish();
    }
}
