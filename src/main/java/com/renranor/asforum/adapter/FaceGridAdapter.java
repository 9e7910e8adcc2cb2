/*
 * Backs a GridView of faces: each item is a file name under the assets folder face/png, and
 * getView decodes that asset into the cell's image and shows its path below it. Cells are recycled
 * through a FaceHolder kept as the view's tag, so each view is inflated and searched only once.
 */
package com.renranor.asforum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;

import java.io.IOException;
import java.util.List;

/**
 * 自定义表情的GridView适配器
 */

public class FaceGridAdapter extends BaseAdapter {

    /**
     * File names under the assets folder face/png.
     */
    private List<String> faces;
    private Context context;

    public FaceGridAdapter(final List<String> faces, Context context) {
        this.faces = faces;
        this.context = context;
    }

    @Override
    public int getCount() {
        return faces.size() ;
    }

    @Override
    public Object getItem(int position) {
    	return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// The position doubles as the id, so ids change when the list changes.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	FaceHolder holder;
    	// No recycled cell: inflate face_image and cache its two child views in a new holder;
    	// otherwise the holder comes back from the tag.
    	if (null == convertView) {
    		holder = new FaceHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.face_image, null);
			holder.image = (ImageView) convertView.findViewById(R.id.face_img);
			holder.text = (TextView) convertView.findViewById(R.id.face_text);
			convertView.setTag(holder);
		} else {
			holder = (FaceHolder) convertView.getTag();
		}
    	
    	try {
    		// 读图片数据 放入内存
    		Bitmap bm = BitmapFactory.decodeStream(context.getAssets().open("face/png" + "/" + faces.get(position)));
    		holder.image.setImageBitmap(bm);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// Shows the full asset path; for example, "a.png" becomes "face/png/a.png".
    	holder.text.setText("face/png" + "/" + faces.get(position));
		return convertView;
    }
    
    class FaceHolder {
		ImageView image;
		TextView text;
	}
}
