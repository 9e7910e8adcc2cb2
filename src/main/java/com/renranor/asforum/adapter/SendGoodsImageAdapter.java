/*
 * Keeps a grid of up to twenty description images plus an add tile in step with the static lists
 * in FaceBitmapLoader. loadImages runs a background thread that decodes keys[index] with
 * decodeSampled, appends the result to bitmaps and advances index, posting message 1 after every
 * image so the Handler refreshes the grid. getCount and getView read bitmaps directly, and a
 * cell's delete button removes that position from bitmaps and keys and lowers index, so index
 * keeps marking the first key not yet decoded.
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
import com.renranor.asforum.emoji.FaceBitmapLoader;
import com.zhl.library.util.DensityUtils;

import java.io.IOException;

public class SendGoodsImageAdapter extends BaseAdapter {//图片描述GridView适配器

    /**
     * Static, so loader threads and delete clicks from every instance of this class take turns on
     * FaceBitmapLoader's lists.
     */
    private static final Object LOAD_LOCK = new Object();
    private LayoutInflater inflater;
    private int selectedIndex = -1;
    private Context context;

    public SendGoodsImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        loadImages();
    }

    /**
     * Created without a Looper, so it posts to the thread that constructs the adapter; construct
     * it on the UI thread so notifyDataSetChanged runs there.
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
                while (FaceBitmapLoader.index!= FaceBitmapLoader.keys.size()) {
                    synchronized (LOAD_LOCK) {
                    // Checked again inside the lock: a thread from another refresh() may have
                    // taken the last key while this one waited, and keys.get(index) would then be
                    // out of range.
                    if (FaceBitmapLoader.index==FaceBitmapLoader.keys.size()) break;
                    try {
                        String path = FaceBitmapLoader.keys.get(FaceBitmapLoader.index);
                        Log.i("INFO", path);
                        Bitmap bitmap = FaceBitmapLoader.decodeSampled(path);
                        FaceBitmapLoader.bitmaps.add(bitmap);
                        FaceBitmapLoader.index++;
                        Message message=new Message();
                        message.what=1;
                        handler.sendMessage(message);//调用Handler方法刷新视图
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A key that fails to decode is removed without advancing index, so the
                        // following key takes its place and bitmaps stays aligned with keys.
                        FaceBitmapLoader.keys.remove(FaceBitmapLoader.index);
                    }
                    }
                }
                Log.i("INFO", "Bimp2.max: " + FaceBitmapLoader.index + "     drr.size()  " + FaceBitmapLoader.keys.size());
                Message message=new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public int getCount() {
        Log.i("INFO", "Bimp2.bmp.size(): " + FaceBitmapLoader.bitmaps.size());
        // Adds the add-tile cell until 20 images are loaded: 7 bitmaps give 8 cells with the tile
        // at index 7, and 20 bitmaps give 20 cells with no tile.
        return (FaceBitmapLoader.bitmaps.size() < 20) ? FaceBitmapLoader.bitmaps.size() + 1 : FaceBitmapLoader.bitmaps.size();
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
        SendGoodsViewHolder viewHolder;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.item_sendgoods, null);
            viewHolder = new SendGoodsViewHolder();//绑定视图控件
            viewHolder.imageView=(ImageView) convertView.findViewById(R.id.editImage);
            viewHolder.deleteView=(TextView) convertView.findViewById(R.id.deleteImage);
            int screenWidth = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
            // Height only, a third of the screen width after 40dp, 320px at 1080px and density 3.
            // It is set once at inflation, and the cast requires editImage's parent to be a
            // FrameLayout and context to be an Activity.
            frameLayoutParams.height=(int) ((screenWidth- DensityUtils.dp2px(context,40)) * 1.0F / 3);//设置图片高度
            convertView.setTag(viewHolder);//绑定ViewHolder对象
        } else {
            viewHolder = (SendGoodsViewHolder)convertView.getTag();//取出ViewHolder对象
        }
        // Reset on every bind so a recycled cell does not carry over hidden views or the 删除图片 text
        // from another position.
        viewHolder.imageView.setVisibility(View.VISIBLE);//显示编辑图片
        viewHolder.deleteView.setVisibility(View.VISIBLE);//显示删除图片
        viewHolder.deleteView.setText("添加图片");//添加图片文本
        if(FaceBitmapLoader.bitmaps.size()==position){//显示添加图片图标
            Log.i("INFO", "ififiifi Bimp2.bmp.size()" + FaceBitmapLoader.bitmaps.size()+"   position: "+position);
            viewHolder.imageView.setImageResource(R.drawable.edit_plusx2x);
        } else {
            viewHolder.deleteView.setText("删除图片");//显示删除图片文本
            viewHolder.imageView.setImageBitmap(FaceBitmapLoader.bitmaps.get(position));//显示缩略图
        }
        if(position==20){//去掉最后一个添加图片图标
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除图片点击事件
                Log.e("INFO","deleteImage--"+position+"--"+FaceBitmapLoader.bitmaps.size());
                synchronized (LOAD_LOCK) {
                // position was captured at bind time; if images were removed since, it may lie
                // past the end, and the guard skips the delete instead of throwing.
                if (position  <  FaceBitmapLoader.bitmaps.size()) {
                    SendGoodsActivity.descImagePickSuppressed=true;
                    FaceBitmapLoader.bitmaps.remove(position);
                    // Lowering index together with removing the key at the same position keeps
                    // index equal to the number of decoded bitmaps, so a running loader goes on
                    // with the right key.
                    FaceBitmapLoader.index--;
                    FaceBitmapLoader.keys.remove(position);
                    handler.sendEmptyMessage(1);
                    Log.i("INFO", "position  " + position);
                }
                }
            }
        });
        return convertView;
    }

    class SendGoodsViewHolder{
        ImageView imageView;
        TextView deleteView;
    }

}
