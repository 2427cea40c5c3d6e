/*
 * Shows a comment input popup at the bottom of the activity, with a text field and a send button.
 * A text watcher keeps a trimmed copy of the input and enables send only while that copy is
 * non-empty. showPopup configures the window and shows it. Before showing, it either reveals a
 * caller-supplied anchor view or dims the activity window. It then opens the keyboard. On
 * dismissal the dim and anchor are undone, and the keyboard is hidden through onDismiss. showReply
 * records the comment being answered and sets a reply hint before delegating to showPopup.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ArticleComment;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

public class CommentPopup extends PopupWindow implements PopupWindow.OnDismissListener {
	Activity activity;
	private View commentView;
	private TextView sendButton;
	private EditText contentEdit;
	private ArticleComment replyComment;

	/**
	 * Trimmed copy of the field's text, kept in step by inputWatcher; starts empty.
	 */
	private String inputText = "";

	public CommentPopup(Activity act) {
		super(act);

		this.activity = act;

		initViews();
	}

	private void initViews() {
		commentView = activity.getLayoutInflater().inflate(
				R.layout.pop_comment, null);
		sendButton = (TextView) commentView.findViewById(R.id.tv_send);
		contentEdit = (EditText) commentView.findViewById(R.id.edt_content);
		contentEdit.addTextChangedListener(inputWatcher);
	}

	/**
	 * An alpha of 1 is fully opaque; showPopup lowers it to 120/255, about 0.47, when no anchor is
	 * given.
	 */
	public void setWindowAlpha(float alpha) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	public void clearInput() {
		inputText = "";
		// Clearing the field also fires afterTextChanged, which disables the send button.
		contentEdit.setText("");
	}

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button follows the trimmed length, so whitespace-only text leaves send disabled
			// and matches the empty string that getInputText returns.
			updateSendButton(s.toString().trim().length() > 0);
			inputText = s.toString().trim();
		}
	};

	public String getInputText() {
		return inputText;
	}

	public ArticleComment getReplyComment() {
		return replyComment;
	}

	public void setHintText(String text) {
		// Null or empty text keeps the current hint.
		if (StringUtils.isEmpty(text))
			return;
		contentEdit.setHint(text);
	}

	public void updateSendButton(boolean enable) {
		if (enable) {
			sendButton.setEnabled(true);
			sendButton.setBackgroundResource(R.drawable.pp_comment_click_true_red);
		} else {
			sendButton.setEnabled(false);
			sendButton.setBackgroundResource(R.drawable.pp_comment_click_false);
		}
	}

	public void showPopup(final View parent, final View anchor) {
		// The window gets a background before it is shown, as PopupWindow expects for dismissing
		// on outside touch.
		this.setBackgroundDrawable(new BitmapDrawable());

		this.setContentView(commentView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		this.setAnimationStyle(R.style.AnimationPopBottomInOrOut);

		// The popup needs the keyboard and resizes for it, so the input stays above the soft
		// keyboard.
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setTouchable(true);
		this.setFocusable(true);

		// This listener replaces the popup itself as dismiss listener. It undoes whichever of
		// anchor or dim was applied, then runs onDismiss to hide the keyboard.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				if (anchor != null) {
					anchor.setVisibility(View.GONE);
				}
				setWindowAlpha(1f);
				CommentPopup.this.onDismiss();
			}
		});

		// With an anchor, the anchor is revealed and the window keeps its alpha; without one, the
		// activity is dimmed instead.
		if (anchor != null) {
			anchor.setVisibility(View.VISIBLE);
		} else {
			this.setWindowAlpha(120 / 255f);
		}

		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// The keyboard is requested only after the window is shown, so the field it focuses is on
		// screen.
		NetworkUtils.showSoftInput(activity, contentEdit);
	}

	public void showReply(View view, View panel, ArticleComment replyComment,
			boolean isSubReply) {
		// Kept so the caller can read the reply target through getReplyComment when sending.
		this.replyComment = replyComment;
		// Sub-replies get a "reply to X's comment..." hint, and direct replies get "reply to X:".
		if (isSubReply) {
			contentEdit.setHint("回复 " + this.replyComment.getUserName()
					+ " 的评论...");
		} else {
			contentEdit.setHint("回复 " + this.replyComment.getUserName() + "：");
		}
		showPopup(view, panel);
	}

	@Override
	public void onDismiss() {
		// The isShowing guard prevents a second dismiss when this runs from the dismiss listener
		// after the window has closed.
		if (isShowing())
			dismiss();
		if (contentEdit != null) {
			NetworkUtils.hideSoftInput(activity, contentEdit);
		}
	}
}
