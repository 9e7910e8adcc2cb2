/*
 * Keeps one shared instance that runs an emoji picker and renders emoji tags. bind lists the PNG
 * names under assets face/png and builds one GridView page per 23 faces plus a delete cell, with
 * one dot per page. It wires these into a ViewPager. Tapping a face inserts a "#[name]#" tag that
 * carries an ImageSpan into the edit text. The delete cell removes a whole tag or a single
 * character. parseFaceText finds tags of the form #[face/png/f_static_NNN.png]# and gives each one
 * an animated GIF span, falling back to the static PNG. Call getInstance before bind, and bind
 * before any taps or page changes, because these steps share context, editText, dotContainer and
 * pic_names.
 */
package com.renranor.asforum.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.adapter.FaceGridAdapter;
import com.renranor.asforum.adapter.FacePagerAdapter;
import com.renranor.asforum.application.App;
import com.renranor.asforum.widget.MyEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类。
 * 
 * 
 */
public class EmojiManager {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static EmojiManager instance;
    /** 默认表情列数。 */
    private static int columns = 6;
    /** 默认表情行数。 */
    private static int rows = 4;
    /** 屏幕缩放因子。 */
    private float density;
    /** 文件名列表。 */
    private ArrayList<String> pic_names;
    /** 输入框。 */
    private MyEditText editText;
    /** 表情小点。 */
    private LinearLayout dotContainer;
    /** 表情视图。 */
    private ViewPager viewPager;
    /** 表情分页集合。 */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /** 当前界面。 */
    private Context context;

    /**
     * density is taken from the first context only. context is replaced on every call, so
     * inflation and asset reads use the context of the latest caller.
     */
    public static EmojiManager getInstance(Context context) {
	if (instance == null) {
	    instance = new EmojiManager();
	    instance.density = context.getResources().getDisplayMetrics().density;
	}
	instance.context = context;
	return instance;
    }

    /** 创建一页表情。 */
    private View createFacePage(int index) {
	// 6 columns by 4 rows gives 24 cells per page. k2 = 23 of them hold faces, and the last cell
	// is the delete button.
	int k = columns * rows;
	int k2 = k - 1;
	View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	    R.layout.face_gridview, null);
	GridView gvFace = (GridView) view.findViewById(R.id.chart_face_gv);
	List<String> subPicNames = new ArrayList<String>();
	// Page i takes names [23*i, 23*(i+1)), with the end clamped to the list size. With 50 names,
	// page 2 takes [46, 50): 4 faces followed by the delete cell.
	subPicNames.addAll(pic_names.subList(index * k2, k2 * (index + 1) > pic_names.size() ? pic_names.size() : k2
	    * (index + 1)));
	subPicNames.add("emotion_del_normal.png");

