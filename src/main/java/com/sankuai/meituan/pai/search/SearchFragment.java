/*
 * Drives the search screen: a keyword box, a row of recent-search tags and a child fragment that
 * holds results. onCreateView inflates the layout, wires listeners in initViews and draws the
 * history read from shared preferences. The keyboard search action, the done button and a history
 * tag all lead into search. search validates the word, records analytics, re-stores the word in
 * history and redraws the tags. It then either adds the result fragment or asks the existing one
 * to search again.
 */
package com.sankuai.meituan.pai.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.base.ui.widget.TagsLayout;
import com.meituan.android.yoda.util.ViewUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.util.NoFastClickUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    private TagsLayout historyTags;
    private View backButton;
    private View clearInputButton;
    private View clearHistoryButton;
    private View doneButton;
    private View historyTitleContainer;
    private EditText inputEdit;

    private FrameLayout resultContainer;
    /**
     * Null until the first successful search creates it; later searches reuse this instance
     * instead of adding another fragment.
     */
    private SearchResultFragment resultFragment;

    /**
     * Set in onCreateView before initViews runs, because every view lookup goes through it.
     */
    private View rootView;

    /**
     * The arguments bundle is empty: the fragment takes no input, and the keyword always comes
     * from the edit box.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        backButton = rootView.findViewById(R.id.iv_title_back_search);
        backButton.setOnClickListener(this);
        historyTags = rootView.findViewById(R.id.tl_tags_history);
        clearHistoryButton = rootView.findViewById(R.id.iv_clear_search_history);
        clearHistoryButton.setOnClickListener(this);
        clearInputButton = rootView.findViewById(R.id.iv_title_input_clear_search);
        // Starts hidden; the text watcher shows it only once there is non-blank input.
        clearInputButton.setVisibility(View.GONE);
        clearInputButton.setOnClickListener(this);

        resultContainer = rootView.findViewById(R.id.fl_search_result_container);

        doneButton = rootView.findViewById(R.id.tv_title_done_search);
        doneButton.setOnClickListener(this);
        historyTitleContainer = rootView.findViewById(R.id.fl_history_title_container);

        inputEdit = rootView.findViewById(R.id.et_title_input_search);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "   " keeps the clear button hidden, while
                // " a" shows it.
                clearInputButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. It returns true even for blank
                // input, so nothing else handles that key; other actions return false and fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        // 输入框关键字不为空，可进行搜索
                        ViewUtil.hideKeyboard(inputEdit);
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
        // The keyboard opens as soon as the views are wired, so the user can type straight away.
        ViewUtil.showKeyboard(inputEdit);
    }

    private void search() {
        // Debounce check comes first, so a rapid repeat from any trigger is dropped before
        // validation, history writes or analytics.
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        String word = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            // 输入框关键字为空，不可进行搜索
            showToast("搜索框为空！");
            return;
        }
        // The analytics event depends on whether results are already on screen: a refined search
        // while results are visible, or a first search from the history page.
        if (resultFragment != null && resultFragment.isVisible()) {
            trackModelClick("b_dianping_nova_3h0rre2u_mc", "c_dianping_nova_mtlrlr8e");
        } else {
            trackModelClick("b_dianping_nova_ew2leifz_mc", "c_dianping_nova_mxfrdo30");
        }

        // 删除此关键词
        SharedPreferencesUtils.deleteSearchHistory(getContext(), word);
        // 隐藏键盘
        ViewUtil.hideKeyboard(inputEdit);
        // 写入搜索历史
        SharedPreferencesUtils.writeSearchHistory(getContext(), word);
        // Redraws the tags at once so the keyword just searched appears in the history row.
        refreshHistory();

        // The first search adds the result fragment to the child back stack and makes its
        // container visible. Later searches call search(word) on the same fragment rather than
        // stacking more fragments.
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.newInstance(word);
            resultContainer.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_search_result_container, resultFragment, "result")
                    .addToBackStack("result")
                    .commit();
        } else {
            resultFragment.search(word);
        }
    }

    public void refreshHistory() {
        List<String> histories = SharedPreferencesUtils.readSearchHistory(getContext());
        // An empty list hides the whole history header.
        if (histories.size() <= 0) {
            historyTitleContainer.setVisibility(View.GONE);
        } else {
            historyTitleContainer.setVisibility(View.VISIBLE);
            historyTags.removeAllViews();
            // At most 8 tags are drawn. For example, 12 stored words render only entries 0 to 7,
            // in the order the preferences return them.
            int maxSize = 8;
            int size = histories.size();
            for (int i = 0; i < size; i++) {
                if (i < maxSize) {
                    // Each tag is inflated from its own layout, and only the inner TextView is
                    // taken and added to the tags layout.
                    final TextView tagView = LayoutInflater.from(getContext()).
                            inflate(R.layout.item_search_history_tag, null).
                            findViewById(R.id.tv_search_tag);
                    tagView.setText(histories.get(i));
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tag click copies its text into the box, puts the cursor at the end
                            // and runs the same search path as typing, so the debounce and history
                            // rules apply to it too.
                            inputEdit.setText(tagView.getText().toString().trim());
                            inputEdit.setSelection(tagView.getText().toString().trim().length());
                            search();
                        }
                    });
                    historyTags.addView(tagView);
                }
            }
        }
    }

    public void reset() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_search_history:
                // Storage and the visible tags are cleared together, so the screen matches the
                // stored history.
                SharedPreferencesUtils.clearSearchHistory(getContext());
                historyTags.removeAllViews();
                historyTitleContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_title_back_search:
                // The back arrow finishes the hosting activity directly instead of going back from
                // results to history.
                getActivity().finish();
                break;
            case R.id.iv_title_input_clear_search:
                // The text watcher reacts to this empty text as well; hiding the button here makes
                // the change immediate.
                inputEdit.setText("");
                clearInputButton.setVisibility(View.GONE);
                break;
            case R.id.tv_title_done_search:
                search();
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent view; this must happen before initViews because every lookup
        // uses rootView.
        rootView = inflater.inflate(R.layout.fragment_search, null);
        initViews();
        // 刷新搜索历史
        refreshHistory();
        return rootView;
    }

    @Override
    public void onResume() {
        // The page-view event is sent before the superclass resume runs.
        trackPage("c_dianping_nova_mxfrdo30");
        super.onResume();
    }
}
