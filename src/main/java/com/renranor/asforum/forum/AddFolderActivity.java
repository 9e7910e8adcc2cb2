/*
 * Collects a new document post: a title, body text, a category chosen through two linked spinners,
 * images from a multi-image picker and files of allowed types from a file chooser. Chosen files
 * live in selectedFiles, shown by fileAdapter, while the images to upload are read from the static
 * list a_2.c, which onDestroy resets. submitDossier checks the title, shows a progress dialog and
 * calls uploadDossier. uploadDossier Base64-encodes images and files into parallel lists and sends
 * them with the form fields as one UpdateDossier request. The server callback becomes a Message on
 * the main-thread handler, which closes the dialog and then either shows the error or finishes.
 */
package com.renranor.asforum.forum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.FileListAdapter;
import com.renranor.asforum.adapter.ShopImageAdapter;
import com.renranor.asforum.bean.DocumentChildBean;
import com.renranor.asforum.bean.DocumentGroupBean;
import com.renranor.asforum.bean.FileBean;
import com.renranor.asforum.emoji.FileUtils;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;

public class AddFolderActivity extends Activity implements IServerDaoRequestListener {
	
	
	EditText titleEdit;
	EditText contentEdit;
	Spinner groupSpinner;
	Spinner childSpinner;
	View fileButton;
	NoScrollListView fileList;
	NoScrollGridView imageGrid;
	
	LoadingDialog progress;
	
	ServerDao serverDao;
	
	UserInfoEntity userInfo;
	
	SelectedSchoolEntity selectedSchool;
	
	String sectionId;
	
	/**
	 * Category tree: once initGroupSpinner has run, index i here matches index i in groupNames and
	 * childNames.
	 */
	ArrayList<DocumentGroupBean> groups;
	
	private ShopImageAdapter imageAdapter;
	
	private ArrayAdapter<String> groupAdapter;
	private List<String> groupNames;
	private List<List<String>> childNames;
	/**
	 * groupId and childId are sent as Dossier_oneid and Dossier_twoid; childId is reset to null
	 * whenever the group changes.
	 */
	private String groupId;
	private String childId;
	private String fileTitle;
	private String fileContent;
	
	private FileListAdapter fileAdapter;
	/**
	 * Files chosen so far, with each fileUrl appearing at most once.
	 */
	private ArrayList<FileBean> selectedFiles = new ArrayList<>();
	/**
	 * Lower-case extensions only, and the check against them is case-sensitive.
	 */
	private String[] allowedExtensions = {"doc","docx","xls","xlsx","pdf","ppt","pptx","txt"};
	
	
	
	/**
	 * Reads the whole file into one array sized by file.length() and returns its Base64 text. With
	 * Base64.DEFAULT the output is wrapped into lines with newline characters.
	 */
	public static String encodeFileBase64(File file) throws Exception {
	  FileInputStream inputFile = new FileInputStream(file);
	  byte[] buffer = new byte[(int)file.length()];
	  inputFile.read(buffer);
	  inputFile.close();
	  
	  return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
	
	
	private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says an explanation is due, a dialog shows the rationale, and only its
        // OK button asks again; cancel just closes it. Otherwise the permission is requested at
        // once. Either way the outcome is reported under requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AddFolderActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
	
	
	private class GroupSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
			// position indexes groups, childNames and the group spinner alike, since
			// initGroupSpinner builds them all in one loop.
			groupId = groups.get(position).id;
			// Cleared so a child id from the previous group is never sent with the new one. It
			// stays null until the child spinner reports a selection, and for a group with no
			// children it stays null for good.
			childId = null;
			
			ArrayAdapter<String> childAdapter = new ArrayAdapter<>(AddFolderActivity.this, R.layout.item_spinneradapter, childNames.get(position));
			childAdapter.setDropDownViewResource(R.layout.item_spinnerselect);
			childSpinner.setAdapter(childAdapter);
			childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
					// pos indexes the child names, which were built in fileChilds order, so it
					// selects the matching child bean; position is captured from the enclosing
					// call.
					childId = groups.get(position).fileChilds.get(pos).id;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	private void initGroupSpinner(){
		groupNames = new ArrayList<>();
		childNames = new ArrayList<>();
		// One loop fills both name lists, so groupNames.get(i) and childNames.get(i) both describe
		// groups.get(i).
		for (DocumentGroupBean group : groups) {
			groupNames.add(group.name);
			List<String> names = new ArrayList<>();
			for (DocumentChildBean child : group.fileChilds) {
				names.add(child.name);
			}
			childNames.add(names);
		}
		groupAdapter = new ArrayAdapter<>(this, R.layout.item_spinneradapter, groupNames);
		groupAdapter.setDropDownViewResource(R.layout.item_spinnerselect);
		groupSpinner.setAdapter(groupAdapter);
		groupSpinner.setOnItemSelectedListener(new GroupSelectedListener());
	}
	
	
	private void pickImages(){
		//打开图片选择器
		if(Build.VERSION.SDK_INT >= 16){
			int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		  if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
		      requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
		      // Without the permission the picker does not open; the user has to tap again after
		      // granting it.
		      return;
		  }
		}
		MultiImageSelector selector = MultiImageSelector.create(this);
		selector.showCamera(true);
		// Allows up to 9 images in multi-select mode with the camera tile shown; the result comes
		// back under request code 2.
		selector.count(9);
		selector.multi();
		selector.origin(a_2.f);
		selector.start(this, 2);
	}
	
