/*
 * Shows the imported birthday entries flagged as duplicates, lets the user tick or untick them and
 * edit their names, then imports the whole list. parseImportData reads the JSON array in the
 * "import" intent extra into allContacts and also puts each duplicated entry into
 * duplicateContacts. duplicateContacts is the only data ContactAdapter shows. Both lists hold the
 * same objects, so toggles and name edits made in the list change the entries that submitImport
 * later passes to importHelper.importSelected. Submitting leaves for BirthdayActivity once the
 * importer reports onImported, and a confirmed discard leaves at once. parseImportData must run
 * before initViews so the help text count and the adapter see the parsed lists.
 */
package com.rallevel.calendar.birthday.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayImporter;
import com.rallevel.calendar.birthday.model.BirthdayEntry;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重复项导入页面
 */
public class ImportRepeatActivity extends AppCompatActivity {

    /**
     * 联系人数据
     */
    private List<BirthdayEntry> allContacts = new ArrayList<BirthdayEntry>();

    /**
     * 重复的联系人
     */
    private List<BirthdayEntry> duplicateContacts = new ArrayList<BirthdayEntry>();

    /**
     * Set once in initContactList; the click handlers and submitImport reach the adapter and the
     * row views through it.
     */
    private ListView contactList;
    /**
     * Name field that most recently gained focus. One shared TextWatcher serves every row, and it
     * writes edits only into the entry tagged on this field.
     */
    private EditText focusedNameEdit;

    private BirthdayImporter importHelper;

