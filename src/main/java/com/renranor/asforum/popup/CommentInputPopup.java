/*
 * Bottom-anchored comment composer holding a text box, a hold-to-talk voice button, an emoji
 * pager, a "more" panel and an image grid. It reports sends, picture taps and finished recordings
 * to one CommentListener. The constructor inflates the layout, looks up the views, wires the
 * listeners and builds the image adapter, in that order, because each step uses fields the
 * previous one filled. onClick switches modes by toggling visibility, so at most one of the voice
 * button, emoji pager and more panel shows at a time. Callers set the listener and then call
 * show().
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.GridImageAdapter;
import com.renranor.asforum.forum.voice.RecordVoiceBtnController;
import com.renranor.asforum.widget.MyEditText;
import com.zhl.library.handler.TagLogger;

import java.util.ArrayList;

public class CommentInputPopup extends PopupWindow implements View.OnClickListener {

	private View contentView;
	private Activity activity;

	private ImageView pictureButton;
	private ImageView pathButton;
	private ImageView loadingImage;
	private ImageView moreButton;
	private View sendButton;
	private RecordVoiceBtnController voiceButton;
	private MyEditText commentEdit;
	private View moreLayout;
	private TextView locationText;

	public LinearLayout chatFaceContainer;
	private ViewPager faceViewPager;
	private LinearLayout faceDotsContainer;

	private GridView imageGrid;
	private GridImageAdapter imageAdapter;

	private View anchorView;

	private View locationLayout;
	private ImageView locationButton;

	private CommentListener listener;

	public CommentInputPopup(Activity activity, View anchorView) {
		this.activity = activity;
		this.anchorView = anchorView;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_window_goods_comment, null);

		// findViews must run first, because bindListeners and setupImageGrid dereference the views
		// it assigns.
		findViews();
		bindListeners();
		setupImageGrid();

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Animbottom);
		// The drawable has alpha 0, so the layout's own background is what shows.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// setSoftInputMode replaces the whole mode. After these two calls the mode is
		// ADJUST_RESIZE, and the popup shrinks to stay above the keyboard.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setOutsideTouchable(true);
	}

	private void setupImageGrid() {
		// Starts with a null item list. setImageList later supplies the paths and refreshes the
		// grid.
		imageAdapter = new GridImageAdapter(activity, null,
				R.layout.item_imageview);
		imageGrid.setAdapter(imageAdapter);
	}

	private void bindListeners() {
		commentEdit.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		voiceButton.setRecordListener(new RecordVoiceBtnController.RecordListener() {
			@Override
			public void onRecordStateChanged(int state) {
				// State 1 only resets the button label. State 2 closes the popup and hands the
				// file name read from the button to the listener, if one is set. Any other state
				// value is ignored.
				switch (state) {
				case 1:
					voiceButton.setText("按住说话");
					break;
				case 2:
					dismiss();
					String fileName = voiceButton.getFileName();
					if (listener != null) {
						TagLogger.getInstance("INFO").info("recordEnd--" + state);
						listener.onRecordEnd(fileName);
					}
					break;
				}

			}
		});

		// Every grid cell triggers the same picture callback, and the tapped position is not
		// passed on.
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int item, long arg3) {
				if (listener != null)
					listener.onPictureClick();
			}
		});
	}

	private void findViews() {
		chatFaceContainer = (LinearLayout) contentView
				.findViewById(R.id.chat_face_contain);
		faceViewPager = (ViewPager) contentView
				.findViewById(R.id.face_viewpager);
		faceDotsContainer = (LinearLayout) contentView
				.findViewById(R.id.face_dots_container);

		sendButton = contentView.findViewById(R.id.send_btn);
		commentEdit = (MyEditText) contentView.findViewById(R.id.comment_edt);
		moreLayout = contentView.findViewById(R.id.more_layout);

		locationLayout = contentView.findViewById(R.id.location_layout);
		loadingImage = (ImageView) contentView.findViewById(R.id.loading_img);
		pictureButton = (ImageView) contentView.findViewById(R.id.picture_btn);
		locationButton = (ImageView) contentView.findViewById(R.id.loaction_btn);
		moreButton = (ImageView) contentView.findViewById(R.id.more_btn);
		locationText = (TextView) contentView.findViewById(R.id.location_tv);

		voiceButton = (RecordVoiceBtnController) contentView
				.findViewById(R.id.sounder_btn);
		imageGrid = (GridView) contentView.findViewById(R.id.noScrollgridview);

	}

	/**
	 * Pinned to the bottom of the window that holds anchorView, with no offset.
	 */
	public void show() {
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		update();
	}

	public void setListener(CommentListener listener) {
		this.listener = listener;
	}

	public interface CommentListener {
		public void onSendComment(String comment);

		public void onPictureClick();

		public void onRecordEnd(String voiceFileName);
	}

	/**
	 * Assigns the caller's list reference to the adapter without copying it. Later changes to that
	 * list show up on the next refresh.
	 */
	public void setImageList(ArrayList<String> imageList) {
		imageAdapter.items = imageList;
		imageAdapter.notifyDataSetChanged();
	}

	public void setPictureButtonVisible(boolean isVisible) {
		pictureButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * toggleSoftInput flips the keyboard, showing it when hidden and hiding it when shown. Calling
	 * this while the keyboard is already up closes it.
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * commentEdit must be attached to a window, because its token tells the input manager which
	 * window's keyboard to close.
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View view) {
		// The more, emoji and voice cases each act as a toggle. If that panel is hidden, it opens
		// and the keyboard closes. Otherwise every panel is hidden, the text box is shown and the
		// keyboard is toggled.
		switch (view.getId()) {
		case R.id.more_btn:
			if (moreLayout.getVisibility() == View.GONE) {
				hideSoftInput();
				voiceButton.setVisibility(View.GONE);
				commentEdit.setVisibility(View.VISIBLE);
				chatFaceContainer.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
			} else {
				showSoftInput();
				commentEdit.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.GONE);
				chatFaceContainer.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.chat_face:
			if (chatFaceContainer.getVisibility() == View.GONE) {
				hideSoftInput();
				voiceButton.setVisibility(View.GONE);
				commentEdit.setVisibility(View.VISIBLE);
				chatFaceContainer.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
			} else {
				showSoftInput();
				commentEdit.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.GONE);
				chatFaceContainer.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.voice_btn:
			if (voiceButton.getVisibility() == View.GONE) {
				hideSoftInput();
				voiceButton.setVisibility(View.VISIBLE);
				commentEdit.setVisibility(View.GONE);
				chatFaceContainer.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
			} else {
				showSoftInput();
				commentEdit.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.GONE);
				chatFaceContainer.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.send_btn:
			// With no listener set, nothing is sent, cleared or dismissed. An empty box is still
			// sent as an empty string.
			if (listener != null) {
				listener.onSendComment(commentEdit.getText().toString());
				commentEdit.setText("");
				dismiss();
			}
			break;
		// Tapping the text box closes an open emoji or more panel, leaving only the text input
		// area.
		case R.id.comment_edt:
			if (moreLayout.getVisibility() == View.VISIBLE)
				moreLayout.setVisibility(View.GONE);
			if (chatFaceContainer.getVisibility() == View.VISIBLE)
				chatFaceContainer.setVisibility(View.GONE);
			break;
		case R.id.picture_btn:
			if (listener != null)
				listener.onPictureClick();
			break;

		default:
			break;
		}

	}
}
