/*
 * Shows the user's friends in a paged pull-up list and lets each row delete the friend or open a
 * private chat. Requests go through serverDao with this fragment as listener, and
 * serverDaoRequestListener turns each reply into a Message code on handler, which updates the
 * list, pageNo and the dialog. Pulling up raises pageNo and appends the next page to friends,
 * while a successful delete resets to page 1 and reloads. Chat first checks the RongIM connection
 * and either reconnects or sends the user to login when no token is stored.
 */
package com.renranor.asforum.usercenter.myfriend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.adapter.MyFriendListAdapter;
import com.renranor.asforum.application.App;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.bean.MyFriendListBean;
import com.renranor.asforum.emoji.LoadingDialog;
import com.renranor.asforum.entities.UserInfoEntity;
import com.renranor.asforum.server.IServerDaoRequestListener;
import com.renranor.asforum.server.ServerDao;
import com.renranor.asforum.view.LoginActivity_;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的通讯录
 *
 */
public class MyFriendListFragment extends BaseFragment implements MyFriendListAdapter.OnFriendActionListener,IServerDaoRequestListener {

	/**
	 * Assigned by MyFriendListFragment_ from the layout and cleared when the view is destroyed.
	 */
	PullToRefreshListView listView;

	ServerDao serverDao;

	UserInfoEntity userInfo;
	LoadingDialog progressDialog;
	private MyFriendListAdapter adapter;
	/**
	 * Rows accumulated across pages; the adapter is pointed at this list after each page arrives.
	 */
	private List<MyFriendListBean> friends;
	/**
	 * Pages are 1-based. The number is raised before a load-more request and lowered again when
	 * the page comes back empty or the request fails.
	 */
	private int pageNo = 1;

