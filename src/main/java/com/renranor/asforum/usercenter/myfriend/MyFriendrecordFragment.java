/*
 * Shows the RongIM conversation list inside rong_content as a child fragment and reconnects to
 * RongIM when the tab becomes visible while disconnected. initViews marks the fragment ready and
 * adds the list once, and setUserVisibleHint acts only after that, so a visibility change before
 * the view exists does nothing. Reconnecting opens login when no token is stored; otherwise it
 * connects behind a dialog that each callback outcome closes.
 */
package com.renranor.asforum.usercenter.myfriend;

import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.renranor.asforum.R;
import com.renranor.asforum.application.App;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 与好友的聊天记录
 *
 */
public class MyFriendrecordFragment extends BaseFragment {

    UserInfoEntity userInfo;

    FrameLayout mainLayout;
    FrameLayout rongContent;
    LoadingDialog progressDialog;

    void initViews() {
        ready = true;

        // Runs on every view creation; the conversation list is added only if not already present.
        showConversationList();
    }

    private void showConversationList(){
        // A child already in rong_content is reused; without this check each initViews would add
        // another list.
        if (getChildFragmentManager().findFragmentById(R.id.rong_content) != null) {
            return;
        }
        ConversationListFragment listFragment = new ConversationListFragment();
        // The host is this app's package name, and the three query parameters are keyed by each
        // conversation type's getName().
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .build();
        listFragment.setUri(uri);
        // Uses this fragment's child fragment manager, so rong_content must be found in this
        // fragment's view hierarchy.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.rong_content, listFragment);
        // commit is asynchronous, so the list attaches after the current main-thread work ends.
        fragmentTransaction.commit();
    }

    private void connectIfNeeded(String token){
        // Without a stored token the login screen opens and no connection is attempted.
        if (StringUtils.isEmpty(token)) {
            LoginActivity_.intent(this).start();
        } else {

            // Shown only if not already up; every connect callback cancels it.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.showWithMessage("连接中~");
            }
            connectRong(token);
        }
    }


    /**
     * 连接Rong服务器
     */
    private void connectRong(String token){

        // 只在主进程中连接
        if (getActivity().getApplicationInfo().packageName.equals(App.getProcessName(getActivity().getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    TagLogger.getInstance("connect").debug("--onTokenIncorrect");
                    // Each of the three outcomes cancels the dialog shown in connectIfNeeded, and
                    // the results are only logged under the connect tag.
                    progressDialog.cancelDialog();
                }

                @Override
                public void onSuccess(String s) {
                    progressDialog.cancelDialog();
                    TagLogger.getInstance("connect").debug("--onSuccess" + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    progressDialog.cancelDialog();
                    TagLogger.getInstance("connect").debug("--onError" + errorCode);
                }
            });
        }

    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: swiping to page 0 while RongIM reports DISCONNECTED calls connectIfNeeded with
        // the stored token; any other status does nothing.
        if (isVisibleToUser && ready) {
            if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)){
                connectIfNeeded(userInfo.token);
            }
        }
    }

      @Override protected void onRefresh() {

    }

}
