/*
 * Drives an image-picking grid from state shared through static fields of FaceImageLoader: keys
 * holds chosen paths or http URLs, objects the decoded bitmaps, and index how many keys have been
 * processed. loadImages runs on a background thread, decoding each local key from index onward
 * into objects. It posts message 1 so the handler calls notifyDataSetChanged. getView shows those
 * bitmaps, or loads URL keys, plus a trailing add cell. A cell's label deletes its entry from all
 * three fields under the same FaceImageLoader.class lock the loader takes.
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
import com.renranor.asforum.usercenter.goods.EditGoodsActivity;
import com.renranor.asforum.emoji.FaceImageLoader;
import com.renranor.asforum.emoji.ImageLoader;
import com.zhl.library.util.DisplayUtil;

import java.io.IOException;

public class PhotoGridAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private com.renranor.asforum.callback.StringIntCallback callback;
    private int selectedIndex = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter. So the
     * adapter must be built on a thread with a Looper, normally the UI thread, where
     * notifyDataSetChanged must run.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public PhotoGridAdapter2(Context context, com.renranor.asforum.callback.StringIntCallback callback) {
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {

        loadImages();
    }

    /**
     * Each call starts a new thread. Overlapping calls are serialized by the class lock, and the
     * recheck of index inside it means each key is handled once.
     */
    public void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This bound is read outside the lock, so it is checked again inside, after a
                // delete on the UI thread may have shrunk keys.
                while (FaceImageLoader.index != FaceImageLoader.keys.size()) {
                    synchronized (FaceImageLoader.class) {
                    if (FaceImageLoader.index >= FaceImageLoader.keys.size()) {
                        break;
                    }
                    try {
                        if (!FaceImageLoader.keys.get(FaceImageLoader.index).contains("http://")) {
                            String path = FaceImageLoader.keys.get(FaceImageLoader.index);
                            Log.i("INFO", "path: " + path);
                            Bitmap bm = FaceImageLoader.decodeSampled(path);
                            FaceImageLoader.objects.add(bm);
                        }
                        FaceImageLoader.index++;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        FaceImageLoader.objects.add(null);
                        FaceImageLoader.index++;
                    }
                    }
                }
                Log.i("INFO", "Bimpone.max: " + FaceImageLoader.index + "     drr.size()  " + FaceImageLoader.keys.size());
                // A final refresh is posted even when nothing was left to process, e.g. when
                // refresh is called with index already equal to keys.size().
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();

    }

    public int getCount() {
        Log.i("INFO", "Bimpone.bmp.size(): " + FaceImageLoader.objects.size());
        // An extra add cell is shown while fewer than five images are held. Example: 3 bitmaps
        // give 4 cells, the last being the add cell; 5 give exactly 5 cells and no add cell.
        return FaceImageLoader.objects.size() < 5 ? FaceImageLoader.objects.size() + 1 : FaceImageLoader.objects.size();
    }

    public Object getItem(int arg0) {

        return null;
    }

    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // The cell size is set only when a row is inflated; recycled views keep the params they
        // were given then.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_editgoods, null);
            holder = new ItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.editImage);
            holder.label = (TextView) convertView.findViewById(R.id.deleteImage);
            int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
            int marginPadding = DisplayUtil.dp2px(context, 40.0F);
            FrameLayout.LayoutParams imgViewParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Cells are square, a third of the screen width after a 40 dp margin. Example: on a
            // 1080 px screen where 40 dp is 120 px, each side is 320 px. The parent of editImage
            // must be a FrameLayout for this cast.
            imgViewParams.height = (int) ((screenWidth - marginPadding) * 1.0f / 3.0f);
            imgViewParams.width = (int) ((screenWidth - marginPadding) * 1.0f / 3.0f);
            convertView.setTag(holder);
        } else {

            holder = (ItemHolder) convertView.getTag();
        }

        // Visibility and label text are reset on every bind, because a recycled view may have been
        // hidden at position 5 or shown the other label.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.label.setVisibility(View.VISIBLE);
        holder.label.setText("添加图片");
        if (FaceImageLoader.objects.size() == position) {// 末尾一格显示添加按钮
            Log.i("INFO", "ififiifi" + "Bimpone.bmp.size()" + FaceImageLoader.objects.size() + "   position: " + position);
            holder.imageView.setImageResource(R.drawable.edit_plusx2x);
        } else {
            holder.label.setText("删除图片");
            // A URL key is loaded through ImageLoader; for any other key, the bitmap at the same
            // position in objects is shown.
            if (FaceImageLoader.keys.get(position).contains("http://")) {
                ImageLoader.getInstance(context).load(FaceImageLoader.keys.get(position), holder.imageView);
            } else {
                holder.imageView.setImageBitmap((Bitmap) FaceImageLoader.objects.get(position));
            }
        }

        // The cell at position 5 exists only when six or more bitmaps are held, and it is hidden
        // entirely.
        if (position == 5) {
            holder.imageView.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        }

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("INFO", "position: " + position + " bimpone:   " + FaceImageLoader.objects.size());

                // This check makes a label tap on the add cell do nothing here.
                if (position < FaceImageLoader.objects.size()) {
                    // For URL keys, the callback is told first, with "Bimpone" and the position,
                    // before the entry is removed.
                    if (FaceImageLoader.keys.get(position).contains("http://")) {
                        callback.onResult("Bimpone", position);
                    }
                    EditGoodsActivity.suppressNextPicAdd = true;
                    // objects, index and keys change together under the lock the loader thread
                    // takes, so it never sees them partly updated. Decrementing index keeps it
                    // counting processed keys once one is removed.
                    synchronized (FaceImageLoader.class) {
                    FaceImageLoader.objects.remove(position);
                    FaceImageLoader.index--;
                    FaceImageLoader.keys.remove(position);
                    }
                    handler.sendEmptyMessage(1);
                    Log.i("INFO","position  " + position);
                }
            }
        });

        return convertView;
    }

    class ItemHolder {
        ImageView imageView;
        TextView label;
    }


}
