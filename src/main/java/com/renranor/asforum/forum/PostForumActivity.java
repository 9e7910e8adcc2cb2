/*
 * Post composer: the user enters a title and content, picks a board from a spinner, and may attach
 * images, one voice clip and one video; submitPost turns these into Base64 strings and sends a
 * PublishNate request through ServerDao. The board list comes from HomeModuleDao's type "0" rows;
 * when there are none, initViews requests GetPlateList and saveModules merges the reply into the
 * database before the spinner is built. Server replies reach serverDaoRequestListener, which maps
 * them to message codes for messageHandler, and the handler closes the loading dialog on every
 * message. Voice playback goes through VoicePlayer, whose callbacks start and stop the icon
 * animation; the a_2 fields that submitPost reads are cleared in onImagesResult and onDestroy.
 */
package com.renranor.asforum.forum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.PhotoGridAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.database.HomeModuleDao;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.emoji.SounderFileUtil;
import com.renranor.asforum.emoji.WatermarkUtil;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.forum.video.VideoFragment;
import com.renranor.asforum.forum.video.VideoFragment_;
import com.renranor.asforum.forum.voice.VoicePlayer;
import com.renranor.asforum.popup.VoicePopup;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;
import me.nereo.multi_image_selector.recordervideo.RecorderVideoActivity;

import org.androidannotations.api.BackgroundExecutor;

