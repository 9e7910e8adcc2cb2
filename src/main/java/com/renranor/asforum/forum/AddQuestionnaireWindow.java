/*
 * Shows a centered popup form for writing one questionnaire question: a title, a single- or
 * multiple-choice type and a growing list of option rows. It then hands the assembled QuestionBean
 * to a submit listener. Construction inflates the layout, binds views, wires clicks, creates the
 * option list and the reusable QuestionBean, and shows the window at once while dimming the
 * activity; the dismiss listener undoes the dimming. Each option row's EditText writes its text
 * into the OptionBean at the same index of questions through a QuestionTextWatcher, and on submit
 * onClick reads that list and keeps only options that have text.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.OptionBean;
import com.renranor.asforum.bean.QuestionBean;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.DensityUtils;
import com.zhl.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加问卷 PopupWindow
 *
 */
public class AddQuestionnaireWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Restores full opacity to the activity window, which the constructor dimmed to 0.5 when the
     * popup was shown.
     */
    class QuestionnaireDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            setBackgroundAlpha(1f);
        }
    }

    /**
     * Copies edits of one option row into the OptionBean at index position of questions; rows are
     * only ever appended, so the index fixed at creation stays aligned with the list.
     */
    class QuestionTextWatcher implements TextWatcher {
        private int position;

        public QuestionTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A watcher whose index is past the end of the list writes nothing instead of
            // throwing.
            if (questions.size() > position) {
                questions.get(position).content = s.toString();
            }
        }
    }

    /**
     * Receives the filled QuestionBean when the user submits; the window dismisses itself only
     * after calling it.
     */
    public interface QuestionnaireSubmitListener {
        public void onSubmit(QuestionBean questionBean);
    }

    private Activity activity;
    private LayoutInflater inflater;
    private LinearLayout questionList;
    private Button submitButton;
    private View contentView;
    private EditText titleEdit;
    private View addButton;
    private CheckBox singleChoiceBox, multipleChoiceBox;
    private LinearLayout singleChoiceLayout, multipleChoiceLayout;
    /**
     * "1" for single choice and "2" for multiple choice; it stays null until one of the two type
     * rows is tapped, and submission is refused until then.
     */
    private String questionType;

    private QuestionnaireSubmitListener submitListener;

    /**
     * One OptionBean per option row, in row order, including rows left blank; blank rows are
     * filtered out only at submit time.
     */
    private List<OptionBean> questions;
    /**
     * A single QuestionBean reused across submit attempts; its options list is cleared and
     * refilled on each attempt.
     */
    private QuestionBean questionnaire;

    public AddQuestionnaireWindow(Activity activity, View parentView) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = LayoutInflater.from(activity).inflate(R.layout.popwindow_addquestionnaire, null);

        // bindViews must run before setClickListeners, which uses the bound views; initData must
        // finish before the user can click.
        bindViews();
        setClickListeners();
        initData();

        // 设置窗口大小
        Display d = activity.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽和高
        int deviceHeight = d.getHeight();
        int deviceWidth = d.getWidth();

        setContentView(contentView);
        // Leaves a margin around the popup: it is 80 dp narrower and 160 dp shorter than the
        // screen, converted to pixels by DensityUtils. For example, if 80 dp converts to 240 px, a
        // 1080 px wide screen gives an 840 px wide window.
        setWidth(deviceWidth - DensityUtils.dpToPx(activity, 80));
        setHeight(deviceHeight - DensityUtils.dpToPx(activity, 160));
        // Focusable so the EditTexts can take keyboard input; ADJUST_RESIZE below lets the popup
        // shrink when the keyboard appears.
        setFocusable(true);
        setAnimationStyle(R.style.Animbottom);
        // A transparent background drawable together with setOutsideTouchable lets a tap outside
        // the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);
        // The window becomes visible during construction, so callers set the submit listener on a
        // popup that is already showing.
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        update();

        setBackgroundAlpha(0.5f);
        setOnDismissListener(new QuestionnaireDismissListener());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        questions = new ArrayList<OptionBean>();
        questionnaire = new QuestionBean();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        questionList = (LinearLayout) contentView.findViewById(R.id.layout_01);
        submitButton = (Button) contentView.findViewById(R.id.sure_btn);
        titleEdit = (EditText) contentView.findViewById(R.id.title_edt);
        addButton = contentView.findViewById(R.id.add_tv);

        singleChoiceBox = (CheckBox) contentView.findViewById(R.id.singleSelection_cb);
        singleChoiceLayout = (LinearLayout) contentView.findViewById(R.id.singleSelection_layout);
        multipleChoiceBox = (CheckBox) contentView.findViewById(R.id.multiplechoice_cb);
        multipleChoiceLayout = (LinearLayout) contentView.findViewById(R.id.multiplechoice_layout);
    }

    /**
     * 控件设置点击事件
     */
    private void setClickListeners() {
        singleChoiceLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        multipleChoiceLayout.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window behind the popup: 0.5 dims it and 1 restores
        // it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 添加问卷选项 View
     */
    public void addQuestionItem(int position) {
        // The OptionBean is appended before its row exists, so callers pass the old size as
        // position and the watcher points at this new bean; with two options, position 2 is the
        // third bean.
        OptionBean option = new OptionBean();
        questions.add(option);

        View questionView = inflater.inflate(R.layout.item_popwindow_addquestion, null);
        questionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        EditText questionEdit = (EditText) questionView.findViewById(R.id.question_edt);
        questionEdit.addTextChangedListener(new QuestionTextWatcher(position));

        // Focus moves to the new row so the user can type the option right away.
        questionEdit.requestFocus();
        questionList.addView(questionView);

    }

    /**
     * 问卷点击提交回调监听
     */
    public void setSubmitListener(QuestionnaireSubmitListener listener) {
        submitListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn: {
                String title = titleEdit.getText().toString();
                if (StringUtils.isEmpty(title)) {
                    StringUtils.showToast("请添加题目");
                    return;
                }
                if (StringUtils.isEmpty(questionType)) {
                    StringUtils.showToast("请选择题目类型");
                    return;
                }
                questionnaire.title = title;
                questionnaire.type = questionType;
                // Clearing first stops options from earlier rejected attempts from piling up in
                // the reused bean.
                questionnaire.options.clear();

                // Blank rows are dropped; if every row is blank, nothing is submitted and a toast
                // asks for options.
                if (questions.size() > 0) {
                    for (OptionBean option : questions) {
                        if (!StringUtils.isEmpty(option.content)) {
                            questionnaire.options.add(option);
                        }
                    }
                    if (questionnaire.options.size() <= 0) {
                        StringUtils.showToast("请添加选项");
                        return;
                    }
                    TagLogger.getInstance("INFO").info(questionnaire.options.toString());
                    // Without a listener, submit does nothing further and the window stays open.
                    if (submitListener != null) {
                        submitListener.onSubmit(questionnaire);
                        dismiss();
                    }
                } else {
                    StringUtils.showToast("请添加选项");
                }
                break;
            }

            // The two type rows act as a radio pair: checking one unchecks the other and sets
            // questionType.
            case R.id.singleSelection_layout:
                singleChoiceBox.setChecked(true);
                multipleChoiceBox.setChecked(false);
                questionType = "1";
                break;
            case R.id.multiplechoice_layout:
                singleChoiceBox.setChecked(false);
                multipleChoiceBox.setChecked(true);
                questionType = "2";
                break;
            case R.id.add_tv:
                // A new option row is added only when there is none yet or the last row has text;
                // while the last row is blank, a toast refuses the new row.
                if (questions.size() == 0 || !StringUtils.isEmpty(questions.get(questions.size() - 1).content)) {
                    addQuestionItem(questions.size());
                } else {
                    StringUtils.showToast("选项不能为空");
                }
                break;
            default:
                break;
        }
    }
}
