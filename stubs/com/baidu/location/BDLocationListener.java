/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the
 * callback LocationClient reports each fix to, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
