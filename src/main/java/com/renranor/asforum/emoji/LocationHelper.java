/*
 * Wraps a Baidu LocationClient that is built and configured in the constructor, and passes every
 * non-null fix to a single callback. After construction, start and stop control the client.
 * setCallback may be called before or after start, because the listener reads the callback field
 * on every fix.
 */
package com.renranor.asforum.emoji;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.androidannotations.annotations.EBean;

@EBean
public class LocationHelper {

	public interface LocationCallback
	{
		public void onLocation(BDLocation location);
	}
	
	public class LocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive while no callback is set are dropped, not queued.
			if( location != null && callback != null )
			{
				callback.onLocation(location);
			}
		}
		
	}
	
	private Context context;
	private LocationClient locationClient;
	private LocationListener listener = new LocationListener();
	private LocationCallback callback;
	
	public LocationHelper(Context context)
	{
		this.context = context;
		initLocationClient();
	}
	
	private void initLocationClient()
	{
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(listener);
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Interval in milliseconds between repeated fixes while the client is started.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		
		locationClient.setLocOption(option);
	}

	public void start()
	{
		if( locationClient != null )
		{
			locationClient.start();
		}
	}
	
	public void setCallback(LocationCallback callback)
	{
		this.callback = callback;
	}

	public void stop()
	{
		if( locationClient != null )
		{
			locationClient.stop();
		}
	}
}
