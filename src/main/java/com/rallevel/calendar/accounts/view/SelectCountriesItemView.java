/*
 * One row showing the chosen country. Tapping it opens the country list, and it supplies the dial
 * code and phone-number pattern used by the login form. A choice is saved through
 * AccountDialogUtils when onCountrySelected runs and read back by showSelectedCountry, which
 * onFinishInflate calls so the row shows the stored entry from the start. Both navigation methods
 * act only when the holder is an AccountLoginView whose container is not null.
 */
package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.LabeledEntry;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;

public class SelectCountriesItemView extends RelativeLayout implements
        View.OnClickListener, CountrySelectView.SelectCountriesListener{

    // 国家数据
    private LabeledEntry country;
    
    // 控件
    private TextView countryText; // 展示文本

    // 父容器
    private ViewParent parentView;
    
    /**
     * 构造方法
     */
    public SelectCountriesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The whole row takes clicks and routes them to onClick.
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the country list (screen 9) of the login view holding this row.
        if (getParentView() instanceof AccountLoginView && ((AccountLoginView) getParentView()).container != null) {
            ((AccountLoginView) getParentView()).container.setStatusBarColor(9);
        }
    }

    /**
     * Leaves the country list, back to the login view holding this row.
     */
    public void closeList() {
        if (getParentView() instanceof AccountLoginView && ((AccountLoginView) getParentView()).container != null) {
            ((AccountLoginView) getParentView()).container.showError();
        }
    }
    
    @Override
    public void onCountrySelected(LabeledEntry country) {
        this.country = country;
        // Saved at once so that a later showSelectedCountry, which reloads from storage, shows
        // this entry.
        AccountDialogUtils.saveCountryInfo(getContext(), country);
    }


    /**
     * 读取国家信息
     */
    private void loadCountry() {
        country = AccountDialogUtils.getCountryInfo(getContext());
    }
    
    public void showSelectedCountry() {
        loadCountry();
        countryText = (TextView) findViewById(R.id.accounts_select_country_show);
        // Rendered as the entry's name, a space, then its value.
        countryText.setText(country.getName() + " " + country.getValue());
    }
    
    /**
     * 获取国家编码
     */
    public String getCountryCode() {
        // A hidden row, whether GONE or INVISIBLE, ignores the stored entry and returns the fixed
        // code.
        if(getVisibility() == GONE || getVisibility() == INVISIBLE) {
            return "+86";
        }
        return country.getValue();
    }
    
    /**
     * 获取国家格式
     */
    public String getPattern() {
        if(getVisibility() == GONE || getVisibility() == INVISIBLE) {
            // Regular expression for optional whitespace followed by exactly eleven digits, e.g. "
            // 12345678901" matches while ten digits do not.
            return "\\s*[0-9]{11}";
        }
        return country.getTag();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSelectedCountry();
    }
    
    public void setParentView(ViewParent parentView) {
        this.parentView = parentView;
    }
    
    private Object getParentView() {
        // An explicitly set parent takes precedence over the real view parent, so the row can
        // report to a login view that is not its direct parent.
        return (this.parentView == null) ? getParent() : this.parentView;
    }
    
    

}
