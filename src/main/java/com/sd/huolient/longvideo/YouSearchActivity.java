/*
 * Runs a search screen in which one text field drives two fragments stacked in the same container:
 * a hint page shown while typing and a result page shown after a search. Each user edit goes
 * through the text watcher to showHint, which hides the results. The keyboard search action, the
 * right-hand button, searchKeyword and the launch keyword all end in showSearchResult. Before any
 * text the code sets itself, suppressTextWatcher is raised so the watcher skips that one change
 * and lowers the flag again. Back either leaves the screen or, when results show and no keyword
 * came with the launch, returns to the hints with lastKeyword restored.
 */
package com.sd.huolient.longvideo;

import androidx.fragment.app.FragmentTransaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.download.ui.BackClickListener;
import app.download.ui.SearchFragment;
import app.download.ui.SearchHintFragment;
import app.update.KeyboardUtils;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

public class YouSearchActivity extends BaseActivity {
    private EditText searchInput;
    private View clearButton;
    private View searchButton;
    private View backButton;
    private SearchHintFragment hintFragment;
    private SearchFragment resultFragment;
    // 是否正在显示搜索结果
    private boolean searching = false;
    // 不触发搜索提示
    private boolean suppressTextWatcher = false;
    /**
     * Labels and values pair up by index; sortParam stays null until a dialog choice and is reset
     * to null by showHint.
     */
    private String[] sortParamLabels;
    private String[] sortParamValues;
    private String sortParam;

    /**
     * Set only when the launch intent carried a non-empty keyword; it makes back always close the
     * screen.
     */
    private boolean launchedWithKeyword = false;
    /**
     * Last trimmed text typed by the user, recorded by the watcher; back restores it into the
     * field.
     */
    private String lastKeyword = "";

    private void clearSearchInput(View view) {
        searchInput.setText("");
    }

