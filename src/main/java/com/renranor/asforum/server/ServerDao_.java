/*
 * Lazily creates one ServerDao tied to the application context and returns that same instance on
 * every later call.
 */
package com.renranor.asforum.server;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServerDao_
    extends ServerDao
{

    private Context context;
    private static ServerDao_ instance_;

    private ServerDao_(Context context_) {
        super(context_);
        context = context_;
    }

    public static ServerDao_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the bean is built and then restored, so building
            // it does not register listeners with a caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the passed one, so the shared instance
            // is not tied to one activity.
            instance_ = new ServerDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
