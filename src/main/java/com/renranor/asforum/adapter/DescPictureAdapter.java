/*
 * Shows a grid of goods pictures backed by FaceImageCache's static lists keys (local paths or http
 * URLs) and objects (decoded bitmaps), plus index, the count of keys processed so far, followed by
 * a trailing add slot. loadPictures decodes pending local paths on a background thread while
 * holding the FaceImageCache.class lock, then posts message 1 so the handler calls
 * notifyDataSetChanged on the handler's thread. Delete taps remove the entry from both lists and
 * decrement index under the same lock, then set EditGoodsActivity.suppressNextDescPicAdd.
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
import com.renranor.asforum.callback.StringIntCallback;
import com.renranor.asforum.emoji.FaceImageCache;
import com.renranor.asforum.emoji.ImageLoader;
import com.renranor.asforum.usercenter.goods.EditGoodsActivity;
import com.zhl.library.util.DensityUtil;

import java.io.IOException;

public class DescPictureAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private StringIntCallback callback;
	private int lastPosition = -1;
	
	public DescPictureAdapter(Context context, StringIntCallback callback) {
		this.context = context;
		this.callback = callback;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Each call starts a new loader thread; concurrent threads serialize on the class lock.
	 */
	public void refresh() {
		loadPictures();
	}
	
	// 获取发表商品本地图片
		public void loadPictures() {
			
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The loop runs until index reaches keys.size(); the check inside the
							// lock exits if a deletion shrank keys between the loop test and
							// taking the lock.
							while(FaceImageCache.index != FaceImageCache.keys.size()){
								synchronized (FaceImageCache.class) {
								if (FaceImageCache.index >= FaceImageCache.keys.size()) {
									break;
								}
								try {
									if (FaceImageCache.keys.get(FaceImageCache.index).contains("http://")) {
										// 服务器图片，无需解码
									}else{
										String path = FaceImageCache.keys.get(FaceImageCache.index);
										
										Log.i("INFO", path);
										// If decodeSampled throws IOException, the catch adds a
										// null placeholder and still advances index, so the same
										// path is not retried forever.
										Bitmap bm = FaceImageCache.decodeSampled(path);
										// 保存bitmap
										FaceImageCache.objects.add(bm);
									}
									
									// A refresh is sent after each processed key, so pictures
									// appear one at a time.
									FaceImageCache.index++;
									
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} catch (IOException e) {
									e.printStackTrace();
									FaceImageCache.objects.add(null);
									FaceImageCache.index++;
								}
								}
							}
							
							Log.i("INFO", "Bimptwo.max: " + FaceImageCache.index + "     drr.size()  " + FaceImageCache.keys.size());
							
							// 最后一次
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}).start();
			
		}

	@Override
	public int getCount() {
		Log.i("INFO", "Bimptwo.bmp.size(): " + FaceImageCache.objects.size());
		// Counts below 20 get one extra cell for the add button; for example, 5 pictures give 6
		// cells, while 20 pictures give exactly 20 cells and no add slot.
		return FaceImageCache.objects.size() < 20 ? FaceImageCache.objects.size() + 1 : FaceImageCache.objects.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		
		PicHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sendgoods, null);
			holder = new PicHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.editImage);
			holder.deleteText = (TextView) convertView.findViewById(R.id.deleteImage);
			
			// 计算宽高
			int height = 0;
			// Cell height is a third of (screen width − 40dp); at 1080px with 40dp = 120px, that
			// gives (1080−120)/3 = 320px. The context must be an Activity for this cast.
			int windowWidh = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			float win = (windowWidh-DensityUtil.dip2px(context, 40.0f)) * 1.0f / 3;
			height = (int)win;
			
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
			layoutParams.height = height;
			
			convertView.setTag(holder);
		}else{
			holder = (PicHolder) convertView.getTag();
		}
		// 初始化值
		holder.image.setVisibility(View.VISIBLE);
		holder.deleteText.setVisibility(View.VISIBLE);
		holder.deleteText.setText("添加图片");
		
		// The cell at index objects.size() is the add slot; every other cell shows a picture and
		// the delete label.
		if (FaceImageCache.objects.size() == position) { // 最后一个 添加更多
			// 添加更多按钮
			Log.i("INFO", "ififiifi Bimptwo.bmp.size()" + FaceImageCache.objects.size() + "   position: " + position);
			holder.image.setImageResource(R.drawable.edit_plusx2x);
		}else{
			holder.deleteText.setText("删除图片");
			// Server URLs load through ImageLoader, while local pictures use the bitmap already
			// decoded into objects at the same position.
			if (FaceImageCache.keys.get(position).contains("http://")) {
				// 加载服务器图片
				ImageLoader.getInstance(context).load(FaceImageCache.keys.get(position), holder.image);
			}else{
				holder.image.setImageBitmap((Bitmap) FaceImageCache.objects.get(position));
			}
		}
		
		// 最多20个图片 第20个位置隐藏添加按钮
		if (position == 20) {
			holder.image.setVisibility(View.GONE);
			holder.deleteText.setVisibility(View.GONE);
		}
		
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("INFO", "deleteImage--" + position + "--" + FaceImageCache.objects.size());
				// Taps on the add slot, where position equals objects.size(), stop here, so only
				// real pictures are removed.
				if (!(position < FaceImageCache.objects.size())) {
					return;
				}
				
				// For server images, the callback receives "Bimptwo" and the position before the
				// local lists change.
				if (FaceImageCache.keys.get(position).contains("http://")) {
					// 服务器图片
					callback.onResult("Bimptwo", position);
				}
				// 设置拦截事件
				EditGoodsActivity.suppressNextDescPicAdd = true;
				
				// Doing the removal and the decrement under the class lock keeps a running loader
				// from reading keys and index halfway through the change.
				synchronized (FaceImageCache.class) {
					FaceImageCache.objects.remove(position);
					FaceImageCache.index--;
					FaceImageCache.keys.remove(position);
				}
				
				handler.sendEmptyMessage(1);
				Log.i("INFO", "position  " + position);
			}
		});
		return convertView;
	}
	
	class PicHolder {
		ImageView image;
		TextView deleteText;
	}
	
	/**
	 * This Handler binds to the Looper of the thread that creates the adapter; message 1 lets the
	 * loader thread trigger notifyDataSetChanged there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
