/*
 * Lets the signed-in user choose a built-in avatar and save that choice to their account. onCreate
 * reads the current icon from the "icon" extra, falling back to account_default_head. initViews
 * shows it through Glide when the value contains "http", and otherwise looks up an R.drawable
 * field by that name through reflection. Tapping the change text opens a bottom-sheet grid whose
 * selection writes into headPortrait and updates the preview; the sheet's save button calls
 * saveHeadPortrait. saveHeadPortrait posts headPortrait with the current access token, stores it
 * on the local Account and returns it to the caller under "icon". headPortrait is the shared
 * state, so a save sends the last picked name or, if nothing was picked, the value passed in.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.CircleCropTransform;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.icon.AccountIconAdapter;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.AccountDialog;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;


import java.lang.reflect.Field;

public class ModifyHeadPortraitActivity extends BaseSkinActivity {

    ImageView photoView;
    TextView changePhotoText;
    TextView rightButton;

    /**
     * onCreate replaces this initial value before any view reads it, with either the intent extra
     * or account_default_head.
     */
    String headPortrait = "account_head_portrait5";
    AccountDialog photoDialog;

    /**
     * Names are listed in grid order, and the adapter position indexes straight into this array,
     * so reordering changes which avatar a cell saves. A name with no matching R.drawable field
     * shows the fallback image in the preview.
     */
    private String[] headPortraitOptions = {
            "account_head_portrait2", "account_head_portrait3",
            "account_head_portrait4", "account_head_portrait1",
            "account_head_portrait6","account_head_portrait7",
            "account_head_portrait8", "account_head_portrait9",
            "account_head_portrait10", "account_head_portrait11",
            "account_head_portrait12", "account_head_portrait13",
            "account_head_portrait14", "account_head_portrait15",
            "account_head_portrait16", "account_head_portrait17",
            "account_head_portrait18", "account_head_portrait19",
            "account_head_portrait20"
    };

    private TimeoutDialog progressDialog;

    boolean photoPickerOpen;

    /**
     * Builds a new dialog on each call and keeps it in photoDialog so that onDestroy can dismiss
     * it if it is still showing.
     */
    private void showPhotoPicker(final Context context) {
        photoDialog = new AccountDialog(context, R.style.photoDialog);
        View inflate = LayoutInflater.from(context).inflate(R.layout.account_icon_layout, null);
        photoDialog.setContentView(inflate);
        photoDialog.setCanceledOnTouchOutside(true);
        TextView save = (TextView) inflate.findViewById(R.id.save_head_portrait);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveHeadPortrait();
            }
        });

        // Full width, content height and bottom gravity make the dialog appear as a sheet along
        // the bottom edge of the screen.
        WindowManager.LayoutParams layoutParams = photoDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;

        AccountIconAdapter iconAdapter = new AccountIconAdapter(context, headPortraitOptions);
        // Uses five columns, so the 19 options fill three full rows and four cells of a fourth
        // row.
        RecyclerView.LayoutManager layoutManagerGradView = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManagerGradView);
        recyclerView.setAdapter(iconAdapter);

        iconAdapter.setOnIconSelectedListener(new AccountIconAdapter.OnIconSelectedListener() {
            @Override
            public void onIconSelected(int position) {
                // Selecting only changes the preview and headPortrait. Nothing is sent until save
                // is tapped.
                headPortrait = headPortraitOptions[position];
                try {
                    // Looks up the drawable id by its resource name
                    Class aClass = R.drawable.class;
                    Field field = aClass.getField(headPortrait);
                    // The field is static, so getInt ignores its argument and returns the
                    // drawable's resource id.
                    int srcId = field.getInt(field);
                    photoView.setImageResource(srcId);
                } catch (Exception e) {
                    // If the lookup fails, the preview shows portrait1, but headPortrait still
                    // holds the picked name, and that name is what a save sends.
                    photoView.setImageResource(R.drawable.account_head_portrait1);
                }
            }

        });

        photoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                photoPickerOpen = false;
            }
        });

        photoDialog.show();
    }


    private void initViews() {
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_text_button);
        title.setText("更换头像");

        rightButton = (TextView) findViewById(R.id.title_right_button);
        // The button is hidden but keeps its listener, so making it visible is enough to offer
        // saving from the title bar as well.
        rightButton.setVisibility(View.GONE);
        rightButton.setText("保存");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHeadPortrait();
            }
        });

        photoView = (ImageView) findViewById(R.id.photo);
        // Any value containing "http" is treated as a remote URL and loaded with a circular crop,
        // full disk caching and the default head as placeholder. Anything else, for example
        // "account_head_portrait3", takes the reflection path below.
        if (headPortrait.contains("http")){
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(this).load(headPortrait)
                    .transform(new CircleCropTransform(this)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .placeholder(R.drawable.account_default_head))
                    .dontAnimate())
                    .into(photoView);
        } else {
            try {
                Class aClass = R.drawable.class;
                Field field = aClass.getField(headPortrait);
                int srcId = field.getInt(field);
                photoView.setImageResource(srcId);
            } catch (Exception e) {
                // A name with no matching drawable field shows the default head.
                photoView.setImageResource(R.drawable.account_default_head);
            }
        }

        changePhotoText = (TextView) findViewById(R.id.change_photo);
        changePhotoText.setText("选择头像");

        changePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoPicker(ModifyHeadPortraitActivity.this);
            }
        });

    }

    /**
     * Connectivity is checked before the loading dialog is created, so an offline tap only shows a
     * toast and leaves no dialog open.
     */
    private void saveHeadPortrait() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = AccountDialogUtils.showLoadingDialog(this, 13);
        final AccountRepository accountApi = new AccountRepository(this);
        // Needs a current account. A null here throws at getAccessToken before any request is made.
        final Account account = accountApi.getCurrentAccount();
        // The icon is sent as it stands, either a drawable name or a URL carried over from the
        // caller.
        String immutableParamStr = "access_token=" + account.getAccessToken() +
                "&icon=" + headPortrait + "&appId=43";
        accountApi.saveMemberInfo(immutableParamStr, new SimpleActionListener() {
            @Override
            public void onFailure() {
                // On failure only the dialog closes. The screen stays open with the picked avatar
                // still previewed, so the user can save again.
                AccountDialogUtils.dismissDialogSafely(progressDialog);
            }
            @Override
            public void onSuccess() {
                // The local account copy is updated only after the server accepts the change, so
                // the stored icon matches the remote one.
                account.setIconUrl(headPortrait);
                accountApi.saveAccount(account);
                AccountDialogUtils.dismissDialogSafely(progressDialog);
                Intent intent = new Intent();
                // The caller receives the new icon under "icon", the same key this activity reads
                // in onCreate.
                intent.putExtra("icon", headPortrait);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences calendarPreferences = new CalendarPreferences(this);
        // Theme type 0 passes true for the status bar icon flag and every other type passes false.
        // Both branches take the color from the skin's title background.
        if (calendarPreferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        setContentView(R.layout.account_modify_head_portrait_layout);

        headPortrait = getIntent().getStringExtra("icon");
        // An empty extra falls back to account_default_head, which the reflection lookup in
        // initViews can resolve.
        if (StringUtils.isEmpty(headPortrait)){
            headPortrait = "account_default_head";
        }
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the picker here keeps its window from outliving the activity.
        if (photoDialog != null && photoDialog.isShowing()){
            photoDialog.dismiss();
        }
    }

}
