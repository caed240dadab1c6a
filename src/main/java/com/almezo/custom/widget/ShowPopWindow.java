/*
 * Share popup holding two buttons, built once in the constructor from the share_pop layout at full
 * width and content height. The buttons are tagged 0 and 1, so one listener passed to
 * setbtnOnClickListener can tell them apart with getTag.
 */
package com.almezo.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lornetra.activity.R;

public class ShowPopWindow {
	private Activity mActivity;
	private PopupWindow popupWindow;
	LayoutInflater inflater = null;
	public Button btn_wechat, btn_wechat_wb;

	public ShowPopWindow(Activity activity) {
		this.mActivity = activity;
		initPopWindow();
	}

	private void initPopWindow() {
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.share_pop, null);
		popupWindow = new PopupWindow(popView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A background is set so outside touches can dismiss the window.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
		btn_wechat = (Button) popView.findViewById(R.id.btn_wechat);
		btn_wechat.setTag(0);
		btn_wechat_wb = (Button) popView.findViewById(R.id.btn_wechat_wb);
		btn_wechat_wb.setTag(1);
	}
	
	public void setbtnOnClickListener(View.OnClickListener onClickListener){
		btn_wechat.setOnClickListener(onClickListener);
		btn_wechat_wb.setOnClickListener(onClickListener);
	}

	/**
	 * With NO_GRAVITY, x and y place the popup's top-left corner within rootView's window.
	 */
	public void showPop(View rootView,int x,int y) {
		popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y); 
		// Focus and outside touch are set after showing, so update() is needed to apply them to
		// the visible window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		if (popupWindow.isShowing()) {
			return;
		}
	}

	public void dismissthis() {
		popupWindow.dismiss();
	}

}
