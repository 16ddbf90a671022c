/*
 * Shows a full-screen popup that lists up to three SSOInfo accounts as rows, lets the user pick
 * one, and publishes the picked account when the login button is tapped. setAccounts passes the
 * list to the adapter, and refreshList then rebuilds the child rows, reusing existing views where
 * it can. The chosen row is tracked in selectedIndex and shown through View.setSelected. Callers
 * must subscribe to getResultObservable before login is tapped, because the subject does not
 * replay earlier values.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.meituan.passport.R;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SSOPopupWindow extends PopupWindow {
  private ViewGroup contentView;
  private Button loginButton;
  private LinearLayout ssoLayout;
  private SSOListAdapter adapter;
  /**
   * Starts at the first row and is kept across setAccounts calls, so refreshList re-highlights the
   * same position in the new list.
   */
  private int selectedIndex = 0;
  /**
   * Becomes true after the first refreshList and is only read through isLoaded.
   */
  private boolean loaded = false;
  /**
   * Assigned in bindListeners during construction, before any refreshList attaches it to newly
   * created rows.
   */
  private View.OnClickListener itemClickListener;
  private PublishSubject<SSOInfo> resultSubject;

  public SSOPopupWindow(Context context) {
    super(context);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    setOutsideTouchable(true);
    resultSubject = PublishSubject.create();
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    contentView =
        (ViewGroup)
            LayoutInflater.from(context).inflate(R.layout.passport_popwindow_sso, null);
    ssoLayout = (LinearLayout) contentView.findViewById(R.id.passport_sso_layout);
    loginButton = (Button) contentView.findViewById(R.id.passport_sso_login);
    adapter = new SSOListAdapter(context);
    setContentView(contentView);
    // Runs after loginButton is found and before any setAccounts call, because refreshList needs
    // itemClickListener already assigned.
    bindListeners();
  }


  /**
   * Indices at or beyond the current row count are ignored, so a selection left over from a longer
   * list highlights nothing.
   */
  private void highlightChild(int index) {
    if (index < ssoLayout.getChildCount()) {
      ssoLayout.getChildAt(index).setSelected(true);
    }
  }

  /**
   * Equal indices only re-highlight that row; otherwise the new row is selected before the old one
   * is cleared.
   */
  private void updateSelection(int oldIndex, int newIndex) {
    if (oldIndex == newIndex) {
      highlightChild(newIndex);
    } else {
      highlightChild(newIndex);
      unhighlightChild(oldIndex);
    }
  }

  /**
   * Example: with row 0 selected, tapping row 2 selects row 2, clears row 0 and sets selectedIndex
   * to 2; tapping the selected row again returns early and changes nothing.
   */
  private void onItemClicked(View clicked) {
    int index = ssoLayout.indexOfChild(clicked);
    if (index == selectedIndex) {
      return;
    }
    updateSelection(selectedIndex, index);
    selectedIndex = index;
  }

  private void unhighlightChild(int index) {
    if (index < ssoLayout.getChildCount()) {
      ssoLayout.getChildAt(index).setSelected(false);
    }
  }

  /**
   * Publishes the account at selectedIndex before dismissing, so subscribers get it while the
   * popup is still open.
   */
  private void onLoginClicked(View view) {
    loginButton.setText(R.string.passport_logining);
    resultSubject.onNext(adapter.getSSOInfoAt(selectedIndex));
    dismiss();
  }

  private void bindListeners() {
    loginButton.setOnClickListener(this::onLoginClicked);
    itemClickListener = this::onItemClicked;
  }

  /**
   * Example: with 3 rows shown and 2 accounts, row 2 is removed and rows 0 and 1 are rebound; with
   * 1 row shown and 3 accounts, row 0 is rebound and rows 1 and 2 are created with the click
   * listener.
   */
  private void refreshList() {
    int oldCount = ssoLayout.getChildCount();
    int newCount = adapter.getCount();
    // the new list is shorter
    if (oldCount > newCount) {
      // Removing from the end keeps the indices of the remaining rows unchanged.
      for (int index = oldCount - 1; index >= newCount; --index) {
        ssoLayout.removeViewAt(index);
      }
    }
    // reuse the existing views, add new ones for the rest
    for (int index = 0; index < adapter.getCount(); ++index) {
      if (index < oldCount) {
        View oldView = ssoLayout.getChildAt(index);
        View newView = adapter.getView(index, oldView, contentView);
        // Reused rows may still carry an old highlight, so it is cleared here and reapplied to
        // selectedIndex after the loop.
        newView.setSelected(false);
      } else {
        View newView = adapter.getView(index, null, contentView);
        newView.setOnClickListener(itemClickListener);
        ssoLayout.addView(newView);
      }
    }
    loaded = true;
    highlightChild(selectedIndex);
  }

  public Observable<SSOInfo> getResultObservable() {
    return resultSubject;
  }

  public void setAccounts(List<SSOInfo> accounts) {
    // A null or empty list is ignored and leaves the current rows showing.
    if (accounts == null || accounts.size() == 0) {
      return;
    }
    // Example: five accounts are cut to the first three before reaching the adapter.
    if (accounts.size() > 3) {
      accounts = accounts.subList(0, 3);
    }
    adapter.setSSOInfos(accounts);
    refreshList();
  }

  public boolean isLoaded() {
    return loaded;
  }
}
