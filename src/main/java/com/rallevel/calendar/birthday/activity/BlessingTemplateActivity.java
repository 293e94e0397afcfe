/*
 * Lets the user pick a blessing text from templates grouped by category and hands it back to the
 * calling activity. onCreate builds the title bar and expandable list, then loadTemplates shows
 * any cached JSON from blessingTemplate.cache at once and starts a TemplateLoadTask that reads the
 * bundled asset in the background. On success the task's map replaces the activity's templates and
 * refreshList rebuilds the adapter's groups and expands them all. Both sources pass through
 * parseTemplates, whose TreeMap puts categories in sorted key order. Tapping a blessing returns
 * its text under "blessingContentStr" with RESULT_OK; every other exit keeps the RESULT_CANCELED
 * set at load time.
 */
package com.rallevel.calendar.birthday.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.ruled.RuledTextView;
import com.rallevel.calendar.cache.AppFileUtils;
import com.rallevel.calendar.weather.util.LoadingTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlessingTemplateActivity extends AppCompatActivity {

    private ExpandableListView listView;
    /**
     * Category to blessings; stays null until the cache or the load task fills it, and refreshList
     * shows nothing while it is null.
     */
    private Map<String, List<Blessing>> templates = null;

    /**
     * ListView Group item 点击事件listener对象
     */
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            StatService.onEvent(BlessingTemplateActivity.this, "BlessingTemplateActivity", "模板标题点击");

            // Returning true consumes the tap, so a group cannot be collapsed and stays as
            // refreshList expanded it.
            return true;
        }
    };
    /**
     * ListView Child item 点击事件listener对象
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            StatService.onEvent(BlessingTemplateActivity.this, "BlessingTemplateActivity", "模板内容点击");
            // getChild returns the Blessing at these positions, which is why the cast holds.
            TemplateAdapter adpt = (TemplateAdapter) parent.getExpandableListAdapter();
            Blessing tmpl = (Blessing) adpt.getChild(groupPosition, childPosition);
            Intent data = new Intent();
            data.putExtra("blessingContentStr", tmpl.getContent());
            setResult(Activity.RESULT_OK, data);
            finish();

            return true;
        }
    };


    /**
     * Creates the adapter on first use and reuses it afterwards, clearing its groups and refilling
     * them in the map's key order, so a second call after the background load replaces the cached
     * list instead of appending to it.
     */
    private void refreshList() {
        TemplateAdapter adapter;
        if (listView.getExpandableListAdapter() == null) {
            adapter = new TemplateAdapter(this);// 实例化扩展适配器对象
            listView.setAdapter(adapter);
        } else {
            adapter = (TemplateAdapter) listView.getExpandableListAdapter();
        }

        adapter.clearGroups();
        if (templates != null) {
            Iterator<String> it = templates.keySet().iterator();
            while (it.hasNext()) {
                String category = it.next();
                TemplateGroup group = new TemplateGroup();
                group.setTitle(category);
                for (Blessing tmpl : templates.get(category)) {
                    group.addBlessing(tmpl);
                }
                adapter.addGroup(group);
            }
            // Notifying before expanding makes the new groups exist when expandGroup is called for
            // each index from 0 to getGroupCount() - 1.
            adapter.notifyDataSetChanged();

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    private void loadTemplates() {
        // Set first so the back arrow, the system back key or any finish without a pick returns
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        boolean needLoad = true;
        String txt = AppFileUtils.readFileText("blessingTemplate.cache");
        // A non-empty cache is shown right away and switches off the loading dialog; the task
        // still runs and later replaces the list if the asset parses to at least one category.
        if (txt != null && !txt.equals("")) {
            templates = parseTemplates(txt);
            refreshList();
            needLoad = false;
        }

        TemplateLoadTask task = new TemplateLoadTask(this);
        task.setDialogEnabled(needLoad);
        // The task takes no parameters, so an empty Long array is passed.
        task.execute(new Long[0]);

    }

    class TemplateLoadTask extends LoadingTask<Long, Long, String> {
        /**
         * Filled on the background thread and copied into the activity's own field only in
         * onPostExecute, which runs on the main thread.
         */
        Map<String, List<Blessing>> templates;

        public TemplateLoadTask(Context context) {
            super(context);
            setMessage(R.string.birthday_loading_template);
        }

        /**
         * Reads the templates shipped in assets/blessingTemplate.json, in the same JSON form as
         * the cache file.
         */
        private Map<String, List<Blessing>> getTemplates()
        {
            StringBuilder text = new StringBuilder();
            try {
                java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
                        getContext2().getAssets().open("blessingTemplate.json"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined without them; JSON does
                    // not need them.
                    text.append(line);
                }
                reader.close();
            } catch (java.io.IOException e) {
                // On a read failure the text may be empty or partial, parseTemplates then yields
                // an empty or shorter map, and an empty map makes the task report FAILED.
                e.printStackTrace();
            }
            return parseTemplates(text.toString());
        }

        @Override
        protected String doInBackground(Long... params) {
            templates = getTemplates();
            // "OK" only when at least one category was parsed.
            if (templates != null && templates.size() > 0) {
                return "OK";
            } else {
                return "FAILED";
            }

        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            // On FAILED nothing changes, so a list already shown from the cache stays.
            if (output.equals("OK")) {
                BlessingTemplateActivity.this.templates = templates;
                refreshList();
            }

        }
    }

    private void bindListView() {
        listView = (ExpandableListView) findViewById(R.id.list);
        listView.setClickable(true);
        /**
         * ListView Group item 点击事件监听
         */
        listView.setOnGroupClickListener(groupClickListener);
        /**
         * ListView Child item 点击事件监听
         */
        listView.setOnChildClickListener(childClickListener);

        // A zero cache color hint makes the scrolling cache transparent, and a null group
        // indicator removes the expand arrows.
        listView.setCacheColorHint(0);
        listView.setGroupIndicator(null);
    }

    private void initTitleBar() {
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(R.string.birthday_template);

        Button rbutton = (Button) findViewById(R.id.right_button);
        // INVISIBLE hides the button but keeps its space in the title bar layout.
        rbutton.setVisibility(View.INVISIBLE);

        ImageView lbutton = (ImageView) findViewById(R.id.left_button);
        lbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(BlessingTemplateActivity.this, "BlessingTemplateActivity", "回退");
                finish();
            }
        });
    }

    private void setupViews() {
        initTitleBar();
        bindListView();
    }

    /**
     * Expects a JSON array of objects, each mapping a category name to an array of strings.
     * Categories repeated across objects merge in order: [{"A":["x"]},{"A":["y"]},{"B":["z"]}]
     * gives A with x, y and B with z. A parse error stops the loop and the entries collected so
     * far are returned; empty or invalid text gives an empty map.
     */
    private Map<String, List<Blessing>> parseTemplates(String jsonStr) {
        Map<String, List<Blessing>> templates = new TreeMap<String, List<Blessing>>();
        try {
            JSONArray arr = new JSONArray(jsonStr);
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String category = it.next();
                    JSONArray blessings = obj.getJSONArray(category);
                    for (int j = 0; j < blessings.length(); j++) {
                        String blessingContent = blessings.getString(j);
                        Blessing tmpl = new Blessing();
                        tmpl.setCategory(category);
                        tmpl.setContent(blessingContent);

                        if (!templates.containsKey(category)) {
                            templates.put(category, new ArrayList<Blessing>());
                        }

                        templates.get(category).add(tmpl);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templates;
    }

    /**
     * One list group: the category title and its blessings in insertion order.
     */
    class TemplateGroup {
        String title;

        List<Blessing> blessings = new ArrayList<Blessing>();

        private void addBlessing(Blessing item) {
            blessings.add(item);
        }

        public Blessing getBlessing(int index) {
            return (Blessing) blessings.get(index);
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getBlessingCount() {
            return this.blessings.size();
        }
    }

    class TemplateAdapter extends BaseExpandableListAdapter {

        /**
         * Display order of the groups; positions passed in by the list index directly into it.
         */
        private List<TemplateGroup> groups;

        private LayoutInflater inflater;
        private LayoutInflater groupInflater;

        class GroupViewHolder {
            TextView toWhomView;
        }

        class ChildViewHolder {
            RuledTextView contentView;
        }

        /**
         * Both inflaters come from the same system service; one builds child rows and the other
         * group rows.
         */
        public TemplateAdapter(Context context) {
            groups = new ArrayList<TemplateGroup>();

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addGroup(TemplateGroup item) {
            groups.add(item);
        }

        public void clearGroups() {
            groups.clear();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return (Object) groups.get(groupPosition)
                    .getBlessing(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions serve as ids, consistent with hasStableIds returning true while the groups
            // are not rebuilt.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder viewholder = null;

            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.birthday_blessing_template_list_item, null);
                viewholder = new ChildViewHolder();
                viewholder.contentView = (RuledTextView) convertView
                        .findViewById(R.id.blessing_content);
                // The holder is kept in the view's tag so a recycled row skips findViewById.
                convertView.setTag(viewholder);
            } else {
                viewholder = (ChildViewHolder) convertView.getTag();
            }

            Blessing tmpl = groups.get(groupPosition).getBlessing(
                    childPosition);

            if (tmpl != null) {
                viewholder.contentView.setText(tmpl.getContent());
                // measure(0, 0) passes UNSPECIFIED specs of size 0, letting the ruled text view
                // size itself to its new text.
                viewholder.contentView.measure(0, 0);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getBlessingCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            GroupViewHolder viewholder = null;

            if (convertView == null) {
                convertView = groupInflater.inflate(
                        R.layout.birthday_blessing_template_group, null);

                viewholder = new GroupViewHolder();
                viewholder.toWhomView = (TextView) convertView
                        .findViewById(R.id.to_whom);
                convertView.setTag(viewholder);
            } else {
                viewholder = (GroupViewHolder) convertView.getTag();
            }

            // getGroup reads from the same groups list, so the header shows the category key as
            // title.
            TemplateGroup group = (TemplateGroup) getGroup(groupPosition);
            if (group != null) {
                String title = group.getTitle();
                viewholder.toWhomView.setText(title);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Holds only the blessing text; the category is accepted by setCategory but dropped.
     */
    class Blessing {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        // The category is not stored
        public void setCategory(String category) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.birthday_blessing_template);
        setupViews();
        // Runs after setupViews because refreshList, called from loadTemplates when the cache has
        // content, needs listView.
        loadTemplates();
    }

}
