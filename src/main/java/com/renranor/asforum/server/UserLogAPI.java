/*
 * Remote interface that ServerDao proxies over Hessian: one call that takes a parameter map and
 * returns a result map.
 */
package com.renranor.asforum.server;

import java.io.Serializable;
import java.util.Map;

public interface UserLogAPI extends Serializable {
	public Map<String, Object> invokeService(final Map<String, Object> params);
}
