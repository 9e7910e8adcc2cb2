/*
 * Calls a remote Hessian service and reports the outcome to a listener as a map tagged with
 * ACCESS_DATA_STATE plus a state code. ServerRequestCallback builds the proxy, using the system
 * property asforum.servicepath if set and the built-in URL otherwise, then passes it to netLink.
 * netLink checks connectivity, retries the call and invokes the listener. The request map's
 * JUDGEMETHOD entry is echoed to the listener so that one listener can tell requests apart.
 * Everything runs on the caller's thread, so a call blocks through its retries.
 */
package com.renranor.asforum.server;

import android.content.Context;

import com.caucho.hessian.client.HessianProxyFactory;
import com.zhl.library.util.StringUtils;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;

@EBean
public class ServerDao {
	/**
	 * While true, netLink stops retrying and skips the listener call; the constructor sets it to
	 * false.
	 */
	private volatile boolean exit = false;
	private Context context;
	/**
	 * Default endpoint, used only when the asforum.servicepath system property is absent.
	 */
	private static String SERVICEPATH = "http://127.0.0.1:18080/forum/hessianservice";
	
	public ServerDao(Context aContext) {
		this.context = aContext;
		exit = false;
	}

	/**
	 * An interrupt is printed and swallowed, so the caller carries on with its retry loop.
	 */
	private void PauseSleep(final int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void netLink(final UserLogAPI aUserLogAPI,
			final Map<String, Object> params,
			final IServerDaoRequestListener daoRequestListener) {
		// Starts as a failure so that running out of attempts leaves the failure result in place.
		int linkState = IServerDaoRequestListener.STATE_FAIL;
		int linkCount = 0;
		int retryTimes = 3;
		Map<String, Object> queryInfo = new HashMap<String, Object>();
		// With no network, no call is tried and the listener gets STATE_NOT_CONNECTED right away.
		if (StringUtils.isNetworkAvailable(context)) {
			// up to three attempts, pausing between failures
			for (int i = 0; i < retryTimes && !exit; i++) {
				try {
					queryInfo = aUserLogAPI.invokeService(params);
					linkState = IServerDaoRequestListener.STATE_SUCCESS;
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// Each failed attempt is followed by a 500 ms pause, so three failures cost
					// about 1.5 s before the failure is reported.
					linkCount++;
					if (linkCount <= retryTimes) {
						PauseSleep(500);
					} else {
						linkState = IServerDaoRequestListener.STATE_FAIL;
						break;
					}
				}
			}
			if (!exit) {
				// invokeService may return null; an empty map lets ACCESS_DATA_STATE still be
				// added.
				if (queryInfo == null) {
					queryInfo = new HashMap<String, Object>();
				}
				if (linkState == IServerDaoRequestListener.STATE_SUCCESS) {
					queryInfo.put("ACCESS_DATA_STATE",
							IServerDaoRequestListener.STATE_SUCCESS);
					// A missing JUDGEMETHOD entry reaches the listener as the string "null".
					daoRequestListener.serverDaoRequestListener(queryInfo, String
							.valueOf(params.get("JUDGEMETHOD")), IServerDaoRequestListener.STATE_SUCCESS);
				} else {
					// Any remote result is discarded on failure; the listener gets a new map with
					// error code C0001.
					Map<String, Object> exceptionnQueryInfo = new HashMap<String, Object>();
					exceptionnQueryInfo.put("ACCESS_DATA_STATE",
							IServerDaoRequestListener.STATE_FAIL);
					exceptionnQueryInfo.put("ErrorMessage", "网络异常");
					exceptionnQueryInfo.put("ErrorCode", "C0001");
					daoRequestListener.serverDaoRequestListener(exceptionnQueryInfo, String
							.valueOf(params.get("JUDGEMETHOD")), IServerDaoRequestListener.STATE_FAIL);
				}
			}
		} else {
			if (!exit) {
				Map<String, Object> netDisconnectedQueryInfo = new HashMap<String, Object>();
				netDisconnectedQueryInfo.put("ACCESS_DATA_STATE",
						IServerDaoRequestListener.STATE_NOT_CONNECTED);
				// The message is prefixed with the request's JUDGEMETHOD value, followed by the
				// network-not-connected text.
				netDisconnectedQueryInfo.put("ErrorMessage", params
						.get("JUDGEMETHOD") + ":网络未连接");
				netDisconnectedQueryInfo.put("ErrorCode", "C0002");
				daoRequestListener.serverDaoRequestListener(netDisconnectedQueryInfo, String
						.valueOf(params.get("JUDGEMETHOD")), IServerDaoRequestListener.STATE_NOT_CONNECTED);
			}
		}
	}

	public void ServerRequestCallback(final Map<String, Object> params,
			final IServerDaoRequestListener daoListener) {
		HessianProxyFactory factory = null;
		try {
			factory = new HessianProxyFactory();
			// Requests Hessian 1 replies and caps each read at 5000 ms.
			factory.setHessian2Reply(false);
			factory.setReadTimeout(5000L);
			UserLogAPI api = (UserLogAPI) factory.create(
					UserLogAPI.class, System.getProperty("asforum.servicepath", SERVICEPATH), context.getClassLoader());
			netLink(api, params, daoListener);
		} catch (MalformedURLException e) {
			Map<String, Object> netDisconnectedQueryInfo = new HashMap<String, Object>();
			netDisconnectedQueryInfo.put("ACCESS_DATA_STATE",
					IServerDaoRequestListener.STATE_FAIL);
			netDisconnectedQueryInfo.put("ErrorCode", "C0004");
			netDisconnectedQueryInfo.put("ErrorMessage", params
					.get("JUDGEMETHOD")
					+ ":" + e.toString());
			daoListener.serverDaoRequestListener(netDisconnectedQueryInfo, String
					.valueOf(params.get("JUDGEMETHOD")), IServerDaoRequestListener.STATE_FAIL);
			e.printStackTrace();
		} catch (Exception e) {
			Map<String, Object> netDisconnectedQueryInfo = new HashMap<String, Object>();
			netDisconnectedQueryInfo.put("ACCESS_DATA_STATE",
					IServerDaoRequestListener.STATE_FAIL);
			netDisconnectedQueryInfo.put("ErrorCode", "C0003");
			netDisconnectedQueryInfo.put("ErrorMessage", params
					.get("JUDGEMETHOD")
					+ ":" + e.toString());
			daoListener.serverDaoRequestListener(netDisconnectedQueryInfo, String
					.valueOf(params.get("JUDGEMETHOD")), IServerDaoRequestListener.STATE_FAIL);
			e.printStackTrace();
		}
	}

}
