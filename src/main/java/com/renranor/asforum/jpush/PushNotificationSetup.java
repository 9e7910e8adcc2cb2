/*
 * Builds a PushTagManager only through newInstance; the constructor's setup call has an empty
 * body, so instances act as the parent does.
 */
package com.renranor.asforum.jpush;

import android.content.Context;

public final class PushNotificationSetup extends PushTagManager {

	private Context context;

	
	private PushNotificationSetup(Context context)
    {
        super(context);
        this.context = context;
        
        setup();
    }
	
	public static PushNotificationSetup newInstance( Context context )
	{
		return new PushNotificationSetup(context);
	}
	
	private void setup()
	{
	}
}
