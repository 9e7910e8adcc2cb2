/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The IM connection. There is no chat server here: a non-empty token connects (it stands for the
 * user it was issued to), an empty one is reported as a wrong token. Callbacks arrive on the main
 * thread, after the call returns, as with the real client.
 */
public class RongIMClient {

	public enum ErrorCode {
		IPC_DISCONNECT
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}
	}

	private static final RongIMClient INSTANCE = new RongIMClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

	private RongIMClient() {
	}

	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		if (TextUtils.isEmpty(token)) {
			INSTANCE.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callback.onTokenIncorrect();
				}
			});
		} else {
			INSTANCE.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(token);
				}
			});
		}
		return INSTANCE;
	}

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}
}
