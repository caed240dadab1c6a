/*
 * Lets the user add a new contact address or edit an existing one, depending on the AddressManage
 * handed to launch. launch stores that object in a static field, and findview fills in the three
 * fields and relabels the title and button when the object has a non-empty id. onclickAddressOK
 * checks the trimmed inputs and, if there is a network connection, starts either the update task
 * or the add task.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.USR_AddressAddDialog;
import com.almezo.activity.dialog.USR_AddressUpdateDialog;
import com.almezo.entity.AddressManage;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.lornetra.activity.R;

public class AddressManageAddActivity extends Activity {
	
	/**
	 * Static and overwritten by every launch; passing null, or an object with a null or empty id,
	 * puts the screen in add mode.
	 */
	private static AddressManage addressManage;
	private EditText etxt_setlinkman,etxt_setphone,etxt_setaddress; 
	
	public static void launch(Activity context, AddressManage addManage) {
		Intent intent = new Intent(context, AddressManageAddActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//关闭动画，开启动画
        context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        addressManage=addManage;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addressmanageadd);
		findview();
	}
	
	private void findview() {
		TextView txtv_TopTitle=(TextView)findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.addressmanageadd);
		etxt_setlinkman=(EditText)findViewById(R.id.etxt_setlinkman);
		etxt_setphone =(EditText)findViewById(R.id.etxt_setphone);
		etxt_setaddress=(EditText)findViewById(R.id.etxt_setaddress);
		// Uses the same edit-mode test as onclickAddressOK, so the title and button text match the
		// task that will run.
		if(addressManage!=null&&addressManage.getId()!=null&&!"".equals(addressManage.getId())){
			etxt_setlinkman.setText(addressManage.getContactPerson());
			etxt_setphone.setText(addressManage.getContactNumber());
			etxt_setaddress.setText(addressManage.getContactAddress());
			txtv_TopTitle.setText(R.string.addressmanageupdate);
			Button btn_addressOK=(Button)findViewById(R.id.btn_addressOK);
			btn_addressOK.setText(R.string.addressmanageupdate);
		}
		
		
	}
	
	public void onclickAddressOK(View v){
		// Trimming means input made only of spaces counts as empty.
		String contactPerson=etxt_setlinkman.getText().toString().trim();
		String contactNumber=etxt_setphone.getText().toString().trim();
		String contactAddress=etxt_setaddress.getText().toString().trim();
		// Checks run in field order and stop at the first empty field, so each press shows at most
		// one toast.
		if(contactPerson==null||contactPerson.length()==0){
			Toast.makeText(this, R.string.settlement_title4, Toast.LENGTH_LONG).show();
			return;
		}else if(contactNumber==null||contactNumber.length()==0){
			Toast.makeText(this, R.string.settlement_title5, Toast.LENGTH_LONG).show();
			return;
		}else if(contactAddress==null||contactAddress.length()==0){
			Toast.makeText(this, R.string.settlement_title6, Toast.LENGTH_LONG).show();
			return;
		}
		//联网修改添加地址
		if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {// 无网络处理
			// With no connection nothing is sent, and the typed values stay in the fields.
			Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
		}else{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("<Address>");
			// The mobile ID comes from the "user_info" preferences file and is sent as an empty
			// element when unset.
			SharedPreferences preference=getSharedPreferences("user_info",Context.MODE_PRIVATE); 
			String Mobile = preference.getString("Mobile", "");
			// user input is escaped so it cannot alter the XML structure
			stringBuilder.append("<MobileID>"+TextUtils.htmlEncode(Mobile)+"</MobileID>");
			stringBuilder.append("<ContactPerson>"+TextUtils.htmlEncode(contactPerson)+"</ContactPerson>");
			stringBuilder.append("<ContactNumber>"+TextUtils.htmlEncode(contactNumber)+"</ContactNumber>");
			stringBuilder.append("<ContactAddress>"+TextUtils.htmlEncode(contactAddress)+"</ContactAddress>");
			stringBuilder.append("</Address>");
			// The update task gets the id and the three trimmed values as separate arguments; only
			// the add task is given the built XML string.
			if(addressManage!=null&&addressManage.getId()!=null&&!"".equals(addressManage.getId())){
				new USR_AddressUpdateDialog(this, R.string.sending,R.string.addressmanagefail).execute(
						addressManage.getId(),contactPerson,contactNumber,contactAddress);
			}else{
				new USR_AddressAddDialog(this, R.string.sending,R.string.addressmanagefail).execute(stringBuilder.toString());
			}
		}
		
		
	}
	
	/**
	 * A held back key finishes the screen only on its first event; repeats are passed to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
