package com.renranor.asforum.forum;

import static com.renranor.asforum.MallScreens.position;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;

import forumbackend.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the questionnaire, dossier and company screens against the backend stand-in. */
final class FormScreens {

	private FormScreens() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		TestBackend.get();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void click(View v) {
		MallScreens.tap(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list once its first rows are in. */
	static AdapterView<?> loaded(Activity a, int id) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the row showing that text; gives the screen it starts. */
	static Intent tap(Activity a, AdapterView<?> list, int id, String shown) {
		MallScreens.tap(list, position(list, id, shown));
		return next(a);
	}

	/** Ticks option `option` of question `question` on the questionnaire form. */
	static void tick(QuestionnaireDetailActivity_ form, int question, int option) {
		AdapterView<?> options = (AdapterView<?>) MallScreens.shown((AdapterView<?>) form.findViewById(R.id.listView), question)
				.findViewById(R.id.listView);
		click(MallScreens.shown(options, option));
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
