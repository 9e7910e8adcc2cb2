/*
 * Callback through which ServerDao hands back a result map, the request's JUDGEMETHOD value and
 * one of the three state codes below.
 */
package com.renranor.asforum.server;

import java.util.Map;

public interface IServerDaoRequestListener {
	public final static int STATE_SUCCESS = 0;
	public final static int STATE_FAIL = 1;
	public final static int STATE_NOT_CONNECTED = 2;

	public void serverDaoRequestListener(final Map<String, Object> map,
			final String JudgeMethod, final int StateCodeType);
}
