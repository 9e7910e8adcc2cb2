/*
 * Shows one push message. The message field is filled from the launching intent. For type "1",
 * initData asks the server for the full entry; for any other type, it fills the three text views
 * straight from the message. The server's answer reaches serverDaoRequestListener, which turns it
 * into a Handler message, and handleMessage then shows the content or the server's error text.
 */
package com.renranor.asforum.usercenter.news;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.entities.PushMessageEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

/**
 * 消息详情界面
 * 
 * ClassName:NewsDetailActivity <br/>
 *
 */
public class NewsDetailActivity extends BaseActivity implements IServerDaoRequestListener{
    PushMessageEntity message;
    
    TextView comenews,time_tv,newsdetail;
    ServerDao serverDao;
    FrameLayout mainLayout;
    
    @Override
    protected void onRefresh() {
        
    }
    /**
     * Sets the title from message before setMainView. For any type other than "1", it then
     * replaces the title with a fixed reminder heading and reformats datetime from yyyyMMddHHmmss
     * to month and day.
     */
    void initData(){
        comenews.setText(message.title);
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        if("1".equals(message.type)){
            requestDetail();
        }else{
            showContent();
            comenews.setText("提醒消息");
            time_tv.setText(DateUtils.convertFormat(message.datetime, "yyyyMMddHHmmss", "MM月dd日"));
            newsdetail.setText(message.content);
        }
    }
    /**
     * Sends the NewsCenter method with the message id. The listener counts only a NewsCenter reply
     * as a possible success.
     */
    void requestDetail(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JUDGEMETHOD","NewsCenter");
        params.put("New_id",message.messageid);
        TagLogger.getInstance("INFO").info("login--:"+params.toString());
        serverDao.ServerRequestCallback(params, this);
    }
    
    void close(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels and interrupts background tasks with id NewsCenter, the id under which
        // requestDetail runs off the main thread.
        BackgroundExecutor.cancelAll("NewsCenter",true);
    }
    
    
    //接口方法
    @Override
    public void serverDaoRequestListener(Map<String, Object> body, String judgeMethod,
            int msgType) {
        TagLogger.getInstance(judgeMethod).info(body.toString());
        // msgType 1 or 2 becomes what 1. Otherwise, a NewsCenter reply gives 1001 when ErrorCode
        // is "0000" and 1 when it is not. Any other method leaves what at 0, which handleMessage
        // ignores.
        Message msg = handler.obtainMessage();
        // 1、2 为请求失败
        if(msgType == 1 || msgType == 2){
            msg.what = 1;
            msg.obj = body;
            handler.sendMessage(msg);
        }else{
            if("NewsCenter".equals(judgeMethod)){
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
     * Built with the no-argument constructor during activity construction, so it posts to the main
     * looper. View updates therefore run there even when the listener is called from the request
     * thread.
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
                            // Only the first entry of NewList is shown. Its Title, Time and
                            // Content fill the views, and a missing key shows as the text null.
                            List<Map<String, Object>> result = (List<Map<String, Object>>) returnParams.get("NewList");
                            Map<String, Object> data = result.get(0);
                            comenews.setText(String.valueOf(data.get("Title")));
                            time_tv.setText(String.valueOf(data.get("Time")));
                            newsdetail.setText(String.valueOf(data.get("Content")));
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
