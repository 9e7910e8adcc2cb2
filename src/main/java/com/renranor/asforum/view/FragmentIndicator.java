package com.renranor.asforum.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.HomeTabBean;

import java.util.List;

/**
 * Bottom tab bar. The selection, tab views and listener are static, so they are shared by every
 * instance and the most recently built bar owns them.
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
	private static int selectedIndex;
	private static OnIndicateListener indicateListener;
	private int defaultIndex=0;

	private static View[] tabViews;
	private static final int normalColor = Color.argb(255,128,128,128);
	private static final int selectedColor = Color.argb(255, 178,146,234);
	
	private List<HomeTabBean> tabItems;
	private Context context;
	private LayoutInflater inflater;
	
	private FragmentIndicator(Context context) {
		super(context);
	}
	
	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs); 
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Creating any instance resets the shared selection to tab 0.
		selectedIndex = defaultIndex;   
		setOrientation(HORIZONTAL); 
	}
 	
	private View createTabView(int tabPosition,int iconRes, String title, int titleColor, String iconTag, String titleTag,String numTag,String backTag) {
		View tabView = inflater.inflate(R.layout.tab_bottom_nav, null);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.weight=1;
		tabView.setLayoutParams(params);
		
		ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_icon);
		iconView.setTag(iconTag);
		// Tab 2 gets no icon here, and onClick never selects it.
		if(tabPosition !=2){
			iconView.setImageResource(iconRes);
		}
		TextView textView = (TextView) tabView.findViewById(R.id.tv_icon);
		textView.setText(title);
		textView.setTextColor(titleColor);
		textView.setTag(titleTag);
		textView.setTextSize(14);
		
		TextView hintView=(TextView) tabView.findViewById(R.id.hint_tv);
		hintView.setTag(numTag);
		hintView.setVisibility(View.GONE);
		
		View backgroundView= (View) tabView.findViewById(R.id.background_view);
		backgroundView.setTag(backTag);
		return tabView;
	}
	private void buildTabs(){
		// At most 5 tabs are built and extra items are dropped. The weight sum equals the tab
		// count, so each weight-1 tab takes an equal share; with 3 items, each gets a third.
		if(tabItems.size()<5){
			setWeightSum(tabItems.size());
			tabViews=new View[tabItems.size()];
		}else{
			setWeightSum(5);
			tabViews=new View[5];
		}
		for(int i=0;i<tabViews.length;i++ ){
			HomeTabBean homeTabItem=tabItems.get(i);
			tabViews[i] = createTabView(i,homeTabItem.getUnselectIconRes(), homeTabItem.getTitle(), normalColor,homeTabItem.getIconTag(),homeTabItem.getTitleTag(),homeTabItem.getNumTag(),homeTabItem.getBackTag());
			tabViews[i].setBackgroundColor(Color.alpha(0));
			// onClick reads this index back from the tag.
			tabViews[i].setTag(i);
			tabViews[i].setOnClickListener(this);
			addView(tabViews[i]);
		}
	}
	public void setTabItems(List<HomeTabBean> tabItems){
		this.tabItems=tabItems;
		buildTabs();
	}

	@Override
	public void onClick(View view) {
		if(indicateListener != null){
			int pos = (Integer)view.getTag();
			// 选中的不随便触发事件 && 中间的不随便触发事件
			if(this.selectedIndex != pos && pos!=2){
				setIndicator(pos);
			}
		}
	}

	public void setIndicator(int pos){
		Log.i("INFO","setIndicator--:"+pos);
		// The listener is notified before the colours change. A direct call also runs when no
		// listener is set; a click does not.
		if(indicateListener != null){
			indicateListener.onIndicate(pos);
		}
		// 选中之前的颜色恢复
		HomeTabBean lastTabItem=tabItems.get(selectedIndex);
		tabViews[selectedIndex].setBackgroundColor(Color.alpha(0));
		((ImageView) (tabViews[selectedIndex].findViewWithTag(lastTabItem.getIconTag()))).setImageResource(lastTabItem.getUnselectIconRes());// 未选中
		((TextView) tabViews[selectedIndex].findViewWithTag(lastTabItem.getTitleTag())).setTextColor(normalColor);
		// 选中的变色
		HomeTabBean currentTabItem=tabItems.get(pos);
		((ImageView) tabViews[pos].findViewWithTag(currentTabItem.getIconTag())).setImageResource(currentTabItem.getSelectIconRes());// 选中
		((TextView) tabViews[pos].findViewWithTag(currentTabItem.getTitleTag())).setTextColor(selectedColor);
		selectedIndex = pos;
	}
	
	/**
	 * pos must be below the number of built tabs.
	 */
	public void setNum(int pos,int num){
		TextView hintView = (TextView) tabViews[pos].findViewWithTag(tabItems.get(pos).getNumTag());
		// Counts 1 to 99 are shown as is and 100 or more as "99+". Zero or a negative count hides
		// the badge.
		if (num > 0) {
			if (num <= 99) {
				hintView.setText(num + "");
			} else {
				hintView.setText("99+");
			}
			hintView.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.GONE);
		}
	}
	
	public interface OnIndicateListener {
		public void onIndicate(int position);
	}
	
	public void setOnIndicateListener(OnIndicateListener indicatelistener){
		indicateListener = indicatelistener;
	}
}
