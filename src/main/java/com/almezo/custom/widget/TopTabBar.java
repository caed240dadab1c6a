/*
 * Builds a horizontally scrolling row of tab buttons inside one radio group, one button per title,
 * each tagged with a numeric value from a parallel array. setTopBar creates the buttons and
 * setOnRGCheckedChangeListener forwards check events. setChecked selects a button by its tag value
 * and then calls setbgnum. That method reads the shared static map MainActivity.ordermapproes and
 * redraws each matching button's background, adding a count badge for its category. The tag values
 * double as category keys into that map, so the two must use the same numbers.
 */
package com.almezo.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.almezo.entity.RecordProes;
import com.almezo.utils.AppShortCutUtil;
import com.almezo.utils.UnitToolUtils;
import com.lornetra.activity.MainActivity;
import com.lornetra.activity.R;

import java.util.List;

public class TopTabBar extends HorizontalScrollView {
	/**
	 * Sole direct child of the scroll view; every tab button is added to this group so that only
	 * one can be checked at a time.
	 */
	private RadioGroup radioGroup;
	private RadioButton[] radioButtons;
	private int backgroundgId;
	/**
	 * One value per title, stored as each button's tag; setChecked and setbgnum find buttons by
	 * these values.
	 */
	private int[] iary;
	/**
	 * Holds the tag value last passed to setChecked, not an array position.
	 */
	private int curindex;

	public TopTabBar(Context context) {
		super(context);
		this.init();
	}

	public TopTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	/**
	 * Both constructors call this, so the radio group exists before any setTopBar or listener call
	 * uses it.
	 */
	public void init() {
		this.radioGroup = new RadioGroup(this.getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		this.radioGroup.setLayoutParams(lp);
		this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		this.radioGroup.setGravity(Gravity.CENTER);
		this.addView(this.radioGroup);
	}

	/**
	 * Stores the tag array first because the two-argument overload reads this.iary[i] for every
	 * title, so iary needs at least as many entries as title.
	 */
	public void setTopBar(String[] title, int backgroundgId, int[] iary) {
		this.iary = iary;
		setTopBar(title, backgroundgId);
	}

	public void setTopBar(String[] title, int backgroundgId) {
		// A null or empty title array leaves the bar unchanged.
		if (title != null && title.length != 0) {
			this.backgroundgId = backgroundgId;
			this.radioButtons = new RadioButton[title.length];
			for (int i = 0; i < title.length; i++) {
				RadioButton radio = new RadioButton(this.getContext());
				// Takes the radio group's layout params so each button gets the group's full
				// height, with the width narrowed to its own content.
				ViewGroup.LayoutParams lParams = this.radioGroup.getLayoutParams();
				lParams.width = LayoutParams.WRAP_CONTENT;
				radio.setLayoutParams(lParams);
				radio.setBackgroundResource(this.backgroundgId);
				radio.setGravity(Gravity.CENTER);
				// A transparent button drawable hides the radio circle, leaving only the
				// background and text visible.
				radio.setButtonDrawable(getResources().getDrawable(
						android.R.color.transparent));
				radio.setTextColor(getResources().getColor(R.color.gray));
				radio.setPadding(
						(int) UnitToolUtils.getUnitValue(getContext(),
								TypedValue.COMPLEX_UNIT_DIP, 10),
						(int) UnitToolUtils.getUnitValue(getContext(),
								TypedValue.COMPLEX_UNIT_DIP, 5),
						(int) UnitToolUtils.getUnitValue(getContext(),
								TypedValue.COMPLEX_UNIT_DIP, 10),
						(int) UnitToolUtils.getUnitValue(getContext(),
								TypedValue.COMPLEX_UNIT_DIP, 5));
				radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				radio.setText(title[i]);
				// The tag is the boxed value from iary, which setChecked later matches against and
				// setbgnum reads back as a category id.
				radio.setTag(this.iary[i]);
				this.radioButtons[i] = radio;
				this.radioGroup.addView(this.radioButtons[i]);
			}
		}
	}

	public void setOnRGCheckedChangeListener(
			RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
		this.radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	/**
	 * position is a tag value, not an index: findViewWithTag compares with equals, so the
	 * autoboxed int matches the Integer tag. For example, with iary {7, 8, 9}, setChecked(8)
	 * checks the second button.
	 */
	public void setChecked(int position) {
		this.curindex = position;
		// 当按钮按下时，需要改变背景
		this.radioGroup.check(radioGroup.findViewWithTag(position).getId());
		setbgnum();
	}

	/******************************************
	 * 函 数 名：setbgnum
	 * 描    述：实现设置背景上的数据
	 ******************************************/
	public void setbgnum() {
		// With no recorded items, backgrounds are left as they are.
		if (MainActivity.ordermapproes != null
				&& MainActivity.ordermapproes.size() != 0) {
			for (int i = 0; i < this.radioButtons.length; i++) {
				Integer categoryid = (Integer) radioButtons[i].getTag(); // 编号
				// Buttons whose category has no entry keep whatever background they already had.
				if (MainActivity.ordermapproes.containsKey(categoryid)) {
					int tmpcnum = 0;
					List<RecordProes> list = MainActivity.ordermapproes
							.get(categoryid);
					for (int j = 0; j < list.size(); j++) {
						// Totals the quantities across all records in this category; records with
						// nums 2 and 3 give a badge of "5".
						tmpcnum += list.get(j).getNum();
					}
					// The Integer tag is unboxed and compared with the tag value saved by
					// setChecked, so the selected tab gets the highlighted bitmap.
					if (curindex == categoryid) {
						Resources resources = this.getResources();
						Bitmap bmp = BitmapFactory.decodeResource(resources,
								R.drawable.bg_tab_true);
						Bitmap background = bmp;
						// A total of zero keeps the plain bitmap with no badge drawn.
						if (tmpcnum != 0) {
							background = AppShortCutUtil.generatorNumIcon(
									this.getContext(), bmp, true, "" + tmpcnum);
						}
						radioButtons[i].setBackgroundDrawable(new BitmapDrawable(
								resources, background));
					} else {
						Resources resources = this.getResources();
						Bitmap bmp = BitmapFactory.decodeResource(resources,
								R.drawable.cb_main2_false);
						Bitmap background = bmp;
						if (tmpcnum != 0) {
							background = AppShortCutUtil.generatorNumIcon(
									this.getContext(), bmp, true, "" + tmpcnum);
						}
						radioButtons[i].setBackgroundDrawable(new BitmapDrawable(
								resources, background));
					}
				}
			}

		}
	}

}
