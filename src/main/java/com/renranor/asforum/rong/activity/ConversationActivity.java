/*
 * Opens a single RongIM conversation from a deep-link intent. onCreate reads the title from the
 * intent's data URI. handleIntent then takes the target id and conversation type from that URI and
 * adds a ConversationFragment. Finally updateTitle fills the title bar, choosing the text by
 * conversation type.
 */
package com.renranor.asforum.rong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity {
    private String TAG = ConversationActivity.class.getSimpleName();
    private String title;
    private TextView titleView;
    private Conversation.ConversationType conversationType;
    private String targetId;
     private LoadingDialog helper;
    private View  leftButton;


    private void initViews() {
        leftButton = findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_tv);
    }

    private void handleIntent(Intent intent){
        // The last path segment is upper-cased and used as an enum name. For example,
        // ".../conversation/private?targetId=42" gives "PRIVATE", which maps to
        // ConversationType.PRIVATE. A segment that names no constant makes valueOf throw
        // IllegalArgumentException.
        targetId = intent.getData().getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment()
                .toUpperCase(Locale.US));
        showConversation(conversationType, targetId);

    }

    private void showConversation(Conversation.ConversationType conversationType, String targetId) {
            ConversationFragment fragment = new ConversationFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                    .appendQueryParameter("targetId", targetId).build();

            fragment.setUri(uri);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.rong_content, fragment);
            // Commits even if the activity's state has already been saved, instead of throwing.
            transaction.commitAllowingStateLoss();
    }

    private void setTitleText(String title){
        if(title != null){
                titleView.setText(title);
        }
    }

    private void bindBackButton() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * 刷新界面
     */
    private void updateTitle(Conversation.ConversationType conversationType, String targetId) {

        // Leaves the title unset when the type is unknown or the IM client is not yet available.
        if (conversationType == null
                || RongIM.getInstance() == null
                || RongIM.getInstance().getRongIMClient() == null)
            return;

        // Private, group and chatroom conversations show the title from the intent, while group
        // skips a null title. System, customer-service and all other types show fixed string
        // resources.
        if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            applyTitle(title);
        } else if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            setTitleText(title);
        }else if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {
            titleView.setText(title);
        }else if (conversationType.equals(Conversation.ConversationType.SYSTEM)) {
            titleView.setText(R.string.de_actionbar_system);
        } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            titleView.setText(R.string.main_customer);
        } else {
            titleView.setText(R.string.de_actionbar_sub_defult);
        }

    }
    private void applyTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        initViews();
        bindBackButton();
        helper = new LoadingDialog(this);
        Intent intent = getIntent();
        // Without a data URI the activity stays open showing only the layout, with no conversation
        // loaded.
        if (intent == null || intent.getData() == null)
            return;
        title = intent.getData().getQueryParameter("title");
        handleIntent(intent);
        updateTitle(conversationType, targetId);
    }
}
