/*
 * Lets the user choose a built-in head portrait and save it to the current account. The starting
 * icon comes from the "icon" extra: a value containing "http" is loaded as a remote image, and any
 * other value is resolved by reflection to a drawable field. A bottom dialog shows the choices in
 * a five-column grid; picking one updates iconName and the preview, and the dialog's save button
 * (or the title-bar button, which starts hidden) posts the choice. On success the account is
 * updated locally and the icon is returned to the caller.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import b.b.a.Colors;
import b.b.a.Drawables;
import b.b.a.Ids;
import b.b.a.Layouts;
import b.b.a.Strings;
import b.b.a.Styles;
import b.b.a.adapter.HeadPortraitAdapter;
import b.b.a.listener.RequestCallback;
import b.b.a.util.CircleTransform;
import b.b.a.util.DialogUtils;
import b.b.a.util.NetworkUtils;
import b.b.a.util.StatusBarUtils;
import b.b.a.util.StringUtils;

import com.teltenex.accounts.entities.AccountInfo;
import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.AlertDialogs;
import com.teltenex.accounts.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 编辑头像界面
 */

public class ModifyHeadPortraitActivity extends Activity {
    // 保存按钮
    TextView saveButton;
    // 显示头像
    ImageView photoView;
    // 更改头像按钮
    TextView changePhotoButton;
    /**
     * Grid positions index this array directly, so its order must match the adapter's items; each
     * entry is also the field name looked up by reflection.
     */
    private String[] headPortraitNames = {"account_head_portrait2", "account_head_portrait3",
            "account_head_portrait4", "account_head_portrait1", "account_head_portrait6",
            "account_head_portrait7", "account_head_portrait8", "account_head_portrait9",
            "account_head_portrait10", "account_head_portrait11", "account_head_portrait12",
            "account_head_portrait13", "account_head_portrait14", "account_head_portrait15",
            "account_head_portrait16", "account_head_portrait17", "account_head_portrait18",
            "account_head_portrait19", "account_head_portrait20"
    };
    // 头像名字
    String iconName = "account_head_portrait5";
    // 显示选择头像对话框
    AlertDialogs photoDialog;
    boolean dialogCanceled;
    // 保存时的加载框
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(Colors.bar_bg), true);
        setContentView(Layouts.account_modify_head_portrait_layout);
        // An empty extra falls back to account_default_head before initViews, which reads
        // iconName.
        iconName = getIntent().getStringExtra("icon");
        if (StringUtils.isEmpty(iconName)) {
            iconName = "account_default_head";
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog created by showPhotoDialog so that its window is not left open
        // after the activity is gone.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Requires network and a current account. The form body looks like
     * access_token=T&icon=account_head_portrait3&appId=43, with only the icon value URL-encoded. On
     * success the icon is stored in the local account and returned under "icon" with RESULT_OK. On
     * failure the page stays open.
     */
    private void saveHeadPortrait() {
        if (!NetworkUtils.isNetworkAvailable(ModifyHeadPortraitActivity.this)) {
            Toast.makeText(this, Strings.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is created before the request and dismissed in both callbacks.
        loadingDialog = DialogUtils.createLoadingDialog(ModifyHeadPortraitActivity.this, 13);
        final AccountManager manager = new AccountManager(this);
        // The same account object is changed in onSuccess and then saved, so only its icon field
        // differs from what was read here.
        final AccountInfo account = manager.getCurrentAccount();
        manager.postForm(
                "access_token=" + account.getAccessToken() + "&icon="
                        + encodeFormValue(iconName) + "&appId=43",
                new RequestCallback() {

                    @Override
                    public void onSuccess() {
                        account.setIcon(iconName);
                        manager.saveAccount(account);
                        DialogUtils.dismissLoadingDialog(loadingDialog);
                        Intent data = new Intent();
                        data.putExtra("icon", iconName);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        DialogUtils.dismissLoadingDialog(loadingDialog);
                    }
                });
    }

    /**
     * Example: "account_head_portrait3" passes through unchanged because letters, digits and
     * underscores are not encoded, while "a b" becomes "a+b"; UTF-8 support is required of every
     * Java platform, so the raw-value fallback is not normally reached.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void initViews() {
        findViewById(Ids.title_left_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModifyHeadPortraitActivity.this.finish();
                    }
                });
        ((TextView) findViewById(Ids.title_text_button)).setText("更换头像");
        saveButton = (TextView) findViewById(Ids.title_right_button);
        // The title-bar save button gets its text and listener but starts hidden, so saving
        // normally goes through the dialog's button.
        saveButton.setVisibility(View.GONE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHeadPortrait();

            }
        });
        photoView = (ImageView) findViewById(Ids.photo);
        // Any value containing "http" goes through the chained image calls below, with
        // account_default_head passed among them; any other value is treated as a field name.
        if (iconName.contains("http")) {
            b.a.a.c_2.a(ModifyHeadPortraitActivity.this).a(iconName).a(new CircleTransform(ModifyHeadPortraitActivity.this))
                    .a(com.bumptech.glide.load.n.j.a)
                    .a(Drawables.account_default_head)
                    .b()
                    .a(photoView);

        } else {
            try {
                // Reads a public static int field named iconName from the class named by the
                // string; because the field is static, the argument to getInt is ignored. Any
                // missing class or field, or a wrong field type, lands in the catch and shows the
                // default head.
                Field f = Class.forName(
                        "b.b.a.d").getField(iconName);
                int resId = f.getInt(f);
                photoView.setImageResource(resId);
            } catch (Exception e) {
                photoView.setImageResource(Drawables.account_default_head);
            }

        }

        changePhotoButton = (TextView) findViewById(Ids.change_photo);
        changePhotoButton.setText("选择头像");
        changePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoDialog(ModifyHeadPortraitActivity.this);
            }
        });
    }

    private void showPhotoDialog(Context context) {

        // A new dialog is built on every click and replaces the photoDialog reference.
        photoDialog = new AlertDialogs(context, Styles.photoDialog);
        View contentView = LayoutInflater.from(context).inflate(
                Layouts.account_icon_layout, null);
        photoDialog.setContentView(contentView);
        photoDialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(Ids.save_head_portrait).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveHeadPortrait();
                    }
                });
        android.view.Window window = photoDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the dialog to full width and content height and anchors it to the bottom of the
        // screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        HeadPortraitAdapter adapter = new HeadPortraitAdapter(context,
                headPortraitNames);
        // Five columns: the 19 names fill four rows of 5, 5, 5 and 4.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(Ids.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnSelectListener(new HeadPortraitAdapter.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                // Picking only updates iconName and the preview; nothing is sent until save is
                // pressed. A name with no matching field falls back to account_head_portrait1
                // here, unlike the default head used in initViews.
                iconName = headPortraitNames[position];
                try {
                    Field f = Class.forName(
                            "b.b.a.d").getField(iconName);
                    int resId = f.getInt(f);
                    photoView.setImageResource(resId);
                } catch (Exception e) {
                    photoView
                            .setImageResource(Drawables.account_head_portrait1);
                }

            }
        });
        photoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialogCanceled = false;
            }
        });

        photoDialog.show();

    }

}
