/*
 * Stand-in for lovetuzitong's MultiImageSelector (me.nereo.multi_image_selector, a fork of which
 * the app used), which no registry serves: the builder that opens MultiImageSelectorActivity.
 * The chosen paths come back in onActivityResult as
 * data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT) ("select_result").
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

	private boolean showCamera = true;
	private int maxCount = 9;
	private int mode = MultiImageSelectorActivity.MODE_MULTI;
	private ArrayList<String> originList;

	private MultiImageSelector() {
	}

	public static MultiImageSelector create(Context context) {
		return new MultiImageSelector();
	}

	/** Whether the first cell of the grid takes a photo with the camera (default true). */
	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	/** The most pictures that may be ticked in multi mode, those passed to origin included (default 9). */
	public MultiImageSelector count(int count) {
		maxCount = count;
		return this;
	}

	/** One picture: a tap returns it at once. */
	public MultiImageSelector single() {
		mode = MultiImageSelectorActivity.MODE_SINGLE;
		return this;
	}

	/** Several pictures, ticked and returned with the done button (default). */
	public MultiImageSelector multi() {
		mode = MultiImageSelectorActivity.MODE_MULTI;
		return this;
	}

	/** The paths already chosen: shown ticked and kept in the result unless unticked. */
	public MultiImageSelector origin(ArrayList<String> images) {
		originList = images;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
		if (originList != null) {
			intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
					new ArrayList<String>(originList));
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