	// 生成分页，其中最多有23个表情和一个删除按钮
	FaceGridAdapter gridAdapter = new FaceGridAdapter(subPicNames, App.instance);
	gvFace.setAdapter(gridAdapter);
	gvFace.setNumColumns(columns);
	gvFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
		    // The face name is read from the second child of the cell layout, which must be a
		    // TextView. Cast or index errors are caught below and only printed.
		    LinearLayout linearLayout = (LinearLayout) view;
		    TextView textView = (TextView) linearLayout.getChildAt(1);
		    String picName = textView.getText().toString();
		    // Any name containing emotion_del_normal acts as delete. Every other name is inserted
		    // as a tag.
		    if (!picName.contains("emotion_del_normal")) {
			insertText(buildFaceSpan(picName));
		    } else {
			deleteFace();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});

	// Returns the GridView itself, not the inflated root layout.
	return gvFace;
    }

    /** 读取表情文件名。 */
    private ArrayList<String> loadFaceNames() {
	ArrayList<String> retFileNames = new ArrayList<String>();
	try {
	    // A failed listing is caught, so the result can be empty, and bind then builds no pages.
	    String[] allFileNames = context.getAssets().list("face/png"); // 获取assets/face/png下的所有文件名
	    for (int i = 0; i < allFileNames.length; i++) {
		retFileNames.add(allFileNames[i]);
	    }
	    // The delete image is dropped here so it never counts as a face. createFacePage appends it
	    // to every page instead.
	    retFileNames.remove("emotion_del_normal.png");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return retFileNames;
    }

    /** 插入文本。 */
    private void insertText(CharSequence text) {
	// A non-empty selection is removed first. The cursor then sits at the selection start, and the
	// text is inserted there.
	int start = Selection.getSelectionStart(editText.getText());
	int end = Selection.getSelectionEnd(editText.getText());
	if (start != end) {
	    editText.getText().replace(start, end, "");
	}
	int index = Selection.getSelectionEnd(editText.getText());
	editText.getText().insert(index, text);
    }

    /** 绑定输入框、小点和分页视图。 */
    public void bind(MyEditText editText, LinearLayout dotContainer, ViewPager viewPager) {
	// The names are reloaded on every bind.
	pic_names = loadFaceNames();
	this.editText = editText;
	this.dotContainer = dotContainer;
	this.viewPager = viewPager;
	viewPager.setOnPageChangeListener(new PageChangeListener());

	// 重新绑定时丢弃上次生成的分页
	pageViews.clear();
	// Together with pageViews.clear, this stops a second bind from doubling the pages or dots.
	this.dotContainer.removeAllViews();
	// 添加表情标签
	for (int i = 0; i < pageCount(); i++) {
	    pageViews.add(createFacePage(i));
	    // Dots are 16 by 16 with 5-unit side margins, given in raw pixels rather than dp.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(16, 16);
	    layoutParams.setMargins(5, 0, 5, 0);
	    // Each dot's view id is its page index.
	    this.dotContainer.addView(createDot(i), layoutParams);
	}
	viewPager.setAdapter(new FacePagerAdapter(pageViews));
	// Assumes at least one page exists. With an empty face list the container has no child 0.
	this.dotContainer.getChildAt(0).setSelected(true);
    }

    /** 计算分页方式。 */
    private int pageCount() {
	int gridviewCounts = pic_names.size();
	int pageIndex, site = columns * rows - 1;
	// Ceiling of the count divided by 23: 46 names give 2 pages, 47 give 3, and 0 give 0.
	if (gridviewCounts % (site) == 0) {
	    pageIndex = gridviewCounts / (site);
	} else {
	    pageIndex = (gridviewCounts / site) + 1;
	}
	return pageIndex;
    }

    /** 生成带表情图片的文本。 */
    private SpannableStringBuilder buildFaceSpan(String picName) {
	SpannableStringBuilder spannableString = new SpannableStringBuilder();
	try {
	    // The tag text is what gets stored, and the image span covers all of it, so deleting must
	    // remove the whole tag.
	    String zhengze = "#[" + picName + "]#";
	    spannableString.append(zhengze);

	    // The name is opened directly as an asset path. If that fails, the tag has already been
	    // appended and is returned as plain text.
	    InputStream is = context.getAssets().open(picName);
	    Bitmap bitmap = BitmapFactory.decodeStream(is);
	    is.close();
	    BitmapDrawable drawable = new BitmapDrawable(bitmap);
	    drawable.setBounds(0, 0, (int) (25 * density), (int) (25 * density));
	    ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
	    // The builder holds only the tag, so the span runs from 0 to the tag length.
	    spannableString.setSpan(span, spannableString.length() - zhengze.length(), spannableString.length(),
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return spannableString;
    }

    /** 创建小点。 */
    private ImageView createDot(int viewId) {
	View imageLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	    R.layout.dot_image, null);
	ImageView imageView = (ImageView) imageLayout.findViewById(R.id.face_dot);
	imageView.setId(viewId);
	return imageView;
    }

    /** 切换页面时更新小点。 */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * Clears every dot, then selects the one for the new page. position must be below the dot
	 * count.
	 */
	public void onPageSelected(int position) {
	    for (int i = 0; i < dotContainer.getChildCount(); i++) {
			dotContainer.getChildAt(i).setSelected(false);
	    }
	    dotContainer.getChildAt(position).setSelected(true);
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
    }

    /** 删除表情。 */
    private void deleteFace() {
	if (editText.getText().length() != 0) {
	    int selectionEnd = Selection.getSelectionEnd(editText.getText());
	    int selectionStart = Selection.getSelectionStart(editText.getText());
	    // A cursor at position 0 has nothing before it, so nothing is deleted.
	    if (selectionEnd > 0) {
		if (selectionEnd == selectionStart) {
		    // With no selection, a full tag ending exactly at the cursor is removed as a unit. The
		    // template is 29 characters long. Otherwise one character is removed.
		    if (isFaceTagBefore(selectionEnd)) {
			editText.getText().delete(selectionEnd - "#[face/png/f_static_000.png]#".length(), selectionEnd);
		    } else {
			editText.getText().delete(selectionEnd - 1, selectionEnd);
		    }
		} else {
		    editText.getText().delete(selectionStart, selectionEnd);
		}
	    }
	}
    }

    /** 校验表情文本格式。 */
    private boolean isFaceTagBefore(int selectionEnd) {
	// Looks only at the 29 characters just before the cursor. Text shorter than 29 characters can
	// never hold a tag.
	String tempText = editText.getText().toString().substring(0, selectionEnd);
	if (tempText.length() >= "#[face/png/f_static_000.png]#".length()) {
	    tempText = tempText.substring(tempText.length() - "#[face/png/f_static_000.png]#".length(), tempText.length());
	    String zhengze = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
	    Pattern pattern = Pattern.compile(zhengze);
	    Matcher matcher = pattern.matcher(tempText);
	    if (matcher.matches()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * 构建表情内容。
     * 
     * */
    public SpannableStringBuilder parseFaceText(final TextView textView, String text) {
	// The builder holds the same characters as text, so the matcher's offsets can be used directly
	// as span offsets.
	SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

	String zhengze = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
	Pattern pattern = Pattern.compile(zhengze);
	Matcher matcher = pattern.matcher(text);
	while (matcher.find()) {
	    String tempText = matcher.group();
	    Log.i("INFO", "tempText:" + tempText);
	    InputStream is = null;
	    try {
		// Keeps only the three digits: #[face/png/f_static_012.png]# maps to face/gif/f012.gif.
		String gifText = "face/gif/f"
		    + tempText.substring("#[face/png/f_static_".length(), tempText.length() - ".png]#".length())
		    + ".gif";
		is = this.context.getAssets().open(gifText);
		// Each frame step posts an invalidate to the TextView, which redraws the span with the new
		// frame.
		AnimatedFrameDrawable drawable = new AnimatedFrameDrawable(this.density, is,
		    new AnimatedFrameDrawable.FrameListener() {
			@Override
			public void onFrame() {
			    textView.postInvalidate();
			}
		    });
		// The span starts its own Handler loop, tied to this TextView, that steps the drawable.
		spannableString.setSpan(new AnimatedImageSpan(drawable, textView), matcher.start(), matcher.end(),
		    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The drawable's constructor has already read the whole stream, so it can be closed here.
		is.close();
	    } catch (Exception e) {
		// On any failure, such as a missing GIF or a decode error, the stream is closed. The
		// static PNG named inside the tag, for example face/png/f_static_012.png, is then shown
		// instead.
		if (is != null) {
		    try {
			is.close();
		    } catch (IOException e3) {
			e3.printStackTrace();
		    }
		}
		String name = tempText.substring("#[".length(), tempText.length() - "]#".length());
		try {
		    InputStream pngIs = context.getAssets().open(name);
		    Bitmap bitmap = BitmapFactory.decodeStream(pngIs);
		    pngIs.close();
		    BitmapDrawable d = new BitmapDrawable(bitmap);
		    d.setBounds(0, 0, (int) (25 * density), (int) (25 * density));
		    ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
		    spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IOException e2) {
		    e2.printStackTrace();
		}
		e.printStackTrace();
	    }
	}
	return spannableString;
    }
}
