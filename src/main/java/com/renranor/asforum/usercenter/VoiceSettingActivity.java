/*
 * Sound setting screen: a checkbox stored as "soundboolean" in "SystemSetting". Toggling it also
 * switches push notifications between the default and the silent builder.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renranor.asforum.jpush.PushTagManager;
import com.zhl.library.handler.PrefsHelper;

public class VoiceSettingActivity extends Activity {
	CheckBox soundCheckBox;
	
	PushTagManager pushManager;
	
	void loadSettings(){
		boolean l = (Boolean) PrefsHelper.get("SystemSetting", "soundboolean", 
				2);
		soundCheckBox.setChecked(l);
		
	}
	
	void close(){
		finish();
	}
	
	void onSoundChanged(CompoundButton v, boolean isChecked){
		PrefsHelper.put("SystemSetting", "soundboolean",isChecked);
		if(isChecked){
			pushManager.setDefaultNotificationBuilder();
		}else{
			pushManager.setSilentNotificationBuilder();
		}
		
	}
}
