/*
 * Lets the user pick a schedule category from a grid and returns the choice to the caller as the
 * "category" string extra with RESULT_OK. onCreate reads an optional "tag_cat" extra and builds
 * the title bar. loadCategories then parses the built-in JSON into fixed categories plus a
 * trailing custom entry with id 10, and preselects one. Grid taps update the shared selectedId and
 * selectedCategory, which the adapter reads on each redraw to highlight the chosen cell. The
 * custom entry instead opens a text dialog whose confirmed input is returned directly, and the
 * modified flag decides whether leaving asks for confirmation first.
 */
package com.rallevel.calendar.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.CustomDialog.AlertDialogBuilder;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCategoryActivity extends BaseSkinActivity {
       
    private Context context;
    
    private TextView rightButton;
    
    private CategoryAdapter adapter;
    
    /**
     * Category whose title Save returns; while null, Save returns an empty string. It becomes
     * non-null only after a tap on a non-custom cell.
     */
    Category selectedCategory;
    
    /**
     * Category text passed in through the "tag_cat" extra, or null when the extra is absent. It is
     * used to preselect a cell and to prefill the custom dialog.
     */
    String initialCategory;
    
    EditText inputEditText;
    
    /**
     * Built-in list in the shape parseCategories expects: a "state" of "ok" and a "category" array
     * of id/title/pic objects. The ids are 5, 1, 9, 7, 3 in display order, so ids do not match
     * grid positions.
     */
    String defaultCategoriesJson = "{\"state\":\"ok\",\"category\":[{\"id\":5,\"title\":\"生活\",\"pic\":\"\"},{\"id\":1,\"title\":\"生日\",\"pic\":\"\"},{\"id\":9,\"title\":\"工作\",\"pic\":\"\"},{\"id\":7,\"title\":\"学习\",\"pic\":\"\"},{\"id\":3,\"title\":\"娱乐\",\"pic\":\"\"}]}";
    
    /**
     * Parsed list including the trailing custom entry; the adapter is given this same list
     * reference.
     */
    List<Category> categories = null;
    
    /**
     * Category id, not grid position, of the highlighted cell, compared with Category.getId in the
     * adapter; -1 means nothing is selected.
     */
    long selectedId = -1;
    
    /**
     * Maximum length of a custom category name, enforced by textWatcher.
     */
    int maxLength = 8;
    
    /**
     * Cursor range and latest text, handed between textWatcher's callbacks.
     */
    private int selectionStart;  
    private int selectionEnd;  
    private CharSequence currentText;  
    
    private GridView gridView;
    
    /**
     * Set by any tap on a fixed cell; once true, Cancel and Back ask before discarding.
     */
    boolean modified = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_category_layout);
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
        context = this;
        Intent intent = getIntent();
        // This must run before loadCategories, which matches initialCategory against the titles;
        // without the extra no title equals it.
        if(intent != null && intent.hasExtra("tag_cat")){
            initialCategory = intent.getStringExtra("tag_cat");
        }
        // The grid must exist before loadCategories, which attaches the adapter to it.
        gridView = (GridView)findViewById(R.id.gridview);
        // Must run before any tap, because the click handler writes to rightButton.
        initTitleBar();
        loadCategories();
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last item opens the custom category dialog
                if(categories != null && categories.size() > 0 && (categories.size()-1) == position){
                    // The dialog checks selectedId before it is updated below, so it prefills
                    // initialCategory only if the custom cell was already selected, for example
                    // when a non-default category was passed in.
                    showCustomCategoryDialog();
                    // id comes from getItemId, so it is the category id; for the custom cell it is
                    // 10.
                    selectedId = id;
                    rightButton.setTextColor(SkinManager.getInstance().getSkinColor(
                            "title_text_color", R.color.title_text_color));
                    // Clearing this means Save would return an empty string; the dialog's OK
                    // returns the typed text itself.
                    selectedCategory = null;
                    
                    ((CategoryAdapter)parent.getAdapter()).notifyDataSetChanged();
                }else{
                    // A tap on a fixed cell counts as an edit and enables Save, which starts
                    // disabled.
                    modified = true;
                    rightButton.setTextColor(SkinManager.getInstance().getSkinColor(
                            "title_text_color", R.color.title_text_color));
                    rightButton.setEnabled(true);
                    // Tapping the selected cell again toggles it off; e.g. tapping position 2 (id
                    // 9) twice leaves selectedId at -1 and Save returns an empty string.
                    if (selectedId == id) {
                        selectedId = -1;
                        selectedCategory = null;
                        ((CategoryAdapter)parent.getAdapter()).notifyDataSetChanged();
                    } else {
                        selectedId = id;
                        // Taken from the adapter by position, so it matches the tapped cell.
                        selectedCategory = (Category) adapter.getItem(position);
                        ((CategoryAdapter)parent.getAdapter()).notifyDataSetChanged();
                    }
                }
              
            }
            
        });
        
    }  

    /**
     * Confirmation for leaving with edits; only the positive button calls finish, and it does so
     * without setting a result.
     */
    private void showExitConfirmDialog() {
        AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setTitle("确定退出此次编辑？");
        builder.setMessage("本次编辑将不被保存");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }) ;
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Builds a dialog for typing a custom name and returns that name straight to the caller. Each
     * call inflates a fresh EditText into inputEditText, which textWatcher reads, so the watcher
     * acts on the field of the latest dialog.
     */
    private void showCustomCategoryDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.style.customAlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.custon_cat_dialog_layout, null);
        inputEditText = (EditText)view.findViewById(R.id.edit);
        inputEditText.setFocusable(true);      
        inputEditText.setFocusableInTouchMode(true);      
        inputEditText.requestFocus();      
        // 10 is the id parseCategories gives the custom entry.
        if(selectedId == 10){
            if(!StringUtils.isEmpty(initialCategory)){
                inputEditText.setText(initialCategory);
                // Puts the cursor after the prefilled text.
                inputEditText.setSelection(initialCategory.length());
            }
           
        }
        // Added after the prefill, so the setText above does not run the length check.
        inputEditText.addTextChangedListener(textWatcher);
        
        TextView cancelText = (TextView)view.findViewById(R.id.cancel);
        cancelText.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatService.onEvent(ScheduleCategoryActivity.this, "ScheduleCategoryActivity",
                        "自定义类别取消");
                dialog.dismiss();
            }
        });
        
        TextView okText = (TextView)view.findViewById(R.id.ok);
        okText.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String inputString = inputEditText.getText().toString();
                // Empty input keeps the dialog open and shows a toast instead of returning.
                if(StringUtils.isEmpty(inputString)){
                    Toast.makeText(ScheduleCategoryActivity.this, "类别不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                StatService.onEvent(ScheduleCategoryActivity.this, "ScheduleCategoryActivity",
                        "自定义类别确定");
                dialog.dismiss();
                
                // Same "category" extra as the Save button, so the caller reads either result the
                // same way.
                Intent intent = new Intent();
                intent.putExtra("category", inputString);
                setResult(RESULT_OK, intent);
                
                finish();
            }
        });
        
        dialog.setContentView(view);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        // Requests the keyboard when the dialog window appears; showSoftInput below also asks for
        // it on the field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, 0);
        
        dialog.show();
    }

    /**
     * Parses the built-in list, chooses the initial selection and attaches the adapter. An exact
     * title match selects that category's id. If initialCategory is non-empty and does not occur
     * anywhere in the JSON text, the condition holds on every pass, so the last entry wins and
     * selectedId becomes 10, the custom cell.
     */
    private void loadCategories() {
        categories = parseCategories(defaultCategoriesJson);
        // parseCategories returns null on unusable data, and then the grid gets no adapter.
        if(categories != null){
            // Preselect the matching category, or the custom one for a title that is not a default
            for (int i = 0; i < categories.size(); i++) {
                if(categories.get(i).getTitle().equals(initialCategory) || (!StringUtils.isEmpty(initialCategory) && !(defaultCategoriesJson.contains(initialCategory)))){
                    selectedId = categories.get(i).getId();
                }
            }
            
            adapter = new CategoryAdapter(context,categories);
            gridView.setAdapter(adapter);
            // A transparent selector hides the grid's own press highlight; the chosen cell is
            // drawn by getView from selectedId.
            gridView.setSelector(new ColorDrawable(0x00000000));
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 reacts only to the first event of a held key; returning
        // true consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(modified){
                showExitConfirmDialog();
            }else{               
                finish();
            }              
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Sets up Cancel, Save and the title. Save starts disabled in the no-edit color, and the grid
     * handler enables it after a fixed-cell tap.
     */
    private void initTitleBar(){
        rightButton = (TextView) this.findViewById(R.id.title_right_button);
        TextView leftButton = (TextView) this.findViewById(R.id.title_left_button);
        TextView titleText = (TextView) this.findViewById(R.id.title_text_button);
        leftButton.setText("取消");
        rightButton.setText("保存");
        rightButton.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color", R.color.title_no_edit_text_color));
        rightButton.setEnabled(false);
        rightButton.setBackgroundDrawable(null);
        
        rightButton.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                // With nothing selected, Save still returns RESULT_OK with an empty string, which
                // lets the caller clear the category.
                if(selectedCategory != null){
                    String category = selectedCategory.getTitle();
                    Intent intent = new Intent();
                    intent.putExtra("category", category);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("category", "");
                    setResult(RESULT_OK, intent);
                    finish();
                }
               
            }
        });
        

        leftButton.setOnClickListener(new View.OnClickListener() {         
            @Override
            public void onClick(View v) {      
                if(modified){
                    showExitConfirmDialog();
                }else{
                    finish();
                }
            }
        });
        titleText.setText("类别");
    }
    
    /**
     * Turns the JSON into Category objects. Returns null for empty input, a state other than "ok",
     * or a JSONException; otherwise returns the parsed entries followed by the custom entry. Keys
     * missing from an item leave its fields at Java defaults (id 0, title null).
     */
    private List<Category> parseCategories(String data){
        if(StringUtils.isEmpty(data)){
            return null;
        }        
        List<Category> categories = new ArrayList<ScheduleCategoryActivity.Category>();
        try {   
            JSONObject json = new JSONObject(data);
            if (json.has("state")
                    && json.getString("state").equals("ok")) {
                JSONArray categoryArray = json.getJSONArray("category");
                if(categoryArray != null){
                    int count = categoryArray.length();
                    for (int i = 0; i < count; i++) {
                        Category category = new Category();
                        JSONObject categoryObj = categoryArray.getJSONObject(i);
                        
                        if (categoryObj.has("id")) {
                            category.setId(categoryObj.getInt("id"));
                        }
                        if (categoryObj.has("title")) {
                            category.setTitle(categoryObj.getString("title"));
                        }
                        if (categoryObj.has("pic")) {
                            category.setPic(categoryObj.getString("pic"));
                        }
                        
                        categories.add(category);
                    }
                    
                    // Trailing entry for a user-defined category
                    Category category = new Category();
                    // The adapter picks the custom icon by position 5 and the dialog recognises
                    // this entry by id 10, so both rely on it following the five defaults.
                    category.setId(10);
                    category.setTitle("自定义");
                    categories.add(category);
                    
                    return categories;
                }                
            }
        } catch (JSONException e) {
            e.printStackTrace();
            
        }      
        return null;
    }
    
    /**
     * Holder for one parsed category; pic is stored but, having no getter, appears only in
     * toString.
     */
    class Category{        
        int id;
        String title;
        String pic;
        public int getId() {
            return id;
        }
        public String getTitle() {
            return title;
        }
        public void setId(int id) {
            this.id = id;
        }
        public void setPic(String pic) {
            this.pic = pic;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        @Override
        public String toString() {
            return "Category [id=" + id + ", title=" + title + ", pic=" + pic
                    + "]";
        }
        
    }
    
    /**
     * Grid adapter over the shared list. Item ids are category ids, and these are what onItemClick
     * receives and compares with selectedId.
     */
    class CategoryAdapter extends BaseAdapter
    {

        List<Category> categories;

        private LayoutInflater inflater;

        private float desity;

        public CategoryAdapter(Context context, List<Category> categories)
        {
            inflater = LayoutInflater.from(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            desity = metrics.density;
            this.categories = categories;
        }

        @Override
        public int getCount()
        {
            return categories.size();
        }

        @Override
        public Object getItem(int position)
        {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return categories.get(position).getId();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A cell is inflated only when no recycled view is given, and its child views are
            // cached in a ViewHolder tag; recycled cells reuse the cached views.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.schedule_category_select_grid_item, null);
                holder.titleView = (TextView)convertView.findViewById(R.id.category_text);
                holder.iconView = (ImageView)convertView.findViewById(R.id.category_img);
                holder.selectLayout = (LinearLayout)convertView.findViewById(R.id.category_select);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            Category category = categories.get(position);          
            holder.titleView.setText(category.getTitle());
            // Icons are chosen by position, following the built-in JSON order with the custom
            // entry at position 5.
            if(position == 0){
                holder.iconView.setBackgroundResource(R.drawable.live_icon);
            }else if(position == 1){
                holder.iconView.setBackgroundResource(R.drawable.birthday_cat_icon);
            }else if(position == 2){
                holder.iconView.setBackgroundResource(R.drawable.work_icon);
            }else if(position == 3){
                holder.iconView.setBackgroundResource(R.drawable.study_icon);
            }else if(position == 4){
                holder.iconView.setBackgroundResource(R.drawable.disport_icon);
            }else if(position == 5){
                holder.iconView.setBackgroundResource(R.drawable.custom_icon);
            }
        
            // Both branches set the background and the selected state, so a recycled cell does not
            // keep a previous highlight.
            if (category.getId() == selectedId)
            {
                holder.selectLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "solar_term_item_bg",R.drawable.solar_term_item_bg));
                holder.selectLayout.setSelected(true);
            } else
            {
                holder.selectLayout.setBackgroundColor(SkinManager.getInstance().getSkinColor(
                        "item_bg_color", R.color.item_bg_color));
                holder.selectLayout.setSelected(false);
            }
            return convertView;
        }

    }
    
    /**
     * Caches a cell's child views so getView skips findViewById on recycled cells.
     */
    class ViewHolder {
        TextView titleView;

        ImageView iconView;

        LinearLayout selectLayout;

    }
    
   /**
    * Length limit for the custom name field: onTextChanged keeps the latest text, and
    * afterTextChanged trims it when it passes maxLength.
    */
   TextWatcher textWatcher =  new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = inputEditText.getSelectionStart();  
            selectionEnd = inputEditText.getSelectionEnd();  
              
                     
            // Removes the one character before the cursor: with 9 characters and the cursor at 9,
            // delete(8, 9) leaves 8. The setText that follows fires this watcher again, and that
            // pass sees 8 characters and changes nothing.
            if(currentText.length() > maxLength){
                Toast.makeText(ScheduleCategoryActivity.this, "类别名最多8个字", Toast.LENGTH_LONG).show();
                s.delete(selectionStart - (1), selectionEnd);  
                int lastposition = selectionStart;
                inputEditText.setText(s);  
                inputEditText.setSelection(lastposition);  
                } 
                
        }
    };
}
