/*
 * Hosts the photo-taking screen for a new point, built from a name and a category. On first
 * creation these come from the launching intent; on recreation they come from the saved state.
 * They are then handed to the StreetFragmentTakePhoto created by initFragment. Touches outside a
 * focused EditText hide the soft keyboard. Back presses are forwarded to the hosted fragment.
 * navigate() is the exit path once the fragment is done.
 */
package com.sankuai.meituan.pai.street;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity2;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;

public class NewPoiTakePhotoActivity extends BaseActivity2 implements StreetNavigator {
  private Fragment fragment;

  private String name;
  private Category category;

  /**
   * A null name is stored as an empty string, so the receiver never reads a null "param_name"; a
   * null context starts nothing.
   */
  public static void start(Context context, String name, Category category) {
    if (context != null) {
      if (name == null) name = "";
      Intent intent = new Intent(context, NewPoiTakePhotoActivity.class);
      intent.putExtra("param_name", name);
      intent.putExtra("param_category", category);
      context.startActivity(intent);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only a finger-down is examined, and the event is always passed to super afterwards, so the
    // tapped view still gets the touch.
    if(ev.getAction() == MotionEvent.ACTION_DOWN){
      // 获得当前得到焦点的View
      View v = getCurrentFocus();

      // isTouchOutside returns false when no view has focus or the focus is not an EditText, so v
      // is non-null whenever hideKeyboard and clearFocus run.
      if (isTouchOutside(v, ev)) {
        hideKeyboard(v.getWindowToken());
        v.clearFocus();
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  private boolean isTouchOutside(View view, MotionEvent event){
    // The bounds use strict comparisons, so the edge pixels count as outside: an EditText at left
    // 100 and width 200 contains only x in 101..299, and a tap at x=300 hides the keyboard.
    if((view != null) && (view instanceof EditText)){
      int[] leftTop = { 0, 0 };
      // 获取输入框当前的location位置
      view.getLocationInWindow(leftTop);
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + view.getHeight();
      int right = left + view.getWidth();
      // 如果点击位置在输入框的位置内则返回false，否则返回true
      if(((event.getX() > left) && (event.getX() < right))
        && ((event.getY() > top) && (event.getY() < bottom))){
        return false;
      }else{
        return true;
      }
    }
    return false;
  }

  //  隐藏键盘
  private void hideKeyboard(IBinder token){
    // With no window token there is nothing to hide from, so the input method service is not
    // asked.
    if(token != null){
      InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_new_poi_take_photo);

    // Saved state wins over the intent so a recreated activity keeps the values written by
    // onSaveInstanceState; the keys "mName" and "mCategory" must match in both places.
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    } else {
      readIntent(getIntent());
    }

    initToolbar();
    // Must run after the state is read, because createFragment passes name and category to the new
    // fragment.
    initFragment();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("mName", name);
    outState.putParcelable("mCategory", category);
  }

  @Override
  public void onBackPressed() {
    // Back is handled only by the fragment's goBack; super is not called, so if the fragment is
    // not a BaseLoginFragment, back does nothing.
    if (fragment instanceof BaseLoginFragment) {
      ((BaseLoginFragment) fragment).goBack();
    }
  }

  @Override
  public boolean handleBackPress() {
    // Delegates to onBackPressed, then reports false to the caller.
    onBackPressed();
    return false;
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      name = savedInstanceState.getString("mName");
      if (name == null) {
        name = "";
      }
      category = savedInstanceState.getParcelable("mCategory");
    }
  }

  private void readIntent(Intent intent) {
    if (intent != null) {
      name = intent.getStringExtra("param_name");
      if (name == null) {
        name = "";
      }
      category = intent.getParcelableExtra("param_category");
    } else {
      name = "";
      category = null;
    }
  }

  private void initToolbar() {
    getToolbar().inflateMenu(R.menu.menu_single_item);
    Menu menu = getToolbar().getMenu();
    MenuItem menuItem = menu.findItem(R.id.action_item);
    menuItem.setIcon(R.drawable.btn_help);
    getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_item) {
          // The help page is the H5 base address plus a path from string resources, opened in the
          // in-app web view.
          String url = ApiConfig.getH5BaseUrl() + getString(R.string.help_new_poi);
          Intent intent = new Intent(NewPoiTakePhotoActivity.this, CommonWebViewActivity.class);
          intent.putExtra("url", url);
          startActivity(intent);
          handled = true;
        }
        return handled;
      }
    });
    getToolbar().setTitle(R.string.new_poi_title);
  }

  private void initFragment() {
    // Looking up the tag first reuses the fragment the manager restored after recreation instead
    // of adding a second copy over it.
    fragment = getSupportFragmentManager().findFragmentByTag("mFragment");
    if (fragment == null) {
      fragment = createFragment();
      if (fragment != null) {
        getSupportFragmentManager().beginTransaction()
          .add(R.id.content, fragment, "mFragment")
          .commit();
      }
    } else {
      if (fragment.isAdded()) {
        getSupportFragmentManager().beginTransaction()
          .show(fragment)
          .commit();
      }
    }
  }

  private Fragment createFragment() {
    return StreetFragmentTakePhoto.newInstance(name, category);
  }

  /**
   * The photo page goes on as in the street flow (StreetActivity): to the points like the new one
   * that a save found (NewPoiSimilarActivity); every action leaves this page.
   */
  @Override
  public void navigate(NavigationAction action, Bundle bundle) {
    // For SAVE_SIMILAR the bundle must be non-null and carry the keys read here; any other action
    // only finishes.
    if (action == NavigationAction.SAVE_SIMILAR) {
      NewPoiSimilarActivity.start(this, bundle.<StreetPoi>getParcelableArrayList("save_similar_list"),
          bundle.getBoolean("is_commit"), (PoiInfo) bundle.getParcelable("poi_info"),
          bundle.<SavePhotoInfo>getParcelableArrayList("photo_info"));
    }
    finish();
  }
}
