/*
 * Caches the inflated row view and the child views looked up in it, and offers chainable setters
 * that each find a child by id and change it. obtain either creates a holder, which inflates the
 * layout and stores itself as the root's tag, or takes the holder back from a recycled view's tag
 * and updates its position. findView fills the cache on first lookup so later binds of the same
 * row skip findViewById.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.views.JustifiedTextView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import lib.text.util.StringUtils;

public class ViewHolder {

	/**
	 * Updated by obtain on reuse, so it holds the position of the item being bound, not the one
	 * the view was first made for.
	 */
	private int position;
	private View rootView;
	/**
	 * Maps view id to child view for this row only; each row's holder has its own map.
	 */
	private SparseArray<View> views;
	
	public ViewHolder(Context context, int position, ViewGroup parent, int layoutId) {
		this.position = position;
		// Passing parent with false gives the root the parent's layout params without attaching
		// it; the list attaches the returned view itself.
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		views = new SparseArray<View>();
		rootView.setTag(this);
	}
	
	public static ViewHolder obtain(Context context, int position, View convertView, ViewGroup parent, int layoutId) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder(context, position, parent, layoutId);
		} else {
			// convertView must have come from this class, since its tag is cast to ViewHolder; any
			// other tag throws ClassCastException.
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		
		return holder;
	}
	
	public ViewHolder setBackgroundResource2(int viewId, int groundId) {
		View view = findView(viewId);
		view.setBackgroundResource(groundId);
		return this;
	}
	
	public ViewHolder setBackgroundColor(int viewId, String colorStr) {
		View view = findView(viewId);
		if (!StringUtils.isBlank(colorStr)) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse; a
			// blank string leaves the background unchanged.
			view.setBackgroundColor(Color.parseColor(colorStr));
		}
		return this;
	}
	
	public ViewHolder setLinearLayoutParams(int viewId, LinearLayout.LayoutParams params) {
		View view = findView(viewId);
		view.setLayoutParams(params);
		return this;
	}
	
	public ViewHolder setPadding2(int viewId, int left, int top, int right, int bottom) {
		View view = findView(viewId);
		view.setPadding(left, top, right, bottom);
		return this;
	}
	
	public ViewHolder setRelativeLayoutParams(int viewId, RelativeLayout.LayoutParams params) {
		View view = findView(viewId);
		view.setLayoutParams(params);
		return this;
	}
	
	public ViewHolder setViewTag(int viewId, Object object) {
		View view = findView(viewId);
		// A null object is skipped and leaves the previous tag in place, unlike setTag2, which
		// stores null.
		if (object != null) {
			view.setTag(object);
		}
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		View view = findView(viewId);
		// Any value other than these three constants is ignored silently.
		if (visibility == View.VISIBLE || visibility ==  View.INVISIBLE || visibility == View.GONE) {
			view.setVisibility(visibility);
		}
		return this;
	}
	
	public ViewHolder loadImageWithDefault(int viewId, String url) {
		ImageView imageView = (ImageView) findView(viewId);
		// Same as loadImageWithOptions with the banner placeholder and forceToUpdate false.
		ImageLoaderHelper.displayImageOptionalListener(url, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_banner_empty), false);
		return this;
	}
	
	public ViewHolder loadImageWithPlaceholder(int viewId, String url, int placeholder) {
		ImageView imageView = (ImageView) findView(viewId);
		ImageLoaderHelper.displayImageOptionalListener(url, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(placeholder), false);
		return this;
	}
	
	public ViewHolder loadImageWithListener(int viewId, String url, int placeholder, ImageLoadingListener imageLoadingListener) {
		ImageView imageView = (ImageView) findView(viewId);
		ImageLoaderHelper.displayImageWithOptionsAndListener(url, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(placeholder), imageLoadingListener);
		
		return this;
	}
	
	public ViewHolder loadImageWithOptions(int viewId, String url, int placeholder, boolean forceToUpdate) {
		ImageView imageView = (ImageView) findView(viewId);
		ImageLoaderHelper.displayImageOptionalListener(url, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(placeholder), forceToUpdate);
		return this;
	}

	public ViewHolder loadImageSimple(int viewId, String url) {
		ImageView imageView = (ImageView) findView(viewId);
		ImageLoaderHelper.displayPlaceImage(url, imageView);
		return this;
	}
	
	public View getRootView() {
		return rootView;
	}
	
	public LinearLayout.LayoutParams getLinearLayoutParams(int viewId) {
		View view = findView(viewId);
		// Throws ClassCastException if the view's params are not LinearLayout.LayoutParams.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		return layoutParams;
	}
	
	public int getPosition() {
		return position;
	}
	
	public RelativeLayout.LayoutParams getRelativeLayoutParams(int viewId) {
		View view = findView(viewId);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return layoutParams;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		
		// An id missing from the layout stores null, so such lookups search the tree again on
		// every call and still return null.
		if (view == null) {
			view = rootView.findViewById(viewId);
			views.put(viewId, view);
		}
		
		return (T) view;
	}
	
	public ViewHolder setJustifiedDispatchTouch(int viewId, boolean on) {
		((JustifiedTextView) findView(viewId)).setDispatchTouchEvent(on);
		return this;
	}
	
	public ViewHolder setTextOrEmpty(int viewId, String str) {
		// The view must be a JustifiedTextView, not just any TextView, or the cast throws.
		TextView textView = (JustifiedTextView) findView(viewId);
		if (!StringUtils.isBlank(str)) {
			textView.setText(str);
		} else {
			textView.setText("");
		}
		return this;
	}
	
	public ViewHolder setImageDrawable2(int viewId, Drawable drawable) {
		// A null drawable is skipped, keeping the current image.
		if (drawable != null) {
			ImageView imageView = (ImageView) findView(viewId);
			imageView.setImageDrawable(drawable);
		}
		return this;
	}
	
	public ViewHolder setImageResource(int viewId, int imgId) {
		ImageView imageView = (ImageView) findView(viewId);
		imageView.setImageResource(imgId);
		return this;
	}
	
	public ViewHolder applyLinearLayoutParams(int viewId, LinearLayout.LayoutParams params) {
		View view = findView(viewId);
		view.setLayoutParams(params);
		return this;
	}
	
	public ViewHolder setOnClickListener2(int viewId, View.OnClickListener clickListener) {
		View view = findView(viewId);
		view.setOnClickListener(clickListener);
		return this;
	}
	
	public ViewHolder applyRelativeLayoutParams(int viewId, RelativeLayout.LayoutParams params) {
		View view = findView(viewId);
		view.setLayoutParams(params);
		return this;
	}

	public ViewHolder setBackgroundOrClear(int viewId, int background_id) {
		RelativeLayout relativeLayout = (RelativeLayout) findView(viewId);
		// Resource id 0 clears the background; the view must be a RelativeLayout.
		if (background_id != 0) {
			relativeLayout.setBackgroundResource(background_id);
		} else {
			relativeLayout.setBackgroundDrawable(null);
		}
		return this;
	}

	public ViewHolder setSelected2(int viewId, boolean selected) {
		View view = findView(viewId);
		view.setSelected(selected);
		return this;
	}
	
	public ViewHolder setTag2(int viewId, Object tag) {
		View view = findView(viewId);
		view.setTag(tag);
		return this;
	}
	
	public ViewHolder setText(int viewId, CharSequence chars) {
		TextView textView = (TextView) findView(viewId);
		// Null or blank text sets an empty string, so a recycled row does not keep the previous
		// item's text in this view.
		if (chars != null && !StringUtils.isBlank(chars.toString())) {
			textView.setText(chars);
		} else {
			textView.setText("");
		}
		return this;
	}
	
	public ViewHolder setTextAndColor(int viewId, CharSequence chars, String colorStr) {
		TextView textView = (TextView) findView(viewId);
		if (chars != null && !StringUtils.isBlank(chars.toString())) {
			textView.setText(chars);
		} else {
			textView.setText("");
		}
		// A blank color keeps the current text color; an unparseable one throws
		// IllegalArgumentException.
		if (!StringUtils.isBlank(colorStr)) {
			textView.setTextColor(Color.parseColor(colorStr));
		}
		return this;
	}
	
	public ViewHolder setTextAndTextColor(int viewId, String text, String colorStr) {
		TextView textView = (TextView) findView(viewId);
		if (!StringUtils.isBlank(text)) {
			textView.setText(text);
		} else {
			textView.setText("");
		}
		if (!StringUtils.isBlank(colorStr)) {
			textView.setTextColor(Color.parseColor(colorStr));
		}
		return this;
	}
	
	public ViewHolder setTextColor2(int viewId, int color) {
		TextView textView = (TextView) findView(viewId);
		textView.setTextColor(color);
		return this;
	}
	
	public ViewHolder setCompoundDrawable(int viewId, Drawable drawable) {
		TextView textView = (TextView) findView(viewId);
		// The drawable goes on the right at its intrinsic size, and the other three sides are
		// cleared.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		return this;
	}
}
