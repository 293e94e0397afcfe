/*
 * Collects feedback text and an optional contact and sends them off the main thread. The submit
 * handler checks the content and then the network, in that order, and only then starts a
 * SubmitTask. The task's result picks between a thank-you toast that closes the screen and a
 * failure toast that keeps it open.
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.FeedbackUtils;
import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

/**
 * 意见反馈: the tip from the feedback config, the text and an optional contact, sent through
 * FeedbackUtils.submitFeedback.
 */
public class FeedBackActivity extends BaseSkinActivity {

    EditText contentEdit;
    EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivityWithAnim(FeedBackActivity.this);
            }
        });
        // When the configured tip is empty, the tip view keeps whatever text the layout gives it.
        String tip = FeedbackUtils.getTip(this);
        if (!StringUtils.isEmpty(tip)) {
            ((TextView) findViewById(R.id.tip_text)).setText(tip);
        }
        contentEdit = findViewById(R.id.content_edit);
        contactEdit = findViewById(R.id.contact_edit);
        findViewById(R.id.submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and is rejected
                // with a toast.
                String content = contentEdit.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show3(FeedBackActivity.this, "请输入反馈内容");
                    return;
                }
                // This runs only after the content passes, so an empty form shows the content
                // message even when offline.
                if (!NetworkUtils.isNetworkAvailable(FeedBackActivity.this)) {
                    ToastUtils.show3(FeedBackActivity.this, "请检查网络状态");
                    return;
                }
                // The contact is trimmed but never checked, so an empty contact is sent as an
                // empty string.
                new SubmitTask(content, contactEdit.getText().toString().trim()).execute();
            }
        });
    }

    class SubmitTask extends LoadingTask<Void, Void, Boolean> {
        final String content;
        final String contact;

        SubmitTask(String content, String contact) {
            super(FeedBackActivity.this);
            this.content = content;
            this.contact = contact;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception from the submit call becomes false, so the user sees the failure
                // toast instead of a crash.
                return FeedbackUtils.submitFeedback(FeedBackActivity.this, content, contact);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the screen stays open with the typed text intact, so the user can tap
            // submit again.
            if (result) {
                ToastUtils.show3(FeedBackActivity.this, "提交成功，感谢您的反馈");
                AppUtils.finishActivityWithAnim(FeedBackActivity.this);
            } else {
                ToastUtils.show3(FeedBackActivity.this, "提交失败，请稍后重试");
            }
        }
    }
}
