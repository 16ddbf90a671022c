/*
 * Hosts the street-point flow in one container and shows one full-screen fragment at a time: the
 * new-point list first, then the similar, save-similar and take-photo screens. Fragments ask for a
 * change through navigate, which posts an ActionRunnable to the main-thread handler. The runnable
 * hides the action bar's custom view, then either replaces the fragment or finishes the activity,
 * depending on the action. The back key goes first to the fragment at index 0 of the manager's
 * list. A touch outside a focused EditText hides the soft keyboard before the touch is passed on.
 */
package com.sankuai.meituan.pai.street;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.maps.MapsInitializer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class StreetActivity extends BaseActivity implements StreetNavigator {

	/**
	 * Made when the activity is constructed on the main thread, so navigate's runnables run on the
	 * main looper after the caller's callback has returned.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lay_container);
		// The map library is set up before the first fragment is added; a RemoteException is
		// caught so onCreate goes on.
		try {
			MapsInitializer.initialize(this);
		} catch (RemoteException e1) {
		}
		setTitle("拍街边");
		// Only on a fresh start: after recreation the fragment manager restores the shown fragment
		// itself, and another replace would throw it away.
		if (savedInstanceState == null) {
			showNewPoiFragment(null);
		}
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it rather than the one that first
		// started the activity.
		setIntent(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<Fragment> list = getSupportFragmentManager().getFragments();
			if (list != null && !list.isEmpty()) {
				// The fragment at index 0 decides. When its onBackPressed() returns true the key
				// never reaches super; otherwise super handles it.
				Fragment top = list.get(0);
				if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void navigate(final NavigationAction action, Bundle bundle) {
		// A null bundle becomes an empty one, so every open and show method reached through
		// navigate gets non-null arguments.
		if (bundle == null) {
			bundle = new Bundle();
		}
		final Bundle finalBundle = bundle;
		// Posting instead of switching at once lets the calling fragment finish its click or back
		// handling before it is replaced; actions posted in a row run in order.
		handler.post(new ActionRunnable(this, action, finalBundle));
	}

	private void openSimilar(Bundle args) {
		showSimilarFragment(args);
	}

	private void openTakePhoto(Bundle args) {
		showTakePhotoFragment(args);
	}

	private void openNewPoi(Bundle args) {
		// updateFooterVisibility is the list fragment's factory, and each call returns a new
		// StreetFragmentNewPoi.
		Fragment frag = StreetFragmentNewPoi.updateFooterVisibility();
		frag.setArguments(args);
		// commitAllowingStateLoss lets a posted action still commit after onSaveInstanceState,
		// where commit() would throw; such a change may be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
	}

	private void finishFlow(Bundle args) {
		finish();
	}

	final void openSaveSimilar(Bundle args) {
		showSaveSimilarFragment(args);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void showNewPoiFragment(Bundle args) {
		// The first screen is the new-point list, built without arguments.
		Fragment frag=StreetFragmentNewPoi.updateFooterVisibility();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
	}

	private void showSimilarFragment(Bundle args) {
		Fragment frag = StreetFragmentSimilar.updateFooterVisibility();
		frag.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
	}

	private void showSaveSimilarFragment(Bundle args) {
		Fragment frag = StreetFragmentSaveSimilar.newInstance();
		frag.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
	}

	private void showTakePhotoFragment(Bundle args) {
		// Through navigate, args is never null, so the steps list is always set; it replaces any
		// arg_steps the caller put with two empty entries.
		if (args != null) {
			ArrayList<String> steps = new ArrayList<String>();
			steps.add("");
			steps.add("");
			args.putStringArrayList("arg_steps", steps);
		}
		// Shows the help button. ActionRunnable.run turns the custom view off before every switch,
		// so the button stays only while this screen is current.
		setupActionBar();
		StreetFragmentTakePhoto frag = new StreetFragmentTakePhoto();
		frag.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
	}

	/**
	 * 添加右上角的按钮
	 */
	private void setupActionBar() {

		// Each call inflates a fresh view and sets it as the custom view, replacing any earlier
		// one; the layout params pin it to the right.
		LayoutInflater inflater = LayoutInflater.from(this);
		View custom = inflater.inflate(R.layout.lay_actionbar_take_photo, null);
		Button takePhotoBtn = ((Button) custom.findViewById(R.id.takephoto));

		takePhotoBtn.setOnClickListener(new ActionBarClickListener(this));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(Gravity.RIGHT);
		getSupportActionBar().setCustomView(custom, lp);

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked and super is always called, so hiding the keyboard never
		// consumes the touch.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			// The focused view's place in its window is compared with the event's x and y.
			// Example: an EditText at (20, 100), sized 300 by 50, spans x 20 to 320 and y 100 to
			// 150, so a touch at (50, 200) is outside. The comparisons are strict, so a touch
			// exactly on an edge also counts as outside.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// getWindowToken is null once the view is detached from its window, and then nothing is
		// hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** The action a screen asked for, run on the main thread: the screen it names replaces the shown one. */
	static class ActionRunnable implements Runnable {
		private final StreetActivity activity;
		private final NavigationAction action;
		private final Bundle bundle;

		ActionRunnable(StreetActivity activity, NavigationAction action, Bundle bundle) {
			this.activity = activity;
			this.action = action;
			this.bundle = bundle;
		}

		@Override
		public void run() {
			// The custom view is cleared first; only the take-photo screen turns it back on.
			activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
			// BACK shows the new-point list, NEW_POI the similar screen, FORCE_NEW the take-photo
			// screen and SAVE_SIMILAR the save-similar screen, while FINISH ends the activity; any
			// other action only hides the custom view.
			switch (action) {
			case BACK:
				activity.openNewPoi(bundle);
				break;
			case FINISH:
				activity.finishFlow(bundle);
				break;
			case NEW_POI:
				activity.openSimilar(bundle);
				break;
			case FORCE_NEW:
				activity.openTakePhoto(bundle);
				break;
			case SAVE_SIMILAR:
				activity.openSaveSimilar(bundle);
				break;
			default:
				break;
			}
		}
	}

	/** The action bar's button over the photos: the new point's help page, as the photo screen's menu has it. */
	static class ActionBarClickListener implements View.OnClickListener {
		private final StreetActivity activity;

		ActionBarClickListener(StreetActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CommonWebViewActivity.class);
			// The page address is the H5 base from ApiConfig followed by the help_new_poi string,
			// handed to the web view activity as the url extra.
			intent.putExtra("url", ApiConfig.getH5BaseUrl() + activity.getString(R.string.help_new_poi));
			activity.startActivity(intent);
		}
	}
}
