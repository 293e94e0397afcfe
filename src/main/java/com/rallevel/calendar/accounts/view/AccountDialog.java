/*
 * Builds a themed, centered dialog from a custom layout. The nested Builder collects texts,
 * listeners and flags through chained setters. create() inflates one of two layouts and shows or
 * hides the title bar, button bar, update title, edit field and message according to what was set,
 * then returns the dialog without showing it. Values left null, empty or zero either keep the
 * layout's own state or hide the matching area. Each button click first calls its listener with
 * the dialog and a DialogInterface button constant, then cancels the dialog.
 */
package com.rallevel.calendar.accounts.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;

public class AccountDialog extends Dialog {

	/**
	 * The theme is passed straight to Dialog; create() always uses R.style.customAlertDialog.
	 */
	public AccountDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private String message;
		private String title;
		private String updateTitle;
		private String editHint;
		private View contentView;
		/**
		 * Zero in the title and message colour, size and line-spacing fields means the layout's
		 * value is kept; create() applies each one only when it is non-zero.
		 */
		private int titleColor = 0;
		private int titleTextSize = 0;
		private float titleLineSpacing= 0;
		private int messageColor = 0;
		private int messageTextSize = 0;
		private float messageLineSpacing= 0;
		private String positiveText;
		private String negativeText;
		private boolean canceledOnTouchOutside;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private boolean cancelable = true;
		private boolean messageCentered = false;
		/**
		 * When true, create() inflates the update layout; when false, it inflates the standard
		 * one.
		 */
		private boolean updateLayout = false;
		public OnKeyListener keyListener;
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Stores only the touch-outside flag, which create() passes to setCanceledOnTouchOutside.
		 * Back-key cancelling follows the separate cancelable field, which is true by default.
		 */
		public Builder setCancelable(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * The resource-id overloads resolve the text through the builder's context when called,
		 * and a later call to either overload overwrites the earlier value.
		 */
		public Builder setMessage(int message) {
			this.message = (String) this.context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeText = (String) this.context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveText = (String) this.context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) this.context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public AccountDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final AccountDialog dialog = new AccountDialog(context,R.style.customAlertDialog);
			View layout;
			// Both layouts must contain every id looked up below, because each lookup is cast or
			// used without a null check.
			if (updateLayout) {
				layout = inflater.inflate(R.layout.account_custom_dialog_update_layout, null);
			} else {
				layout = inflater.inflate(R.layout.account_custom_dialog_layout, null);
			}
			// Attaches the layout at wrap-content size before the window is configured; the same
			// view is set again as the whole content at the end of create().
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setCancelable(cancelable);
			// keyListener is public and may be left null, in which case no key listener is
			// installed.
			dialog.setOnKeyListener(keyListener);

			// A null or empty title hides the whole top area. The colour, line-spacing and size
			// overrides apply only inside this branch.
			if (title != null && !title.equals("")) {
				layout.findViewById(R.id.top).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.title)).setText(title);

				if (titleColor != 0) {
					((TextView) layout.findViewById(R.id.title)).setTextColor(titleColor);
				}
				// setLineSpacing(0, x) treats x as a multiplier with no extra pixels; for example,
				// 1.5 gives one-and-a-half line height.
				if (titleLineSpacing != 0) {
					((TextView) layout.findViewById(R.id.title)).setLineSpacing(0,titleLineSpacing);
				}
				if (titleTextSize != 0) {
					((TextView) layout.findViewById(R.id.title)).setTextSize(titleTextSize);
				}
				// Centering is also applied here, so a dialog with a title centers the message
				// view even when no message text is set.
				if (messageCentered) {
					((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
				}
			} else {
				layout.findViewById(R.id.top).setVisibility(View.GONE);
			}

			layout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			Button leftBtn = (Button) layout.findViewById(R.id.positiveButton);
			Button rightBtn = (Button) layout.findViewById(R.id.negativeButton);
			Button singleBtn = (Button) layout.findViewById(R.id.button);

			// Two buttons need both texts to be non-empty. Otherwise a single button appears only
			// when exactly one text is null. For example, positive "" with negative "OK" matches
			// neither case, so the whole bottom bar is hidden.
			if (positiveText != null && !positiveText.equals("") && negativeText != null && !negativeText.equals("")) {
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(positiveText);
				leftBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						// The dialog is cancelled after every click, whatever the listener does.
						dialog.cancel();
					}
				});

				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(negativeText);
				rightBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.cancel();
					}
				});
				singleBtn.setVisibility(View.GONE);
			} else {
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.GONE);
				singleBtn.setVisibility(View.VISIBLE);
				if (positiveText == null && negativeText != null) {
					singleBtn.setText(negativeText);
					singleBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (negativeListener != null) {
								negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.cancel();
						}
					});
				} else if (negativeText == null && positiveText != null) {
					singleBtn.setText(positiveText);
					singleBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (positiveListener != null) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
							dialog.cancel();
						}
					});
				} else {
					singleBtn.setVisibility(View.GONE);
					layout.findViewById(R.id.bottom).setVisibility(View.GONE);
				}
			}

			// The update title and the edit field appear only when non-empty text was set; the
			// edit field only has its visibility changed, and no hint text is applied.
			if (updateTitle != null && !updateTitle.equals("")) {
				((TextView) layout.findViewById(R.id.update_title)).setText(updateTitle);
			} else {
				layout.findViewById(R.id.update_title).setVisibility(View.GONE);
			}

			if (editHint != null && !editHint.equals("")) {
				layout.findViewById(R.id.edit).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.edit).setVisibility(View.GONE);
			}

			// A non-empty message wins over contentView. contentView replaces all children of the
			// content container only when no message is set.
			if (message != null && !message.equals("")) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
				if (messageCentered) {
					((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
				}
				if (messageColor != 0) {
					((TextView) layout.findViewById(R.id.message)).setTextColor(messageColor);
				}
				if (messageLineSpacing != 0) {
					((TextView) layout.findViewById(R.id.message)).setLineSpacing(0,messageLineSpacing);
				}
				if (messageTextSize != 0) {
					((TextView) layout.findViewById(R.id.message)).setTextSize(messageTextSize);
				}
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Sets the configured layout as the dialog's whole content, replacing the view
			// attached earlier with addContentView.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
