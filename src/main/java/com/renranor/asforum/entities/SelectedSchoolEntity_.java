/*
 * Lazily creates one SelectedSchoolEntity_ per process and holds the application context rather
 * than the caller's context. The superclass constructor reads the school preferences at creation,
 * so later calls return those first values.
 */
package com.renranor.asforum.entities;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectedSchoolEntity_
    extends SelectedSchoolEntity
{


    private Context context_;
    private static SelectedSchoolEntity_ instance_;

    private SelectedSchoolEntity_(Context context) {
        context_ = context;
    }

    public static SelectedSchoolEntity_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped for null while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier contextWrapper = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SelectedSchoolEntity_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(contextWrapper);
        }
        return instance_;
    }

    private void init_() {
    }

}
