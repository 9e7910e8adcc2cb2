/*
 * Shows up to nine picked images plus an add tile from the static a_2 fields, with no delete
 * buttons. loadImages walks a_2.f from index a_2.a on a background thread, decoding each entry
 * with a_2.a(path), appending the bitmap to a_2.c, advancing a_2.a and posting message 1 so the
 * Handler refreshes the grid. getView shows a_2.c.get(position) below a_2.c's size and the plus
 * drawable at the position equal to it.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renranor.asforum.R;
import com.zhl.library.util.DensityUtils;

import me.nereo.multi_image_selector.c.a_2;

import java.io.IOException;

public class ShopImageAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances of this class; each decode step holds it.
     */
    private static final Object LOAD_LOCK = new Object();
    private LayoutInflater inflater;
    private int selectedIndex = -1;
    private Context context;

    public ShopImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        loadImages();
    }

    Handler handler=new Handler(){//返回UI线程中刷新视图

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    notifyDataSetChanged();//刷新视图
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void loadImages(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //异步加载图片
                while (a_2.a!=a_2.f.size()) {
                    synchronized (LOAD_LOCK) {
                    // Re-tested under the lock because a thread from another refresh() may have
                    // reached the end first.
                    if (a_2.a==a_2.f.size()) break;
                    try {
                        String path = a_2.f.get(a_2.a);
                        Log.i("INFO",path);
                        Bitmap bitmap = a_2.a(path);
                        a_2.c.add(bitmap);
                        a_2.a++;
                        Message message=new Message();
                        message.what=1;
                        handler.sendMessage(message);//调用Handler方法刷新视图
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Drops the failing entry rather than advancing, so a_2.a stays the count
                        // of entries decoded so far.
                        a_2.f.remove(a_2.a);
                    }
                    }
                }
                // Refreshes once more after the loop so the grid updates even if nothing was
                // decoded.
                Message message=new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public int getCount() {
        Log.i("INFO", "Bimp.bmp.size(): " + a_2.c.size());
        // From nine bitmaps on there is no add tile: 4 bitmaps give 5 cells, 9 give 9.
        return (a_2.c.size() < 9)? a_2.c.size() + 1 :a_2.c.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ShopImageViewHolder viewHolder;
        if (convertView==null) {
            // Inflating against parent keeps the item layout's own parameters; the image's params
            // are then cast to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
            // Height is (screen width - 40dp) / 3, 320px at 1080px and density 3.
            convertView = inflater.inflate(R.layout.item_imageview, parent, false);
            viewHolder = new ShopImageViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_img);
            int screenWidth = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams linearlayout_params = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            linearlayout_params.height = (int) ((screenWidth -  DensityUtils.dp2px(context,40)) * 1.0F / 3);//设置图片高度
            convertView.setTag(viewHolder);//绑定ViewHolder对象
        } else {
            viewHolder = (ShopImageViewHolder) convertView.getTag();//取出ViewHolder对象
        }
        viewHolder.imageView.setVisibility(View.VISIBLE);//显示图片
        if(a_2.c.size()==position){//显示添加图片图标
            // The plus drawable is decoded from resources again on each bind of this cell.
            viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.tou_plus2x2x));
        } else {
            viewHolder.imageView.setImageBitmap(a_2.c.get(position));//设置缩略图
        }
        if(position==9){
            viewHolder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ShopImageViewHolder {
        public ImageView imageView;
    }

}
