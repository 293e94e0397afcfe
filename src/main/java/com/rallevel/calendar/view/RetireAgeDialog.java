/*
 * Bottom-anchored, full-width dialog for choosing a retirement age of 50 or 55 on a two-item
 * wheel. The constructor builds the view and preselects the item that matches the age passed in.
 * Wheel changes update the age field, and the positive button hands that field to the listener
 * registered with setOnAgeSelectedListener. The listener is read only at click time, so it can be
 * set after construction.
 */
package com.rallevel.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.picker.ArrayWheelAdapter;
import com.rallevel.calendar.view.picker.OnWheelChangedListener;
import com.rallevel.calendar.view.picker.WheelView;

public class RetireAgeDialog extends Dialog {
  /**
   * Pending choice; it holds 50 or 55 after any wheel change, but the constructor may store any
   * value.
   */
  int age = 50;
  private WheelView wheelView;

  public RetireAgeDialog(Context context, int age) {
    super(context);
    this.age = age;
    initDialog();
  }

  private void initDialog() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.retire_age_dialog_layout);

    Window window = getWindow();
    window.setBackgroundDrawableResource(android.R.color.transparent);
    WindowManager.LayoutParams attributes = window.getAttributes();

    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    attributes.gravity = Gravity.BOTTOM;

    findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RetireAgeDialog.this.dismiss();
      }
    });

    findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm dismisses and then reports the age; the negative button dismisses without
        // reporting.
        RetireAgeDialog.this.dismiss();
        if (listener != null) {
          listener.onAgeSelected(age);
        }
      }
    });

    String[] ages = {
      "原法定50周岁", "原法定55周岁"
    };

    wheelView = (WheelView) findViewById(R.id.wheelview);
    wheelView.setAdapter(new ArrayWheelAdapter<String>(ages));
    wheelView.setCyclic(false);
    wheelView.setTextSize(17);
    wheelView.setCurrentTextSize(18);
    // Any age other than 50, such as 60, preselects the second item.
    if (age == 50) {

      wheelView.setCurrentItem(0);
    } else {

      wheelView.setCurrentItem(1);
    }

    final OnWheelChangedListener changeListener = new OnWheelChangedListener() {

      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Item index 1 maps to 55 and any other index to 50.
        if (newValue == 1) {
          age = 55;
        } else {
          age = 50;
        }
      }
    };
    wheelView.addChangingListener(changeListener);
  }

  public interface OnAgeSelectedListener {
    void onAgeSelected(int age);
  }

  private OnAgeSelectedListener listener;

  public RetireAgeDialog setOnAgeSelectedListener(OnAgeSelectedListener l) {
    listener = l;
    return this;
  }
}
