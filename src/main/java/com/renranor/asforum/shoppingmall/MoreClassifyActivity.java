/*
 * Shows the shop's first-level goods categories as a vertical list of radio buttons, and swaps a
 * goods fragment into R.id.goods_detail for whichever one is checked. init asks ServerDao for the
 * SecGoodsIndexMore_1 list, with this activity as the listener. serverDaoRequestListener turns the
 * reply into a Message for handler. On the main thread, handler either toasts the ErrorMessage or
 * builds the buttons from one_class. classIds is shared between the button builder and the check
 * listener, and both use the button id as the index.
 */
package com.renranor.asforum.shoppingmall;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renranor.asforum.R;
import com.renranor.asforum.base.BaseFragmentActivity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreClassifyActivity extends BaseFragmentActivity implements IServerDaoRequestListener {
	LinearLayout mainLayout;
	RadioGroup radioGroup;
	
	ServerDao serverDao;
	
	/**
	 * Rebuilt on every addClassifyButtons call, so once any reply has been handled it is an empty
	 * list, not null, even when no categories came back.
	 */
	private List<String> classIds;
	
	
	/**
	 * Uses replace rather than add, so at most one category fragment sits in the container at a
	 * time. Commit is asynchronous and takes effect on a later main-loop pass.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.goods_detail, fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Needs mainLayout, radioGroup and serverDao set before it runs, because it uses the views and
	 * starts the request straight away.
	 */
	void init() {
		inflater = getLayoutInflater();
		setMainView(mainLayout);
		requestClassifyList();
	}
	
	@Override
	protected void onRefresh() {
	}
	
	void requestClassifyList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "SecGoodsIndexMore_1");

		serverDao.ServerRequestCallback(params, this);
	}
	
	void goBack() {
		finish();
	}
	
	void openSearch() {
		SearchActivity_.createIntentBuilder(MoreClassifyActivity.this).flag("1").position("").positionId("").start();
	}
	
	private void addClassifyButtons(List<Map<String, Object>> list) {
		classIds = new ArrayList<String>();
		if (list == null || list.isEmpty()) {
			return;
		}
		
		for (int i =0; i < list.size(); i++) {
			RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_activity_classify_list, null);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Height is 60 density-independent pixels converted to raw pixels: at a density of 2.0
			// that is (int)(60 * 2.0) = 120 px. The bottomMargin of 2 is raw pixels and is not
			// scaled.
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) (60 * dm.density));
			layoutParams.bottomMargin = 2;
			// the button id is the index into classIds
			radioButton.setId(i);
			// Concatenating with an empty string turns a missing name or class_id_1 into the text
			// null instead of throwing.
			radioButton.setText(list.get(i).get("name") + "");
			classIds.add(list.get(i).get("class_id_1") + "");
			radioGroup.addView(radioButton, layoutParams);
		}
		// The listener is attached before the first button is checked, so checking it fires
		// onCheckedChanged and loads the first category's fragment. After the early return on an
		// empty list, no listener is attached and nothing is checked.
		radioGroup.setOnCheckedChangeListener(new ClassifyCheckListener());
		((RadioButton)(radioGroup.getChildAt(0))).setChecked(true);
	}
	
	
	class ClassifyCheckListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			new GoodsClassifyFragment_();
			// checkedId equals the list index set in the loop, so classIds.get(checkedId) is that
			// button's category id.
			showFragment(GoodsClassifyFragment_.builder().setClassOneId(classIds.get(checkedId)).build());
		}
	}
	
	// what: 1 = request failed, 1001 = request succeeded
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj can be null on the failure path, so each case checks it before use.
			Map<String, Object> resultMap = (Map<String, Object>) msg.obj;

			switch (msg.what) {
			case 1:
				if (resultMap != null) {
					showContent();
					String message = resultMap.get("ErrorMessage") + "";
					StringUtils.showToast(message);
				}
				break;

			case 1001:
				if (resultMap != null) {
					showContent();
					// one_class is cast without a check. A null list reaches addClassifyButtons
					// and only resets classIds.
					List<Map<String, Object>> eventList = (List<Map<String, Object>>) resultMap.get("one_class");
					addClassifyButtons(eventList);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void serverDaoRequestListener(Map<String, Object> result, String requestMethodType, int messageCount) {
		// UI work is handed to handler, which was created with the activity and handles messages
		// on the main thread.
		Message msg = handler.obtainMessage();
		// codes 1 and 2 report a failed request
		if(messageCount != 1 && messageCount != 2) {
			// A reply for any other method type leaves what at 0, which the handler's default case
			// ignores.
			if("SecGoodsIndexMore_1".equals(requestMethodType)) {
				// Only the exact string 0000 counts as success. Any other code, or a missing one,
				// is reported as a failure so that its ErrorMessage is shown.
				if("0000".equals(result.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
			}
			msg.obj = result;
			handler.sendMessage(msg);
		}else {
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
