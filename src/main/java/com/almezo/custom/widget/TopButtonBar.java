package com.almezo.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.almezo.entity.RecordProes;
import com.almezo.utils.BadgeView;
import com.almezo.utils.UnitToolUtils;
import com.lornetra.activity.MainActivity;
import com.lornetra.activity.MainActivity_bak1;
import com.lornetra.activity.R;

import java.util.List;

/** 
 * Description : The top of the home page for the custom view, including navigation
 */
public class TopButtonBar extends LinearLayout{

	/**
	 * Buttons are only created by setTopBar. Until it runs, buttons is null and setChecked or
	 * setbgnum would fail.
	 */
	public TopButtonBar(Context context)
	{
		super(context);
	}
	
	public TopButtonBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	private Activity mainActivity;
	public Button[] buttons;
	private int backgroundgId;
	private int[] iary;
	private int curindex = -1;
	View.OnClickListener listener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			
			// The tag is the iary value for the button, not its index in buttons.
			Integer index = (Integer)v.getTag();
			if (mainActivity instanceof MainActivity_bak1)
				((MainActivity_bak1)mainActivity).setClicktopbtn(index);
			else
				((MainActivity)mainActivity).setClicktopbtn(index);
		}
	};
	
	/**
	 * Call this overload first. The two-argument one reads iary, which must have at least
	 * titles.length entries. The click listener hands the tag to setClicktopbtn of the activity,
	 * a MainActivity or a MainActivity_bak1.
	 */
	public void setTopBar(String[] titles, int backgroundgId1,int[] iary1, Activity activity)
	{
		iary = iary1;
        mainActivity = activity;
        setTopBar(titles,backgroundgId1);
	}
	
	/**
	 * Badges shown on the buttons, one per button.
	 */
	private BadgeView[] badgeViews;
	public void setTopBar(String[] titles, int backgroundgId1)
	{
		// Null or empty titles leave buttons and badgeViews unset.
		if (titles == null || titles.length == 0)
			return;
		
		backgroundgId = backgroundgId1;
		buttons = new Button[titles.length];
		
		badgeViews = new BadgeView[titles.length];
		for (int i = 0; i < titles.length; ++i)
		{
			Button btn = new Button(getContext());
			// A weight of 1 on every button gives equal widths.
			btn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			btn.setBackgroundResource(R.drawable.cb_main2_false);
			btn.setTextColor(getResources().getColor(R.color.gray));
			// 10dp horizontal and 5dp vertical padding converted to pixels, e.g. 20px and 10px at
			// density 2.
			btn.setPadding((int)UnitToolUtils.getUnitValue(getContext(), TypedValue.COMPLEX_UNIT_DIP, 10f), 
					(int)UnitToolUtils.getUnitValue(getContext(), TypedValue.COMPLEX_UNIT_DIP, 5f), 
					(int)UnitToolUtils.getUnitValue(getContext(), TypedValue.COMPLEX_UNIT_DIP, 10f),
					(int)UnitToolUtils.getUnitValue(getContext(), TypedValue.COMPLEX_UNIT_DIP, 5f));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btn.setText(titles[i]);
			btn.setTag(iary[i]);
			btn.setOnClickListener(listener);
			buttons[i] = btn;
			addView(buttons[i]);
			
			badgeViews[i] = new BadgeView(getContext(), buttons[i]);
		}
	}
	
	 /**
     * Highlights the button whose tag equals position and resets the previously selected one.
     * @param position tag of the selected button
	 */
	public void setChecked(int position)
	{
		for (int i = 0; i < buttons.length; ++i)
		{
			Integer tag = (Integer)buttons[i].getTag();
			// Only the newly selected button is highlighted and only the previously selected one
			// is reset. curindex starts at -1, so on the first call nothing is reset unless a tag
			// equals -1.
			if (position == tag && (curindex != position))
			{
				buttons[i].setBackgroundResource(R.drawable.bg_tab_true);
			}
			
			
			if (position != tag && curindex == tag)
			{
				buttons[i].setBackgroundResource(R.drawable.cb_main2_false);
			}
		}
		curindex = position;
		setbgnum();
	}
	    
    /**
     * Display the ordered quantity of the selected category on its badge
     */
	public void setbgnum() {
    	
    	// Before any basket exists, the badges keep whatever they showed before.
    	if (MainActivity.ordermapproes == null) {
			return;
		}
    	
    	for (int i = 0; i < buttons.length; ++i) {
    		
    	   	Integer tag = (Integer)buttons[i].getTag();

	    	// A category without an entry has nothing ordered, so its badge is hidden.
	    	if (!MainActivity.ordermapproes.containsKey(tag)) {
	    		badgeViews[i].hide();
	    		continue;
	    	}
	    	
	    	int tmpcnum = 0;
	    	
	    	// ordermapproes is keyed by button tag. The badge count is the sum of getNum, e.g.
	    	// records with 2 and 3 give 5.
	    	List<RecordProes> records =  MainActivity.ordermapproes.get(tag);
			
			for (int j = 0; j < records.size(); ++j) {
				tmpcnum += records.get(j).getNum();
			}
			// Of the categories with an entry, only the selected one's badge is updated. The others
			// keep their previous text and visibility.
			if (curindex == tag) {
				badgeViews[i].setText(""+tmpcnum);
				badgeViews[i].setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				if (tmpcnum != 0) {
					badgeViews[i].show();
				}else
					badgeViews[i].hide();
				
			}

		}
    	
    }
}
