/*
 * Shows the locally stored push messages in a list and keeps that list current. initData loads
 * every row through PushMessageDao, then either binds an adapter or shows an empty-state error,
 * and finally registers with EventBus. Each LabelEntity event posted after that reloads the store
 * on the main thread and refreshes the list, and onDestroy unregisters. Tapping an item opens
 * NewsDetailActivity_ with that entity.
 */
package com.renranor.asforum.usercenter.news;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.PushMessageAdapter;
import com.renranor.asforum.base.BaseActivity;
import com.renranor.asforum.database.PushMessageDao;
import com.renranor.asforum.entities.LabelEntity;
import com.renranor.asforum.entities.PushMessageEntity;
import com.zhl.library.handler.TagLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息中心界面
 * 
 * ClassName:NewsCenterActivity <br/>
 *
 */
public class NewsCenterActivity extends BaseActivity{
    ListView listView;
    FrameLayout mainLayout;
    
    PushMessageDao messageStore;
    private List<PushMessageEntity> messages;
    private PushMessageAdapter adapter;
    
    @Override
    protected void onRefresh() {
        
    }
    /**
     * Needs listView and mainLayout to be bound already, so it runs only once the views exist. A
     * null or empty query result shows the error text instead of creating an adapter, which leaves
     * adapter null for onEvent to handle.
     */
    void initData(){
        inflater = getLayoutInflater();
        setMainView(mainLayout);
        
        messageStore = new PushMessageDao(this);
        messages = messageStore.queryAll();
        TagLogger.getInstance("").info(String.valueOf(messages));
        if(messages !=null && messages.size()>0){
            adapter = new PushMessageAdapter(this, messages, R.layout.item_newscenter);
            listView.setAdapter(adapter);
            showContent();
        }else{
            showError("暂无消息！");
        }
        
        // Registration comes last and is undone in onDestroy; without it onEvent is never
        // delivered.
        EventBus.getDefault().register(this);
    }
    
    void close(){
        finish();
    }
    void openDetail(PushMessageEntity entity){
        NewsDetailActivity_.builderForContext(this)
         .withMessage(entity)
         .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event's content is ignored. It only signals that the store changed, so the whole table
     * is queried again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  
    public void onEvent(LabelEntity event) {
        messages = messageStore.queryAll();
        if(messages !=null && messages.size()>0){
            // 首次进入时无消息则尚未创建适配器
            if(adapter == null){
                adapter = new PushMessageAdapter(this, messages, R.layout.item_newscenter);
                listView.setAdapter(adapter);
                showContent();
            }else{
                // Swaps in the new list and redraws, so the ListView keeps the same adapter
                // instance.
                adapter.items = messages;
                adapter.notifyDataSetChanged();
            }
        }else{
            showError("暂无消息！");
        }
    }
    

}
