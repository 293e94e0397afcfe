/*
 * Lets the user choose which schedule filters to use for a birthday import and then hands the
 * choice to a BirthdayImporter. Three toggle rows flip boolean flags and redraw their check icons.
 * The filter button passes the flags to the importer. The importer reports back through one
 * listener: no entries gives a toast, entries needing repeat review are serialised to JSON for
 * ImportRepeatActivity, and other results are imported directly. Once the import finishes, the
 * screen returns to the birthday list. Back, whether from the title icon or the key, asks for
 * confirmation before leaving.
 */
package com.rallevel.calendar.birthday.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayImporter;
import com.rallevel.calendar.birthday.model.BirthdayEntry;
import com.rallevel.calendar.view.CustomDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportFilterActivity extends AppCompatActivity {
    private ImageView haveBirthdayIcon;
    private BirthdayImporter importer;
    private ImageView lunarReminderIcon;
    private ImageView yearRepeatIcon;
    /**
     * The defaults put the year-repeat and lunar filters on and the birthday-text filter off, so
     * the first filter press works without any toggling.
     */
    private boolean filterByYear = true;
    private boolean filterByLunar = true;
    private boolean filterByBirthday = false;
    /**
     * The same listener receives both the loaded entries and the import completion, and both
     * onImported and a repeat review end this activity.
     */
    BirthdayImporter.ImportListener importListener = new BirthdayImporter.ImportListener() {
        @Override
        public void onLoaded(int type, List<BirthdayEntry> entries, boolean needRepeat) {
            if (entries == null || entries.size() == 0) {
                Toast.makeText(ImportFilterActivity.this, R.string.birthday_import_no_birthday, Toast.LENGTH_SHORT).show();
            } else if (needRepeat) {
                JSONArray array = new JSONArray();
                for (BirthdayEntry entry : entries) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("name", entry.name);
                        obj.put("sex", entry.sex);
                        obj.put("year", entry.year);
                        obj.put("month", entry.month);
                        obj.put("day", entry.day);
                        obj.put("isLunar", entry.lunar);
                        obj.put("isDuplicated", entry.duplicated);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj);
                }
                Intent intent = new Intent();
                intent.setClass(ImportFilterActivity.this, ImportRepeatActivity.class);
                intent.putExtra("import", array.toString());
                intent.putExtra("type", type);
                ImportFilterActivity.this.startActivity(intent);
                ImportFilterActivity.this.finish();
            } else {
                // Entries that need no review are imported straight away, and completion arrives
                // later through onImported.
                ImportFilterActivity.this.importer.importSelected(entries);
            }
        }

        @Override
        public void onImported(int count) {
            Intent intent = new Intent();
            // The birthday list is opened with the rate extra set to true, whatever count is
            // reported.
            intent.putExtra("rate", true);
            intent.setClass(ImportFilterActivity.this, BirthdayActivity.class);
            ImportFilterActivity.this.startActivity(intent);
            ImportFilterActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_filter_schedule);
        // The importer and its listener must exist before the views are wired, because the filter
        // button calls the importer.
        initImporter();
        initViews();
    }

    private void initImporter() {
        this.importer = new BirthdayImporter(this);
        this.importer.setListener(this.importListener);
    }

    private void initViews() {
        setupTitleBar();
        setupFilterOptions();
        setupFilterButton();
    }

    private void setupTitleBar() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.birthday_impprt_setting);
        // The right title button is not used on this screen, so it is hidden while still taking up
        // its space.
        findViewById(R.id.right_button).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.left_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportFilterActivity.this.showDiscardDialog();
            }
        });
    }

    private void setupFilterOptions() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.year_repeat);
        this.yearRepeatIcon = (ImageView) layout.findViewById(R.id.year_repeat_icon);
        // Each of the three rows logs a stats event, flips its own flag and then redraws all three
        // icons.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "选择或取消按年重复过滤");
                ImportFilterActivity.this.filterByYear = !ImportFilterActivity.this.filterByYear;
                ImportFilterActivity.this.refreshFilterIcons();
            }
        });
        layout = (LinearLayout) findViewById(R.id.lunar_reminder);
        this.lunarReminderIcon = (ImageView) layout.findViewById(R.id.lunar_reminder_icon);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "选择或取消按农历提醒过滤");
                ImportFilterActivity.this.filterByLunar = !ImportFilterActivity.this.filterByLunar;
                ImportFilterActivity.this.refreshFilterIcons();
            }
        });
        layout = (LinearLayout) findViewById(R.id.have_birthday);
        this.haveBirthdayIcon = (ImageView) layout.findViewById(R.id.have_birthday_icon);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "选择或取消按包含生日字符过滤");
                ImportFilterActivity.this.filterByBirthday = !ImportFilterActivity.this.filterByBirthday;
                ImportFilterActivity.this.refreshFilterIcons();
            }
        });
        // This first refresh makes the icons match the default flags. It needs all three icon
        // fields assigned above, or it would fail on a null view.
        refreshFilterIcons();
    }

    private void setupFilterButton() {
        ((Button) findViewById(R.id.filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "过滤日程");
                // At least one filter must be on. For example, with all three toggled off, a long
                // toast is shown and no import starts.
                if (ImportFilterActivity.this.filterByYear || ImportFilterActivity.this.filterByLunar || ImportFilterActivity.this.filterByBirthday) {
                    ImportFilterActivity.this.importer.importFromSchedules(ImportFilterActivity.this.filterByYear, ImportFilterActivity.this.filterByLunar, ImportFilterActivity.this.filterByBirthday);
                } else {
                    Toast.makeText(ImportFilterActivity.this, R.string.birthday_one_filter_at_least, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Every icon uses the same selected and unselected drawable pair, so only each flag decides
     * what its row shows.
     */
    private void refreshFilterIcons() {
        if (this.filterByYear) {
            this.yearRepeatIcon.setImageResource(R.drawable.birthday_friend_selected2);
        } else {
            this.yearRepeatIcon.setImageResource(R.drawable.birthday_friend_unselected2);
        }
        if (this.filterByLunar) {
            this.lunarReminderIcon.setImageResource(R.drawable.birthday_friend_selected2);
        } else {
            this.lunarReminderIcon.setImageResource(R.drawable.birthday_friend_unselected2);
        }
        if (this.filterByBirthday) {
            this.haveBirthdayIcon.setImageResource(R.drawable.birthday_friend_selected2);
        } else {
            this.haveBirthdayIcon.setImageResource(R.drawable.birthday_friend_unselected2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. Unlike the memorial editor, repeated presses are also
        // consumed here and each one opens the discard dialog.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        showDiscardDialog();
        return true;
    }

    /**
     * Confirming logs the event, opens the birthday list without the rate extra and finishes this
     * screen. Cancelling only logs the event and leaves the user on the filter screen.
     */
    private void showDiscardDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.birthday_import_discard);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "放弃导入");
                Intent intent = new Intent();
                intent.setClass(ImportFilterActivity.this, BirthdayActivity.class);
                ImportFilterActivity.this.startActivity(intent);
                ImportFilterActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "不放弃导入");
            }
        });
        builder.create().show();
    }
}