@SuppressWarnings("deprecation")
public class PostForumActivity extends BaseActivity implements
		VoicePlayer.PlayListener, IServerDaoRequestListener {
	ServerDao serverDao;
	SelectedSchoolEntity schoolEntity;
	UserInfoEntity userInfo;

	View titleBar;
	TextView titleText;
	TextView publishText;
	EditText contentEdit;
	NoScrollGridView imageGrid;
	View contentLayout;
	ImageView voicePreview;
	ImageView voiceIcon;
	FrameLayout recordContainer;
	EditText titleEdit;
	Spinner moduleSpinner;
	ImageButton addVideoButton;
	ImageButton deleteVideoButton;
	ImageView videoThumb;
	/**
	 * May already hold a value on entry, which setupModuleSpinner uses to preselect a board; the
	 * spinner listener overwrites it on each selection, and it is sent with the post.
	 */
	String sectionId;
	String sectionName;

	private ArrayAdapter<String> spinnerAdapter;
	LoadingDialog loadingDialog;
	List<String> imagePaths = new ArrayList<String>();
	List<String> imageTitles = new ArrayList<String>();
	private PhotoGridAdapter imageAdapter;
	/**
	 * Parallel lists: index i in each describes the same board, which SpinnerSelectedListener
	 * relies on.
	 */
	private ArrayList<String> moduleNames,moduleIds;
	/**
	 * voiceBase64 stays null when no clip was recorded or encoding failed, and it is sent that
	 * way.
	 */
	private String title, content,voiceBase64,videoPath;
	private VoicePlayer voicePlayer;
	private String voicePath;
	private AnimationDrawable voiceAnimation;
	private ArrayList<HomeModuleEntity> moduleEntities;
	/**
	 * All four lists are rebuilt on each submitPost, so an earlier attempt leaves nothing behind.
	 */
	private ArrayList<String> picBase64List,picFormats,
							videoBase64List,videoFormats;
	
	void initViews(){
		contentLayout.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		titleText.setText("发帖子");
		publishText.setText("发表");

		// Only type "0" boards are offered; when none are stored, the dialog stays open until the
		// reply, and the handler builds the spinner on both success and failure.
		moduleEntities = (ArrayList<HomeModuleEntity>) HomeModuleDao.getInstance(this).queryByType("0");
		if (moduleEntities!=null&&moduleEntities.size()>=1) {
			setupModuleSpinner();
		} else {
			loadingDialog.showWithMessage("数据加载中...");
			requestModuleList();
		}
		// onResume calls refresh on this adapter, so it must exist by then.
		imageAdapter = new PhotoGridAdapter(this);
		imageGrid.setAdapter(imageAdapter);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each ACTION_DOWN outside the focused view the keyboard is hidden; the event still
		// goes to super, so the touch is not consumed.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){  
		     View v = getCurrentFocus();  
		     if(KeyboardHelper.isTouchOutside(v, ev)){  
		        KeyboardHelper.hideViewKeyboard(v);  
		     }  
		}  
		return super.dispatchTouchEvent(ev);
	}
	void requestModuleList() {
		Map<String, Object> post = new HashMap<String, Object>();
		// The same string is what serverDaoRequestListener compares judge1 with and what onDestroy
		// cancels by.
		post.put("JUDGEMETHOD", "GetPlateList");
		post.put("School_id", schoolEntity.schoolId);
		TagLogger.getInstance("INFO").info(post.toString() + "");
		serverDao.ServerRequestCallback(post, this);
	}

	private class SpinnerSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The spinner position indexes both parallel lists directly.
			sectionId = moduleIds.get(position);
			sectionName = moduleNames.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// With nothing selected, both become empty strings and are posted as such.
			sectionId = "";
			sectionName = "";
		}

	}

	/**
	 * If the database is empty, each board is inserted with positions counting up from 1;
	 * otherwise a board with a known Section_id is updated in place and an unknown one is appended
	 * after the current count. Each value is stored as a string through +"", so a missing key
	 * becomes "null".
	 */
	private void saveModules(List<Map<String, Object>> platelist) {
		moduleEntities = (ArrayList<HomeModuleEntity>) HomeModuleDao.getInstance(this).queryAll();
		int modulecount=0;
		if (moduleEntities!=null) {
			modulecount = moduleEntities.size();
		}
		TagLogger.getInstance("INFO").info(modulecount+"--:"+moduleEntities.toString());
		if (modulecount == 0) {
			int count = 1;
			for (Map<String, Object> moduleMap : platelist) {
				HomeModuleEntity entity = new HomeModuleEntity();
				entity.imgUrl = moduleMap.get("Icon")+"";
				entity.moduleid = moduleMap.get("Section_id")+"";
				entity.title = moduleMap.get("Title")+"";
				entity.modle = HomeModuleEntity.HomeModle.FORUM;
				entity.topiccount = moduleMap.get("Topic_count")+"";
				entity.todaycount = moduleMap.get("Today_count")+"";
				entity.isHot = moduleMap.get("Ishot")+"";
				entity.content = moduleMap.get("Content")+"";
				entity.type =moduleMap.get("Type")+"";
				entity.position=count;
				entity.schoolid= schoolEntity.schoolId;
				HomeModuleDao.getInstance(this).insert(entity);
				count++;
			}
		} else {
			for (Map<String, Object> moduleMap : platelist) {
				String moduleid = moduleMap.get("Section_id")+"";
				HomeModuleDao.getInstance(this).queryByModuleId(moduleid);
				HomeModuleEntity mEntity = null;
				boolean dataexist = false;
				// Linear search by moduleid; the first match wins.
				for (HomeModuleEntity moduleEntity : moduleEntities) {
					if (moduleid.equals(moduleEntity.moduleid)) {
						dataexist = true;
						mEntity = moduleEntity;
						break;
					}
				}
				// An existing row keeps its position and schoolid, so the user's ordering survives
				// a refresh.
				if (dataexist) {
					mEntity.imgUrl = moduleMap.get("Icon")+"";
					mEntity.moduleid = moduleMap.get("Section_id")+"";
					mEntity.title = moduleMap.get("Title")+"";
					mEntity.modle = HomeModuleEntity.HomeModle.FORUM;
					mEntity.topiccount = moduleMap.get("Topic_count")+"";
					mEntity.todaycount = moduleMap.get("Today_count")+"";
					mEntity.isHot = moduleMap.get("Ishot")+"";
					mEntity.content = moduleMap.get("Content")+"";
					mEntity.type =moduleMap.get("Type")+"";
					HomeModuleDao.getInstance(this).update(mEntity);
				}else {
					HomeModuleEntity entity = new HomeModuleEntity();
					entity.imgUrl = moduleMap.get("Icon")+"";
					entity.moduleid = moduleMap.get("Section_id")+"";
					entity.title = moduleMap.get("Title")+"";
					entity.modle = HomeModuleEntity.HomeModle.FORUM;
					entity.topiccount = moduleMap.get("Topic_count")+"";
					entity.todaycount = moduleMap.get("Today_count")+"";
					entity.isHot = moduleMap.get("Ishot")+"";
					entity.content = moduleMap.get("Content")+"";
					entity.type =moduleMap.get("Type")+"";
					// Example: with 5 stored boards and 2 new ones in the reply, the new boards
					// get positions 6 and 7.
					modulecount++;
					entity.position =modulecount;
					entity.schoolid= schoolEntity.schoolId;
					HomeModuleDao.getInstance(this).insert(entity);
				}
			}
		}

	}

	private void handleVoiceRecorded(String savePath) {
		// The whole recording is held as Base64 until submit. If encoding throws, no clip is kept
		// and the preview is not shown.
		voicePath = SounderFileUtil.getSounderFilePath(savePath);
		File file = new File(voicePath);
		
		try {
			voiceBase64 = encodeFileToBase64(file);
			voicePreview.setImageResource(R.drawable.voice_pre3x);
			voiceIcon.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			voiceBase64 = null;
			e.printStackTrace();
		}
	}
	/**
	 * The whole file is read into one array sized by its length; Base64.DEFAULT wraps the output
	 * with line breaks.
	 */
	public static String encodeFileToBase64(File image) throws Exception { 
		FileInputStream imageInFile = new FileInputStream(image); 
	    byte[] imageData = new byte[(int) image.length()]; 
	    imageInFile.read(imageData); 
	    imageInFile.close(); 
	    String encodedBase64 = Base64.encodeToString(imageData, Base64.DEFAULT); 
	    return encodedBase64; 
	  } 
	private void setupModuleSpinner() {
		moduleNames = new ArrayList<String>();
		moduleIds = new ArrayList<String>();
		// Re-queried instead of reusing the earlier result, because after a successful
		// GetPlateList the database holds newly inserted rows.
		moduleEntities = (ArrayList<HomeModuleEntity>)HomeModuleDao.getInstance(this).queryByType("0");
		for (HomeModuleEntity moduleEntity : moduleEntities) {
			moduleNames.add(moduleEntity.title);
			moduleIds.add(moduleEntity.moduleid);
		}
		
		spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinneradapter, moduleNames);
		spinnerAdapter.setDropDownViewResource(R.layout.item_spinnerselect);
		moduleSpinner.setAdapter(spinnerAdapter);
		moduleSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// Preselection happens only when both id and name are set; if the id is not in the list,
		// position stays 0 and the first board is selected.
		if (StringUtils.isEmpty(sectionId) || StringUtils.isEmpty(sectionName)) {
		} else {
			int position = 0;
			for (int i = 0; i < moduleIds.size(); i++) {
				if (sectionId.equals(moduleIds.get(i))) {
					position = i;
					break;
				}
			}
			moduleSpinner.setSelection(position);
		}
	}

	/**
	 * The selector is started with request code 2 inside pickImages.
	 */
	void startImagePick(int requestCode) {
		hideKeyboard();
		pickImages();
	}

	void onImagesResult(int resultCode, Intent data) {
		
		// On cancel nothing changes and the earlier selection is kept.
		if (resultCode == Activity.RESULT_OK) {
			a_2.c.clear();
			a_2.f.clear();
			a_2.a = 0;
	        // After the three resets, a_2.f is replaced by the returned select_result list.
	        a_2.f = data.getStringArrayListExtra("select_result");
	        TagLogger.getInstance("").info(a_2.f.toString());
		}
	}
	
	void onVideoResult(int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			videoPath = data.getStringExtra("path");
			addVideoButton.setVisibility(View.GONE);
			deleteVideoButton.setVisibility(View.VISIBLE);
			videoThumb.setVisibility(View.VISIBLE);
			
			WindowManager wm = this.getWindow().getWindowManager();
			wm.getDefaultDisplay().getWidth();
			// The thumbnail is made at 320 by 240 with the micro thumbnail kind.
			Bitmap bitmap = me.nereo.multi_image_selector.c.d.a(videoPath, 320,
					240, MediaStore.Video.Thumbnails.MICRO_KIND);
			
			BitmapDrawable bd= new BitmapDrawable(bitmap);
			videoThumb.setImageDrawable(bd);
		}
	}

	void deleteVideo() {
		// Clearing videoPath keeps submitPost and showVideoFragment from using the removed file.
		videoPath = null;
		videoThumb.setVisibility(View.GONE);
		deleteVideoButton.setVisibility(View.GONE);
		addVideoButton.setVisibility(View.VISIBLE);
	}

	private void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        final Activity thisActivity = PostForumActivity.this;
        // The explanation dialog appears only when the system asks for one; cancelling it requests
        // nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission)) {
            new AlertDialog.Builder(thisActivity)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(thisActivity,
                                    new String[]{permission},
                                    requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(thisActivity, new String[]{permission}, requestCode);
        }
    }

	private void pickImages() {
		// Below API 16 the storage permission check is skipped and the picker opens directly.
		if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
			requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
        } else {
			MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(true);
            // At most 6 images, with a camera option in multi mode; a_2.f is passed as the origin
            // list.
            selector.count(6);
            selector.multi();
            selector.origin(a_2.f);
            selector.start(this, 2);
        }
	}

	void onVoiceClick() {
		// voiceIcon's visibility marks whether a clip exists: GONE opens the recorder popup, and
		// handleVoiceRecorded makes it visible after a successful encode so later taps play or
		// stop.
		if (voiceIcon.getVisibility()==View.GONE) {

			VoicePopup voicePopup = new VoicePopup(this,recordContainer);
			voicePopup.setListener(new VoicePopup.VoiceListener() {
				@Override
				public void onRecordEnd(String voicePath) {
					TagLogger.getInstance("INFO").info(voicePath);
					handleVoiceRecorded(voicePath);
				}
			});
		} else {
			playOrStopVoice();
		}
	}

	void playOrStopVoice() {
		// A new VoicePlayer is created for every play, after the earlier one, even one still
		// preparing, is released; stop is reached only while the current one is playing.
		if (voicePlayer==null||voicePlayer.mediaPlayer==null||!voicePlayer.mediaPlayer.isPlaying()) {
			if (voicePlayer!=null&&voicePlayer.mediaPlayer!=null) {
				voicePlayer.mediaPlayer.release();
			}
			voicePlayer = new VoicePlayer(this);
			voicePlayer.play(voicePath);
		} else {
			if (voicePlayer!=null) {
				voicePlayer.stop();
				// The cast relies on the icon still showing the animation that onPrepared set.
				voiceAnimation = (AnimationDrawable)voiceIcon.getDrawable();
				voiceAnimation.stop();
				voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.yuyin_icon_30));
			}
		}
	}


	@Override
	public void onPrepared(MediaPlayer player) {
		TagLogger.getInstance("INFO").info("onPrepared");
		// The animation starts only once the player is prepared, not on the tap.
		voiceIcon.setImageResource(R.anim.playanimation);
		voiceAnimation = (AnimationDrawable)voiceIcon.getDrawable();
			voiceAnimation.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		TagLogger.getInstance("INFO").info("onCompletion");
		// On completion the icon goes back to the static image.
		voiceAnimation = (AnimationDrawable)voiceIcon.getDrawable();
		voiceAnimation.stop();
		voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.yuyin_icon_30));
	}
	void validateAndPublish() {
		title = titleEdit.getText().toString();
		content = contentEdit.getText().toString();
		// Only the title is required; the loading dialog then stays until the handler receives a
		// message.
		if (StringUtils.isEmpty(title)) {
			StringUtils.showToast("请添加标题！");
		} else {
			loadingDialog.showWithMessage("发表中...");
			submitPost();
		}
	}

	void submitPost() {
		picBase64List = new ArrayList<String>();
		picFormats = new ArrayList<String>();
		videoFormats = new ArrayList<String>();
		videoBase64List = new ArrayList<String>();
		// Each bitmap gets the watermark at offset 10,10, is compressed as JPEG at quality 60 and
		// Base64-encoded, and a "png" entry is added so both lists keep the same length.
		for (int i = 0; i < a_2.c.size(); i++) {
			ArrayList<String> arrayList = new ArrayList<String>();
			Bitmap bitmap = a_2.c.get(i);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap waterMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin);
			WatermarkUtil.addWatermark(this, bitmap, waterMarkBitmap, 10, 10).compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] b = baos.toByteArray();
			String encodeToString = Base64.encodeToString(b, Base64.DEFAULT);
			picBase64List.add(encodeToString);
			picFormats.add("png");
		}
		// A video is added only if its file still exists. An encoding failure stops the post and
		// shows a message.
		if (!StringUtils.isEmpty(videoPath)) {
			File videoFile = new File(videoPath);
			if (videoFile.exists()) {
				try {
					String video64 = encodeFileToBase64(videoFile);
					videoBase64List.add(video64);
					videoFormats.add("mp4");
				} catch (Exception e) {
					e.printStackTrace();
					Map<String, Object> errorMap = new HashMap<String, Object>();
					errorMap.put("ErrorMessage", "视频读取失败！");
					// Message 1 reaches handler case 1, which closes the dialog and shows the
					// ErrorMessage text.
					messageHandler.obtainMessage(1, errorMap).sendToTarget();
					return;
				}
			}
		}

		Map<String, Object> post = new HashMap<String, Object>();

		post.put("JUDGEMETHOD", "PublishNate");
		post.put("Userid", userInfo.userId);
		post.put("Session", userInfo.session);
		post.put("Section_id", sectionId);// 版块id
		post.put("section_name", sectionName);
		post.put("School_id", schoolEntity.schoolId);
		post.put("school_name", schoolEntity.schoolName);
		post.put("Author", userInfo.nickName);// 用户昵称
		post.put("Authorpic", userInfo.headPicture);// 用户头像
		post.put("Title", title);// 标题
		post.put("Content", content);// 内容
		post.put("Voice", voiceBase64);
		post.put("Pic", picBase64List);// 图片列表
		post.put("Pic_format", picFormats);// 图片格式
		post.put("Video", videoBase64List);// 视频
		post.put("Video_format", videoFormats);// 视频格式
		// 日志中不输出会话凭据
		Map<String, Object> loggedPost = new HashMap<String, Object>(post);
		loggedPost.remove("Session");
		TagLogger.getInstance("INFO").info(loggedPost.toString() + "");
		// The reply comes back through serverDaoRequestListener with judge1 checked against
		// PublishNate.
		serverDao.ServerRequestCallback(post, this);
	}

	void exitPage() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// When backPress returns true the player handled the press and the activity stays open.
		if (!JCVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting these shared fields means the next composer starts with no leftover selection.
		a_2.c.clear();
		a_2.f.clear();
		a_2.a = 0;
		//清除网络请求的所有请求
		BackgroundExecutor.cancelAll("GetPlateList", true);
		// true lets running tasks with that id be interrupted as well as pending ones.
		BackgroundExecutor.cancelAll("PublishNate", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Videos are released whenever the activity leaves the foreground.
		JCVideoPlayer.releaseAllVideos();

	}
	@Override
	protected void onResume() {
		// Refreshes the image grid whenever the activity comes back to the foreground; onResume
		// comes after onActivityResult, so a new picture selection is already in a_2.f.
		imageAdapter.refresh();
		super.onResume();
	}
	@Override
	public void serverDaoRequestListener(Map<String, Object> dataMap,
			String judge1, int status) {
		TagLogger.getInstance("serverDaoRequestListener").info(dataMap.toString());
		Message message = messageHandler.obtainMessage();
		// Status 1 or 2 always becomes message 1 and a toast. Otherwise, GetPlateList with
		// ErrorCode "0000" gives 1001 and any other code gives 1002; PublishNate with "0000" gives
		// 1003 and anything else gives 1. An unknown judge1 leaves what at 0, which only closes
		// the dialog.
		if (status == 1 || status == 2) {
			message.what = 1;
			message.obj = dataMap;
			messageHandler.sendMessage(message);
		} else {
			if ("GetPlateList".equals(judge1)) {
				if ("0000".equals(dataMap.get("ErrorCode"))) {
					message.what = 1001;
				} else {
					message.what = 1002;
				}
			} else if ("PublishNate".equals(judge1)) {
				if ("0000".equals(dataMap.get("ErrorCode"))) {
					message.what = 1003;
				} else {
					message.what = 1;
				}
			} 
			message.obj = dataMap;
			messageHandler.sendMessage(message);
		}
	}
	/**
	 * Created while the activity's fields are initialised, so it handles messages on that thread's
	 * looper even when serverDaoRequestListener is called elsewhere.
	 */
	private Handler messageHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// The dialog is closed before the switch, so every code, including unknown ones, ends
			// the loading state.
			loadingDialog.cancelDialog();
			switch (msg.what) {
			case 1: {
				if (map != null) {
					StringUtils.showToast(String.valueOf(map.get("ErrorMessage")));
				}
				break;
			}
			case 1001: {
				if (map != null) {
					// The reply's Platelist is merged into the database, and the spinner is
					// rebuilt from the stored type "0" rows.
					List<Map<String, Object>> platelist = (List<Map<String, Object>>) map.get("Platelist");
					saveModules(platelist);
					setupModuleSpinner();
				}
				break;
			}
			case 1002:
				// On failure the spinner is still built from whatever the database already holds.
				setupModuleSpinner();
				break;
			case 1003: {
				if (map != null) {
					// On success the server message is shown and the page closes; with a null map
					// the page stays open.
					StringUtils.showToast(String.valueOf(map.get("ErrorMessage")));
					finish();
				}
				break;
			}

			default:
				break;
			}

		}
	};
	void showVideoFragment() {
		// Shown only when a video is attached; the fragment replaces the contents of mainLayout.
		if (videoPath != null && !videoPath.equalsIgnoreCase("")) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			VideoFragment videoFragment = VideoFragment_
					.builder().setVideoPath(videoPath).build();
			transaction.replace(R.id.mainLayout, videoFragment);
			transaction.commit();
		}
	}

	public void hideKeyboard() {

		// 隐藏键盘
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no
		// view has focus.
		if ((getWindow().getAttributes().softInputMode) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				input.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onRefresh() {
	}
	
	void startVideoRecord() {
		// onVideoResult reads the file path from the "path" extra of such a result.
		startActivityForResult(new Intent(this, RecorderVideoActivity.class), 3);
	}
}
