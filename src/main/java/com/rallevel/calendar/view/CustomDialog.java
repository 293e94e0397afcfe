/*
 * Gives the app's prompts one layout and style. AlertDialogBuilder only collects texts, listeners
 * and styling in fields through chained setters. Nothing is built until create, which inflates
 * custom_dialog_layout into a new CustomDialog, sets its window to 80% of the screen width, and
 * fills the title, message, list and two buttons from those fields. Because each create builds a
 * new dialog and view tree, one builder can produce several dialogs with the same values.
 */
package com.rallevel.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.calendar.R;

/**
 * The app's dialog frame. Screens either set their own content view on it, or build a titled
 * message (or single-choice list) with two buttons through AlertDialogBuilder.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource handed to Dialog; create always passes R.style.customAlertDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Values left unset (null, 0) keep the layout's own text, colour, size and spacing. A button
     * runs its listener and then dismisses the dialog; a button without text is hidden.
     */
    public static class AlertDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String[] items;
        /**
         * -1 means no row starts checked; create checks a row only when this is 0 or more.
         */
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemListener;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * Defaults to true, so back and outside touches close the dialog unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * 0 means unset for all four, so a colour of exactly 0 or a size of 0 can never be
         * applied.
         */
        private int titleColor, titleSize, messageColor, messageSize;
        /**
         * 0 means unset here too, leaving the layout's own spacing.
         */
        private float titleLineSpacing, messageLineSpacing;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int titleRes) {
            return setTitleRes(titleRes);
        }

        public AlertDialogBuilder setTitleRes(int titleRes) {
            // The string is looked up at once, so an unknown id throws Resources.NotFoundException
            // here and not in create.
            this.title = context.getString(titleRes);
            return this;
        }

        public AlertDialogBuilder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * Size in sp.
         */
        public AlertDialogBuilder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        /**
         * Line spacing multiplier.
         */
        public AlertDialogBuilder setTitleLineSpacing(float spacing) {
            this.titleLineSpacing = spacing;
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageRes) {
            this.message = context.getString(messageRes);
            return this;
        }

        public AlertDialogBuilder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public AlertDialogBuilder setMessageSize(int size) {
            this.messageSize = size;
            return this;
        }

        public AlertDialogBuilder setMessageLineSpacing(float spacing) {
            this.messageLineSpacing = spacing;
            return this;
        }

        /**
         * False keeps the dialog open on back and on touches outside it.
         */
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            // Delegates to the String overload, so whichever setPositiveButton call comes last
            // sets both the text and the listener.
            return setPositiveButton(context.getString(textRes), listener);
        }

        public AlertDialogBuilder setPositiveButtonRes(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textRes, listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        public AlertDialogBuilder setNegativeButtonRes(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textRes, listener);
        }

        /**
         * A list with one checked row under the message; a tap checks the row and tells the
         * listener its index, leaving the dialog open.
         */
        public AlertDialogBuilder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            // The array reference is kept, so changes made to it before create show up in the
            // rows.
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /**
         * Builds the dialog without showing it.
         */
        public CustomDialog create() {
            // A fresh dialog and view tree on each call, so create may be called more than once.
            final CustomDialog dialog = new CustomDialog(context, R.style.customAlertDialog);
            // Inflated with no parent, so the root's own layout width and height are not applied;
            // the window width set below controls the size.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // For example, a 1080 px wide screen gives 864 px; the height is left as the
                // window attributes already had it.
                lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
                window.setAttributes(lp);
            }
            // Back and outside touches both follow the one cancelable flag.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }

            TextView titleView = layout.findViewById(R.id.dialog_title);
            // A null or empty title hides the title view, so a dialog can show only a message.
            setText(titleView, title, titleColor, titleSize, titleLineSpacing);
            TextView messageView = layout.findViewById(R.id.dialog_message);
            setText(messageView, message, messageColor, messageSize, messageLineSpacing);

            ListView listView = layout.findViewById(R.id.dialog_list);
            if (items != null) {
                listView.setVisibility(View.VISIBLE);
                // Each row uses the platform single-choice row, whose check mark follows the
                // ListView's checked state.
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    listView.setItemChecked(checkedItem, true);
                }
                // In CHOICE_MODE_SINGLE the ListView moves the check itself, so this listener only
                // reports the tap; unlike the buttons, it does not dismiss the dialog.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemListener != null) {
                            // The dialog is passed as the DialogInterface and the row position as
                            // which.
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
            } else {
                // Without items the list takes no space, so a plain message dialog shows no empty
                // gap.
                listView.setVisibility(View.GONE);
            }

            // Each button is given its own which value, BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE
            // (-2), so a listener shared by both buttons can tell them apart.
            setButton(dialog, (TextView) layout.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (TextView) layout.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setText(TextView view, String text, int color, int size, float spacing) {
            // Both null and the empty string count as no text.
            if (text == null || text.equals("")) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setText(text);
            if (color != 0) {
                view.setTextColor(color);
            }
            if (size != 0) {
                view.setTextSize(size);
            }
            if (spacing != 0) {
                // No extra spacing is added; only the multiplier is set, so 1.5 makes each line
                // one and a half times its normal height.
                view.setLineSpacing(0, spacing);
            }
        }

        private void setButton(final CustomDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Unlike setText, an empty string still shows a blank button; only null hides it.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still leaves a working button that just closes the dialog,
                    // as with the null negative listener used for the cancel button of the
                    // browse-mode prompt.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismiss comes after the listener, so a listener cannot keep the dialog open;
                    // if the listener throws, the dismiss is skipped.
                    dialog.dismiss();
                }
            });
        }
    }
}
