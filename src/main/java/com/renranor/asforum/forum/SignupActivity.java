/*
 * Collects a sign-up for a vote: name, phone, id number, address and introduction from the form,
 * plus pictures chosen through a multi-image selector. These are posted to the server as a
 * Registrate request. The subclass injects the services and vote id, binds the views, and runs
 * sendRegistration on a worker thread. The pick state lives in the static a_2 members, which this
 * activity resets on a successful pick and on destroy. The server reply comes back through
 * serverDaoRequestListener and is forwarded as a Message to messageHandler, so the toast, dialog
 * and finish run on the handler's thread.
 */
package com.renranor.asforum.forum;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.ImageGridAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.KeyboardHelper;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.c.a_2;

public class SignupActivity extends BaseActivity implements IServerDaoRequestListener
{
	SelectedSchoolEntity selectedSchool;
	ServerDao serverDao;
	UserInfoEntity userEntity;
	
	/**
	 * Filled by the subclass from the voteid extra and sent as Vote_id.
	 */
	String voteId;
	
	EditText nameEdit,phoneEdit,idNoEdit,addressEdit,introEdit;
	NoScrollGridView photoGrid;
	
	LoadingDialog loadingDialog;
	
	/**
	 * Copied from the form by submitRegistration and read by sendRegistration, which runs on
	 * another thread after the copy.
	 */
	private String name,phone,intro;
	
	private ImageGridAdapter photoAdapter;
	private ArrayList<String> base64Images;
	private ArrayList<String> imageFormats;
	
	private static final int REQUEST_PERMISSION = 101;
	private static final int REQUEST_IMAGES = 2;
	
