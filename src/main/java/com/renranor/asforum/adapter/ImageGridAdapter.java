/*
 * Feeds a grid from a_2.c plus one trailing fa_img3x cell while a_2.c holds fewer than nine
 * entries. loadBitmaps runs on a worker thread. It turns each a_2.f path, from index a_2.a onward,
 * into a Bitmap via a_2.a(path), appends it to a_2.c and sends a message after each step. handler
 * then calls notifyDataSetChanged on the thread that built the adapter.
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

import java.io.IOException;

import me.nereo.multi_image_selector.c.a_2;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private int selectedPosition = -1;

	public ImageGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void refresh() {
			loadBitmaps();
	}
	/**
	 * 异步加载图片
	 */
	public void loadBitmaps() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					// Stops once a_2.a reaches a_2.f.size(); the closing message refreshes the
					// grid even when nothing was loaded.
					if (a_2.a == a_2.f.size()) {

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String path = a_2.f.get(a_2.a);
							Log.i("INFO", path);
							Bitmap bm =a_2.a(path);
							a_2.c.add(bm);
							a_2.a++;

							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Handler() uses the constructing thread's Looper, so the adapter must be built on a thread
	 * that has one, normally the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public class ViewHolder {
		public ImageView imageView;
	}

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		Log.i("INFO", "Bimp.bmp.size(): "+a_2.c.size());

		// Four entries give 5 cells, and nine or more give exactly that many.
		return a_2.c.size() < 9 ? a_2.c.size() + 1 : a_2.c.size();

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {			

			convertView = inflater.inflate(R.layout.item_imageview, parent, false);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_img);

			int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();// 获取当前屏幕的宽  

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The height is a third of the screen width minus 40dp. At 1080px wide with dpToPx
			// returning 120, (1080-120)/3 = 320px. This needs an Activity context and a
			// LinearLayout parent for item_img.
			params.height = (int) ((screenWidth - DensityUtils.dpToPx(context, 40)) * 1.0f / 3.0f);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageView.setVisibility(View.VISIBLE);

		if (a_2.c.size() == position) {
			Log.i("INFO", "ififiifi Bimp.bmp.size()" + a_2.c.size() + "   position: " + position);
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fa_img3x));			

		} else {
			Log.i("INFO", "else " + " Bimp.bmp.size()" + a_2.c.size() + "   position: " + position);			
			holder.imageView.setImageBitmap(a_2.c.get(position));
		}

		// Position 9 exists only when a_2.c has ten or more entries; visibility was reset above
		// because views are recycled.
		if (position == 9) {
			holder.imageView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
