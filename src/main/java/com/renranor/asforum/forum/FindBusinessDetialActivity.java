/*
 * Shows one freight company's details and its list of services, and opens a private chat when a
 * service is tapped. initView fills the header from businessBean, attaches an empty adapter and
 * requests the service list. The server's reply arrives in serverDaoRequestListener, is turned
 * into a Message, and the handler either shows an error or rebuilds the list through loadServices.
 * Tapping a service goes through startChat, which reconnects to RongIM first through handleToken
 * and connectRong when the connection is down.
 */
package com.renranor.asforum.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.BusinessServiceAdapter;
import com.renranor.asforum.application.App;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.bean.FindBusinessBean;
import com.renranor.asforum.bean.FindBusinessDetailBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;
import com.zhl.library.widget.NoScrollListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货运服务详情
 */
public class FindBusinessDetialActivity extends BaseActivity implements IServerDaoRequestListener {
    ServerDao serverDao;
    UserInfoEntity userInfo;
    /**
     * Company being shown: its id is sent as Company_id, and its name, explain and agentel fill
     * the header and the number to dial.
     */
    FindBusinessBean businessBean;
    NoScrollListView serviceList;
    TextView companyNameText, contentText, forwarderTelText;

    FrameLayout mainLayout;
    /**
     * Starts null, so the adapter is created without items; loadServices replaces it with a fresh
     * list after each successful reply.
     */
    private List<FindBusinessDetailBean> services;
    private BusinessServiceAdapter adapter;
    LoadingDialog loadingDialog;

    /**
     * Needs the view fields and businessBean set beforehand, because fillDetails reads them at
     * once; the adapter is attached before the request so results can be pushed into it.
     */
    void initView() {
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        fillDetails();
        adapter = new BusinessServiceAdapter(this, services, R.layout.item_findbusinessdetail);
        serviceList.setAdapter(adapter);
        requestServices();
    }

    /**
     * The reply comes back through serverDaoRequestListener with JUDGEMETHOD set to
     * CompanyService.
     */
    void requestServices() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("JUDGEMETHOD", "CompanyService");
        map.put("Company_id", businessBean.id);
        TagLogger.getInstance("INFO").info(map.toString() + "");
        serverDao.ServerRequestCallback(map, this);
    }

    // 1: error message, 1001: service list loaded
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> result = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case 1:
                    if (result != null) {
                        // String.valueOf turns a missing ErrorMessage into the text "null" instead
                        // of failing.
                        String errorMessage = String.valueOf(result.get("ErrorMessage"));
                        showError(errorMessage);
                    }
                    break;
                case 1001:
                    if (result != null) {
                        showContent();
                        List<Map<String, Object>> mapList = (List<Map<String, Object>>) result.get("Servicelist");
                        loadServices(mapList);
                    }
                    break;
            }
        }
    };

    private void loadServices(List<Map<String, Object>> mapList) {
        FindBusinessDetailBean detailBean;
        services = new ArrayList<FindBusinessDetailBean>();
        // Each Service_* value is copied as a string: a map with Service_id 7 gives id "7", and a
        // missing key gives "null".
        for (Map<String, Object> map : mapList) {
            detailBean = new FindBusinessDetailBean();
            detailBean.id = String.valueOf(map.get("Service_id"));
            detailBean.loginId = String.valueOf(map.get("Service_loginid"));
            detailBean.name = String.valueOf(map.get("Service_name"));
            detailBean.imgUrl = String.valueOf(map.get("Service_pic"));
            detailBean.token = String.valueOf(map.get("Service_token"));
            detailBean.buildTime = String.valueOf(map.get("Service_buildtime"));
            services.add(detailBean);
        }

        // Items are replaced, not appended, so repeating the request leaves no duplicates.
        adapter.items = services;
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty token sends the user to the login screen. Otherwise the loading dialog is shown,
     * unless it is already up, and the connection is started.
     */
    private void handleToken(String token) {
        if (StringUtils.isEmpty(token)) {
            LoginActivity_.intent(this).start();
        } else {
            if (loadingDialog != null && (!loadingDialog.isShowing())) {
                loadingDialog.showWithMessage("服务器断开，重新连接中~");

            }
            connectRong(token);
        }
    }

    private void connectRong(String token) {
        // Only connect from the app's main process
        if (getApplicationInfo().packageName.equals(App.getProcessName(
                getApplicationContext()))
                        ) {
            // Each of the three outcomes closes the loading dialog opened in handleToken; only the
            // logged text differs.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    onConnectSuccess(s);
                }

                public void onConnectSuccess(String s) {
                    loadingDialog.cancelDialog();
                    TagLogger.getInstance("connect")
                            .debug(
                                    "--onSuccess" + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    loadingDialog.cancelDialog();
                    TagLogger.getInstance("connect")
                            .debug(
                                    "--onError" + errorCode);

                }

                @Override
                public void onTokenIncorrect() {
                    TagLogger.getInstance("connect")
                            .debug(
                                    "--onTokenIncorrect");
                    loadingDialog.cancelDialog();
                }
            });

        }
    }


    private void fillDetails() {
        companyNameText.setText(businessBean.name);
        contentText.setText(businessBean.explain);
        forwarderTelText.setText(businessBean.agentel);
    }

    @Override
    protected void onRefresh() {
    }

    void closeActivity() {
        this.finish();
    }

    /**
     * The parameter shadows the field businessBean and is the tapped service. While RongIM reports
     * DISCONNECTED, a tap only reconnects, so the chat opens on a later tap; any other status
     * opens a private conversation keyed by the service id and titled with its name.
     */
    void startChat(FindBusinessDetailBean businessBean) {
        // Chatting is not possible without an id or with oneself
        if (StringUtils.isEmpty(businessBean.id) || businessBean.id.equals(userInfo.userId)) {

            StringUtils.showToast("无法联系！");
        } else {
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                handleToken(userInfo.token);

            } else {
                RongIM.getInstance().startConversation(
                        FindBusinessDetialActivity.this, Conversation.ConversationType.PRIVATE, businessBean.id, businessBean.name);
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    void dialForwarder() {
        Uri uri = Uri.parse("tel://" + businessBean.agentel);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels tasks with the id CompanyService, the id the subclass gives requestServices,
        // interrupting one that is running.
        org.androidannotations.api.BackgroundExecutor.cancelAll("CompanyService", true);
    }

    @Override
    public void serverDaoRequestListener(Map<String, Object> result, String JUDGEMETHOD, int status) {
        TagLogger.getInstance("serverDaoRequestListener").info(result.toString());
        // The request runs on a background executor, so view updates are posted through the
        // handler instead of being made here.
        Message msg = handler.obtainMessage();
        if (status == 1 || status == 2) {
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
            return;
        }
        if ("CompanyService".equals(JUDGEMETHOD)) {
            if ("0000".equals(result.get("ErrorCode"))) {
                msg.what = 1001;
            } else {
                msg.what = 1;
            }
        }
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
