/*
 * Tests the questionnaire screens against TestBackend: the list for section sec4, the fill-in
 * form, the results tally, and the create screen with its question popup. The private helpers
 * build on one another: answer fills a form through form and tick, while addQuestion and
 * pickEndTime drive the create screen's popups. questionnaire reads the stored
 * Store.Questionnaire, so checks compare with the backend's record rather than the screen.
 */
package com.renranor.asforum.forum;

import static com.renranor.asforum.Await.until;
import static com.renranor.asforum.MallScreens.popup;
import static com.renranor.asforum.MallScreens.row;
import static com.renranor.asforum.MallScreens.text;
import static com.renranor.asforum.MallScreens.toast;
import static com.renranor.asforum.MallScreens.type;
import static com.renranor.asforum.forum.FormScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.R;
import com.renranor.asforum.TestBackend;
import com.renranor.asforum.TestLogin;
import com.renranor.asforum.bean.QuestionnaireBean;
import com.renranor.asforum.entities.SingletonUserInfoEntity;

import forumbackend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** List, fill in, results and creation of questionnaires. */
@RunWith(AppTestRunner.class)
public class QuestionnaireTest {

	@Test
	public void theListOpensTheFormTheClosedOnesResultsAndTheCreateScreen() {
		QuestionnaireActivity_ a = open(QuestionnaireActivity_.class,
				QuestionnaireActivity_.newBuilder(RuntimeEnvironment.getApplication()).setSectionId("sec4").get());
		AdapterView<?> list = loaded(a, R.id.listView);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mainLayout).getVisibility());

		// The open questionnaire opens the form with bean id q1. The closed one opens its results
		// with question_id q2, and right_btn opens the create screen for sec4.
		Intent form = tap(a, list, R.id.question_title, "食堂满意度调查");
		assertEquals(QuestionnaireDetailActivity_.class.getName(), form.getComponent().getClassName());
		assertEquals("q1", ((QuestionnaireBean) form.getSerializableExtra("questionnaireBean")).id);
		Intent results = tap(a, list, R.id.question_title, "上学期课程评价");
		assertEquals(QuestionRecordActivity_.class.getName(), results.getComponent().getClassName());
		assertEquals("q2", results.getStringExtra("question_id"));
		click(a.findViewById(R.id.right_btn));
		Intent create = next(a);
		assertEquals(AddQuestionnaireActivity_.class.getName(), create.getComponent().getClassName());
		assertEquals("sec4", create.getStringExtra("section_id"));
	}

	@Test
	public void theTickedOptionsAreStoredOnceAUserAnswersEveryQuestion() {
		TestLogin.as("13800000002");
		QuestionnaireDetailActivity_ form = form("食堂满意度调查");
		assertEquals("食堂满意度调查", text(form, R.id.titleTv));
		// As user u2, option 1 of the first question and options 0 and 2 of the second are ticked.
		// The backend stores three answer ids in that order under u2.
		tick(form, 0, 1);
		tick(form, 1, 0);
		tick(form, 1, 2);
		click(form.findViewById(R.id.sure));
		until(form::isFinishing);
		assertEquals("提交成功，感谢参与", toast());
		assertEquals(Arrays.asList("q1ao2", "q1bo1", "q1bo3"), questionnaire("食堂满意度调查").sheets.get("u2"));

		// A second sheet from the same user is refused with 您已经提交过这份问卷了 and the form stays open.
		QuestionnaireDetailActivity_ again = form("食堂满意度调查");
		tick(again, 0, 0);
		tick(again, 1, 1);
		click(again.findViewById(R.id.sure));
		until(() -> "您已经提交过这份问卷了".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void anUnansweredQuestionIsShownAndNothingIsSent() {
		TestLogin.as("13800000003");
		QuestionnaireDetailActivity_ form = form("食堂满意度调查");
		AdapterView<?> list = (AdapterView<?>) form.findViewById(R.id.listView);
		tick(form, 0, 0);
		// Ticking a second option in the first question leaves only that one checked.
		tick(form, 0, 1);
		AdapterView<?> options = (AdapterView<?>) row(list, 0).findViewById(R.id.listView);
		assertFalse(((CheckBox) row(options, 0).findViewById(R.id.checkbox)).isChecked());
		assertTrue(((CheckBox) row(options, 1).findViewById(R.id.checkbox)).isChecked());
		// With the second question unanswered, submitting shows 未完成, selects list row 1, keeps the
		// form open and stores nothing for u3.
		click(form.findViewById(R.id.sure));
		assertEquals("未完成", toast());
		assertEquals(1, list.getSelectedItemPosition());
		assertFalse(form.isFinishing());
		assertNull(questionnaire("食堂满意度调查").sheets.get("u3"));
	}

	@Test
	public void theResultsTallyTheAnswersGivenOnTheForm() {
		SingletonUserInfoEntity author = TestLogin.as("13800000001");
		// The questionnaire is created directly through Addquestion: Q1 single choice (type "1")
		// with 红 and 绿, Q2 multiple choice (type "2") with 春 and 夏.
		assertEquals("0000", TestBackend.call("JUDGEMETHOD", "Addquestion", "Userid", author.userId, "Session", author.session,
				"Question_title", "宿舍调查", "Question_endtime", "20991231235959",
				"Question_question", new ArrayList<Object>(Arrays.asList(question("Q1：颜色", "1", "红", "绿"),
						question("Q2：季节", "2", "春", "夏")))).get("ErrorCode"));
		// The author picks 红 plus 春 and 夏, then u2 picks 绿 plus 夏.
		answer("宿舍调查", 0, 0, 1);
		TestLogin.as("13800000002");
		answer("宿舍调查", 1, 1);

		QuestionRecordActivity_ r = open(QuestionRecordActivity_.class, QuestionRecordActivity_
				.newBuilder(RuntimeEnvironment.getApplication()).setQuestionId(questionnaire("宿舍调查").id).get());
		AdapterView<?> list = loaded(r, R.id.listView);
		assertEquals("Q1：颜色", text(row(list, 0), R.id.question));
		assertEquals("红[1人，50%]\n绿[1人，50%]\n", text(row(list, 0), R.id.content));
		// Shares are taken over the two respondents. 春, with one pick, is 50%, and 夏, picked by
		// both, is 100%, so a multiple-choice question can total more than 100%.
		assertEquals("春[1人，50%]\n夏[2人，100%]\n", text(row(list, 1), R.id.content));
	}

	@Test
	public void aNewQuestionnaireWithSingleAndMultipleChoiceThenShowsAndOpens() {
		TestLogin.as("13800000001");
		AddQuestionnaireActivity_ s = open(AddQuestionnaireActivity_.class,
				AddQuestionnaireActivity_.intentBuilder(RuntimeEnvironment.getApplication()).withSectionId("sec4").get());
		type(s, R.id.title_edt, "社团活动调查");
		type(s, R.id.content_edt, "请选择");
		// The end date is moved one year ahead and shown as year, month, day, hour and minute.
		pickEndTime(s, 1);
		assertTrue(text(s, R.id.tv_endtime).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
		addQuestion(s, "时间", R.id.singleSelection_layout, "周六", "周日");
		addQuestion(s, "活动", R.id.multiplechoice_layout, "爬山", "唱歌", "读书");
		AdapterView<?> questions = (AdapterView<?>) s.findViewById(R.id.listView);
		assertEquals("Q2：", text(row(questions, 1), R.id.question_number));
		assertEquals("活动", text(row(questions, 1), R.id.question));
		click(s.findViewById(R.id.sure));
		until(s::isFinishing);
		assertEquals("问卷发布成功", toast());

		// The stored record keeps sec4, the "Q1：" prefix on the title, type "1" for single and "2"
		// for multiple choice, and each option's text at index 1.
		Store.Questionnaire q = questionnaire("社团活动调查");
		assertEquals("sec4", q.sectionId);
		assertEquals("Q1：时间", q.questions.get(0).title);
		assertEquals("1", q.questions.get(0).type);
		assertEquals("2", q.questions.get(1).type);
		assertEquals("读书", q.questions.get(1).options.get(2)[1]);
		QuestionnaireDetailActivity_ form = form("社团活动调查");
		// The form marks a multiple-choice question with （多选）.
		assertEquals("Q2：活动（多选）", text(row((AdapterView<?>) form.findViewById(R.id.listView), 1), R.id.question));
	}

	@Test
	public void theScreenTheQuestionWindowAndTheServerCheckTheQuestionnaire() {
		TestLogin.as("13800000001");
		AddQuestionnaireActivity_ s = open(AddQuestionnaireActivity_.class,
				AddQuestionnaireActivity_.intentBuilder(RuntimeEnvironment.getApplication()).withSectionId("sec4").get());
		String[] checks = {"请输入标题", "请输入问卷内容", "请选择结束时间", "请添加题目"};
		Runnable[] fills = {() -> type(s, R.id.title_edt, "过期问卷"), () -> type(s, R.id.content_edt, "内容"),
				() -> pickEndTime(s, -1), () -> addQuestion(s, "题", R.id.singleSelection_layout, "是")};
		// Each click of sure reports the first empty field, and that field is then filled, so the
		// next click reaches the next check. Once all four are filled, the end date one year in
		// the past is refused after a wait, and the screen stays open.
		for (int i = 0; i < checks.length; i++) {
			click(s.findViewById(R.id.sure));
			assertEquals(checks[i], toast());
			fills[i].run();
		}
		click(s.findViewById(R.id.sure));
		until(() -> "截止时间必须晚于当前时间".equals(toast()));
		assertFalse(s.isFinishing());

		click(s.findViewById(R.id.addquestion));
		View window = popup().getContentView();
		String[] windowChecks = {"请添加题目", "请选择题目类型", "请添加选项", "请添加选项"};
		Runnable[] windowFills = {() -> type(window, R.id.title_edt, "题"),
				() -> click(window.findViewById(R.id.multiplechoice_layout)), () -> click(window.findViewById(R.id.add_tv)), () -> {
				}};
		// Title, type and option are checked in that order. After the first add_tv click, one
		// empty option row exists and still counts as no option, so the fourth check repeats
		// 请添加选项.
		for (int i = 0; i < windowChecks.length; i++) {
			click(window.findViewById(R.id.sure_btn));
			assertEquals(windowChecks[i], toast());
			windowFills[i].run();
		}
		// While the last option row is empty, add_tv refuses with 选项不能为空 and adds no second row.
		click(window.findViewById(R.id.add_tv));
		assertEquals("选项不能为空", toast());
		assertEquals(1, ((ViewGroup) window.findViewById(R.id.layout_01)).getChildCount());
	}

	@Test
	public void anUnreachableServerIsShownOnTheListAndTheResults() {
		// try-with-resources closes off when the block ends. Inside it, the list reports 网络异常 as a
		// toast, while the results screen shows it in progress_empty.
		try (TestBackend.Unreachable off = TestBackend.unreachable()) {
			open(QuestionnaireActivity_.class, QuestionnaireActivity_.newBuilder(RuntimeEnvironment.getApplication()).get());
			until(() -> "网络异常".equals(toast()));
			QuestionRecordActivity_ r = open(QuestionRecordActivity_.class,
					QuestionRecordActivity_.newBuilder(RuntimeEnvironment.getApplication()).setQuestionId("q2").get());
			until(() -> r.findViewById(R.id.progress_empty).getVisibility() == View.VISIBLE);
			assertEquals("网络异常", text(r, R.id.progress_empty));
		}
	}

	/**
	 * Builds one question in the shape Addquestion takes: title, type and the option list.
	 */
	private static Map<String, Object> question(String title, String type, String... options) {
		return TestBackend.params("Q_title", title, "Q_type", type, "Q_Qarray", new ArrayList<String>(Arrays.asList(options)));
	}

	/** Fills in that questionnaire: option `single` of the first question, then the given options of the second. */
	private static void answer(String title, int single, int... multiple) {
		QuestionnaireDetailActivity_ form = form(title);
		tick(form, 0, single);
		for (int o : multiple) {
			tick(form, 1, o);
		}
		click(form.findViewById(R.id.sure));
		until(form::isFinishing);
	}

	/** Opens the end-time picker, moves the date that many years on, and confirms. */
	private static void pickEndTime(Activity s, int yearsOn) {
		click(s.findViewById(R.id.tv_endtime));
		PopupWindow picker = popup();
		DatePicker date = (DatePicker) picker.getContentView().findViewById(R.id.datepicker);
		// Only the year changes. A negative yearsOn gives a date in the past.
		date.updateDate(date.getYear() + yearsOn, date.getMonth(), date.getDayOfMonth());
		click(picker.getContentView().findViewById(R.id.sure_btn));
	}

	/** Adds a question through the window: its title, its type, one row per option. */
	private static void addQuestion(Activity s, String title, int typeLayout, String... options) {
		click(s.findViewById(R.id.addquestion));
		View window = popup().getContentView();
		type(window, R.id.title_edt, title);
		click(window.findViewById(typeLayout));
		ViewGroup rows = (ViewGroup) window.findViewById(R.id.layout_01);
		for (String o : options) {
			click(window.findViewById(R.id.add_tv));
			// Each add_tv click appends a row, so the option is typed into the last child of
			// layout_01.
			type(rows.getChildAt(rows.getChildCount() - 1), R.id.question_edt, o);
		}
		click(window.findViewById(R.id.sure_btn));
	}
}
