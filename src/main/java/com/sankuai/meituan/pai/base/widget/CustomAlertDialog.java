/*
 * Builds an AlertDialog from a custom layout instead of the platform's default one. The nested
 * Builder only records title, message, button texts, listeners, gray flags and an optional custom
 * view, and nothing touches views until buildDialog (or create, which delegates to it) inflates
 * the layout and applies them. Overrides of the id-based AlertDialog.Builder setters forward to
 * the matching recorders, so code written against the platform builder fills the same fields. Each
 * build makes a new dialog.
 */
package com.sankuai.meituan.pai.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

/**
 * 通用弹出
 * 
 */
public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {

		private View customView;
		/**
		 * When set, the matching button text is drawn in #666666; buildDialog can also turn
		 * grayNegative on by itself.
		 */
		private boolean grayPositive = false;
		private boolean grayNegative = false;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnCancelListener cancelListener;
		/**
		 * Point at the button views of the most recently built dialog and are overwritten on each
		 * buildDialog.
		 */
		private TextView positiveButton;
		private TextView negativeButton;
		private Context context = null;

		public Builder(Context context) {
			this(context, -1);
		}

		public Builder(Context context, int theme) {
			super(context, theme);
			// Kept because resource ids are resolved to strings through it at set time, and
			// buildDialog inflates the layout and creates the dialog with it.
			this.context = context;
		}

		public Builder setGrayPositive() {
			this.grayPositive = true;
			return this;
		}

		public Builder setTitleRes(int text) {
			// The text is looked up immediately, and a later call by id or by string overwrites
			// it.
			this.title = (String) context.getText(text);
			return this;
		}

		public Builder setTitleText(String text) {
			this.title = text;
			return this;
		}

		public Builder setCustomView(View view) {
			this.customView = view;
			return this;
		}

		public Builder setMessageRes(int text) {
			this.message = (String) context.getText(text);
			return this;
		}

		public Builder setMessageText(String text) {
			this.message = text;
			return this;
		}

		public Builder setPositiveButtonRes(int text,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButtonText(String text,
				DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setGrayNegative() {
			this.grayNegative = true;
			return this;
		}

		public Builder setNegativeButtonRes(int text,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(text);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButtonText(String text,
				DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public CustomAlertDialog buildDialog() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Final so the click handlers below can hand this dialog to the listeners.
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			View view = inflater
					.inflate(R.layout.dialog_custom, null);
			dialog.setView(view);
			TextView titleTv = (TextView) view
					.findViewById(R.id.title);
			// A null or empty title hides the view with GONE, so it takes no space in the layout;
			// the message below follows the same rule.
			if (!TextUtils.isEmpty(title)) {
				titleTv.setText(title);
			} else {
				titleTv.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) view
					.findViewById(R.id.message);
			if (!TextUtils.isEmpty(message)) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}

			positiveButton = (TextView) view
					.findViewById(R.id.positiveButton);
			// With a listener set, a click only forwards (dialog, BUTTON_POSITIVE) and does not
			// dismiss, so the listener must dismiss if it wants to; without one, a click just
			// dismisses.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveListener != null) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			negativeButton = (TextView) view
					.findViewById(R.id.negativeButton);
			// Same rule as the positive button, reported as BUTTON_NEGATIVE.
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Runs when the dialog is cancelled, not when a button dismisses it.
			dialog.setOnCancelListener(cancelListener);

			// A button without text is hidden, so with neither text the dialog shows no buttons.
			if (!TextUtils.isEmpty(positiveText)) {
				positiveButton.setText(positiveText);
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(negativeText)) {
				negativeButton.setText(negativeText);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// With both buttons shown and the positive one not grayed, the negative one is grayed.
			// Example: texts OK and Cancel with no gray calls gives a gray Cancel. This writes the
			// builder field, so it stays on for later builds from the same builder.
			if (!TextUtils.isEmpty(positiveText)
					&& !TextUtils.isEmpty(negativeText) && !grayPositive) {
				grayNegative = true;
			}
			if (grayPositive) {
				positiveButton.setTextColor(Color.parseColor("#666666"));
			}
			if (grayNegative) {
				negativeButton.setTextColor(Color.parseColor("#666666"));
			}

			// A custom view replaces all children of the content container and is sized to wrap
			// content.
			if (customView != null) {
				((LinearLayout) view.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) view.findViewById(R.id.content)).addView(
						customView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			return dialog;
		}

		/**
		 * Routes the platform create() to buildDialog so the custom layout is used.
		 */
		@Override
		public AlertDialog create() {
			return buildDialog();
		}

		/**
		 * This and the following overrides forward the id-based platform setters to this builder's
		 * own fields and return this builder.
		 */
		@Override
		public AlertDialog.Builder setTitle(int titleId) {
			return setTitleRes(titleId);
		}

		@Override
		public AlertDialog.Builder setView(View view) {
			return setCustomView(view);
		}

		@Override
		public AlertDialog.Builder setMessage(int messageId) {
			return setMessageRes(messageId);
		}

		@Override
		public AlertDialog.Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			return setPositiveButtonRes(textId, listener);
		}

		@Override
		public AlertDialog.Builder setNegativeButton(int textId,
				final OnClickListener listener) {
			return setNegativeButtonRes(textId, listener);
		}

		@Override
		public AlertDialog.Builder setOnCancelListener(OnCancelListener onCancelListener) {
			return setCancelListener(onCancelListener);
		}
	}
}
