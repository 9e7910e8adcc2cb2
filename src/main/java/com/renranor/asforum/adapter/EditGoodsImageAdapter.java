/*
 * Shows a grid of up to five picked images plus an add tile, reading the static fields of a_2
 * instead of holding its own list. loadImages starts a background thread that walks a_2.f from
 * index a_2.a, decodes each entry with a_2.a(path), appends the bitmap to a_2.c and advances
 * a_2.a, posting message 1 after each step so the Handler calls notifyDataSetChanged. getCount and
 * getView read a_2.c directly, and a cell's delete button removes that position from a_2.c and
 * a_2.f under the same lock, so the three values stay in step.
 */
package com.renranor.asforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.shoppingmall.SendGoodsActivity;
import com.zhl.library.util.DensityUtils;

import me.nereo.multi_image_selector.c.a_2;

import java.io.IOException;

public class EditGoodsImageAdapter extends BaseAdapter {//编辑图片GridView适配器

    /**
     * Static, so the decode steps and delete clicks of every instance of this class run one at a
     * time while they touch the a_2 fields.
     */
    private static final Object LOAD_LOCK = new Object();
    private LayoutInflater inflater;
    private int selectedIndex = -1;
    private Context context;

    public EditGoodsImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        loadImages();
    }

    /**
     * A Handler built with no Looper argument posts to the thread that creates the adapter, so the
     * adapter must be constructed on the UI thread for notifyDataSetChanged to run there.
     */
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
                    // Tested again inside the lock because a loader thread from an earlier
                    // refresh() may have taken the last entry while this one waited; a_2.f.get
                    // would then read past the end.
                    if (a_2.a==a_2.f.size()) break;
                    try {
                        String path = a_2.f.get(a_2.a);
                        Log.i("INFO",path);
                        Bitmap bitmap = a_2.a(path);
                        a_2.c.add(bitmap);
                        a_2.a++;
                        Message message=new Message();
                        message.what=1;
                        handler.sendMessage(message);//图片加载完调用Handler方法刷新视图
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed decode drops the entry at a_2.a instead of advancing, so the
                        // next entry slides into that index and a_2.a still counts only decoded
                        // bitmaps.
                        a_2.f.remove(a_2.a);
                    }
                    }
                }
                Log.i("INFO", "Bimp.max: " + a_2.a + "     drr.size()  " + a_2.f.size());
                // One more refresh after the loop, so the grid redraws even when this thread
                // decoded nothing.
                Message message=new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public int getCount() {
        Log.i("INFO", "Bimp.bmp.size(): " + a_2.c.size());
        // One extra cell for the add tile while fewer than five bitmaps exist: 3 bitmaps give 4
        // cells with the tile at index 3, and 5 bitmaps give 5 cells with no tile.
        return (a_2.c.size() < 5) ? a_2.c.size() + 1 : a_2.c.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        EditGoodsViewHolder viewHolder;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.item_editgoods, null);
            viewHolder = new EditGoodsViewHolder();//绑定视图控件
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.editImage);
            viewHolder.deleteView=(TextView)convertView.findViewById(R.id.deleteImage);
            int screenWidth = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
            // Square side is a third of the screen width after 40dp; at 1080px and density 3,
            // (1080 - 120) / 3 = 320px. It is set only at inflation, and the cast needs
            // editImage's parent in item_editgoods to be a FrameLayout.
            frameLayoutParams.height=(int) ((screenWidth- DensityUtils.dp2px(context,40)) * 1.0F / 3);//设置图片高度
            frameLayoutParams.width=(int) ((screenWidth- DensityUtils.dp2px(context,40)) * 1.0F / 3);//设置图片宽度
            convertView.setTag(viewHolder);//绑定ViewHolder对象
        } else {
            viewHolder = (EditGoodsViewHolder)convertView.getTag();//取出ViewHolder对象
        }
        // Reset on every bind because a recycled cell may still be hidden or still read 删除图片 from
        // its previous position.
        viewHolder.imageView.setVisibility(View.VISIBLE);//显示编辑图片
        viewHolder.deleteView.setVisibility(View.VISIBLE);//显示删除图片
        viewHolder.deleteView.setText("添加图片");//添加图片文本
        if(a_2.c.size()==position){//显示添加图片图标
            Log.i("INFO", "ififiifi Bimp.bmp.size()" + a_2.c.size()+"   position: "+position);
            viewHolder.imageView.setImageResource(R.drawable.edit_plusx2x);
        } else {
            viewHolder.deleteView.setText("删除图片");//显示删除图片文本
            viewHolder.imageView.setImageBitmap(a_2.c.get(position));//设置缩略图
        }
        if(position==5){//去掉最后一个添加图片图标
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除图片点击事件
                synchronized (LOAD_LOCK) {
                // position was captured when the cell was bound; if images were removed since, the
                // guard skips the delete instead of indexing past the end.
                if (position  <  a_2.c.size()) {
                    SendGoodsActivity.imagePickSuppressed=true;
                    a_2.c.remove(position);
                    // Lowering a_2.a and removing the same index from a_2.f keeps each bitmap at
                    // the index of its a_2.f entry, so a running loader resumes at the right
                    // entry.
                    a_2.a--;
                    a_2.f.remove(position);
                    handler.sendEmptyMessage(1);
                    Log.i("INFO", "position  " + position);
                }
                }
            }
        });
        return convertView;
    }

    class EditGoodsViewHolder{
        ImageView imageView;
        TextView deleteView;
    }
}
