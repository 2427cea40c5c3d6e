/*
 * Binds each car row from a Car model: its plate, a delete button that slides in or out, a
 * postpaid switch, and text for its review status. Rows are bound through the holder of
 * BaseListAdapter, which supplies the items list and the context. showDeleteButtons and
 * hideDeleteButtons set the delete flag on every car and redraw, and bindView turns that flag into
 * visibility, an animation and a touch listener on the row.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.elmetia.pp.R;
import com.elmetia.pp.models.Car;

import com.nineoldandroids.view.ViewPropertyAnimator;

public class CarAdapter extends BaseListAdapter<Car>{
	public CarAdapter(Context context, int viewResId) {
		super(context, viewResId);
	}

	@Override
	public void bindView(ViewHolder holder, Car mCar) {
		View deleteView = holder.findView(R.id.rl_delete);
		// The row position is stored on the delete view so a click handler can tell which item to
		// remove.
		deleteView.setTag(holder.getPosition());
		if(mCar.isShowDelBtn()){
			// Returning true consumes every touch on the row while delete buttons show, so the row
			// itself does not react.
			holder.getRootView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
			deleteView.setVisibility(View.VISIBLE);
			// The item content then slides right by the pp_50dp dimension over 300 ms to make room
			// for the delete button.
			deleteView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
			//滑动
			ViewPropertyAnimator.animate(holder.findView(R.id.ll_item))
					.setDuration(300L)
					.translationX(context.getResources().getDimensionPixelSize(R.dimen.pp_50dp));
		} else {
			// Touches pass through again once the delete buttons are hidden.
			holder.getRootView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});
			deleteView.setVisibility(View.GONE);
			deleteView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
			ViewPropertyAnimator.animate(holder.findView(R.id.ll_item))
					.setDuration(300L)
					.translationX(0.0F);
		}

		holder.setText(R.id.tv_carPlate, mCar.getFormatPlate());

		// The switch is selected only when postpaid equals 1, and the Car is attached to it for
		// its click handler.
		holder.setSelected2(R.id.update_switch, mCar.getPostpaid() == 1);
		holder.setTag2(R.id.update_switch, mCar);
		// Status 1 hides the prompt and clears the label; the other statuses show a prompt, and
		// the switch is hidden in both branches.
		if (mCar.getStatus() == 1) {
			holder.setVisibility(R.id.tv_autoPrompt, View.GONE);
			holder.setTextColor2(R.id.tv_autoPayLabel, context.getResources().getColor(R.color.pp_prompttext));
			holder.setText(R.id.tv_autoPayLabel, "");
			holder.setVisibility(R.id.update_switch, View.GONE);
		} else {
			holder.setVisibility(R.id.tv_autoPrompt, View.VISIBLE);
			holder.setVisibility(R.id.update_switch, View.GONE);
			if (mCar.getStatus() == -2) {
				holder.setText(R.id.tv_autoPrompt, "车辆审核中，我们会在24小时内反馈审核结果");
				holder.setTextColor2(R.id.tv_autoPayLabel, context.getResources().getColor(R.color.pp_prompttext));
				holder.setText(R.id.tv_autoPayLabel, "审核中");
				// Only the under-review status (-2) resets the touch listener here; the -3 and 0
				// branches keep whichever listener the delete flag set above.
				holder.getRootView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return false;
					}
				});
			} else if (mCar.getStatus() == -3) {
				holder.setText(R.id.tv_autoPrompt, "车辆审核未通过，请添加正确的车牌号");
				holder.setTextColor2(R.id.tv_autoPayLabel, context.getResources().getColor(R.color.red));
				// Status -3 means the review was rejected and status 0 means the car is disabled;
				// both are marked in red. Any other status leaves the prompt and label as they
				// were last bound.
				holder.setText(R.id.tv_autoPayLabel, "审核未通过");
			} else if (mCar.getStatus() == 0) {
				holder.setText(R.id.tv_autoPrompt, "车辆已被禁用，请添加正确的车牌号");
				holder.setTextColor2(R.id.tv_autoPayLabel, context.getResources().getColor(R.color.red));
				holder.setText(R.id.tv_autoPayLabel, "已禁用");
			}
		}
	}

	public void hideDeleteButtons(){
		// Sets the flag on every car, then one notify redraws them all with the slide-out
		// animation.
		for(Car car : items){
			car.setShowDelBtn(false);
		}
		notifyDataSetChanged();
	}

	public void showDeleteButtons(){
		for(Car car : items){
			car.setShowDelBtn(true);
		}
		notifyDataSetChanged();
	}

	public void updatePostpaid(String plate, short postpaid) {
		// Updates every car whose plate matches, so duplicate plates all change.
		for (Car car : items) {
			if (car.getPlate().equals(plate))
				car.setPostpaid(postpaid);
		}
		notifyDataSetChanged();
	}
}
