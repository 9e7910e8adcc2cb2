package com.renranor.asforum.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;

import forumbackend.Store;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the questionnaire, dossier and company screens (issue 7) against the backend stand-in. */
final class FormScreens {

	private FormScreens() {
	}

	/** Idles the main looper until done holds (replies come from the executor's threads), 5 s at most. */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		TestBackend.get();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The list once its first rows are in. */
	static AdapterView<?> loaded(Activity a, int id) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Row `position` as the screen's adapter binds it, with its handlers. */
	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Position of the row whose view `id` shows that text. */
	static int position(AdapterView<?> list, int id, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shown.equals(text(row(list, i), id))) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	/** Taps the row showing that text; gives the screen it starts. */
	static Intent tap(Activity a, AdapterView<?> list, int id, String shown) {
		int p = position(list, id, shown);
		list.performItemClick(row(list, p), p, p);
		return next(a);
	}

	/** Ticks option `option` of question `question` on the questionnaire form. */
	static void tick(QuestionnaireDetailActivity_ form, int question, int option) {
		AdapterView<?> options = (AdapterView<?>) row((AdapterView<?>) form.findViewById(R.id.listView), question)
				.findViewById(R.id.listView);
		click(row(options, option));
	}

	/** The form of that questionnaire, opened from the list, once its questions are in. */
	static QuestionnaireDetailActivity_ form(String title) {
		QuestionnaireActivity_ list = open(QuestionnaireActivity_.class,
				QuestionnaireActivity_.newBuilder(RuntimeEnvironment.getApplication()).get());
		QuestionnaireDetailActivity_ form = open(QuestionnaireDetailActivity_.class,
				tap(list, loaded(list, R.id.listView), R.id.question_title, title));
		loaded(form, R.id.listView);
		return form;
	}

	static Store.Questionnaire questionnaire(String title) {
		Store store = TestBackend.get().store();
		synchronized (store) {
			return store.questionnaires.values().stream().filter(q -> q.title.equals(title)).findFirst().get();
		}
	}
}
