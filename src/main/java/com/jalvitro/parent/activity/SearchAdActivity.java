/*
 * Takes a search keyword and keeps the last ten searches in preferences under "search_history" as
 * one string, newest first, joined by "#@&". initView wires the cancel, clear and delete-history
 * buttons and the search field, then calls loadHistory to show the saved keywords as tappable
 * labels. Submitting from the keyboard or tapping a label opens SearchAdResultActivity with the
 * keyword as its title.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.ContentFiller;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ToastManager;

import java.util.Arrays;

public class SearchAdActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout historyLayout;
    private LinearLayout historyContainer;
    private RelativeLayout clearButton;
    /**
     * Trimmed text of the search field, kept current by the text watcher.
     */
    private String keyword = "";
    private EditText searchInput;
    /**
     * Saved keywords split from preferences; it stays null when nothing is stored.
     */
    private String[] historyItems;
    private AndroidUtil displayUtil = new AndroidUtil();

    /**
     * An empty stored string leaves historyItems null, which hides the history block. Otherwise
     * each keyword becomes a label sized with 40dp, and tapping one opens its results without
     * changing the stored history.
     */
    private void loadHistory() {
        String keywords = ConfigPrefs.getString(this, "search_history", "");

        if (!keywords.equals("")) {
            historyItems = keywords.split("#@&");
        }

        if (historyItems != null && historyItems.length > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            ContentFiller.fillLabels(this, historyContainer, Arrays.asList(historyItems), displayUtil.dip2px(this, 40.0F), new ContentFiller.LabelSelectListener() {
                @Override
                public void onLabelSelected(String label) {
                    Intent intent = new Intent(SearchAdActivity.this, SearchAdResultActivity.class);
                    intent.putExtra("title", label);
                    startActivity(intent);
                }
            });
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_search_ad);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.rl_delete_history).setOnClickListener(this);
        clearButton= (RelativeLayout) findViewById(R.id.rl_clear);
        clearButton.setOnClickListener(this);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_search_history);
        historyContainer = (LinearLayout) findViewById(R.id.ll_history_container);
        searchInput = (EditText) findViewById(R.id.et_search_ad);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false leaves other editor actions
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = searchInput.getText().toString().trim();

                    // A blank or whitespace-only entry shows a prompt and consumes the action
                    // without saving or searching.
                    if (TextUtils.isEmpty(keywords)) {
                        ToastManager.getInstance().showShortToast(SearchAdActivity.this, getResources().getString(R.string.enter_course_name));
                        return true;
                    }

                    String keyword = keywords;
                    String searchKeywords = ConfigPrefs.getString(SearchAdActivity.this, "search_history", "");

                    if (!searchKeywords.equals("")) {
                        String[] origin = searchKeywords.split("#@&");// 已有的源数据
                        // More than nine stored entries means ten, so the text after the last
                        // separator is cut before the new keyword goes in front, keeping ten.
                        // Example: with a to j stored, searching k stores k, then a to i. A
                        // keyword searched again is added as a new entry.
                        if (origin.length > 9) { // 超过最大容量十个，先删除尾部的数据
                            int tailIndex = searchKeywords.lastIndexOf("#@&");
                            searchKeywords = searchKeywords.substring(0, tailIndex);
                            searchKeywords = keyword + "#@&" + searchKeywords;
                        } else {
                            searchKeywords = keyword + "#@&" + searchKeywords;
                        }
                    } else {
                        searchKeywords = keyword;
                    }

                    ConfigPrefs.putString(SearchAdActivity.this, "search_history", searchKeywords);

                    Intent intent = new Intent(SearchAdActivity.this, SearchAdResultActivity.class);
                    intent.putExtra("title", keyword);
                    startActivity(intent);
                    // The keyboard is hidden after the results screen has been started.
                    displayUtil.hideSoftInput(SearchAdActivity.this);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new DelegatingTextWatcher(new DelegatingTextWatcher.TextChangeListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                // The clear button is shown only while the trimmed text is not empty.
                keyword = searchInput.getText().toString().trim();

                if (keyword.equals("")) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        }));

        loadHistory();
    }

    @Override
    public void trackPage(Context cx) {
        new StatisticsReporter().reportPage(cx, "Search for advertisement");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.rl_clear:
                // Setting empty text fires the watcher, which hides the clear button.
                searchInput.setText("");
                break;
            case R.id.rl_delete_history:
                // Storing an empty string means the next loadHistory finds no history and hides
                // the block.
                ConfigPrefs.putString(this, "search_history", "");
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }
}
