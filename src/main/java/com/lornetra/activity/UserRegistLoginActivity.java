/*
 * Runs a phone-number sign-in screen. The send button disables itself and starts USRCheckCodeTask,
 * which stores the returned USRCheckCode and starts a 60-second countdown. The countdown runs on a
 * Timer thread and posts ticks to mUiHandler, which relabels the send button and re-enables it at
 * the end. An SMS receiver copies a four-digit code from incoming messages into the code field,
 * and submit checks the inputs against the stored USRCheckCode before calling USR_RegisterDialog.
 */
package com.lornetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.USR_RegisterDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.USRCheckCode;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserRegistLoginActivity extends Activity{
	
	private EditText etxt_phonenum;
	private EditText etxt_verificate;
	private TextView tv_docs;
	private CheckBox checkboxAgreement;
	private Button btn_checksend;
	private Button btn_sendrl;
	
	private boolean isonclick = true;
	
	/**
	 * Set only by a successful USRCheckCodeTask; submit is refused while it is null or its mobile
	 * differs from the typed number.
	 */
	private USRCheckCode _usrCheckCode;
	
	/**
	 * Turns result numbers 0 to 8 and 99 into toasts; any other value shows nothing.
	 */
	private Handler mRequestHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			System.out.println("Message:" + msg.what);
			switch (msg.what) {
			// 成功标识
			case 0:
				Toast.makeText(UserRegistLoginActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(UserRegistLoginActivity.this, "开发者账号无效", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(UserRegistLoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(UserRegistLoginActivity.this, "验证码过期", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(UserRegistLoginActivity.this, "30秒内重复请求", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(UserRegistLoginActivity.this, "签名错误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(UserRegistLoginActivity.this, "手机号码无效", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(UserRegistLoginActivity.this, "验证码参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(UserRegistLoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				Toast.makeText(UserRegistLoginActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_pclogin);
		findview();
		
		initreceiveSMS();
	}

	private void findview() {
		TextView txtv_TopTitle=(TextView) this.findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(this.getResources().getString(R.string.registlogin_title));
		etxt_phonenum=(EditText) this.findViewById(R.id.etxt_phonenum);
		etxt_verificate=(EditText) this.findViewById(R.id.etxt_verificate);
		tv_docs = (TextView) this.findViewById(R.id.tv_docs);
		checkboxAgreement=(CheckBox) this.findViewById(R.id.checkboxAgreement);
		checkboxAgreement.setChecked(true);
		
		btn_checksend=(Button) this.findViewById(R.id.btn_checksend);
		btn_checksend.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION){
					Toast.makeText(UserRegistLoginActivity.this.getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					String _phonenum=etxt_phonenum.getText().toString().trim();
					Log.i(getResources().getString(R.string.app_name), "->"+_phonenum);
					// The input is trimmed first, so a number made only of spaces counts as empty.
					if(_phonenum!=null&&!_phonenum.isEmpty()&&_phonenum.length()!=0){
						// Disabled before the request starts so repeated taps cannot launch a
						// second task. It becomes clickable again on failure, on a wrong code, or
						// when the countdown ends.
						btn_checksend.setClickable(false);
						new USRCheckCodeTask().execute(_phonenum);
					}else{
						Toast.makeText(UserRegistLoginActivity.this, R.string.registlogin_error, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		btn_sendrl=(Button) this.findViewById(R.id.btn_sendrl);
		btn_sendrl.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(isonclick){
					if(!checkboxAgreement.isChecked()){
						Toast.makeText(UserRegistLoginActivity.this, "请选择e家洗衣用户协议！", Toast.LENGTH_LONG).show(); 
					}else{
						String _phonenum=etxt_phonenum.getText().toString().trim();
						String verificate=etxt_verificate.getText().toString().trim();
						if(_phonenum!=null&&_phonenum.length()!=0){
							// A code belongs to the number it was sent to, so editing the number
							// after sending needs a new code.
							if(_usrCheckCode==null||!_usrCheckCode.getMobile().trim().equals(_phonenum)){
								Toast.makeText(UserRegistLoginActivity.this, "请发送，请点击按钮获取验证码！", Toast.LENGTH_LONG).show(); 
							}else{
								if(verificate!=null&&verificate.length()!=0){
									// The typed code is checked locally, by exact string match,
									// against the code in the stored reply.
									if(verificate.equals(_usrCheckCode.getVerifyCode())){
										// Stopping the countdown here means message 5 is never
										// sent, so the send button keeps its current label and
										// click state.
										stopCallTimer();
										if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION){
											Toast.makeText(UserRegistLoginActivity.this.getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
										}else{
											// Passes the number, the typed code and the stored
											// unique code, in that order.
											new USR_RegisterDialog(UserRegistLoginActivity.this,R.string.sending,R.string.registlogin_error2).execute(_phonenum,verificate,_usrCheckCode.getUniqueCode());
										}
									}else{
										Toast.makeText(UserRegistLoginActivity.this, "验证码输入有误，请重新操作！", Toast.LENGTH_LONG).show();
										isonclick=true;
										btn_checksend.setClickable(true);
									}
								}else{
									Toast.makeText(UserRegistLoginActivity.this, "验证码不能为空，请输入验证码！", Toast.LENGTH_LONG).show(); 
								}
							}
						}else{
							Toast.makeText(UserRegistLoginActivity.this, "手机号不能为空，请输入手机号！", Toast.LENGTH_LONG).show(); 
						}
					}
				}
			}
		});
		
		TextView txtv_useragreement_link=(TextView) this.findViewById(R.id.txtv_useragreement_link);
		txtv_useragreement_link.setText(Html.fromHtml("同意，e家洗衣<a href=\"/useragreement\" >用户协议</a>"));
		// Without a movement method the link spans would not receive taps.
		txtv_useragreement_link.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = txtv_useragreement_link.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) txtv_useragreement_link.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Drops the copied URLSpans so a tap reaches only MyURLSpan and never the default URL
			// handling.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(this, url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			txtv_useragreement_link.setText(style);
		}
	}

	/**
	 * Holds the hosting activity so a tap on the agreement link opens UserAgreementActivity inside
	 * the app; any other URL is ignored.
	 */
	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Activity mactivity;

		MyURLSpan(Activity activity, String url) {
			mUrl = url;
			mactivity = activity;
		}

		@Override
		public void onClick(View widget) {
			if (mUrl.equals("/useragreement")) {
				Intent intent = new Intent(mactivity, UserAgreementActivity.class);
				// If UserAgreementActivity is already in this task, CLEAR_TOP closes the
				// activities above it instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mactivity.startActivity(intent);
				mactivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown too, so no Timer thread keeps posting ticks after the activity is
		// gone.
		unregisterReceiver(smsReceiver);
		stopCallTimer();
	}
	
	/**
	 * 功能描述:启动定时器
	 */
	public synchronized void startCallTimer() {
		// Resets the counter before cancelling any running timer. Because stopCallTimer nulls the
		// field, a fresh Timer is always created below.
		sencond = 0;
		stopCallTimer();
		if (timer == null)
			timer = new Timer();
		// Runs at once and then every 1000 ms, so the first tick sets the counter to 1 and shows
		// 59 seconds left.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				sencond++;
				// On the sixtieth tick the counter is clamped to 60 and the timer is cancelled;
				// cancelling inside run still lets this run finish.
				if(sencond>=60){
					sencond=60;
					stopCallTimer();
					// Message 5 is queued before the final message 3, so the button is re-enabled
					// first and then given the retry label.
					mUiHandler.sendEmptyMessage(5);
				}
				Message msgObj = new Message();
				msgObj.what = 3;
				msgObj.obj = sencond ;
				mUiHandler.sendMessage(msgObj);
			}
		}, 0, 1000);
	}

	/**
	 * Synchronized because the main thread and the Timer thread, at the end of the countdown, both
	 * call it.
	 */
	public synchronized void stopCallTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so ticks posted from the Timer thread are
	 * handled where the button may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUiHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			System.out.println("MessageUI:" + msg.what);
			switch (msg.what) {
			case 3:
				// For example, elapsed 15 gives a label showing 45 seconds, and elapsed 60 gives
				// remaining 0, which is replaced by the retry text.
				int elapsed=(Integer) msg.obj;
				int remaining=60-elapsed;
				btn_checksend.setText(remaining+"秒后重新发送");
				if(remaining==0){
					btn_checksend.setText("重新获取验证码");
				}
				break;
			case 5:
				btn_checksend.setBackgroundColor(0xff62b03d);
				btn_checksend.setClickable(true);
				break;
			default:
				break;
			}
		}

	};
	
	private Timer timer = null;
	/**
	 * Volatile because startCallTimer writes it on the main thread while the Timer thread
	 * increments it.
	 */
	private volatile int sencond = 0;
	
	/**
	 * Sends the number to USR_CheckCode on a worker thread and reads the JSON reply on the main
	 * thread.
	 */
	private class USRCheckCodeTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			AlmeZoServerImpl server = new AlmeZoServerImpl();
			String returnstr = null;
			try {
				// A WSError is swallowed and leaves null, which onPostExecute treats as a failed
				// request.
				returnstr = server.USR_CheckCode(UserRegistLoginActivity.this,params[0]);
			}catch(WSError e1){
				
			}
			return returnstr;
		}

		@Override
		protected void onPostExecute(String result) {
			boolean isResutOk=false;
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing CODE or DATA key throws JSONException, which also ends in the
					// failure branch.
					String code = jsonObject.getString("CODE");
					JSONArray dataList = jsonObject.getJSONArray("DATA");
					// Every CODE other than the string "1" is taken as a reply whose DATA list is
					// read.
					if (!"1".equals(code)) {
						Gson gson = new Gson();
						List<USRCheckCode> tempDatas = gson.fromJson(dataList.toString(),
								new TypeToken<List<USRCheckCode>>() {
								}.getType());
						if(tempDatas!=null&&tempDatas.size()!=0){
							// Only the first entry is kept; an empty list counts as failure.
							_usrCheckCode = tempDatas.get(0);
							isResutOk=true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(isResutOk){
				Log.i(getResources().getString(R.string.app_name), "check code received");
				// On success the send button stays disabled until the countdown ends.
				startCallTimer();
				tv_docs.setVisibility(View.VISIBLE);
			}else{
				// Any failure makes the send button usable again and asks the user to resend.
				btn_checksend.setClickable(true);
				Toast.makeText(UserRegistLoginActivity.this, "请重新发送！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private IntentFilter smsFilter;
	private BroadcastReceiver smsReceiver;
	/**
	 * 方法描述：初始化短信收集
	 */
	private void initreceiveSMS() {
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority puts this receiver ahead of lower-priority receivers of the SMS
		// broadcast; the broadcast is not aborted.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				Object smss[] = (Object[]) bundle.get("pdus");
				for (Object sms : smss) {
					byte[] pdu = (byte[]) sms;
					SmsMessage message = SmsMessage.createFromPdu(pdu);
					String sms_content = message.getMessageBody();
					Log.d("logo", "message     received");
					String sender = message.getOriginatingAddress();
					Log.d("logo", "from     " + sender);
					// Messages with no sender address are skipped, and any other sender is
					// accepted.
					if (!TextUtils.isEmpty(sender)) {
						String code = patternCode(sms_content);
						if (!TextUtils.isEmpty(code)) {
							// The code goes through a field and handler, so after a multi-part
							// broadcast the field shows the last code found.
							strContent = code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, smsFilter);
	}

	/**
	 * 方法描述：获取验证码
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		// Returns only the first match; a null or empty body, or no match, yields null.
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	// 收集验证码的头hander
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			etxt_verificate.setText(strContent);
		}
	};

	private String strContent;

	/**
	 * Matches exactly four digits with no digit on either side: "code 4821, valid 5 min" gives
	 * "4821", while "123456" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	
}
