/*
 * Lists the schools of one province grouped by city and returns the school the user taps. initData
 * builds an empty adapter, hooks up the selection listener and calls requestSchools. The
 * ChoiceSchool reply passes through serverDaoRequestListener into a Handler message, and
 * handleMessage turns the all_school list into city groups for the adapter. On selection, the
 * school is either written into the shared SelectedSchoolEntity or sent back in the result Intent,
 * and the host activity finishes.
 */
package com.renranor.asforum.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.CampusGroupAdapter;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.CampusBean;
import com.renranor.asforum.bean.CampusGroupBean;
import com.renranor.asforum.entities.SelectedSchoolEntity;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

/**
 * 选择学校：按省份列出各城市的学校
 * 
 * ClassName:CampusListFragment <br/>
 *
 */
public class CampusListFragment extends BaseFragment implements IServerDaoRequestListener{

    ListView listView;
    FrameLayout mainLayout;
    
    /**
     * Sent to the server as pro; set from the fragment arguments.
     */
    String provinceId;
    String type; //"1"：选中的学校存入 SelectedSchoolEntity；其他：通过 Intent 返回学校
    
    /**
     * Null until the first successful reply, so the adapter starts with no items.
     */
    private ArrayList<CampusGroupBean> cities;
    private CampusGroupAdapter adapter;
    
    ServerDao serverDao;
    UserInfoEntity schoolStore;
    SelectedSchoolEntity selectedSchool;
    
    @Override
    protected void onRefresh() {
        
    }
    
    /**
     * Turns each city map into one group named after its name value and adds a CampusBean for each
     * entry of city_all_school. For example, two cities, one with three schools and one with an
     * empty or absent list, give two groups with three and zero campuses. Missing keys become the
     * text null through String.valueOf.
     */
    @SuppressWarnings("unchecked")
    private void buildCities(List<Map<String, Object>> cityAll){
        cities = new ArrayList<CampusGroupBean>();
        for(Map<String, Object> cityMap : cityAll){
            CampusGroupBean cityBean = new CampusGroupBean();
            cityBean.setAreaName(String.valueOf(cityMap.get("name")));
            List<Map<String, Object>> schoolList = (List<Map<String, Object>>) cityMap.get("city_all_school");
            if(schoolList != null && !schoolList.isEmpty()){
                for(Map<String, Object> schoolMap : schoolList){
                    CampusBean campus = new CampusBean();
                    campus.name = String.valueOf(schoolMap.get("name"));
                    campus.id = String.valueOf(schoolMap.get("school_id"));
                    campus.x_longitude = String.valueOf(schoolMap.get("lng"));
                    campus.y_latitude = String.valueOf(schoolMap.get("lat"));
                    cityBean.addCampus(campus);
                }
            }
            cities.add(cityBean);
        }
        // Replaces the adapter's item list and redraws, keeping the adapter object set in
        // initData.
        adapter.items = cities;
        adapter.notifyDataSetChanged();
    }
    void initData(){
        inflater = getActivity().getLayoutInflater();
        setMainView(mainLayout);
        adapter = new CampusGroupAdapter(getActivity(), cities, R.layout.item_fragment_campuslist);
        adapter.setListener(new CampusGroupAdapter.OnCampusSelectedListener() {
            
            @Override
            public void onCampusSelected(CampusBean campus, int position) {
                // Type "1" copies id, name and coordinates into the shared selectedSchool and sets
                // RESULT_OK with no data. Any other type, null included, returns only NAME and ID
                // in the Intent. Either way the host activity finishes right after.
                Intent intent = null;
                if("1".equals(type)){
                    selectedSchool.schoolId=campus.id;
                    selectedSchool.schoolName=campus.name;
                    selectedSchool.x_longitude=campus.x_longitude;
                    selectedSchool.y_latitude=campus.y_latitude;
                    getActivity().setResult(getActivity().RESULT_OK);
                }else{
                    intent=new Intent();
                    intent.putExtra("NAME",campus.name);
                    intent.putExtra("ID", campus.id);
                    getActivity().setResult(getActivity().RESULT_OK,intent);
                }
                getActivity().finish();
            }
        });
        listView.setAdapter(adapter);
        // Requested last, after the adapter is attached, so the reply finds the adapter in place
        // for buildCities.
        requestSchools();
    }
    void requestSchools(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD","ChoiceSchool");
        params.put("pro",provinceId);
        params.put("letter","");
        TagLogger.getInstance("ChoiceSchool").info(params.toString());
        serverDao.ServerRequestCallback(params, this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and interrupts any pending task with id ChoiceSchool, the id under which
        // requestSchools runs in the background.
        BackgroundExecutor.cancelAll("ChoiceSchool",true);
    }
    @Override
    public void serverDaoRequestListener(Map<String, Object> body,
            String judgeMethod, int msgType) {
        TagLogger.getInstance("serverDaoRequestListener").info(body.toString());
        // msgType 1 or 2 maps to what 1. Otherwise, a ChoiceSchool reply gives 1001 when ErrorCode
        // is "0000" and 1 when it is not. Any other method leaves what at 0, which falls to the
        // default branch.
        Message msg = handler.obtainMessage();
        // 1、2 为请求失败
        if(msgType == 1 || msgType == 2){
            msg.what = 1;
            msg.obj = body;
            handler.sendMessage(msg);
        }else{
            if("ChoiceSchool".equals(judgeMethod)){
                if("0000".equals(body.get("ErrorCode"))){
                    msg.what = 1001;
                }else{
                    msg.what = 1;
                }
            }
            msg.obj = body;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Bound to the looper of the thread that creates the fragment, so the view updates run there
     * and not on the request thread.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> returnParams = (Map<String, Object>) msg.obj;

            switch (msg.what) {
                case 1001:
                    showContent();
                        if (returnParams != null) {
                            // An empty all_school list leaves the adapter with no groups.
                            List<Map<String, Object>> cityAll = (List<Map<String, Object>>) returnParams.get("all_school");
                            buildCities(cityAll);
                        }
                    break;
                case 1:
                    if (returnParams != null) {
                        String errorMsg = String.valueOf(returnParams
                                .get("ErrorMessage"));
                        showError(errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
