/*
 * Opens the picture viewer on three web URLs and checks that its indicator text follows the pager
 * and that the current page survives a rebuild. Each test builds its own activity through
 * openThreePictures, then idles the main looper after every page change so the queued page-change
 * callbacks run before the text is read.
 */
package com.renranor.asforum.enlargepicture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class ImagePagerActivityTest {

	/** As a post's picture row opens it: the tapped picture's index, web pictures (100), the URLs. */
	private static ActivityController<ImagePagerActivity_> openThreePictures() {
		// The tests read only the pager position and the indicator, never the loaded pictures, so
		// these URLs just have to be three distinct entries.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(
				"http://127.0.0.1:9/p1.jpg", "http://127.0.0.1:9/p2.jpg", "http://127.0.0.1:9/p3.jpg"));
		Intent intent = ImagePagerActivity_.createIntentBuilder(RuntimeEnvironment.getApplication())
				.setPagerPosition(0).setImageType(100).setResIds(urls).get();
		return Robolectric.buildActivity(ImagePagerActivity_.class, intent).setup();
	}

	@Test
	public void theIndicatorFollowsTheSwipedPicture() {
		ImagePagerActivity_ activity = openThreePictures().get();

		TextView indicator = (TextView) activity.findViewById(R.id.indicator);
		// The indicator is one-based over the list size: item 0 of 3 shows "1/3", item 1 "2/3" and
		// item 2 "3/3".
		assertEquals("1/3", indicator.getText().toString());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", indicator.getText().toString());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", indicator.getText().toString());
	}

	/** Turning the screen rebuilds the viewer; it must stay on the picture the user swiped to. */
	@Test
	public void turningTheScreenKeepsThePicture() {
		ActivityController<ImagePagerActivity_> controller = openThreePictures();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		// recreate() runs the teardown and rebuild with saved state; the assertions below go
		// through controller.get() because the controller now holds the new activity instance.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
		assertEquals("3/3", ((TextView) controller.get().findViewById(R.id.indicator)).getText().toString());
	}
}
