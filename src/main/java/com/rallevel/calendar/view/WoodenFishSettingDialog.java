/*
 * Bottom popup for editing the wooden fish settings: a text of up to 10 characters, one of two
 * themes, one of four sounds and a vibrate toggle, all loaded from and saved to
 * WoodenFishPreferences. The constructor inflates the layout, binds the views with ButterKnife,
 * loads the stored values and starts a worker thread that dims the host activity window step by
 * step through alphaHandler. Choices only change fields and button looks until OK, which checks
 * the text, writes all four values and dismisses. The context must be an AppCompatActivity,
 * because its window is cast and changed.
 */
package com.rallevel.calendar.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.WoodenFishPreferences;
import com.rallevel.calendar.weather.util.StringUtils;

public class WoodenFishSettingDialog {
    private Context context;
    View rootView;
    private PopupWindow popupWindow;
    WoodenFishPreferences settings;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.theme_bt1)
    ImageView themeBt1;
    @BindView(R.id.theme_bt2)
    ImageView themeBt2;
    @BindView(R.id.voide_type1)
    TextView voideType1;
    @BindView(R.id.voide_type2)
    TextView voideType2;
    @BindView(R.id.voide_type3)
    TextView voideType3;
    @BindView(R.id.voide_type4)
    TextView voideType4;
    @BindView(R.id.vibrate_switch)
    ImageView vibrateSwitch;
    /**
     * Working copies of the choices, which reach the preferences only on OK. selectedType 0–3 maps
     * to voideType1–4. themeIndex 0 highlights themeBt1, and any other value highlights themeBt2.
     */
    boolean vibrateOn = true;
    int selectedType = 0;
    int themeIndex = 0;
    /**
     * Static and shared by all instances: it is reset to 1 each time a dialog is built and is
     * lowered by the worker thread.
     */
    static float dimAlpha = 1.0f;
    /**
     * A Handler made with the default constructor uses the looper of the thread that creates it,
     * so alpha steps posted by the worker thread run on that thread. A message with what 1 carries
     * the alpha as a Float in obj.
     */
    Handler alphaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setWindowAlpha((Float) msg.obj);
            }
        }
    };
    DismissListener dismissListener;

    public interface DismissListener {
        void onDismissed();
    }

    public WoodenFishSettingDialog(Context ctx, DismissListener listener) {
        this.context = ctx;
        this.dismissListener = listener;
        settings = new WoodenFishPreferences(ctx);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.wooden_fish_setting_layout, null);

        // Fills the annotated fields and wires onClick through the generated binding. This has to
        // run before loadSettings touches those views.
        ButterKnife.bind(this, rootView);

        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        popupWindow.setFocusable(true);

        // Touches on rootView above the top edge of pop_layout count as outside taps: when the
        // finger lifts there, alpha is restored and the popup is dismissed. Returning true
        // consumes every touch on the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        setWindowAlpha(1.0f);
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        loadSettings();
        dimAlpha = 1.0f;
        // 逐步降低窗口透明度，使背景变暗
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (dimAlpha > 0.4f) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = alphaHandler.obtainMessage();
                    message.what = 1;
                    dimAlpha -= 0.05f;
                    message.obj = dimAlpha;

                    alphaHandler.sendMessage(message);
                }
            }
        }).start();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Pending alpha messages are dropped first, so a late dimming step cannot darken
                // the window again after it is restored to 1.
                alphaHandler.removeCallbacksAndMessages(null);
                setWindowAlpha(1.0f);
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
    }

    private void loadSettings() {
        String textContent = settings.getContent();
        content.setText(textContent);
        // Moves the cursor to the end only when the stored text is non-empty.
        if (!StringUtils.isEmpty(textContent)) {
            content.setSelection(textContent.length()); //将光标移至文字末尾
        }

        // Caps the text at 10 characters. onTextChanged keeps the new text in temp; when it is
        // longer than 10, afterTextChanged deletes from the character before the cursor to the
        // selection end, puts the text back and shows a toast. For example, typing an 11th
        // character at the end removes that character.
        content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void afterTextChanged(Editable s) {
                editStart = content.getSelectionStart();
                editEnd = content.getSelectionEnd();
                if (temp.length() > 10) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    content.setText(s);
                    content.setSelection(tempSelection);
                    Toast.makeText(context, "最多只能输入10个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }
        });

        // The switch icon reflects the stored vibrate flag. Later toggles change only the field
        // and the icon.
        vibrateOn = settings.isVibrate();
        if (vibrateOn) {
            vibrateSwitch.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable
                    .switch_open_icon));
        } else {
            vibrateSwitch.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable
                    .switch_close_icon));
        }

        themeIndex = settings.getThemeType();
        updateThemeButtons();

        selectedType = settings.getVoiceType();
        updateVoideButtons();
    }

    /**
     * Only the selected theme button gets the _sel drawable. Each drawable is requested from
     * SkinManager by name, with the matching bundled resource passed alongside.
     */
    private void updateThemeButtons() {
        if (themeIndex == 0) {
            themeBt1.setBackground(SkinManager.getInstance().getSkinDrawable("wood_fish_theme_icon1_sel", R.drawable
                    .wood_fish_theme_icon1_sel));
            themeBt2.setBackground(SkinManager.getInstance().getSkinDrawable("wood_fish_theme_icon2", R.drawable
                    .wood_fish_theme_icon2));
        } else {
            themeBt1.setBackground(SkinManager.getInstance().getSkinDrawable("wood_fish_theme_icon1", R.drawable
                    .wood_fish_theme_icon1));
            themeBt2.setBackground(SkinManager.getInstance().getSkinDrawable("wood_fish_theme_icon2_sel", R.drawable
                    .wood_fish_theme_icon2_sel));
        }
    }

    /**
     * All four sound buttons are first reset to the default shape, then only the one matching
     * selectedType is highlighted; a value outside 0–3 leaves none highlighted.
     */
    private void updateVoideButtons() {
        voideType1.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_default_bt", R.drawable
                .shape_corner_default_bt));
        voideType2.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_default_bt", R.drawable
                .shape_corner_default_bt));
        voideType3.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_default_bt", R.drawable
                .shape_corner_default_bt));
        voideType4.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_default_bt", R.drawable
                .shape_corner_default_bt));
        if (selectedType == 0) {
            voideType1.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_bt", R.drawable
                    .shape_corner_bt));
        } else if (selectedType == 1) {
            voideType2.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_bt", R.drawable
                    .shape_corner_bt));
        } else if (selectedType == 2) {
            voideType3.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_bt", R.drawable
                    .shape_corner_bt));
        } else if (selectedType == 3) {
            voideType4.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_bt", R.drawable
                    .shape_corner_bt));
        }
    }

    /**
     * Changes the alpha of the host activity window and adds FLAG_DIM_BEHIND. The cast throws
     * ClassCastException if the context is not an AppCompatActivity.
     */
    public void setWindowAlpha(final float alpha) {
        final Window window = ((AppCompatActivity) context).getWindow();
        WindowManager.LayoutParams layoutparams = window.getAttributes();
        layoutparams.alpha = alpha;
        ((AppCompatActivity) context).getWindow().setAttributes(layoutparams);
        ((AppCompatActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows the popup only if it is not already showing. It is anchored to the activity's decor
     * view at bottom-left, with a y offset equal to the negative of rootView's current on-screen
     * y.
     */
    public void show6() {
        if (popupWindow != null && rootView != null && !popupWindow.isShowing()) {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            popupWindow.showAtLocation(((AppCompatActivity) context).getWindow().getDecorView(), Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        }
    }

    /**
     * Receives every bound button through the generated binding and branches on the view id.
     */
    @OnClick({R.id.theme_bt1, R.id.theme_bt2, R.id.voide_type1, R.id.voide_type2, R.id.voide_type3,
            R.id.voide_type4, R.id.vibrate_switch, R.id.cancel_bt, R.id.ok_bt})
    public void onClick(android.view.View v) {
        int id = v.getId();
        switch (id) {
            case R.id.theme_bt1:
                themeIndex = 0;
                updateThemeButtons();
                break;
            case R.id.theme_bt2:
                themeIndex = 1;
                updateThemeButtons();
                break;
            case R.id.voide_type1:
                selectedType = 0;
                updateVoideButtons();
                break;
            case R.id.voide_type2:
                selectedType = 1;
                updateVoideButtons();
                break;
            case R.id.voide_type3:
                selectedType = 2;
                updateVoideButtons();
                break;
            case R.id.voide_type4:
                selectedType = 3;
                updateVoideButtons();
                break;
            case R.id.vibrate_switch:
                vibrateOn = !vibrateOn;
                if (vibrateOn) {
                    vibrateSwitch.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable
                            .switch_open_icon));
                } else {
                    vibrateSwitch.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R
                            .drawable.switch_close_icon));
                }
                break;
            // Cancel leaves the preferences unchanged. Dismissing still runs the dismiss listener,
            // which restores alpha and notifies DismissListener.
            case R.id.cancel_bt:
                setWindowAlpha(1.0f);
                popupWindow.dismiss();
                break;
            case R.id.ok_bt:
                String contentText = content.getText().toString();
                // Empty text blocks saving and keeps the popup open, with a toast.
                if (StringUtils.isEmpty(contentText)) {
                    Toast.makeText(context, "文案不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Writes all four working values together, so a dismiss without OK saves none of
                // them.
                setWindowAlpha(1.0f);
                settings.setContent(contentText);
                settings.setVibrate(vibrateOn);
                settings.setThemeType(themeIndex);
                settings.setVoiceType(selectedType);

                popupWindow.dismiss();
                break;
        }
    }
}
