/*
 * Lets the user choose a campus, either from a province list or as the school nearest their
 * location, and returns the choice to the caller. Setup requests the province list and starts
 * location. Server replies reach serverDaoRequestListener, are mapped to message codes and are
 * handled on the UI handler, which builds province tabs or shows the nearest school. A province
 * tab swaps a CampusListFragment into the content frame, while confirming the nearest school or
 * picking one in the search screen ends the activity. With type "1" the choice is written into the
 * shared selectedSchool; otherwise it goes back as NAME and ID extras.
 */
package com.renranor.asforum.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.renranor.asforum.R;
import com.renranor.asforum.base.BaseFragmentActivity;
import com.renranor.asforum.bean.CampusBean;
import com.renranor.asforum.emoji.LocationHelper;
import com.renranor.asforum.emoji.SystemSettings;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCampusActivity extends BaseFragmentActivity implements LocationHelper.LocationCallback, IServerDaoRequestListener

{
	LocationHelper locationService;
	SelectedSchoolEntity selectedSchool;
	ServerDao serverDao;
	FrameLayout contentLayout;
	View leftButton;
	TextView titleView;
	TextView addressView;
	LinearLayout listLayout;
	UserInfoEntity locationInfo;
	String type;

	private Map<String, Object> schoolInfo;
	/**
	 * selectedIndex is the highlighted tab and is compared with the view ids set in showProvinces.
	 * requestCode 1 is the code onActivityResult routes to onCampusPicked.
	 */
	private int selectedIndex, requestCode = 1;
	// set once the activity is stopped, so no fragment transaction is committed afterwards
	private boolean paused = false;
	private TextView[] tabViews;
	private LinearLayout[] tabLayouts;

	/**
	 * First resets every tab to the unselected colours, then highlights tab i, so exactly one tab
	 * stays highlighted. i must lie within the arrays built by showProvinces.
	 */
	private void selectTab(int i)
	{
		selectedIndex = i;
		for (int j = 0; j < tabViews.length; j++)
		{
			tabViews[j].setTextColor(getResources().getColor(R.color.biaoti));
			tabViews[j].setBackgroundColor(getResources().getColor(R.color.white));
			tabLayouts[j].setBackgroundColor(getResources().getColor(R.color.background_gray));
		}
		tabViews[i].setTextColor(getResources().getColor(R.color.white));
		tabViews[i].setBackgroundColor(getResources().getColor(R.color.purple));
		tabLayouts[i].setBackgroundColor(getResources().getColor(R.color.purple));
	}

	/**
	 * Highlights the clicked tab, then loads the campus list for the province id stored in its
	 * text view's tag, passing on the caller's type.
	 */
	class CampusClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			attachProgressView(view);
			TextView textView = (TextView) view.findViewById(R.id.text);
			String campusId = String.valueOf(textView.getTag());
			showFragment(CampusListFragment_.builder().withProvinceId(campusId).withType(type).build());
		}
	}

	private void showFragment(Fragment fragment)
	{
		// paused is set in onStop, so a fragment requested by a late server reply is dropped
		// instead of being committed after the activity has stopped.
		if (!paused)
		{
			FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
			fm.replace(R.id.content_frame, fragment);
			fm.commit();
		}
	}

	/**
	 * Builds one tab per province: the text view shows the name and carries procityarea_id as its
	 * tag. The list needs at least one entry, because the first tab is selected and its campus
	 * list is shown right away.
	 */
	private void showProvinces(List<Map<String, Object>> list)
	{
		tabViews = new TextView[list.size()];
		tabLayouts = new LinearLayout[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			Map<String, Object> map = list.get(i);
			View view = inflater.inflate(R.layout.item_textview, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.tvlayout);
			tabLayouts[i] = layout;
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(String.valueOf(map.get("name")));
			textView.setTag(String.valueOf(map.get("procityarea_id")));
			tabViews[i] = textView;
			// the view id is the tab index
			view.setId(i);
			view.setOnClickListener(new CampusClickListener());
			listLayout.addView(view);
		}
		selectTab(0);
		showFragment(CampusListFragment_.builder().withProvinceId(String.valueOf(tabViews[0].getTag())).withType(type).build());
	}

	private void attachProgressView(View view)
	{
		// Clicking the tab that is already highlighted skips the recolouring, but the click
		// listener still reloads its fragment.
		if (selectedIndex != view.getId()) selectTab(view.getId());
	}

	void onCampusPicked(int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, for example backing out of the search screen, leaves
		// this activity open. Type "1" copies the campus into selectedSchool and returns RESULT_OK
		// with no data; any other type returns NAME and ID extras.
		if (resultCode == RESULT_OK)
		{
			CampusBean campus = (CampusBean) data.getSerializableExtra("CAMPUS");
			if ("1".equals(type))
			{
				selectedSchool.schoolId = campus.id;
				selectedSchool.schoolName = campus.name;
				selectedSchool.x_longitude = campus.x_longitude;
				selectedSchool.y_latitude = campus.y_latitude;
				selectedSchool.distance = campus.distance;
				selectedSchool.unit = campus.unit;
				setResult(RESULT_OK);
			}
			else
			{
				Intent i = new Intent();
				i.putExtra("NAME", campus.name);
				i.putExtra("ID", campus.id);
				setResult(RESULT_OK, i);
			}
			finish();
		}
	}

	/**
	 * Runs once views are bound, since the subclass calls it from onViewChanged. Both the province
	 * list and the location fix arrive later through callbacks.
	 */
	void setupViews()
	{
		paused = false;
		inflater = getLayoutInflater();

		setMainView(contentLayout);
		loadProvinces();
		leftButton.setVisibility(View.VISIBLE);
		titleView.setText("选择校区");
		addressView.setText("正在获取您的位置...");
		locationService.setCallback(this);
		locationService.start();
	}

	@Override
	protected void onRefresh()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		locationService.stop();
		// These ids match the tasks the subclass starts, so queued or running requests of both
		// kinds are cancelled when the screen goes away.
		BackgroundExecutor.cancelAll("AutoChoiceSchool", true);
		BackgroundExecutor.cancelAll("ProCityArea", true);
	}

	@Override
	public void onLocation(BDLocation bdLoc)
	{
		// Only the first fix is used. Location stops, and the coordinates are stored as strings in
		// the shared user-info entity before they feed the nearby-school request.
		locationService.stop();
		locationInfo.latitude = "" + bdLoc.getLatitude();
		locationInfo.longitude = "" + bdLoc.getLongitude();
		locationInfo.city = bdLoc.getCity();
		requestNearbySchools();
	}

	void requestNearbySchools()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "AutoChoiceSchool");
		params.put("lng", locationInfo.longitude);
		params.put("lat", locationInfo.latitude);
		params.put("city_name", locationInfo.city);
		params.put("radius", SystemSettings.getSetting("6", ""));
		params.put("search_school", "");
		TagLogger.getInstance("AutoChoiceSchool").info(params.toString());
		serverDao.ServerRequestCallback(params, this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		paused = true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		paused = false;
	}

	void confirmSelection()
	{
		// schoolInfo is set only when a nearby-school reply lists at least one school, so until
		// then the user is asked to pick a school.
		if (schoolInfo != null)
		{
			if ("1".equals(type))
			{
				selectedSchool.schoolId = String.valueOf(schoolInfo.get("school_id"));
				selectedSchool.schoolName = String.valueOf(schoolInfo.get("name"));
				selectedSchool.x_longitude = String.valueOf(schoolInfo.get("lng"));
				selectedSchool.y_latitude = String.valueOf(schoolInfo.get("lat"));
				selectedSchool.distance = String.valueOf(schoolInfo.get("distance"));
				selectedSchool.unit = String.valueOf(schoolInfo.get("unit"));
				setResult(RESULT_OK);
			}
			else
			{
				Intent i = new Intent();
				i.putExtra("NAME", String.valueOf(schoolInfo.get("name")));
				i.putExtra("ID", String.valueOf(schoolInfo.get("school_id")));
				setResult(RESULT_OK, i);
			}
			finish();
		}
		else
			StringUtils.showMessage("请选择学校");
	}

	void openSearch()
	{
		// The search screen's result comes back under requestCode 1 and is handled by
		// onCampusPicked.
		SearchCampusActivity_.intent(this).startForResult(requestCode);
	}

	void loadProvinces()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JUDGEMETHOD", "ProCityArea");
		params.put("pid", "0");
		TagLogger.getInstance("ProCityArea").info(params.toString());
		serverDao.ServerRequestCallback(params, this);
	}

	void closeActivity()
	{
		finish();
	}

	/**
	 * This field is created with the activity on the main thread, so the Handler uses the main
	 * looper and view updates from server replies run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			final Map<String, Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what)
			{
			// 1001 builds the province tabs. showContent runs even when the map is null.
			case 1001:
				showContent();
				if (map != null)
				{
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("procityarea");
					showProvinces(list);
				}
				break;
			case 1003:
				if (map != null)
				{
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("conform_school");
					if (list != null && list.size() > 0)
					{
						schoolInfo = list.get(0);
						// With no school chosen yet, the nearest school is adopted, as on the home
						// tab. An existing choice is kept until the user confirms another.
						if(StringUtils.isEmpty(selectedSchool.schoolId))
						{
							selectedSchool.schoolId = String.valueOf(schoolInfo.get("school_id"));
							selectedSchool.schoolName = String.valueOf(schoolInfo.get("name"));
							selectedSchool.x_longitude = String.valueOf(schoolInfo.get("lng"));
							selectedSchool.y_latitude = String.valueOf(schoolInfo.get("lat"));
							selectedSchool.distance = String.valueOf(schoolInfo.get("distance"));
							selectedSchool.unit = String.valueOf(schoolInfo.get("unit"));
						}
						// Tapping this text later confirms schoolInfo through confirmSelection.
						addressView.setText(String.valueOf(schoolInfo.get("name")));
					}
					else
						addressView.setText("请手动选择");
				}
				break;
			case 1004:
				addressView.setText("请手动选择");				
				break;
			// Code 1 covers both transport errors and a failed province reply, and shows the
			// server's ErrorMessage.
			case 1:
				if (map != null)
				{
					String message = String.valueOf(map.get("ErrorMessage"));
					showError(message);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void serverDaoRequestListener(final Map<String, Object> result, String taskName, int errorStatus)
	{
		TagLogger.getInstance("serverDaoRequestListener").info(result.toString());
		Message msg = handler.obtainMessage();
		// errorStatus 1 or 2 sends the result as code 1. Otherwise the task name and ErrorCode
		// pick the code: AutoChoiceSchool with "0000" gives 1003, with any other code 1004;
		// ProCityArea with "0000" gives 1001, otherwise 1. An unknown task name leaves what at 0,
		// which the handler ignores.
		if (errorStatus == 1 || errorStatus == 2)
		{
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
		else
		{
			if ("AutoChoiceSchool".equals(taskName))
			{
				if ("0000".equals(result.get("ErrorCode"))) msg.what = 1003;
				else
					msg.what = 1004;
			}
			else if ("ProCityArea".equals(taskName))
			{
				if ("0000".equals(result.get("ErrorCode"))) msg.what = 1001;
				else
					msg.what = 1;
			}
			msg.obj = result;
			handler.sendMessage(msg);

		}
	}
}