    private void onSearchClick(View view) {
        // Empty or whitespace-only input starts nothing.
        if (searchInput.getText().toString().trim().length() == 0) {
            return;
        }
        // 结果页已隐藏时直接搜索，否则弹出排序选择
        if (resultFragment.isAdded()) {
            showSortDialog();
        } else {
            showSearchResult(searchInput.getText().toString().trim(), sortParam);
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Clearing sortParam here means the next search after any edit is made with no ordering until
     * one is chosen again.
     */
    private void showHint(String keyword) {
        searchButton.setVisibility(View.GONE);
        sortParam = null;
        hintFragment.setKeyword(keyword);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(resultFragment);
        transaction.show(hintFragment);
        transaction.commit();
        searching = false;
    }

    /**
     * The result page is prepared before it is shown, so it is already loading the new keyword
     * when it becomes visible.
     */
    private void showSearchResult(String keyword, String orderParam) {
        KeyboardUtils.hideKeyboard(YouSearchActivity.this, searchInput);
        resultFragment.prepareSearch(keyword, orderParam);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(hintFragment);
        transaction.show(resultFragment);
        transaction.commit();
        searching = true;
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog lists the same array resource read into sortParamLabels, and the tapped index
     * picks from sortParamValues, so the resource must keep the same order and no more entries
     * than that array, or the lookup throws.
     */
    private void showSortDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("\u8bbe\u7f6e\u6392\u5e8f\u89c4\u5219")
                .setItems(R.array.you_search_sort_params, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortParam = sortParamValues[which];
                        showSearchResult(searchInput.getText().toString().trim(), sortParam);
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_search);
        setupWindowInsets();
        searchInput = findViewById(R.id.edit);
        clearButton = findViewById(R.id.clear_text);
        searchButton = findViewById(R.id.right);
        backButton = findViewById(R.id.left);
        hintFragment = new SearchHintFragment();
        resultFragment = new SearchFragment();
        sortParamLabels = getResources().getStringArray(R.array.you_search_sort_params);
        // Index-matched to the labels of R.array.you_search_sort_params.
        sortParamValues = new String[]{"CAASAhAB", "CAISAhAB", "CAMSAhAB", "CAESAhAB"};

        // The watcher is attached before the launch keyword is written into the field, which is
        // why that write raises the suppress flag first.
        searchInput.addTextChangedListener(new SearchTextWatcher());

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action comes without a key event.
                if (event == null && actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // If event is null, actionId must be IME_ACTION_SEARCH here, so the left side
                // short-circuits and getKeyCode is never called on null.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // An Enter press arrives as a down and an up event; searching only on up (or
                    // on a null event) runs one search per press, while returning true consumes
                    // both.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        showSearchResult(searchInput.getText().toString().trim(), sortParam);
                    }
                    return true;
                }
                return false;
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchInput(view);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick(view);
            }
        });

        backButton.setOnClickListener(new BackClickListener(this));

        // Must run before the keyword branch below, because showSearchResult hides and shows the
        // fragments this adds.
        setupFragments();

        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            // Without the flag the watcher would call showHint for this text, hiding the results
            // and clearing sortParam; lastKeyword stays empty.
            suppressTextWatcher = true;
            searchInput.setText(keyword);
            launchedWithKeyword = true;
            showSearchResult(keyword, sortParam);
        }
    }

    /**
     * Both pages are added with the hint page visible and its keyword empty; the result page is
     * added but hidden, so isAdded is true from here on.
     */
    private void setupFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A recreated screen gets its old pages back; they go, so only the two the fields hold remain.
        for (androidx.fragment.app.Fragment restored : getSupportFragmentManager().getFragments())
            if (restored.getId() == R.id.container) transaction.remove(restored);
        hintFragment.setKeyword("");
        transaction.add(R.id.container, hintFragment);
        transaction.add(R.id.container, resultFragment);
        transaction.hide(resultFragment);
        transaction.commit();
    }

    /**
     * The word travels as the "keyword" extra; a null or empty word opens the screen on hints.
     */
    public static void launch(Context context, String word) {
        Intent intent = new Intent(context, YouSearchActivity.class);
        intent.putExtra("keyword", word);
        context.startActivity(intent);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Works like the launch keyword path but leaves launchedWithKeyword false, so back later
     * returns to hints instead of closing.
     */
    public void searchKeyword(String keyword) {
        suppressTextWatcher = true;
        searchInput.setText(keyword);
        showSearchResult(keyword, sortParam);
    }


    @Override
    public void onBackPressed() {
        // Example: opened by launch with "cat", back closes even with results shown; after typing
        // "cat" and searching, back shows hints and, as the field already equals lastKeyword
        // "cat", skips the setText.
        if (launchedWithKeyword || !searching) {
            super.onBackPressed();
        } else {
            // Text set through searchKeyword can differ from what was typed; it is swapped back
            // silently so the watcher does not call showHint.
            if (!searchInput.getText().toString().trim().equals(lastKeyword)) {
                suppressTextWatcher = true;
                searchInput.setText(lastKeyword);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(resultFragment);
            transaction.show(hintFragment);
            transaction.commit();
            searching = false;
        }
    }

    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The flag is consumed by exactly one change, so each programmatic setText must set it
            // right before.
            if (isSuppressTextWatcher(YouSearchActivity.this)) {
                YouSearchActivity.setSuppressTextWatcher(YouSearchActivity.this, false);
                return;
            }
            String keyword = s.toString().trim();
            // Every user edit records the new keyword first, then refreshes the hint page through
            // showHint.
            YouSearchActivity.setLastKeyword(YouSearchActivity.this, keyword);
            YouSearchActivity.notifyKeywordChanged(YouSearchActivity.this, keyword);
        }
    }

    /**
     * Static pass-throughs to private fields; the setters return the value just stored.
     */
    public static EditText getSearchInput(YouSearchActivity activity) {
        return activity.searchInput;
    }

    public static String getSortParam(YouSearchActivity activity) {
        return activity.sortParam;
    }

    public static String setSortParam(YouSearchActivity activity, String param) {
        activity.sortParam = param;
        return activity.sortParam;
    }

    /**
     * Does not touch the field text or lastKeyword, so the caller decides what the box shows.
     */
    public static void performSearch(YouSearchActivity activity, String words, String sortParam) {
        activity.showSearchResult(words, sortParam);
    }

    public static boolean isSuppressTextWatcher(YouSearchActivity activity) {
        return activity.suppressTextWatcher;
    }

    public static boolean setSuppressTextWatcher(YouSearchActivity activity, boolean suppressWatcher) {
        activity.suppressTextWatcher = suppressWatcher;
        return activity.suppressTextWatcher;
    }

    public static String setLastKeyword(YouSearchActivity activity, String keyword) {
        activity.lastKeyword = keyword;
        return activity.lastKeyword;
    }

    public static void notifyKeywordChanged(YouSearchActivity activity, String keyword) {
        activity.showHint(keyword);
    }

    /**
     * Returns the array itself, so a caller's change alters what later dialog choices pick.
     */
    public static String[] getSortValues(YouSearchActivity activity) {
        return activity.sortParamValues;
    }
}
