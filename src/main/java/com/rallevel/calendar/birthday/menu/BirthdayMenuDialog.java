/*
 * Builds a small dropdown menu dialog placed under an anchor view. It offers import, create,
 * delete and two sort items, and their text and visibility depend on whether it runs in birthday
 * or memorial mode. The constructor loads the layout and reads the saved sort order from shared
 * preferences, then calls setupMenu, which wires each item and sizes and places the window. Every
 * item click forwards to the registered MenuListener, if there is one, and then cancels the
 * dialog; the sort callbacks receive the dialog itself. The listener is set after construction, so
 * a click before setListener only closes the menu.
 */
package com.rallevel.calendar.birthday.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.calendar.R;

public class BirthdayMenuDialog extends Dialog {
    /**
     * Callbacks for the menu items; each one runs before the dialog cancels itself.
     */
    public interface MenuListener {
        void onImport();
        void onCreate();
        void onDelete();
        void onNameSort(BirthdayMenuDialog dialog);
        void onTimeSort(BirthdayMenuDialog dialog);
    }
    
    private Context context;
    MenuListener listener = null;
    private Resources res;
    private View anchorView;
    /**
     * Saved sort order: 0 shows the time sort item as checked and 1 shows the name sort item as
     * checked; any other value checks neither.
     */
    private int sortWay;
    /**
     * The constructor overwrites this. True selects the birthday texts and shows the import and
     * sort items; false selects the memorial texts and hides those items.
     */
    boolean isBirthday = true;

    public BirthdayMenuDialog(Context context, View anchorView, boolean isBirthday) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.isBirthday = isBirthday;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.birthday_menu_dialog);
        setCanceledOnTouchOutside(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        res = context.getResources();
        SharedPreferences pref = context.getSharedPreferences("birthday", Context.MODE_PRIVATE);
        // Defaults to 0, so when nothing has been saved the time sort item shows as checked.
        sortWay = pref.getInt("sortWay", 0);
        // Runs last because it looks up views in the layout set above and needs sortWay and res to
        // be assigned already.
        setupMenu();
    }

    private void setupCreateItem() {
        View create = findViewById(R.id.create_birthday);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener is allowed; the click then only closes the menu.
                if (listener != null) {
                    listener.onCreate();
                }
                cancel();
            }
        });
        TextView createText = (TextView)create.findViewById(R.id.text);
        // setTextSize(float) takes scaled pixels, so every item text is 15sp.
        createText.setTextSize(15);
        if (isBirthday) {
            createText.setText(R.string.birthday_create_birthday);
        } else {
            createText.setText(R.string.create_memorial);
        }
    }

    private void setupDeleteItem() {
        View delete = findViewById(R.id.delete_birthday);
        // Shows the separator line2 together with the delete item, in both modes.
        findViewById(R.id.line2).setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
                cancel();
            }
        });
        TextView deleteText = (TextView)delete.findViewById(R.id.text);
        deleteText.setTextSize(15);
        if (isBirthday) {
            deleteText.setText(R.string.birthday_delete_birthday);
        } else {
            deleteText.setText(R.string.memorial_delete_birthday);
        }
    }

    private void setupImportItem() {
        View im = findViewById(R.id.import_birthday);
        // Import brings in birthdays only, so the item shows in birthday mode.
        im.setVisibility(isBirthday ? View.VISIBLE : View.GONE);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImport();
                }
                cancel();
            }
        });
        TextView importText = (TextView)im.findViewById(R.id.text);
        importText.setTextSize(15);
        importText.setText(R.string.birthday_import_birthday);
    }
    
    private void setupNameSortItem() {
        View nameSort = findViewById(R.id.name_sort);
        if (isBirthday) {
            nameSort.setVisibility(View.VISIBLE);
        } else {
            nameSort.setVisibility(View.GONE);
        }
        nameSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the dialog so the listener can act on it; cancel runs right after the
                    // call.
                    listener.onNameSort(BirthdayMenuDialog.this);
                }
                cancel();
            }
        });
        TextView nameSortText = (TextView)nameSort.findViewById(R.id.text);
        nameSortText.setTextSize(15);
        nameSortText.setText(R.string.birthday_name_sort);
        // Only the checked item gets the checked icon; the other keeps the icon its layout
        // declares.
        if (sortWay == 1) {
            ImageView icon = (ImageView)nameSort.findViewById(R.id.icon);
            icon.setImageDrawable(res.getDrawable(
                                      R.drawable.birthday_menu_dialog_sort_checked));
        }
    }
    
    private void setupTimeSortItem() {
        View timeSort = findViewById(R.id.time_sort);
        if (isBirthday) {
            timeSort.setVisibility(View.VISIBLE);
        } else {
            timeSort.setVisibility(View.GONE);
        }
        timeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimeSort(BirthdayMenuDialog.this);
                }
                cancel();
            }
        });
        TextView timeSortText = (TextView)timeSort.findViewById(R.id.text);
        timeSortText.setTextSize(15);
        timeSortText.setText(R.string.birthday_time_sort);
        if (sortWay == 0) {
            ImageView icon = (ImageView)timeSort.findViewById(R.id.icon);
            icon.setImageDrawable(res.getDrawable(
                                      R.drawable.birthday_menu_dialog_sort_checked));
        }
    }
    
    /**
     * Public and can be called again, but each call re-registers the click listeners and
     * recomputes the position from the anchor's current location.
     */
    public void setupMenu() {
        setupImportItem();
        setupCreateItem();
        setupDeleteItem();
        setupTimeSortItem();
        setupNameSortItem();
        
        new DisplayMetrics();
        // The application display metrics supply the density used for the vertical offset below.
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics(); 

        Window window = getWindow();
        window.setBackgroundDrawable(res.getDrawable(
        R.drawable.birthday_menu_dialog_bg));

        // The background drawable is loaded a second time only to read its intrinsic width, which
        // becomes the window width.
        Drawable d = res.getDrawable(
        R.drawable.birthday_menu_dialog_bg);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = d.getIntrinsicWidth();
        lp.dimAmount = 0.3f;
        Rect r = new Rect();
        // Fills r with the anchor's visible bounds in global coordinates; with TOP|LEFT gravity,
        // lp.x and lp.y are offsets from the top-left corner.
        anchorView.getGlobalVisibleRect(r);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // center the menu horizontally under the anchor view
        lp.x = (int)((r.right + r.left)/2.0f - lp.width/2);
        // Places the window top 35dp above the anchor's bottom edge, so the two overlap; at
        // density 2.0 with r.bottom at 400, y = 400 - 70 = 330.
        lp.y = (int)(r.bottom - metrics.density*35);
        window.setAttributes(lp);
        // Dims the content behind the dialog by the 0.3 dimAmount set above.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Replacing the listener affects only later clicks.
     */
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }
}
