/*
 * Assigns the views of a RvItemAdapter.MyViewHolder from its row layout and releases them again.
 * The constructor looks up each id in the source view and stores the result in the holder field of
 * the same name. unbind sets those fields back to null. ButterKnife.bind in the holder's
 * constructor is what creates this object.
 */
package com.dratabex.charge.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvedex.gd.R;

public class RvItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private RvItemAdapter.MyViewHolder target;

  @UiThread
  public RvItemAdapter$MyViewHolder_ViewBinding(RvItemAdapter.MyViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or is not the stated
    // type. The quoted text names the field in that error.
    target.tvParkName = Utils.findRequiredViewAsType(source, R.id.lv_item_parkName, "field 'tvParkName'", TextView.class);
    target.tvSpaces = Utils.findRequiredViewAsType(source, R.id.charge_spaces_id, "field 'tvSpaces'", TextView.class);
    target.tvTotalfees = Utils.findRequiredViewAsType(source, R.id.lv_item_totalfees, "field 'tvTotalfees'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.charge_time_id, "field 'tvTime'", TextView.class);
    target.tvPlates = Utils.findRequiredViewAsType(source, R.id.charge_plates_id, "field 'tvPlates'", TextView.class);
    target.tvsTime = Utils.findRequiredViewAsType(source, R.id.charge_stime_id, "field 'tvsTime'", TextView.class);
    target.tvSpaceState = Utils.findRequiredViewAsType(source, R.id.space_state, "field 'tvSpaceState'", TextView.class);
    target.tveTime = Utils.findRequiredViewAsType(source, R.id.charge_etime_id, "field 'tveTime'", TextView.class);
    target.ckCharge = Utils.findRequiredViewAsType(source, R.id.charge_ck_id, "field 'ckCharge'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RvItemAdapter.MyViewHolder target = this.target;
    // unbind works only once: the first call drops the target, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the holder from keeping references to the row views.
    target.tvParkName = null;
    target.tvSpaces = null;
    target.tvTotalfees = null;
    target.tvTime = null;
    target.tvPlates = null;
    target.tvsTime = null;
    target.tvSpaceState = null;
    target.tveTime = null;
    target.ckCharge = null;
  }
}
