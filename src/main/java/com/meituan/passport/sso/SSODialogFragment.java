/*
 * Bottom sheet that lists the SSO accounts found and lets the user pick one to log in with. The
 * caller sets the list through setSsoList before showing; it is saved and restored across
 * recreation, handed to SSOListAdapter in onResume and drawn by refreshList. refreshList reuses,
 * adds or removes child views of a LinearLayout. Tapping a row moves the selection index, and the
 * login button emits the selected SSOInfo on the subject returned by startEnterAnimation, then
 * dismisses. onViewCreated must run before onResume, because it creates the adapter and finds the
 * views that refreshList and the click handlers use.
 */
package com.meituan.passport.sso;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meituan.passport.R;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.dialogs.BottomDialogFragment;
import com.meituan.passport.view.PassportButton;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SSODialogFragment extends BottomDialogFragment {

  private static final String EXTRA_KEY_DATA = "extra_key_data";
  /**
   * Index of the highlighted row within ssoLayout; it starts at the first account and is not reset
   * when the list changes.
   */
  private int selectedIndex = 0;

  private ViewGroup container;
  private LinearLayout ssoLayout;
  private SSOListAdapter adapter;
  private List<SSOInfo> ssoList;
  private PassportButton loginButton;
  private boolean dismissed = false;
  private boolean showing = false;
  /**
   * A PublishSubject delivers only to current subscribers, so a caller must subscribe before the
   * login button is pressed to receive the chosen account.
   */
  private PublishSubject<SSOInfo> selectSubject = PublishSubject.create();
  private View.OnClickListener itemClickListener;

  private void setItemSelected(int index) {
    if (index < ssoLayout.getChildCount()) {
      View view = ssoLayout.getChildAt(index);
      view.setSelected(true);
    }
  }

  private void setItemUnselected(int index) {
    if (index < ssoLayout.getChildCount()) {
      View view = ssoLayout.getChildAt(index);
      view.setSelected(false);
    }
  }

  /**
   * Only the old and new rows are touched; when both indices match, the row is just selected
   * again.
   */
  private void updateSelection(int unselectIndex, int selectIndex) {
    if (unselectIndex == selectIndex) {
      setItemSelected(selectIndex);
    } else {
      setItemSelected(selectIndex);
      setItemUnselected(unselectIndex);
    }
  }

  private void refreshList() {
    if (ssoList == null || ssoList.size() <= 0) {
      // With no accounts there is nothing to choose, so the exit path runs at once and clears the
      // showing flag.
      onExitAnimationEnd();
    } else {
      int changeCount = ssoLayout.getChildCount(), i;
      int count = adapter.getCount();

      // 删除多余的
      if (changeCount > count) {
        // Rows are removed from the end so the indices still to be removed do not shift; with 5
        // existing rows and 3 accounts, indices 4 and then 3 are removed.
        for (i = changeCount - 1; i >= count; i--) {
          ssoLayout.removeViewAt(i);
        }
      }

      for (i = 0; i < adapter.getCount(); ++i) {
        // Existing rows are rebound in place and cleared of selection. They already carry the
        // click listener from when they were added, so only new rows get it.
        if (i < changeCount) {
          View view = adapter.getView(i, ssoLayout.getChildAt(i), container);
          view.setSelected(false);
        } else {
          View view = adapter.getView(i, null, container);
          view.setOnClickListener(itemClickListener);
          ssoLayout.addView(view);
        }
      }
      // Restores the highlight after the clearing above; if the list shrank below selectedIndex,
      // setItemSelected ignores the out-of-range index.
      setItemSelected(selectedIndex);
    }
  }

  private void bindListeners() {
    loginButton.setClickAction(new ClickAction() {
      @Override
      public void onClick(View v) {
        onLoginClick(v);
      }
    });

    itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemClick(v);
      }
    };
  }

  @Override
  @Deprecated
  public int show(FragmentTransaction transaction, String tag) {
    return super.show(transaction, tag);
  }

  @Override
  protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
    container = (ViewGroup) layoutInflater.inflate(R.layout.passport_popwindow_sso, viewGroup,
        false);
    return container;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Once onPreDismiss has set dismissed, later show calls are ignored, so an instance cannot be
    // reopened; showing blocks a second show while the dialog is still up.
    if (!dismissed && !showing) {
      showing = true;
      super.show(manager, tag);
    }
  }

  public void setSsoList(List<SSOInfo> ssoList) {
    // Copies the list so later changes the caller makes do not alter what is shown.
    this.ssoList = new ArrayList<>(ssoList);
  }

  void onItemClick(View view) {
    int curSelectedIndex = ssoLayout.indexOfChild(view);
    if (curSelectedIndex != selectedIndex) {
      updateSelection(selectedIndex, curSelectedIndex);
      selectedIndex = curSelectedIndex;
    }
  }

  void onLoginClick(View view) {
    loginButton.setText(R.string.passport_logining);
    // Emits null if selectedIndex falls outside the adapter's range.
    selectSubject.onNext(adapter.getSSOInfoAt(selectedIndex));
    dismissWithAnimation();
  }

  public Observable<SSOInfo> startEnterAnimation() {
    return selectSubject;
  }

  public boolean hasSsoAccounts() {
    return ssoList != null && ssoList.size() > 0;
  }

  @ColorInt
  @Override
  protected int getMaskColor() {
    return ContextCompat.getColor(getContext(), R.color.passport_sso_outside_color);
  }

  @Override
  protected void onPreDismiss() {
    dismissed = true;
    super.onPreDismiss();
  }

  @Override
  public void onExitAnimationEnd() {
    showing = false;
    super.onExitAnimationEnd();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the list saved by onSaveInstanceState. An empty list is never saved, so in that
    // case the recreated fragment's ssoList stays null and refreshList takes the exit path.
    if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_KEY_DATA)) {
      this.ssoList = savedInstanceState.getParcelableArrayList(EXTRA_KEY_DATA);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    adapter.setSSOInfos(ssoList);
    refreshList();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (ssoList != null && ssoList.size() != 0) {
      outState.putParcelableArrayList(EXTRA_KEY_DATA, new ArrayList<>(ssoList));
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ssoLayout = (LinearLayout) container.findViewById(R.id.passport_sso_layout);
    loginButton = (PassportButton) container.findViewById(R.id.passport_sso_login);
    adapter = new SSOListAdapter(getContext());
    bindListeners();
  }
}
