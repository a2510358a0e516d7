/*
 * Binds ChargeItemListActivity's RecyclerView and two buttons from a root view. It wires the pay
 * button to payBt and the back button to btnBack through debouncing click listeners, and undoes
 * all of it in unbind.
 */
package com.dratabex.charge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvedex.gd.R;

public class ChargeItemListActivity_ViewBinding implements Unbinder {
  private ChargeItemListActivity target;

  private View chargeBtnPayView;

  private View btnBackView;

  @UiThread
  public ChargeItemListActivity_ViewBinding(ChargeItemListActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargeItemListActivity_ViewBinding(final ChargeItemListActivity target, View source) {
    this.target = target;

    View view;
    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", RecyclerView.class);
    // findRequiredView throws with the given description if the id is absent from the layout. The
    // view is kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.charge_btn_pay, "field 'charge_btn_pay' and method 'payBt'");
    target.charge_btn_pay = Utils.castView(view, R.id.charge_btn_pay, "field 'charge_btn_pay'", Button.class);
    chargeBtnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payBt();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'btnBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", Button.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
  }

  /**
   * A second call throws IllegalStateException, since the first call nulls target. It clears the
   * fields and listeners so the views no longer call into the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChargeItemListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvList = null;
    target.charge_btn_pay = null;
    target.btnBack = null;

    chargeBtnPayView.setOnClickListener(null);
    chargeBtnPayView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