	void initViews() {
		inflater = getActivity().getLayoutInflater();
		setMainView(listView);
		friends = new ArrayList<MyFriendListBean>();
		// The request starts before the adapter is built, but its reply is applied only through
		// handler, whose messages run on the main thread after this method returns.
		loadFriendList();
		// Only a pull from the list end triggers loading, which is why onPullDownToRefresh is
		// empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new MyFriendListAdapter(getActivity(), friends);
		listView.setAdapter(adapter);
		adapter.setOnFriendActionListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Example: after page 1, pulling up requests page 2; if that page comes back empty
                // or fails, handler lowers pageNo back to 1.
                pageNo++;
                loadFriendList();
            }
        });

        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
	}

    @Override protected void onRefresh() {

    }

	void searchFriend() {
		StringUtils.showToast("好友搜索");
	}

	void loadFriendList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("JUDGEMETHOD", "MyFriendList");
		map.put("userid", userInfo.userId);
		map.put("session", userInfo.session);
		map.put("page_no", "" + pageNo);
		map.put("page_size", "10");
		// With this fragment as listener, the reply comes back to serverDaoRequestListener tagged
		// MyFriendList.
		serverDao.ServerRequestCallback(map, MyFriendListFragment.this);
	}

	/**
	 * Created when the fragment is constructed, which MyFriendActivity.initViews does on the main
	 * thread, so messages posted from background requests are handled there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mapJson = (Map<String, Object>) msg.obj;
			// Every reply, whatever its code, first ends the pull refresh and closes the dialog.
			listView.onRefreshComplete();
			progressDialog.cancelDialog();
			switch (msg.what) {

			// Code 1 covers a failed list request and any request with connection status 1 or 2, a
			// delete included; arg1 is 1 only for list requests.
			case 1:
				showContent();
				// A failed load-more undoes the increment so the same page is asked for again.
				if (msg.arg1 == 1 && pageNo > 1) {
					pageNo--;
				}
				if (mapJson != null) {
					String strMsg = String.valueOf(mapJson.get("ErrorMessage"));
					showError(strMsg);
					// Passes null to adapter.setData, while friends itself keeps its rows.
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1001:
				showContent();
				if (mapJson != null) {
					List<Map<String, Object>> myfriendList = (List<Map<String, Object>>) mapJson
							.get("myfriendList");
					if(myfriendList!=null&&!myfriendList.isEmpty()){
						for (int i = 0; i < myfriendList.size(); i++) {
							MyFriendListBean mfb = new MyFriendListBean();
							// Each server row maps to one bean; the Friendid value goes into the
							// desc field, which onDeleteClick and onChatClick later read as the
							// friend id.
							mfb.setId("" + myfriendList.get(i).get("userid"));
							mfb.setFriendDesc("" + myfriendList.get(i).get("Friendid"));
							mfb.setFriendRemark("" + myfriendList.get(i).get("token"));
							mfb.setFriendImg("" + myfriendList.get(i).get("headpicture"));
							mfb.setFriendName("" + myfriendList.get(i).get("nick_name"));
							mfb.setGrade("" + myfriendList.get(i).get("level"));
							friends.add(mfb);
						}
						adapter.setData(friends);
						adapter.notifyDataSetChanged();
					}else{
						// An empty or missing list takes back the increment made by the pull-up.
						pageNo--;
					}
				}
				break;
			case 1002:
				if (mapJson != null) {
					String strMsg = String.valueOf(mapJson.get("ErrorMessage"));
					StringUtils.showToast(strMsg);
					//重新刷新
					pageNo = 1;
					// friends is replaced with a new list so the reloaded first page does not
					// append to the old rows; the adapter receives the new list when that page
					// arrives.
					friends=new ArrayList<MyFriendListBean>();
					loadFriendList();
				}
				break;
			// A failed delete only shows the message, and the row removed in onDeleteClick stays
			// removed until the next reload.
			case 1003:
				if (mapJson != null) {
					String strMsg = String.valueOf(mapJson.get("ErrorMessage"));
					StringUtils.showToast(strMsg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDeleteClick(MyFriendListBean mfb, int position) {
		// The request uses the desc field as Friendid; the row leaves the list at once, before the
		// server replies, and the dialog stays until handler gets the reply.
		deleteFriend(mfb.getFriendDesc());
		adapter.removeItem(position);//从界面移除
		progressDialog.showWithMessage("删除中~");
	}

	@Override
	public void onChatClick(MyFriendListBean mfb, int position) {

		// Only a DISCONNECTED status triggers a reconnect, and that click then opens no chat; any
		// other status starts the private conversation with the friend's id and name.
		if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)){
			connectOrLogin(userInfo.token);
		} else {
			RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE
					, mfb.getFriendDesc(), mfb.getFriendName());
		}
	}

    private void connectOrLogin(String token){
        if (StringUtils.isEmpty(token)) {
             LoginActivity_.intent(this).start();
        } else {

            if (progressDialog != null&&!progressDialog.isShowing()) {
                progressDialog.showWithMessage("服务器断开，重新连接中~");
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

    void deleteFriend(String friendId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("JUDGEMETHOD", "DeleteFriends");
		map.put("Userid", userInfo.userId);
		map.put("Session", userInfo.session);
		map.put("Friendid", friendId);
		Log.i("INFO", "map.tostring" + map.toString());
		serverDao.ServerRequestCallback(map, MyFriendListFragment.this);
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		// These ids match the BackgroundExecutor tasks in MyFriendListFragment_, so pending loads
		// and deletes are cancelled along with the fragment.
		org.androidannotations.api.BackgroundExecutor.cancelAll("setFriendList", true);
		org.androidannotations.api.BackgroundExecutor.cancelAll("deletefriend", true);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		org.androidannotations.api.BackgroundExecutor.cancelAll("setFriendList", true);
		org.androidannotations.api.BackgroundExecutor.cancelAll("deletefriend", true);
	}

	// 监听请求后台网络请求获取数据的两种返回结果;
	@Override
	public void serverDaoRequestListener(Map<String, Object> resultMap,
			String JUDGEMETHOD, int connection_status) {
		Message msg = handler.obtainMessage();
		if ("MyFriendList".equals(JUDGEMETHOD)) {
			// arg1 marks list requests so that a failure can undo the load-more increment.
			msg.arg1 = 1;
		}
		// 状态 1、2 按请求失败处理
		if (connection_status != 1 && connection_status != 2) {
			if ("MyFriendList".equals(JUDGEMETHOD)) {
				// An ErrorCode of "0000" picks the success code for each method; any other value,
				// a missing one included, picks its failure code.
				if ("0000".equals(resultMap.get("ErrorCode"))) {
					msg.what = 1001;
				} else {
					msg.what = 1;
				}
			}
			if ("DeleteFriends".equals(JUDGEMETHOD)) {
				if ("0000".equals(resultMap.get("ErrorCode"))) {
					msg.what = 1002;
				} else {
					msg.what = 1003;
				}
			}
			msg.obj = resultMap;
			handler.sendMessage(msg);
		} else {
			msg.what = 1;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}
	}
}
