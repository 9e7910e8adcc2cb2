/*
 * Checks the more-categories screen. Its radio group lists three level-1 categories, and each
 * selection replaces the fragment that shows that category's subcategories in a grid. A
 * subcategory opens the goods list for it, and a category without subcategories shows an
 * empty-state text. Because the fragment is swapped on each selection, shown can return null. That
 * is why every wait checks shown before grid is called.
 */
package com.renranor.asforum.shoppingmall;

import static com.renranor.asforum.MallScreens.rows;
import static com.renranor.asforum.MallScreens.tap;
import static com.renranor.asforum.MallScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renranor.asforum.AppTestRunner;
import com.renranor.asforum.Await;
import com.renranor.asforum.MallScreens;
import com.renranor.asforum.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MoreClassifyActivityTest {

	/** The category fragment on screen now, or null while it is being replaced. */
	static View shown(MoreClassifyActivity_ a) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.goods_detail);
		// A fragment whose view has not been created yet also yields null here.
		return f == null ? null : f.getView();
	}

	static GridView grid(MoreClassifyActivity_ a) {
		// Fails with a NullPointerException while no fragment is shown, so callers check shown
		// first.
		return (GridView) shown(a).findViewById(R.id.gridView);
	}

	@Test
	public void aCategoryShowsItsSubcategoriesAndOneOpensItsGoods() throws Exception {
		MallScreens.school("s1");
		// As the mall tab's last grid cell "其他" opens it.
		MoreClassifyActivity_ a = MallScreens.open(MoreClassifyActivity_.class, MoreClassifyActivity_.intent(MallScreens.tab()).get());
		RadioGroup group = (RadioGroup) a.findViewById(R.id.radiogroup);
		// All three conditions are needed: the group is filled, the fragment is attached, and its
		// grid holds the first category's two subcategories.
		Await.until(() -> group.getChildCount() == 3 && shown(a) != null && rows(grid(a), R.id.goodsName).size() == 2);
		assertEquals("数码 书籍 生活", ((RadioButton) group.getChildAt(0)).getText() + " " + ((RadioButton) group.getChildAt(1)).getText()
				+ " " + ((RadioButton) group.getChildAt(2)).getText());
		assertEquals(Arrays.asList("手机", "电脑"), rows(grid(a), R.id.goodsName));

		tap(group.getChildAt(1));
		Await.until(() -> shown(a) != null && rows(grid(a), R.id.goodsName).equals(Arrays.asList("教材")));
		tap(grid(a), 0);
		Intent list = MallScreens.started(a, GoodsListActivity_.class);
		// c21 is the tapped subcategory, and flag 2 marks a level-2 list, unlike the 1 the
		// category grid of the mall tab passes for a level-1 list.
		assertEquals("c21 2", list.getStringExtra("classid") + " " + list.getStringExtra("flag"));
		GoodsListActivity_ goods = MallScreens.open(GoodsListActivity_.class, list);
		GridView listGrid = ((PullToRefreshGridView) goods.findViewById(R.id.gridView)).getRefreshableView();
		Await.until(() -> rows(listGrid, R.id.goodscontent).equals(Arrays.asList("高等数学教材")));
		assertEquals("教材", text(goods, R.id.listtitle));
	}

	@Test
	public void aCategoryWithoutSubcategoriesSaysSo() throws Exception {
		MoreClassifyActivity_ a = MallScreens.open(MoreClassifyActivity_.class, MoreClassifyActivity_.intent(MallScreens.tab()).get());
		RadioGroup group = (RadioGroup) a.findViewById(R.id.radiogroup);
		Await.until(() -> group.getChildCount() == 3);
		// The third category has no subcategories in the test data, so its fragment shows the
		// empty-state text.
		tap(group.getChildAt(2));
		Await.until(() -> shown(a) != null && "暂无分类".equals(((TextView) shown(a).findViewById(R.id.progress_empty)).getText().toString()));
	}
}