	/**
	 * If the system says a rationale should be shown, the request waits for the dialog's OK
	 * button, and Cancel just closes the dialog. Otherwise the permission is requested straight
	 * away.
	 */
	private void requestPermission(String permission,String rationale, int requestCode) 
	{
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener()
			{
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SignupActivity.this, new String[]{permission}, requestCode);
                }
            })
            .setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
        }
        else 
        {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

	/**
	 * Below API 16, or with read access already granted, this opens the selector with the camera
	 * offered, up to 5 pictures, multi-select and a_2.f as the origin list. Its result returns
	 * with REQUEST_IMAGES, which the subclass routes to handleImageResult.
	 */
	private void pickImages()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,getString(R.string.mis_permission_rationale),REQUEST_PERMISSION);
		}
		else
		{
			MultiImageSelector selector = MultiImageSelector.create(this);
			selector.showCamera(true);
			selector.count(5);
			selector.multi();
			selector.origin(a_2.f);
			selector.start(this, REQUEST_IMAGES);
		}
	}
	
	/**
	 * Only RESULT_OK changes state: it empties a_2.c, resets a_2.a and replaces a_2.f with the
	 * select_result list. A cancelled pick therefore keeps the previous state.
	 */
	void handleImageResult(int resultCode, Intent data)
	{

		if (resultCode == RESULT_OK)
		{
			a_2.c.clear();
			a_2.f.clear();
			a_2.a=0;
			a_2.f = data.getStringArrayListExtra("select_result");
			TagLogger.getInstance("").info(a_2.f.toString());
		}
	}

	@Override
	protected void onRefresh()
	{

	}

	
	void initPhotoGrid()
	{
		photoAdapter=new ImageGridAdapter(this);
		photoGrid.setAdapter(photoAdapter);
	    // With three entries in a_2.c, taps on cells 0 to 2 do nothing and only position 3 opens
	    // the picker.
	    photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// the last cell is the "add image" cell
				if (position==a_2.c.size())
				{
					Log.i("INFO", "position  "+position);
					pickImages();
					
				}
			}
		});  
	}
	
	/**
	 * On each finger-down, hides the keyboard of the focused view when the touch falls outside it,
	 * then always lets normal dispatch continue.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (KeyboardHelper.isTouchOutside(v, ev))
            {
                KeyboardHelper.hideViewKeyboard(v);
            }
        }
        
        return super.dispatchTouchEvent(ev);
    }
	void goBack()
	{
		finish();
	}
	
	/**
	 * Name is checked before phone, and only the first missing one is reported; id number, address
	 * and introduction may be empty. On success the loading dialog is shown before the request
	 * starts, and messageHandler closes it when any reply arrives.
	 */
	void submitRegistration()
	{
		name=nameEdit.getText().toString();
		phone=phoneEdit.getText().toString();
		idNo=idNoEdit.getText().toString();
		address=addressEdit.getText().toString();
		intro=introEdit.getText().toString();
		
		if (StringUtils.isEmpty(name)) StringUtils.showToast("请输入姓名");
		else if (StringUtils.isEmpty(phone)) StringUtils.showToast("请输入电话");
		else
		{
			loadingDialog.showWithMessage("发起中~");
			sendRegistration();
		}
	}
	
	/**
	 * Each entry of a_2.c is compressed as JPEG at quality 60, Base64-encoded, and added with a
	 * matching format entry. Both lists stay the same length, so index i describes picture i.
	 */
	void sendRegistration()
	{
		base64Images=new ArrayList<String>();
		imageFormats=new ArrayList<String>();
		
		for (int i = 0; i<a_2.c.size(); i++)
		{
			ArrayList<Bitmap> images= new ArrayList<Bitmap>();
			Bitmap pngImage			= a_2.c.get(i);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pngImage.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] byteImage = baos.toByteArray();   
			String base64Image = Base64.encodeToString(byteImage,Base64.DEFAULT);
			base64Images.add(base64Image);
			imageFormats.add("png");
		}
		
		Map<String, Object> params = new HashMap<String, Object>();    
		params.put("JUDGEMETHOD", "Registrate");
		params.put("Userid", userEntity.userId);
		params.put("Session", userEntity.session);
		params.put("School_id", selectedSchool.schoolId);
		params.put("Vote_id", voteId);
		params.put("Vote_name", name);
		params.put("Vote_phone", phone);
		params.put("Vote_idno", idNo);
		params.put("Vote_address", address);
		params.put("Vote_explain", intro);
		params.put("Vote_listpic", base64Images);
		params.put("Vote_picformat", imageFormats);
		// keep the session token out of the log
		Map<String, Object> logParams = new HashMap<String, Object>(params);
		// The copy is separate from params, so removing Session here leaves it in the request sent
		// below.
		logParams.remove("Session");
		TagLogger.getInstance("INFO").info(""+logParams.toString());
		serverDao.ServerRequestCallback(params, this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// reset the shared image selection
		a_2.c.clear();
		a_2.f.clear();
		a_2.a=0;
		// Cancels tasks with the Registrate id, the id the subclass gives the background task that
		// runs sendRegistration.
		BackgroundExecutor.cancelAll("Registrate", true);
	}
	
	@Override
	protected void onRestart()
	{
		photoAdapter.refresh();
		super.onRestart();
	}

	private String idNo = "",address="";
	/**
	 * Bound to the looper of the thread that creates the activity, so replies posted from a worker
	 * thread are handled there. Every message closes the loading dialog first. Code 1 shows the
	 * server's ErrorMessage, and 1001 shows it and closes the activity.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Map<String, Object> reponseMap = (Map<String, Object>) msg.obj;
			loadingDialog.cancelDialog();
			switch (msg.what)
			{
				case 1:
					if (reponseMap != null)
					{
						StringUtils.showToast("" + reponseMap.get("ErrorMessage"));
					}
					break;
				case 1001:
					if (reponseMap != null)
					{
						StringUtils.showToast("" + reponseMap.get("ErrorMessage"));
						finish();
					}
					break;
			}
		}
	};

	/**
	 * Events 1 and 2 always become message 1. Otherwise a Registrate reply with ErrorCode 0000
	 * becomes 1001, and any other code becomes 1. A reply for another request name keeps the
	 * default what of 0, so the handler only closes the dialog.
	 */
	@Override
	public void serverDaoRequestListener(Map<String, Object> resultMap, String request, int requestEvent)
	{
		TagLogger.getInstance("serverDaoRequestListener").info(resultMap.toString());
		Message message =messageHandler.obtainMessage();
		if (requestEvent == 1 || requestEvent==2)
		{
			message.what = 1;
			message.obj = resultMap;
			messageHandler.sendMessage(message);
			return;
		}
		if ("Registrate".equals(request))
		{
			if ("0000".equals(resultMap.get("ErrorCode")))
			{
				message.what = 1001;
			}
			else 
			{
				message.what = 1;
			}
		}
		message.obj = resultMap;
		messageHandler.sendMessage(message);
		
	}
}