	void initViews(){
		initGroupSpinner();
		imageAdapter = new ShopImageAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		
		fileAdapter = new FileListAdapter(this, selectedFiles, R.layout.item_file);
		fileList.setAdapter(fileAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the cell at index a_2.c.size() opens the picker, after first hiding the
				// keyboard; clicks on other cells do nothing here.
				if (position == a_2.c.size()) {
					Log.i("INFO", "position  " + position);
					hideKeyboard();
					pickImages();
				}
			}
		});
	}
	
	
	/* 选择返回图片数据回调 */
	void onImagePicked(int resultCode, Intent data){
		// On RESULT_OK, a_2 is reset and a_2.f is replaced by the list in the select_result extra;
		// a cancelled pick changes nothing.
		if (resultCode == RESULT_OK) {
			// 获取返回的图片列表
			a_2.c.clear();
			a_2.f.clear();
			a_2.a = 0;
			a_2.f = data.getStringArrayListExtra("select_result");
			TagLogger.getInstance("").info(a_2.f.toString());
		}
	}
	
	/* 打开文件 */
	void pickFile(){
		// Disabled so repeated taps cannot open several choosers; onFilePicked, or the catch
		// below, enables it again.
		fileButton.setClickable(false);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			// Request code 4 marks the file result. If no app handles ACTION_GET_CONTENT, the
			// catch re-enables the button and asks the user to install a file manager.
			startActivityForResult(intent, 4);
		} catch (Exception ex) {
			ex.printStackTrace();
			fileButton.setClickable(true);
			StringUtils.showToast("请安装文件管理器");
		}
	}
	
	
	/* 选择文件返回 */
	void onFilePicked(int resultCode, Intent data){
		// Re-enabled for every result, a cancelled one included.
		fileButton.setClickable(true);
		if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				TagLogger.getInstance("onActivityResult").info("FileUtils--uri---"+FileUtils.getPath(this, uri)+"");
				String filepath = FileUtils.getPath(AddFolderActivity.this, uri);
				File file = new File(filepath);
				TagLogger.getInstance("onActivityResult").info(file.getAbsolutePath()+"");
				// The name is the text after the last '/', and the extension is the text after the
				// last '.'. Example: /sdcard/Docs/plan.v2.pdf gives plan.v2.pdf and pdf. A name
				// without a dot, such as README, yields the whole name as its extension, which is
				// rejected, and so is PDF in capitals.
				String fileName = filepath.substring(filepath.lastIndexOf("/")+1);
				String postfix = fileName.substring(fileName.lastIndexOf(".")+1);
				if (Arrays.asList(allowedExtensions).contains(postfix)) {
					FileBean fileBean = new FileBean();
					fileBean.fileUrl = filepath;
					fileBean.name = fileName;
					fileBean.postfix = postfix;
					boolean isContain = false;
					// Duplicates are judged by full path; a repeat is not added, but the list view
					// is still refreshed.
					for (FileBean item : selectedFiles) {
						if (fileBean.fileUrl.equals(item.fileUrl)) {
							isContain = true;
						}
					}
					if (!isContain) {
						selectedFiles.add(fileBean);
					}
					fileAdapter.items = selectedFiles;
					fileAdapter.notifyDataSetChanged();
				}else{
					StringUtils.showToast("不支持此类型");
				}
			
		}
	}
	
	
		/* 隐藏键盘 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skipped when the soft input mode is already STATE_HIDDEN or nothing has focus, since
		// hiding needs a focused view's window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	
	void closeActivity(){
		finish();
	}

	/**
	 * Non-generic, so that the AndroidAnnotations HasViews of the generated subclass is satisfied.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	
	void submitDossier(){
		fileTitle = titleEdit.getText().toString();
		fileContent = contentEdit.getText().toString();
		// An empty title stops here with a toast; no dialog is shown and nothing is sent.
		if (StringUtils.isEmpty(fileTitle)) {
			StringUtils.showToast("请添加标题！");
		} else {
			// The dialog stays up until the handler receives a reply message and cancels it.
			progress.showWithMessage("发表中...");
			uploadDossier();
		}
	}
	
	
	/**
	 * Lists filled by uploadDossier, with entry i of each file list describing the same file.
	 */
	private ArrayList<String> imageBase64s;
	private ArrayList<String> imageFormats;
	
	private ArrayList<String> fileBase64s;
	private ArrayList<String> fileFormats;
	private ArrayList<String> fileNames;
	
	void uploadDossier(){
		// 在这儿将 图片转成base64
		imageBase64s = new ArrayList<>();
		imageFormats = new ArrayList<>();
		fileFormats = new ArrayList<>();
		fileBase64s = new ArrayList<>();
		fileNames = new ArrayList<>();
		for (int i = 0; i < a_2.c.size(); i++) {
			Bitmap bitmap = a_2.c.get(i);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Each image is recompressed as JPEG at quality 60 before it is Base64-encoded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			byte[] datas = stream.toByteArray();
			String temp = Base64.encodeToString(datas, Base64.DEFAULT);
			imageBase64s.add(temp);
			
			imageFormats.add("png");
		}
		//处理文件
		for (FileBean fileBean : selectedFiles) {
			File file = new File(fileBean.fileUrl);
			// Files that no longer exist on disk are skipped without a message.
			if (file.exists()) {
				try {
					// The Base64 entry is added first, so if encoding throws, none of the three
					// lists gets an entry for that file and they stay aligned.
					fileBase64s.add(encodeFileBase64(file));
					// The name goes out without its extension: report.final.docx becomes
					// report.final, and a name with no dot is sent whole.
					fileNames.add(fileBean.name.lastIndexOf(".") < 0 ? fileBean.name : fileBean.name.substring(0,fileBean.name.lastIndexOf(".")));
					fileFormats.add(fileBean.postfix);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Map<String, Object> requestDate = new HashMap<String, Object>();
		requestDate.put("JUDGEMETHOD", "UpdateDossier");
		requestDate.put("Dossier_oneid", groupId);
		// childId may be null when no child was selected.
		requestDate.put("Dossier_twoid", childId);
		requestDate.put("Userid", userInfo.userId);
		requestDate.put("Session", userInfo.session);
		requestDate.put("School_id", selectedSchool.schoolId);
		requestDate.put("Section_id", sectionId);
		requestDate.put("File_title", fileTitle);
		requestDate.put("File_subtitle", "");
		requestDate.put("File_content", fileContent);
		
		requestDate.put("File_filesname", fileNames);
		requestDate.put("File_files", fileBase64s);
		requestDate.put("File_filesformat", fileFormats);
		
		requestDate.put("File_files_pic", imageBase64s);
		// the session token is kept out of the log
		Map<String, Object> logData = new HashMap<String, Object>(requestDate);
		logData.remove("Session");
		TagLogger.getInstance("INFO").info(""+logData.toString());
		// The reply arrives through serverDaoRequestListener.
		serverDao.ServerRequestCallback(requestDate, AddFolderActivity.this);
	}
	
	/**
	 * Built on the main thread while the activity is constructed, so the dialog, the toasts and
	 * finish all run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unchecked")
			Map<String, Object> responseBodyData = (Map<String, Object>) msg.obj;
			// Cancelled before the switch, so every reply, even one under an unknown code, ends
			// the progress dialog.
			progress.cancelDialog();
			switch (msg.what) {
				case 1://请求失败
					if (responseBodyData != null) {
						String errorMessage = String.valueOf(responseBodyData.get("ErrorMessage"));
						StringUtils.showToast(errorMessage);
					}
					
					break;
					
				// Success shows the server's message and closes the screen; a null map keeps the
				// screen open.
				case 1001:
					if (responseBodyData != null) {
						// 关闭当前页面,返回列表更新. 
						String errorMessage = String.valueOf(responseBodyData.get("ErrorMessage"));
						StringUtils.showToast(errorMessage);
						finish();
					}
					break;
					
				default:
					break;
			}
		};
		
		
	};
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The a_2 fields are static, so they outlive this activity; they are reset here so a later
		// screen starts from empty.
		a_2.c.clear();
		a_2.f.clear();
		a_2.a = 0;
		// Cancels background tasks registered under "UpdateDossier".
		BackgroundExecutor.cancelAll("UpdateDossier", true);
	}
	@Override
	protected void onRestart() {
		// Refreshes the image grid whenever the activity comes back from being stopped, for
		// example after the image picker closes.
		imageAdapter.refresh();
		super.onRestart();
	}
	
	
	
	@Override
	public void serverDaoRequestListener(Map<String, Object> dataMap, String where, int responseHttpState) {
		TagLogger.getInstance("serverDaoRequestListener").info(dataMap.toString());
		// A message obtained here is bound to handler and starts with what set to 0.
		Message msg = handler.obtainMessage();
		// states 1 and 2 are failed requests
		if (responseHttpState == 1 || responseHttpState == 2) {
			msg.what = 1;
			msg.obj = dataMap;
			handler.sendMessage(msg);
		} else {
			// A successful reply under any other tag leaves what at 0, so the handler only closes
			// the dialog.
			if ("UpdateDossier".equals(where)) {
				// Only the exact string "0000" counts as success; any other or missing ErrorCode
				// is shown as an error.
				if ("0000".equals(dataMap.get("ErrorCode"))) {
					msg.what = 1001;
				}else{
					msg.what = 1;
				}
			}
			msg.obj = dataMap;
			handler.sendMessage(msg);
		}
	}
	
}
