/*
 * Bottom-anchored, full-width dialog assembled from a Builder that carries the title, button
 * texts, a content view and one click listener. The constructor inflates the layout, binds views,
 * copies builder texts and content into them, sizes the window and wires the buttons, so those
 * must be set on the builder before create(). show() fills in a default title and displays only
 * when the content container holds exactly one child. The back key is ignored unless
 * setBackKeyEnabled(true) has been called.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.R;

public class QcsDialog extends AppCompatDialog {
  private static final String TAG = "QcsDialog";

  private TextView titleView;
  private Button continueButton;
  private Button cancelButton;
  private FrameLayout contentContainer;

  private static final String DEFAULT_TITLE = "提示";
  private static final String DEFAULT_CONFIRM_TEXT = "确定";

  /**
   * False by default, so the back key does nothing until enabled.
   */
  private boolean backKeyEnabled = false;

  private QcsDialog(int resStyle, final Builder builder) {
    super(builder.context, resStyle);
    init(builder);
  }

  private QcsDialog(final Builder builder) {
    this(R.style.QcsDialogThemeStyle, builder);
  }

  private void init(final Builder builder) {
    setContentView(R.layout.layout_dialog);
    // bindViews must precede bindData and setupButtons, which use the view fields it sets.
    bindViews();
    bindData(builder);
    getWindow().setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(layoutParams);
    setCanceledOnTouchOutside(false);
    setupButtons(builder);
  }

  private void bindViews() {
    titleView = (TextView) findViewById(R.id.qcs_dialog_title);
    continueButton = (Button) findViewById(R.id.qcs_dialog_btn_continue);
    cancelButton = (Button) findViewById(R.id.qcs_dialog_btn_cancel);
    contentContainer = (FrameLayout) findViewById(R.id.qcs_dialog_content_container);
  }

  private void bindData(final Builder builder) {
    titleView.setText(builder.title);
    // Empty confirm text falls back to the default label, even though the builder already starts
    // with it.
    continueButton.setText(TextUtils.isEmpty(builder.confirmText) ? DEFAULT_CONFIRM_TEXT :
        builder.confirmText);
    cancelButton.setText(TextUtils.isEmpty(builder.cancelText) ? "" : builder.cancelText);
    // Without a content view nothing is added to the container, which affects the child-count
    // check in show().
    if (builder.contentView != null) {
      // Keeps the view's own layout params when present; a view with none is stretched to fill the
      // container.
      if (builder.contentView.getLayoutParams() != null) {
        contentContainer.addView(builder.contentView, builder.contentView.getLayoutParams());
      } else {
        contentContainer.addView(builder.contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      }
    } else {
      Log.e(TAG, "please call Builder's setContentView()");
    }
  }

  private void setupButtons(final Builder builder) {
    // No cancel text hides the cancel button and clears the confirm button's left margin so it
    // stands alone; the cast needs its parent to be a LinearLayout.
    if (TextUtils.isEmpty(builder.cancelText)) {
      cancelButton.setVisibility(View.GONE);
      LinearLayout.LayoutParams buttonLayoutParams
          = (LinearLayout.LayoutParams) continueButton.getLayoutParams();
      buttonLayoutParams.leftMargin = 0;
      continueButton.setLayoutParams(buttonLayoutParams);
    }
    // The confirm button only notifies the listener with BUTTON_POSITIVE and never dismisses, so
    // the listener must do that if needed.
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (builder.clickListener != null) {
          builder.clickListener.onClick(QcsDialog.this, BUTTON_POSITIVE);
        }
      }
    });
    if (cancelButton.getVisibility() == View.VISIBLE) {
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (builder.clickListener != null) {
            builder.clickListener.onClick(QcsDialog.this, BUTTON_NEGATIVE);
          }
          // Cancel dismisses after notifying with BUTTON_NEGATIVE, whether or not a listener is
          // set.
          dismiss();
        }
      });
    }
  }

  public void setBackKeyEnabled(boolean enabled) {
    backKeyEnabled = enabled;
  }

  @Override
  public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
    // Returns false without asking the superclass when back is disabled and pressed, which
    // swallows the key; otherwise returns what super.onKeyUp returns.
    return !((!backKeyEnabled && keyCode == KeyEvent.KEYCODE_BACK)
        || !super.onKeyUp(keyCode, event));
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void show() {
    // A title left empty by the builder becomes the default label.
    if (TextUtils.isEmpty(titleView.getText())) {
      titleView.setText(DEFAULT_TITLE);
    }
    // Returns without logging, so a dialog with the wrong number of content children simply never
    // appears.
    if (contentContainer.getChildCount() != 1) {
      return;
    }
    super.show();
  }

  @Override
  public void setTitle(int titleId) {
    titleView.setText(this.getContext().getString(titleId));
  }

  @Override
  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  public static class Builder {
    private Context context;
    private CharSequence title = "";
    private CharSequence confirmText = DEFAULT_CONFIRM_TEXT;
    private CharSequence cancelText = "";
    private View contentView = null;
    private DialogInterface.OnClickListener clickListener = null;
    /**
     * Holds the last dialog built by create(); each call builds a new one.
     */
    private QcsDialog dialog;

    public Builder(@NonNull Context context, @StringRes int titleId) {
      this.context = context;
      this.title = context.getResources().getString(titleId);
    }

    public Builder(@NonNull Context context, @NonNull CharSequence title) {
      this.context = context;
      this.title = title;
    }

    public Builder setConfirmText(@NonNull String text) {
      this.confirmText = text;
      return this;
    }

    public Builder setConfirmText(@StringRes int textId) {
      this.confirmText = context.getResources().getString(textId);
      return this;
    }

    public Builder setCancelText(@NonNull String text) {
      this.cancelText = text;
      return this;
    }

    public Builder setCancelText(@StringRes int textId) {
      this.cancelText = context.getResources().getString(textId);
      return this;
    }

    public Builder setClickListener(@NonNull DialogInterface.OnClickListener listener) {
      this.clickListener = listener;
      return this;
    }

    public Builder setContentView2(@NonNull View contentView) {
      this.contentView = contentView;
      return this;
    }

    public Builder setContentLayout(@LayoutRes int resId) {
      // Inflated with a null root, so the view carries no layout params and bindData adds it at
      // full size.
      this.contentView = LayoutInflater.from(context).inflate(resId, null);
      return this;
    }

    public QcsDialog create() {
      dialog = new QcsDialog(this);
      return dialog;
    }
  }
}
