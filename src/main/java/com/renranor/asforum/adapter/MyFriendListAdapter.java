/*
 * Shows a swipeable friend list backed by MyFriendListBean entries, with a delete action and a
 * tap-to-chat area on each row. BaseSwipeAdapter calls generateView to inflate a row and attach
 * its listeners, then fillValues each time the row is bound; fillValues stores the bound position
 * in the row's FriendHolder. Both actions are forwarded to the OnFriendActionListener, if one is
 * set.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.MyFriendListBean;
import com.renranor.asforum.emoji.ImageLoader;

import java.util.List;

public class MyFriendListAdapter extends BaseSwipeAdapter {

    private Context context;
    private List<MyFriendListBean> friends;
    private OnFriendActionListener listener;

    public MyFriendListAdapter(Context context, List<MyFriendListBean> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setOnFriendActionListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller has to refresh the
     * view.
     */
    public void setData(List<MyFriendListBean> friends) {
        this.friends = friends;
    }

    /**
     * Removes one row from the list and refreshes at once.
     */
    public void removeItem(int position) {
        // List.remove throws IndexOutOfBoundsException for a position outside the list.
        friends.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the view with id swipe as its swipe container, whatever its position.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_friendlist, null);
        final FriendHolder holder = new FriendHolder(v);
        SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener(){
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        // Click listeners act on the position the row was last bound to, as rows are recycled.
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnFriendActionListener has been called.
                if (listener != null)
                    listener.onDeleteClick(getFriend(holder.position), holder.position);
            }
        });
        
        // 点击item
        v.findViewById(R.id.layout_01).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChatClick(getFriend(holder.position), holder.position);
				}
			}
		});
        
        // The holder is stored as the tag so fillValues can find it when the view is reused.
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(final int position, View v) {
    	MyFriendListBean bean = getFriend(position);
        FriendHolder holder = (FriendHolder) v.getTag();
        // Recording the position here is what lets the click handlers set up in generateView reach
        // the current friend.
        holder.position = position;
        ImageLoader.getInstance(context).load(bean.getFriendImg(), holder.avatar);
        holder.name.setText(bean.getFriendName());
        holder.grade.setText("V" + bean.getGrade());
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, but getFriend itself does not check for null.
        return null == friends ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    public MyFriendListBean getFriend(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after removeItem.
        return position;
    }

    /**
     * Caches the row's views plus the position last bound by fillValues.
     */
    class FriendHolder {
        private ImageView avatar;
        private TextView name;
        private TextView grade;
        private View layout;
        private int position;

        public FriendHolder(View v) {
        	avatar = (ImageView) v.findViewById(R.id.friendimg);
            name = (TextView) v.findViewById(R.id.friendname);
            grade = (TextView) v.findViewById(R.id.friendgrade);
            layout = v.findViewById(R.id.layout_01);
        }
    }

    /**
     * 好友操作事件回调
     */
    public interface OnFriendActionListener {
        /**
         * Both callbacks receive the friend at the clicked row and that row's position at click
         * time.
         */
        public void onDeleteClick(MyFriendListBean friend, int position);
        public void onChatClick(MyFriendListBean friend, int position);
    }

}
