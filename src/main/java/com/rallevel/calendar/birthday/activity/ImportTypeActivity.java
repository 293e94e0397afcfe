/*
 * Lets the user pick a source for importing birthdays and routes the result. Picking the phone
 * book calls importHelper.importFromContacts, and importListener.onLoaded handles what is loaded:
 * an empty result shows a toast, a result with duplicates goes to ImportRepeatActivity as JSON,
 * and otherwise all entries are imported directly. onImported then opens BirthdayActivity. Picking
 * the schedule opens ImportFilterActivity instead. The activity result starts as RESULT_CANCELED
 * and becomes RESULT_OK once a type is picked.
 */
package com.rallevel.calendar.birthday.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayImporter;
import com.rallevel.calendar.birthday.model.BirthdayEntry;
import com.rallevel.calendar.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportTypeActivity extends AppCompatActivity {

    private BirthdayImporter importHelper;

    BirthdayImporter.ImportListener importListener = new BirthdayImporter.ImportListener() {
        @Override
        public void onLoaded(int type, List<BirthdayEntry> entries, boolean hasDuplicates) {
            // A null or empty result only shows a toast, and the screen stays open for another
            // choice.
            if (entries == null || entries.size() == 0) {
                Toast.makeText(ImportTypeActivity.this, R.string.birthday_import_no_birthday, Toast.LENGTH_SHORT).show();
            } else {
                if (hasDuplicates) {
                    // Duplicates need review, so the entries travel as a JSON string under
                    // "import", with the keys that ImportRepeatActivity.parseImportData reads
                    // back; "type" carries the import source.
                    JSONArray array = new JSONArray();
                    JSONObject object;
                    for (BirthdayEntry entry : entries) {
                        object = new JSONObject();
                        try {
                            object.put("name", entry.name);
                            object.put("sex", entry.sex);
                            object.put("year", entry.year);
                            object.put("month", entry.month);
                            object.put("day", entry.day);
                            object.put("isLunar", entry.lunar);
                            object.put("isDuplicated", entry.duplicated);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                    Intent intent = new Intent();
                    intent.setClass(ImportTypeActivity.this, ImportRepeatActivity.class);
                    intent.putExtra("import", array.toString());
                    intent.putExtra("type", type);
                    startActivity(intent);
                    finish();
                } else {
                    // With no duplicates, every loaded entry goes to the importer unchanged.
                    importHelper.importSelected(entries);
                }
            }
        }

        @Override
        public void onImported(int count) {
            Intent intent = new Intent();
            // This direct path sets the "rate" extra to true for BirthdayActivity;
            // ImportRepeatActivity's onImported sets no such extra.
            intent.putExtra("rate", true);
            intent.setClass(ImportTypeActivity.this, BirthdayActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_import);
        // The default result, so leaving without picking a type reports a cancellation; a type
        // choice switches it to RESULT_OK.
        setResult(RESULT_CANCELED);
        initViews();
        // The list is built before the helper exists, but importHelper is used only in click
        // handlers, which cannot run before onCreate returns.
        initImportHelper();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the discard confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        initTitleBar();
        initTypeList();
    }

    /**
     * 放弃导入提示框
     */
    private void confirmDiscard() {
        // On confirm, the birthday list opens and this screen finishes without importing. Cancel
        // only logs an analytics event.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);

        builder.setMessage(R.string.birthday_import_discard);

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        StatService.onEvent(ImportTypeActivity.this, "ImportTypeActivity", "放弃导入生日-确认");
                        Intent intent = new Intent();
                        intent.setClass(ImportTypeActivity.this, BirthdayActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        StatService.onEvent(ImportTypeActivity.this, "ImportTypeActivity", "不放弃导入生日");
                    }
                });
        builder.create().show();
    }

    private void initImportHelper() {
        importHelper = new BirthdayImporter(this);
        importHelper.setListener(importListener);
    }

    /**
     * 导入类型选项列表
     */
    private void initTypeList() {
        TypeListAdapter adapter = new TypeListAdapter(this);

        ListView typeList = (ListView) findViewById(R.id.list);
        typeList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View arg1,
                                    int position, long arg3) {
                TypeListAdapter adapter = (TypeListAdapter) parent.getAdapter();
                TypeOption option = adapter.getItem(position);
                // Type codes come from TypeListAdapter: 1 is the phone book and 2 is the schedule.
                // Any other code does nothing.
                switch (option.type) {
                    case 1:
                        StatService.onEvent(ImportTypeActivity.this, "ImportTypeActivity", "选择导入类型-通讯录");
                        setResult(RESULT_OK);
                        // This screen stays open here; what follows is decided in importListener
                        // once the importer reports back.
                        importHelper.importFromContacts();
                        break;
                    case 2:
                        StatService.onEvent(ImportTypeActivity.this, "ImportTypeActivity", "选择导入类型-日程");
                        setResult(RESULT_OK);
                        Intent intent = new Intent();
                        intent.setClass(ImportTypeActivity.this, ImportFilterActivity.class);
                        // The schedule path hands over to ImportFilterActivity with type 2 and
                        // closes this screen.
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        typeList.setDivider(new ColorDrawable(Color.rgb(255, 255, 255)));
        typeList.setDividerHeight(2);
        typeList.setAdapter(adapter);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        final TextView mainTitle = (TextView) findViewById(R.id.title_text);
        mainTitle.setText(R.string.birthday_import_type);

        final Button rightBtn = (Button) findViewById(R.id.right_button);
        rightBtn.setVisibility(View.INVISIBLE);

        final ImageView leftBtn = (ImageView) findViewById(R.id.left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDiscard();
            }
        });
    }

    /**
     * One list choice. type is the code switched on in onItemClick; iconRes and labelRes are the
     * resources bound in getView.
     */
    class TypeOption {
        int type;
        int iconRes;
        int labelRes;
    }

    /**
     * 导入类型项目列表适配器
     */
    private class TypeListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<TypeOption> types;

        public TypeListAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            // The options are fixed, in display order: phone book (type 1), then schedule (type
            // 2).
            types = new ArrayList<TypeOption>();
            TypeOption option;
            option = new TypeOption();
            option.type = 1;
            option.iconRes = R.drawable.birthday_phonebook;
            option.labelRes = R.string.birthday_import_from_phone_book;
            types.add(option);
            option = new TypeOption();
            option.type = 2;
            option.iconRes = R.drawable.birthday_list;
            option.labelRes = R.string.birthday_import_from_365_schedule;
            types.add(option);
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public TypeOption getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeItemHolder holder = new TypeItemHolder();
            View v = convertView;

            // A freshly inflated row caches its views in a holder stored as its tag; a recycled
            // row takes the holder back from the tag.
            if (v == null) {
                v = inflater.inflate(R.layout.birthday_import_list_item, null);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.label = (TextView) v.findViewById(R.id.text);
                holder.background = (RelativeLayout) v.findViewById(R.id.birthday_import_list_item_bg);

                v.setTag(holder);
            } else {
                holder = (TypeItemHolder) v.getTag();
            }

            TypeOption option = getItem(position);
            holder.icon.setBackgroundResource(option.iconRes);
            holder.label.setText(option.labelRes);
            // Only the first and last rows get an edge background. With the two options, row 0
            // gets the top drawable and row 1 the bottom one. A row between them would keep its
            // layout background, and with a single option only the top drawable would apply.
            if (position == 0) {
                holder.background.setBackgroundResource(R.drawable.birthday_import_list_item_top_bg);
            } else if (types.size() - 1 == position) {
                holder.background.setBackgroundResource(R.drawable.birthday_import_list_item_down_bg);
            }

            return v;
        }

        /**
         * 选项条视图持有者
         */
        class TypeItemHolder {
            ImageView icon;
            TextView label;
            RelativeLayout background;
        }
    }
}
