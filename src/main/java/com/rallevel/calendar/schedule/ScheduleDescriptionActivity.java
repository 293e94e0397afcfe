/*
 * Edits a schedule description and hands it back to the caller as the "des" extra. onCreate sets
 * the status bar, then initData records the incoming text and a canceled default result. initViews
 * wires the title buttons and the text field. A TextWatcher caps the text at 3000 characters and
 * sets the modified flag, which enables Save and makes Cancel or Back ask for confirmation before
 * leaving.
 */
package com.rallevel.calendar.schedule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.CustomDialog.AlertDialogBuilder;

/**
 * 编辑描述
 */
public class ScheduleDescriptionActivity extends BaseSkinActivity {

    private EditText summaryEditText; // 描述

    private String description; // 传过来的值

    private boolean modified;   // 是否编辑过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_description_layout);
        CalendarPreferences prefsPreferences = new CalendarPreferences(this);
        if (prefsPreferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(
                    this,
                    SkinManager.getInstance().getSkinColor("title_bg_color",
                            R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(
                    this,
                    SkinManager.getInstance().getSkinColor("title_bg_color",
                            R.color.title_bg_color), false);
        }
        initData();
        initViews();
    }

    private void initData() {
        // This default means leaving by Cancel or Back reports RESULT_CANCELED; only Save replaces
        // it.
        setResult(Activity.RESULT_CANCELED);
        Intent intent = getIntent();
        // Null when the extra is missing; setText in initViews then shows an empty field.
        description = intent.getStringExtra("des");

    }

    /**
     * Wires Cancel, Save and the text field; the Cancel handler also serves the Back key, through
     * onKeyDown.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.left_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Unedited text closes at once; after edits the user must confirm, and the
                // negative button's listener does nothing.
                if (modified) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                            ScheduleDescriptionActivity.this);
                    builder.setTitleRes(R.string.edit_des_cancellation);
                    builder.setMessage("本次编辑的内容将不保存");
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScheduleDescriptionActivity.this.finish();
                        }});
                    builder.setNegativeButtonRes(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    CustomDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    finish();
                }
            }
        });
        // Declared final so the watcher below can turn it on.
        final TextView right = (TextView) findViewById(R.id.right_text);
        right.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color",
                R.color.title_no_edit_text_color));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence cs = summaryEditText.getText();
                String text = cs.toString();
                // Text over 3000 characters shows a warning dialog, and Save returns without
                // finishing.
                if (null != text && text.length() > 3000) {
                    String warn = String.format(
                            ScheduleDescriptionActivity.this
                                    .getString(R.string.des_content_out_of_scope),
                                    3000);
                        AlertDialogBuilder src = new CustomDialog.AlertDialogBuilder(
                                ScheduleDescriptionActivity.this);
                        src.setTitleRes(R.string.tixing);
                        src.setMessage(warn);
                        src.setPositiveButtonRes(R.string.alert_dialog_ok,
                                null);
                        final CustomDialog dialog = src.create();
                        dialog.show();
                        return;
                }
                Intent intent = new Intent();
                // Save is clickable only after an edit, so this result always follows at least one
                // text change.
                intent.putExtra("des", text);
                setResult(Activity.RESULT_OK, intent);
                finish();
                hideKeyboard();
            }
        });
        summaryEditText = ((EditText) findViewById(R.id.summary_text));
        summaryEditText.setCursorVisible(true);
        // The text is loaded before the watcher is added, so loading it does not count as an edit.
        summaryEditText.setText(description);
        // Places the cursor after the loaded text.
        summaryEditText.setSelection(summaryEditText.getText().length());
        summaryEditText.requestFocus();
        summaryEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            int selectionStart;

            int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = summaryEditText.getSelectionStart();
                selectionEnd = summaryEditText.getSelectionEnd();
                // Trims the excess ending at the cursor: 3005 characters with the cursor at 3005
                // gives delete(3000, 3005), bringing the text back to 3000, and a dialog then
                // reports the limit.
                if (lastText.length() > 3000) {
                    s.delete(selectionStart - (lastText.length() - 3000), selectionEnd);
                    int lastposition = selectionStart;
                    summaryEditText.setText(s);
                    summaryEditText.setSelection(lastposition);
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                            ScheduleDescriptionActivity.this);
                    builder.setTitle("字数上限3000字");
                    builder.setPositiveButton("我知道了", null);
                    CustomDialog alertDialog = builder.create();
                    alertDialog.show();
                }

                // The first change marks the text as edited and turns Save on; later changes skip
                // this block.
                if (!modified) {
                    modified = true;
                    right.setTextColor(SkinManager.getInstance().getSkinColor("title_text_color",
                            R.color.title_text_color));
                    right.setClickable(true);
                }
            }
        });
        // Starts unedited: Save is dimmed and not clickable until the watcher sees a change.
        modified = false;
        right.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color",
                R.color.title_no_edit_text_color));
        right.setClickable(false);
    }

    /**
     * Hides the keyboard for the description field's window; Cancel calls this first, and Save
     * calls it after finish.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(summaryEditText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same path as Cancel, including the confirmation after edits, and is
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.left_text).performClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
