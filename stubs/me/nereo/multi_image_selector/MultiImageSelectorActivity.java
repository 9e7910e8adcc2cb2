/*
 * Stand-in for lovetuzitong's MultiImageSelector (me.nereo.multi_image_selector), which no registry
 * serves: the picture picker screen, built in code. A grid of the device's pictures from
 * MediaStore, newest first, optionally led by a camera cell. In multi mode pictures are ticked up
 * to the maximum and "完成" returns them; in single mode a tap returns that picture; a photo taken
 * with the camera is returned at once. The result is RESULT_OK with the ArrayList<String> of file
 * paths under EXTRA_RESULT ("select_result"); back returns RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows every picture on the device in one grid, newest first, and has no way to choose a folder,
 * unlike the library's picker, which lets the user switch the grid between the folders that hold
 * pictures.
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;
	private static final String STATE_CAMERA_URI = "camera_uri";
	private static final String STATE_RESULT = "result";

	private int mode;
	private int maxCount;
	private boolean showCamera;

	private final ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> resultList = new ArrayList<String>();

	private Uri cameraUri;

	private Button submitButton;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (savedInstanceState != null) {
			resultList = savedInstanceState.getStringArrayList(STATE_RESULT);
			cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
		} else if (mode == MODE_MULTI && origin != null) {
			resultList.addAll(origin);
		}

		setContentView(buildLayout());
		loadImages();
		updateSubmitButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(STATE_RESULT, resultList);
		outState.putParcelable(STATE_CAMERA_URI, cameraUri);
	}

	private View buildLayout() {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		submitButton = new Button(this);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(resultList);
			}
		});
		submitButton.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(submitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		int spacing = (int) (2 * density + 0.5f);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		adapter = new ImageAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showCamera && position == 0) {
					openCamera();
				} else {
					onImageClick(adapter.getItem(position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}

	/** All pictures on the device, newest first. Without the storage permission the grid stays empty. */
	private void loadImages() {
		images.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE },
					MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						images.add(path);
					}
				}
			}
		} catch (SecurityException e) {
			Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void onImageClick(String path) {
		if (mode == MODE_SINGLE) {
			ArrayList<String> one = new ArrayList<String>();
			one.add(path);
			finishWith(one);
			return;
		}
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			Toast.makeText(this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
			return;
		} else {
			resultList.add(path);
		}
		adapter.notifyDataSetChanged();
		updateSubmitButton();
	}

	private void updateSubmitButton() {
		if (resultList.isEmpty()) {
			submitButton.setText("完成");
			submitButton.setEnabled(false);
		} else {
			submitButton.setText("完成(" + resultList.size() + "/" + maxCount + ")");
			submitButton.setEnabled(true);
		}
	}

	private void openCamera() {
		if (mode == MODE_MULTI && resultList.size() >= maxCount) {
			Toast.makeText(this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有系统相机", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "multi_image_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			cameraUri = null;
		}
		if (cameraUri == null) {
			Toast.makeText(this, "图片错误", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || cameraUri == null) {
			return;
		}
		Uri uri = cameraUri;
		cameraUri = null;
		String path = resultCode == RESULT_OK ? pathOf(this, uri, MediaStore.Images.Media.DATA) : null;
		if (path == null || !new File(path).exists()) {
			getContentResolver().delete(uri, null, null);
			return;
		}
		ArrayList<String> result = new ArrayList<String>();
		if (mode == MODE_MULTI) {
			result.addAll(resultList);
		}
		result.add(path);
		finishWith(result);
	}

	/** The file path of a MediaStore row, or null. */
	static String pathOf(Context context, Uri uri, String dataColumn) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { dataColumn }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void finishWith(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		private final Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public String getItem(int position) {
			return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView != null) {
					return convertView;
				}
				TextView camera = new SquareTextView(context);
				camera.setText("拍摄照片");
				camera.setTextColor(Color.WHITE);
				camera.setGravity(Gravity.CENTER);
				camera.setBackgroundColor(Color.DKGRAY);
				return camera;
			}
			Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(context);
			String path = getItem(position);
			Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(cell.image);
			cell.check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
			cell.check.setChecked(resultList.contains(path));
			cell.mask.setVisibility(resultList.contains(path) ? View.VISIBLE : View.GONE);
			return cell;
		}
	}

	/** A square grid cell: the picture, a dimming mask when ticked, a tick box in the top-right corner. */
	private static class Cell extends FrameLayout {

		final ImageView image;
		final View mask;
		final CheckBox check;

		Cell(Context context) {
			super(context);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(Color.GRAY);
			addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mask = new View(context);
			mask.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
			addView(mask, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			check = new CheckBox(context);
			check.setClickable(false);
			check.setFocusable(false);
			addView(check, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	private static class SquareTextView extends TextView {

		SquareTextView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
