/*
 * Shows a full-width comment composer at the bottom of the screen, with a text field, an emoji
 * pager, a voice recorder button, a more panel offering picture and location, and an image grid.
 * The constructor inflates the layout, looks up the views, binds listeners and sets up the grid in
 * that order, since the later steps use the fields findViews fills. onClick keeps the keyboard,
 * emoji panel, more panel and voice recorder apart. Results reach the host through
 * CommentListener: sent text with a location string, a recorded file path, or a picture request.
 * The location arrives asynchronously through onLocation.
 */
package com.renranor.asforum.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.GridImageAdapter;
import com.renranor.asforum.emoji.EmojiManager;
import com.renranor.asforum.emoji.LocationHelper;
import com.renranor.asforum.forum.voice.RecordVoiceBtnController;
import com.renranor.asforum.widget.MyEditText;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener, LocationHelper.LocationCallback
{
  public LinearLayout expressionPanel;
  private Activity activity;

  private ImageView faceButton;
  private ViewPager facePager;
  private LinearLayout faceDots;
  private MyEditText editText;
  private View sendButton;
  private View morePanel;
  private View locationPanel;
  private ImageView loadingImage;

  private ImageView pictureButton;
  private ImageView locationButton;
  private ImageView voiceButton;
  private ImageView moreButton;
  private TextView locationText;
  private RecordVoiceBtnController voiceRecorder;
  private GridView imageGrid;

  private View anchor;
  private LocationHelper locationHelper;
  private String location = "";
  private View contentView;
  private GridImageAdapter imageAdapter;
  private CommentListener listener;

  public CommentPopupWindow(Activity activity, View anchor)
  {
    super();
    this.activity = activity;
    this.anchor = anchor;
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, because the popup has no container until it is shown.
    contentView = layoutInflater.inflate(R.layout.pop_window_comment, null);
    locationHelper = new LocationHelper(activity);
    // The callback is set before the location button can call start, since onLocation is what
    // hides the spinner and fills the text.
    locationHelper.setCallback(this);

    findViews();
    bindListeners();
    setupImageGrid();
    // 设置弹出窗体的View
    this.setContentView(contentView);
    // 设置弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    // 设置PopupWindow的高
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // 设置弹出窗体可点击
    this.setFocusable(true);
    // 设置弹出窗体动画效果
    this.setAnimationStyle(R.style.Animbottom);
    // 实例化一个ColorDrawable颜色为透明
    ColorDrawable dw = new ColorDrawable(0000000000);
    // 设置弹出窗体的背景
    this.setBackgroundDrawable(dw);
    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    // Each call replaces the whole soft input mode, so only ADJUST_RESIZE stays in effect and the
    // popup resizes above the keyboard.
    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Because the popup is also focusable, touches outside it dismiss it.
    this.setOutsideTouchable(true);
  }

  private void setupImageGrid()
  {
    // Binds the emoji manager to this popup's edit text, page dots and pager together.
    EmojiManager.getInstance(activity).bind(editText, faceDots, facePager);
    // The grid starts with no image list; setImages fills it later.
    imageAdapter = new GridImageAdapter(activity, null, R.layout.item_imageview);
    imageGrid.setAdapter(imageAdapter);
  }

  private void bindListeners()
  {
    faceButton.setOnClickListener(this);
    editText.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    pictureButton.setOnClickListener(this);
    locationButton.setOnClickListener(this);
    voiceButton.setOnClickListener(this);
    moreButton.setOnClickListener(this);
    voiceRecorder.setRecordListener(new RecordVoiceBtnController.RecordListener()
    {
      @Override
      public void onRecordStateChanged(int state)
      {
        // State 1 restores the recorder label. State 2 ends the recording, closes the popup and
        // passes the file path to the listener, or drops it when no listener is set. Other states
        // are ignored.
        switch (state)
        {
        case 1:
          voiceRecorder.setText("按住说话");
          break;
        case 2:
          // Dismiss runs before the callback, so the listener sees the popup already closed.
          dismiss();

          String filePath = voiceRecorder.getFileName();
          if (listener != null)
          {
            TagLogger.getInstance("INFO").info("recordEnd--" + state);
            listener.onVoiceRecorded(filePath);
          }
          break;
        default:
          break;
        }
      }
    });  
    
    editText.addTextChangedListener(new TextWatcher()
    {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {

      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        
      }
      
      @Override
      public void afterTextChanged(Editable s)
      {
        String strCreateContent = s.toString();
        // Any non-empty text swaps the voice button for the send button, and clearing the text
        // swaps them back, so send can only be tapped while text is present.
        if (!StringUtils.isEmpty(strCreateContent) && strCreateContent.length() > 0)
        {
          sendButton.setVisibility(View.VISIBLE);
          voiceButton.setVisibility(View.GONE);
        }
        else
        {
          sendButton.setVisibility(View.GONE);
          voiceButton.setVisibility(View.VISIBLE);
        }
        
      }
    });
    
    imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Every cell, whatever its position, asks the listener for a picture.
        if (listener != null)
        {
          listener.onPictureRequested();
        }
      }
    });
  }

  private void findViews()
  {
    faceButton = (ImageView) contentView.findViewById(R.id.chat_face);

    expressionPanel = (LinearLayout) contentView.findViewById(R.id.chat_face_contain);
    facePager = (ViewPager) contentView.findViewById(R.id.face_viewpager);
    faceDots = (LinearLayout) contentView.findViewById(R.id.face_dots_container);

    sendButton = contentView.findViewById(R.id.send_btn);
    editText = (MyEditText) contentView.findViewById(R.id.comment_edt);

    morePanel = contentView.findViewById(R.id.more_layout);
    locationPanel = contentView.findViewById(R.id.location_layout);
    loadingImage = (ImageView) contentView.findViewById(R.id.loading_img);

    pictureButton = (ImageView) contentView.findViewById(R.id.picture_btn);
    locationButton = (ImageView) contentView.findViewById(R.id.loaction_btn);
    voiceButton = (ImageView) contentView.findViewById(R.id.voice_btn);
    moreButton = (ImageView) contentView.findViewById(R.id.more_btn);

    locationText = (TextView) contentView.findViewById(R.id.location_tv);

    voiceRecorder = (RecordVoiceBtnController) contentView.findViewById(R.id.sounder_btn);
    imageGrid = (GridView) contentView.findViewById(R.id.noScrollgridview);
  }

  public void show()
  {
    // Bottom gravity with zero offsets places the popup at the bottom of the anchor's window.
    this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    this.update();
  }

  @Override
  public void onLocation(BDLocation location)
  {
    // Stops after the first fix, so each tap on the location button yields one result. A null
    // province, city or district is left out, and the parts are joined without separators.
    locationHelper.stop();
    loadingImage.clearAnimation();
    loadingImage.setVisibility(View.GONE);
    // Kept in the field so the next send passes this text to onCommentSent.
    this.location = (location.getProvince() == null ? "" : location.getProvince())
        + (location.getCity() == null ? "" : location.getCity())
        + (location.getDistrict() == null ? "" : location.getDistrict());
    locationText.setText(this.location);
  }

  /**
   * May be set after construction; until then, sends, voice results and picture taps are dropped.
   */
  public void setListener(CommentListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.chat_face:
      // Opening the emoji panel hides the keyboard and turns the face button into a keyboard icon
      // for switching back; a second tap reopens the keyboard. Both branches hide the recorder and
      // show the edit text.
      if (expressionPanel.getVisibility() == View.GONE)
      {
        hideKeyboard();

        faceButton.setImageResource(R.drawable.btn_keyboard);
        voiceButton.setImageResource(R.drawable.btn_voice);
        voiceRecorder.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        expressionPanel.setVisibility(View.VISIBLE);
        morePanel.setVisibility(View.GONE);
      }
      else
      {
        faceButton.setImageResource(R.drawable.btn_face);
        voiceButton.setImageResource(R.drawable.btn_voice);
        showKeyboard();
        editText.setVisibility(View.VISIBLE);
        voiceRecorder.setVisibility(View.GONE);
        expressionPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
      }
      break;
    case R.id.comment_edt:
      // Tapping the field closes the more and emoji panels and restores the face icon, leaving
      // only the keyboard in use.
      if (morePanel.getVisibility() == View.VISIBLE)
      {
        morePanel.setVisibility(View.GONE);
      }
      if (expressionPanel.getVisibility() == View.VISIBLE)
      {
        expressionPanel.setVisibility(View.GONE);
        faceButton.setImageResource(R.drawable.btn_face);
      }
      break;
    case R.id.send_btn:
      // Without a listener the tap does nothing and the text stays; with one, the text is sent,
      // then cleared, and the popup closes.
      if (listener != null)
      {
        listener.onCommentSent(editText.getText().toString(), location);
        editText.setText("");
        this.dismiss();
      }
      break;
    case R.id.more_btn:
      // Works the same way as the emoji toggle, with the more panel in its place; the face icon is
      // reset because the emoji panel is closed.
      if (morePanel.getVisibility() == View.GONE)
      {
        hideKeyboard();

        faceButton.setImageResource(R.drawable.btn_face);
        voiceButton.setImageResource(R.drawable.btn_voice);
          voiceRecorder.setVisibility(View.GONE);
          editText.setVisibility(View.VISIBLE);
        expressionPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.VISIBLE);
      }else{
        faceButton.setImageResource(R.drawable.btn_face);
        voiceButton.setImageResource(R.drawable.btn_voice);
        showKeyboard();
        editText.setVisibility(View.VISIBLE);
        voiceRecorder.setVisibility(View.GONE);
        expressionPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
      }

      break;
    case R.id.picture_btn:
      if (listener != null)
      {
        listener.onPictureRequested();
      }
      break;
    case R.id.loaction_btn:
      // Each tap restarts the location request and spins the loading image until onLocation stops
      // both.
      locationHelper.start();
      locationPanel.setVisibility(View.VISIBLE);
      loadingImage.setVisibility(View.VISIBLE);
      Animation _myAnim = AnimationUtils.loadAnimation(activity, R.anim.rotateanimation);
      loadingImage.startAnimation(_myAnim);
      break;
    case R.id.voice_btn:
      // Voice mode hides the edit text and shows the recorder, and the voice button shows a
      // keyboard icon; tapping again restores text input.
      if (voiceRecorder.getVisibility() == View.GONE)
      {
        hideKeyboard();

        faceButton.setImageResource(R.drawable.btn_face);
        voiceButton.setImageResource(R.drawable.btn_keyboard);
          voiceRecorder.setVisibility(View.VISIBLE);
        expressionPanel.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
      }else{
        faceButton.setImageResource(R.drawable.btn_face);
        voiceButton.setImageResource(R.drawable.btn_voice);
        showKeyboard();
        editText.setVisibility(View.VISIBLE);
        voiceRecorder.setVisibility(View.GONE);
        expressionPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
      }

      break;
    }
  }

  public void setImages(ArrayList<String> images)
  {
    // Assigns the given list to the adapter's items and redraws the grid.
    imageAdapter.items = images;
    imageAdapter.notifyDataSetChanged();
  }

  public void showKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is already
    // shown hides it instead.
    imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // The edit text's window token identifies which window's keyboard to close.
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * Implemented by the host to receive picture requests, recorded voice file paths and sent
   * comments with their location text.
   */
  public interface CommentListener
  {
    void onPictureRequested();
    void onVoiceRecorded(String path);

    void onCommentSent(String content, String location);
  }
}
