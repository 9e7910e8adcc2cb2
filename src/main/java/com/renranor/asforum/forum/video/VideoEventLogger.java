/*
 * Logs each user action reported by the JC video player library under the "USER_EVENT" tag.
 * onEvent maps the event code to a readable label and appends the first extra object as the title,
 * plus the URL and screen type; codes it does not list log only "unknow". It keeps no state, so
 * one instance can serve any number of players.
 */
package com.renranor.asforum.forum.video;

import android.util.Log;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;

public class VideoEventLogger implements JCUserAction {

    /**
     * Called by the player library for each action once registered through
     * JCVideoPlayer.setJcUserAction. With no extra objects the title is empty: for example
     * onEvent(5, "a.mp4", 1) with none logs "ON_SEEK_POSITION title is :  url is : a.mp4 screen is
     * : 1".
     */
    @Override
    public void onEvent(int event, String url, int screenType, Object... objects) {
        // Cases are matched by value, not by their order here, so 101 and 102 sitting between the
        // small codes does not change which branch runs.
        switch (event) {
            case 0:
                Log.i("USER_EVENT", "ON_CLICK_START_ICON title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 1:
                Log.i("USER_EVENT", "ON_CLICK_START_ERROR title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 2:
                Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 3:
                Log.i("USER_EVENT", "ON_CLICK_PAUSE title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 101:
                Log.i("USER_EVENT", "ON_CLICK_START_THUMB title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 4:
                Log.i("USER_EVENT", "ON_CLICK_RESUME title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 102:
                Log.i("USER_EVENT", "ON_CLICK_BLANK title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 5:
                Log.i("USER_EVENT", "ON_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 6:
                Log.i("USER_EVENT", "ON_AUTO_COMPLETE title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 7:
                Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 8:
                Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 9:
                Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 10:
                Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 11:
                Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            case 12:
                Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screenType);
                break;
            // Any code outside the listed ones, such as 13 or -1, reaches here and logs neither
            // URL nor title.
            default:
                Log.i("USER_EVENT", "unknow");
                break;
        }
    }
}