    /**
     * Only onImported is acted on here. Once the importer reports the import done, the birthday
     * list opens and this screen finishes.
     */
    BirthdayImporter.ImportListener importListener = new BirthdayImporter.ImportListener() {
        @Override
        public void onLoaded(int type, List<BirthdayEntry> entries, boolean hasDuplicates) {
        }

        @Override
        public void onImported(int count) {
            Intent intent = new Intent();
            intent.setClass(ImportRepeatActivity.this, BirthdayActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_repeat);

        // Must come before initViews, because the help text count and the adapter both read
        // duplicateContacts, which is filled here.
        parseImportData();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the discard confirmation instead of closing the
        // screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        initTitleBar();
        bindSelectionButtons();
        initContactList();
        bindSubmitButton();
    }

    private void bindSubmitButton() {
        Button btn = (Button) findViewById(R.id.submission);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "提交");
                submitImport();
            }
        });
    }

    private void submitImport() {
        // Copies each row's current name text into the entry bound to that row, so text still held
        // in an EditText reaches the entry. It walks the ListView's attached child rows: each
        // row's tag is its ContactHolder, and the holder's check icon is tagged with the entry
        // bound in getView.
        final int count = contactList.getChildCount();
        View item;
        ContactAdapter.ContactHolder holder;
        BirthdayEntry entry;

        for (int i = 0; i < count; i++) {
            item = contactList.getChildAt(i);
            holder = (ContactAdapter.ContactHolder) item.getTag();
            entry = (BirthdayEntry) holder.checkIcon.getTag();
            entry.name = holder.nameEdit.getText().toString();
        }
        // The full list goes to the importer, not just the duplicates. Non-duplicated entries keep
        // the selected=true set during parsing, and duplicates carry whatever the user toggled.
        importHelper.importSelected(allContacts);
    }


    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        final TextView mainTitle = (TextView) findViewById(R.id.title_text);
        mainTitle.setText(R.string.birthday_import_repeat);

        final Button rightBtn = (Button) findViewById(R.id.right_button);
        rightBtn.setVisibility(View.INVISIBLE);

        final ImageView leftBtn = (ImageView) findViewById(R.id.left_button);
        leftBtn.setImageResource(R.drawable.birthday_back_button_selector);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "放弃导入");
                confirmDiscard();
            }
        });
    }

    private void bindSelectionButtons() {
        final TextView repeatHelp = (TextView) findViewById(R.id.repeat_help);
        // The help string is formatted with the duplicate count; for example, 3 duplicates fill
        // its placeholder with 3.
        repeatHelp.setText(String.format(getString(R.string.birthday_repeat_help), duplicateContacts.size()));

        final Button selectAll = (Button) findViewById(R.id.select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "选择全部");
                // Select all touches only the duplicates, which are the only rows shown;
                // notifyDataSetChanged then redraws the check icons from the flags.
                for (BirthdayEntry entry : duplicateContacts) {
                    entry.selected = true;
                }

                ContactAdapter adapter = (ContactAdapter) contactList.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });

        final Button selectReverse = (Button) findViewById(R.id.select_reverse);
        selectReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "反选");
                boolean selected;

                // Each flag is inverted on its own. With A ticked and B not, the result is A
                // unticked and B ticked.
                for (BirthdayEntry entry : duplicateContacts) {
                    selected = entry.selected;
                    entry.selected = !selected;
                }

                ContactAdapter adapter = (ContactAdapter) contactList.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 放弃导入提示框
     */
    private void confirmDiscard() {
        // On confirm, nothing is imported and the birthday list opens as this screen finishes.
        // Cancel only logs an analytics event and leaves the screen as it is.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);

        builder.setMessage(R.string.birthday_import_discard);

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "放弃导入确认");
                        Intent intent = new Intent();
                        intent.setClass(ImportRepeatActivity.this, BirthdayActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "不放弃导入");
                    }
                });
        builder.create().show();
    }

    private void parseImportData() {
        // The importer is created before the early return, so submitImport still has a helper when
        // no extra was passed.
        importHelper = new BirthdayImporter(this);
        importHelper.setListener(importListener);

        Intent intent = getIntent();
        String json = intent.getStringExtra("import");
        // With no extra, both lists stay empty, the help text shows a count of 0 and the list has
        // no rows.
        if (json == null) {
            return;
        }

        allContacts.clear();
        try {
            JSONArray array = new JSONArray(json);
            JSONObject object;
            BirthdayEntry entry;
            // Keys must match those written by ImportTypeActivity's onLoaded. A missing key or a
            // wrong type throws JSONException, which ends the loop; entries parsed before it stay
            // in both lists.
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                entry = new BirthdayEntry();
                entry.name = object.getString("name");
                entry.sex = object.getInt("sex");
                entry.year = object.getInt("year");
                entry.month = object.getInt("month");
                entry.day = object.getInt("day");
                entry.lunar = object.getBoolean("isLunar");
                // Every entry starts ticked, so rows the user never touches keep selected=true.
                entry.selected = true;
                entry.duplicated = object.getBoolean("isDuplicated");

                allContacts.add(entry);

                // A duplicated entry is added to both lists as the same object, so toggling its
                // row also changes the copy held in allContacts.
                if (entry.duplicated) {
                    duplicateContacts.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initContactList() {
        ContactAdapter adapter = new ContactAdapter(this);

        contactList = (ListView) findViewById(R.id.repeat_contact);
        contactList.setFocusableInTouchMode(true);
        // A row click flips that entry's selection and redraws, so the check icon image follows
        // the flag.
        contactList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View arg1,
                                    int position, long arg3) {
                StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "选择或取消选择条目");
                ContactAdapter adapter = (ContactAdapter) parent.getAdapter();
                BirthdayEntry entry = adapter.getItem(position);
                entry.selected = !entry.selected;
                adapter.notifyDataSetChanged();
            }
        });
        contactList.setDivider(new ColorDrawable(Color.rgb(255, 255, 255)));
        contactList.setDividerHeight(2);
        contactList.setAdapter(adapter);
        // Must run after setAdapter, because updateListHeight returns early while the list has no
        // adapter.
        updateListHeight(contactList);
    }

    /**
     * 动态更新listview的高度
     *
     * @param listView 联系人列表
     */
    public void updateListHeight(ListView listView) {
        // Sets the list's height to the sum of the measured heights of all rows plus the dividers
        // between them, so every row is laid out at full height. Each row is built fresh through
        // getView with no recycled view, then measured with a 0 spec, which is
        // MeasureSpec.UNSPECIFIED.
        ContactAdapter listAdapter = (ContactAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows, hence count - 1. For example, 3 rows of 120px with 2px
        // dividers give 360 + 2*2 = 364px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

    /**
     * 联系人列表适配器
     */
    private class ContactAdapter extends BaseAdapter {

        /**
         * Kept for BirthdayUtils.getBirthdayDateText when the date text is formatted in getView.
         */
        private Context context;
        private LayoutInflater inflater;
        /**
         * One watcher is attached to every name field. afterTextChanged checks by identity that
         * the changed Editable belongs to the focused field, so text set by code on other rows
         * during binding does not change any entry.
         */
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (focusedNameEdit != null && focusedNameEdit.getText() == editable) {
                    BirthdayEntry entry = (BirthdayEntry) focusedNameEdit.getTag();
                    entry.name = editable.toString();
                }
            }
        };
        /**
         * Records which name field gained focus, so the shared watcher knows which entry to
         * update. Losing focus does not clear the record.
         */
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus && view instanceof EditText) {
                    focusedNameEdit = (EditText) view;
                }
            }
        };

        public ContactAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Rows are the duplicates only; entries that are not duplicated never appear in the
            // list.
            return duplicateContacts.size();
        }

        @Override
        public BirthdayEntry getItem(int position) {
            return duplicateContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactHolder holder = new ContactHolder();
            View v = convertView;

            // A freshly inflated row gets its view references and click listeners once and stores
            // the holder as its tag. A recycled row takes the holder from its tag and is only
            // rebound below.
            if (v == null) {
                v = inflater.inflate(R.layout.birthday_repeat_list_item, null);
                holder.leftArea = (RelativeLayout) v.findViewById(R.id.left);
                // Tapping the left area finds the check icon among the area's children and flips
                // the entry tagged on it.
                holder.leftArea.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View arg0) {
                        StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "选择或取消选择");
                        View v = (View) arg0;
                        ImageView check = (ImageView) v.findViewById(R.id.select);
                        BirthdayEntry entry = (BirthdayEntry) check.getTag();
                        entry.selected = !entry.selected;

                        ContactAdapter adapter = (ContactAdapter) contactList.getAdapter();
                        adapter.notifyDataSetChanged();

                    }
                });
                holder.rightArea = (LinearLayout) v.findViewById(R.id.right);
                // Tapping the right area makes the name field focusable and requests focus, which
                // records the field through focusListener, then asks for the soft keyboard.
                holder.rightArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "编辑名称");
                        EditText name = (EditText) view.findViewById(R.id.name);
                        name.setFocusableInTouchMode(true);
                        name.setFocusable(true);
                        name.requestFocus();
                        showKeyboard(name);
                    }
                });

                holder.checkIcon = (ImageView) v.findViewById(R.id.select);
                // Tapping the icon itself flips the entry tagged on it and redraws all rows.
                holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatService.onEvent(ImportRepeatActivity.this, "ImportRepeatActivity", "选择或取消选择");
                        BirthdayEntry entry = (BirthdayEntry) view.getTag();
                        entry.selected = !entry.selected;

                        ContactAdapter adapter = (ContactAdapter) contactList.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });

                holder.sexIcon = (ImageView) v.findViewById(R.id.sex);
                holder.nameEdit = (EditText) v.findViewById(R.id.name);
                holder.nameEdit.addTextChangedListener(nameWatcher);
                holder.nameEdit.setOnFocusChangeListener(focusListener);
                holder.dateText = (TextView) v.findViewById(R.id.date);

                v.setTag(holder);
            } else {
                holder = (ContactHolder) v.getTag();
            }

            BirthdayEntry entry = getItem(position);
            if (entry != null) {
                // The check icon's tag is how submitImport and the click handlers find this row's
                // entry, so it is reset on every bind, including for recycled rows.
                holder.checkIcon.setTag(entry);
                if (entry.selected) {
                    holder.checkIcon.setImageResource(R.drawable.birthday_friend_selected2);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.birthday_friend_unselected2);
                }

                holder.sexIcon.setVisibility(View.VISIBLE);
                // Sex 0 shows the male icon and 1 the female icon; any other value hides the icon.
                // The earlier VISIBLE call restores a recycled row that had been hidden.
                switch (entry.sex) {
                    case 0:
                        holder.sexIcon.setBackgroundResource(R.drawable.birthday_male);
                        break;
                    case 1:
                        holder.sexIcon.setBackgroundResource(R.drawable.birthday_female);
                        break;
                    default:
                        holder.sexIcon.setVisibility(View.GONE);
                        break;
                }

                // The tag is set before setText because setText fires the shared watcher. If this
                // row holds the focused field, the watcher then writes the text into the newly
                // bound entry rather than the row's previous one.
                holder.nameEdit.setTag(entry);
                holder.nameEdit.setText(entry.name);
                // The date text is formatted from year, month and day, with the lunar flag passed
                // along.
                String birthdayText = BirthdayUtils.getBirthdayDateText(context, entry.year, entry.month, entry.day, entry.lunar);
                holder.dateText.setText(birthdayText);
            }

            return v;
        }

        /**
         * Asks for the soft keyboard 500 ms later on a one-shot Timer. When the task runs it
         * cancels the timer, so the timer's thread ends after this single task.
         */
        private void showKeyboard(final EditText editText) {
            final java.util.Timer timer = new java.util.Timer();
            timer.schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(editText, 0);
                            }
                        }
                    },
                    500);
        }

        /**
         * 联系人条目的视图持有者
         */
        public class ContactHolder {
            /**
             * View references cached for one inflated row and stored as that row's tag.
             */
            RelativeLayout leftArea;
            LinearLayout rightArea;

            ImageView checkIcon;
            ImageView sexIcon;
            EditText nameEdit;
            TextView dateText;
        }
    }
}
