/*
 * Connects IncomeMonthlyPayDialog to its layout. The constructor stores the value TextView into
 * the dialog's valueText field and attaches a debounced click listener to fourteen buttons:
 * cancel, OK, digits 0-9, C and delete. Each listener forwards the tapped view to the dialog's
 * single onClick, which tells the buttons apart by that view. unbind clears the field and every
 * listener, and may run only once.
 */
package com.rallevel.calendar.income.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

/**
 * Binds valueText and routes the keypad, cancel and OK buttons to IncomeMonthlyPayDialog.onClick.
 */
public class IncomeMonthlyPayDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private IncomeMonthlyPayDialog target;

  /**
   * The button fields exist only so unbind can remove their listeners; nothing else reads them.
   */
  private View cancelBtView;

  private View okBtView;

  private View num0View;

  private View num1View;

  private View num2View;

  private View num3View;

  private View num4View;

  private View num5View;

  private View num6View;

  private View num7View;

  private View num8View;

  private View num9View;

  private View numCView;

  private View numDelView;

  public IncomeMonthlyPayDialog_ViewBinding(final IncomeMonthlyPayDialog target, View source) {
    this.target = target;

    // One local is reused for each button lookup; the field assignment right after each lookup is
    // what keeps the reference.
    View view;
    // Required lookup: a layout without value_text, or with a view there that is not a TextView,
    // makes construction fail instead of leaving a null field.
    target.valueText = Utils.findRequiredViewAsType(source, R.id.value_text, "field 'valueText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'onClick'");
    cancelBtView = view;
    // Every button gets the same forwarding body; onClick receives p0, the tapped view, and must
    // branch on it, since the binding passes no other hint.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_bt, "method 'onClick'");
    okBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Digit keys 0 to 9 are bound in order, each to its own field.
    view = Utils.findRequiredView(source, R.id.num_0, "method 'onClick'");
    num0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_1, "method 'onClick'");
    num1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_2, "method 'onClick'");
    num2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_3, "method 'onClick'");
    num3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_4, "method 'onClick'");
    num4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_5, "method 'onClick'");
    num5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_6, "method 'onClick'");
    num6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_7, "method 'onClick'");
    num7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_8, "method 'onClick'");
    num8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_9, "method 'onClick'");
    num9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // num_c and num_del come last and are bound exactly like the digits.
    view = Utils.findRequiredView(source, R.id.num_c, "method 'onClick'");
    numCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_del, "method 'onClick'");
    numDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local so the field can be nulled before the clearing below runs.
    IncomeMonthlyPayDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, dialog code that reads valueText sees null rather than a stale view.
    target.valueText = null;

    // Removing each listener drops the anonymous class that holds the dialog, so the views no
    // longer keep it reachable; the field is then nulled too.
    cancelBtView.setOnClickListener(null);
    cancelBtView = null;
    okBtView.setOnClickListener(null);
    okBtView = null;
    num0View.setOnClickListener(null);
    num0View = null;
    num1View.setOnClickListener(null);
    num1View = null;
    num2View.setOnClickListener(null);
    num2View = null;
    num3View.setOnClickListener(null);
    num3View = null;
    num4View.setOnClickListener(null);
    num4View = null;
    num5View.setOnClickListener(null);
    num5View = null;
    num6View.setOnClickListener(null);
    num6View = null;
    num7View.setOnClickListener(null);
    num7View = null;
    num8View.setOnClickListener(null);
    num8View = null;
    num9View.setOnClickListener(null);
    num9View = null;
    numCView.setOnClickListener(null);
    numCView = null;
    numDelView.setOnClickListener(null);
    numDelView = null;
  }
}
