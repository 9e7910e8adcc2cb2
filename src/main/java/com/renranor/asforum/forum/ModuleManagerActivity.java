/*
 * Lets the user reorder the home modules stored by HomeModuleDao by dragging them in a
 * DragSortListView, and opens a module's screen when asked. The view fields and schoolEntity are
 * assigned from outside this class before initView runs. initView builds the adapter before
 * loading the list, because loadModules feeds that adapter. Each drop rewrites every module's
 * stored position and sets RESULT_OK for the caller.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.HomeModuleAdapter;
import com.renranor.asforum.database.HomeModuleDao;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;

public class ModuleManagerActivity extends Activity{
	View backButton;
	TextView titleView;
	DragSortListView dragSortListView;
	SelectedSchoolEntity schoolEntity;
	
	/**
	 * The adapter shows this same list, and the drop listener reorders it in place; it stays null
	 * until loadModules runs.
	 */
	private ArrayList<HomeModuleEntity> moduleList;
	private HomeModuleAdapter adapter;
	
	// 拖动结束后重新编号并保存所有版块
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                	// Example: with [A,B,C], from=0 and to=2, removing A leaves [B,C] and
                	// inserting at 2 gives [B,C,A], so the positions become A=2, B=0 and C=1.
                	HomeModuleEntity homeModuleEntity = moduleList.get(from);
                	moduleList.remove(from);
                	moduleList.add(to, homeModuleEntity);
                	// Every row is saved, not only the moved one, because each index between from
                	// and to shifts by one; positions are 0-based after a drop.
                	for (int i = 0; i < moduleList.size(); i++) {
                		moduleList.get(i).position=i;
						HomeModuleDao.getInstance(ModuleManagerActivity.this).update(moduleList.get(i));
					}
                	adapter.setItems(moduleList);
                	adapter.notifyDataSetChanged();
                	ModuleManagerActivity.this.setResult(RESULT_OK);
                }
            };
            
	void initView(){
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("版块编辑");
		setupListView();
		loadModules();
	}
	
	void goBack(){
		finish();
	}
	
	private void setupListView() {
		// The adapter starts with no items; loadModules supplies them.
		adapter = new HomeModuleAdapter(this, null, R.layout.item_modlemanager);
		dragSortListView.setDropListener(dropListener);
		dragSortListView.setAdapter(adapter);
	}


	private void loadModules() {
		// The cast relies on queryAll returning an ArrayList.
		moduleList = (ArrayList<HomeModuleEntity>) HomeModuleDao.getInstance(this).queryAll();
		TagLogger.getInstance("setForum").info(moduleList.toString());
		adapter.setItems(moduleList);
		adapter.notifyDataSetChanged();
	}
	
	void openModule(HomeModuleEntity entity){
		// With no school selected, no module type can be opened.
		if (StringUtils.isEmpty(schoolEntity.schoolId)) {
			StringUtils.showToast("请选择校区");
		} else if("4".equals(entity.type)){
			FileZoneActivity_.intentBuilder(this).sectionId(entity.moduleid).start();
		} else if ("1".equals(entity.type)) {
			VoteareaActivity_.intent(this).setSectionId(entity.moduleid).start();
		}else if ("2".equals(entity.type)) {
			QuestionnaireActivity_.newBuilder(this).setSectionId(entity.moduleid).start();
		}else if ("3".equals(entity.type)) {
			FindBusinessActivity_.intentBuilder(this).start();
		}else {
			ForumModuleActivity_.intentBuilder(this)
			.withEntity(entity)
			.start();
		}
	}
}
