/*
 * Shows the user's addresses in a list and lets them add, edit or delete entries. The list lives
 * in the static listAddressManages field. launch fills it from the caller, and the AddressDialog
 * task replaces it after a delete or a reload, then tells the adapter to redraw. A row's delete
 * button starts that task, and so does a resume while statusAddressManageList is 1. In both cases
 * the task is given the mobile number stored under "Mobile" in the "user_info" preferences.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.conf.OrderdetailConfiguration;
import com.almezo.activity.conf.USR_AddressListFunction;
import com.almezo.activity.dialog.LoadingDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.AddressManage;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理列表
 *
 */
public class AddressManageListActivity extends Activity {
	private ListView listView;
	private AddressMAdapter adapter;
	/**
	 * Shared by all instances and handed over by launch instead of through intent extras. Null
	 * means no data, which the adapter treats as an empty list.
	 */
	private static List<AddressManage> listAddressManages;
	/**
	 * Reload signal read in onResume: only the value 1 triggers a fetch, and the flag then returns
	 * to -1. Nothing in this class sets it to 1.
	 */
	public static int statusAddressManageList = -1;

	/**
	 * Assigning the list after startActivity still reaches the new screen, because its onCreate
	 * runs only after this method returns on the main thread. CLEAR_TOP drops any screens above an
	 * existing instance of this activity in the task.
	 */
	public static void launch(Activity activity, List<AddressManage> ad) {
		Intent intent = new Intent(activity, AddressManageListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		AddressManageListActivity.listAddressManages = ad;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addressmanagelist);
		findview();
	}

	private void findview() {
		TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.addressmanagelist);
		Button btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null as the address, where each row's edit button passes that row's
				// entry.
				AddressManageAddActivity.launch(AddressManageListActivity.this,
						null);
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		adapter = new AddressMAdapter(this);
		listView.setAdapter(adapter);
	}

	public class AddressMAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AddressMAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return null == listAddressManages ? 0 : listAddressManages.size();
		}

		@Override
		public Object getItem(int position) {
			// With no list it returns a boxed Integer 0 rather than an address, so the result
			// cannot always be cast to AddressManage.
			return null == listAddressManages ? 0 : listAddressManages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ODViewHolder holder;

			// Row views are recycled. A row is inflated and its child views cached in an
			// ODViewHolder tag only on first use; later calls read the tag and skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_addressm_item, null);

				holder = new ODViewHolder();
				holder.txtv_contactPerson = (TextView) convertView
						.findViewById(R.id.txtv_contactPerson);
				holder.txtv_contactNumber = (TextView) convertView
						.findViewById(R.id.txtv_contactNumber);
				holder.txtv_contactAddress = (TextView) convertView
						.findViewById(R.id.txtv_contactAddress);
				holder.btn_addressupdate = (Button) convertView
						.findViewById(R.id.btn_addressupdate);
				holder.btn_recharge = (Button) convertView.findViewById(R.id.btn_recharge);
				convertView.setTag(holder);
			} else {
				holder = (ODViewHolder) convertView.getTag();
			}
			// Concatenating with "" always hands setText a String, and a null name shows as the
			// text "null".
			holder.txtv_contactPerson.setText(listAddressManages.get(position).getContactPerson() + "");
			holder.txtv_contactNumber
					.setText(listAddressManages.get(position).getContactNumber());
			holder.txtv_contactAddress.setText(listAddressManages.get(position).getContactAddress());

			// Listeners are set again on every bind, so a recycled row's buttons act on the
			// position it shows now, not the one it was created for.
			final int _curposition = position;
			holder.btn_addressupdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddressManageAddActivity.launch(
							AddressManageListActivity.this, listAddressManages.get(_curposition));
				}
			});
			holder.btn_recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the delete request: args[0] is the address id, "0" selects delete
					// mode, and args[2] is the mobile number used for the reload afterwards. A
					// missing number is sent as an empty string.
					String _curid = listAddressManages.get(_curposition).getId();
					String Mobile = getSharedPreferences(
							"user_info", Context.MODE_PRIVATE)
							.getString("Mobile", "");
					new AddressDialog(AddressManageListActivity.this, R.string.loading,
							R.string.loading_fail1).execute(new String[] {
							_curid, "0", Mobile });// 删除
				}
			});

			return convertView;
		}

		public final class ODViewHolder {
			public TextView txtv_contactPerson;
			public TextView txtv_contactNumber;
			public TextView txtv_contactAddress;
			public Button btn_addressupdate;
			public Button btn_recharge;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When offline the flag stays at 1, so the next resume tries again. It is cleared just
		// before the request, so one signal gives one reload.
		if (statusAddressManageList == 1) {
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG)
						.show();
			} else {
				statusAddressManageList = -1;
				String Mobile = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE)
						.getString("Mobile", "");
				// In list mode args[0] carries the mobile number, unlike delete mode where it is
				// the address id.
				new AddressDialog(AddressManageListActivity.this, R.string.loading,
						R.string.loading_fail1).execute(new String[] { Mobile, "1" });
			}

		}
	}

	/**
	 * The background task's args[1] picks the call: "0" deletes then reloads, and "1" only
	 * reloads. Any other number runs neither call and yields an empty list.
	 */
	class AddressDialog extends LoadingDialog<String, List<AddressManage>> {
		private String[] args;
		private List<AddressManage> addressManages;

		public AddressDialog(Activity activity, int loadmessageId, int failmessageId) {
			super(activity, loadmessageId, failmessageId);
		}

		@Override
		protected List<AddressManage> doInBackground(String... arg) {
			// The result starts empty, so a failed call or a null parse result returns an empty
			// list, and the screen clears.
			addressManages = new ArrayList<AddressManage>();
			args = arg;
			// A WSError cancels the task, so the failure message shows and the list stays.
			try {
				String returnstr = null;
				// The reload runs only when the trimmed delete reply is exactly "1". For example,
				// " 1\n" counts as success, while "0" or null skips the reload.
				if (Integer.parseInt(args[1]) == 0) {
					AlmeZoServerImpl server = new AlmeZoServerImpl();
					returnstr = server.USR_AddressDel(mActivity, args[0]);

					if (returnstr != null && returnstr.trim().equals("1")) {
						returnstr = new AlmeZoServerImpl().USR_AddressList(
								mActivity, args[2]);
						if (returnstr != null && returnstr.length() > 0) {
							OrderdetailConfiguration orderdetailConfiguration = USR_AddressListFunction
									.getManager(returnstr);
							if (orderdetailConfiguration != null)
								addressManages = orderdetailConfiguration.getlAddressManages();
						}
					}

				}
				if (Integer.parseInt(args[1]) == 1) {
					returnstr = new AlmeZoServerImpl().USR_AddressList(
							mActivity, args[0]);

					if (returnstr != null && returnstr.length() > 0) {
						OrderdetailConfiguration orderdetailConfiguration = USR_AddressListFunction
								.getManager(returnstr);
						if (orderdetailConfiguration != null)
							addressManages = orderdetailConfiguration.getlAddressManages();
					}
				}

			} catch (WSError e) {
				publishProgress(e);
			}
			return addressManages;
		}

		@Override
		public void doStuffWithResult(List<AddressManage> addressManages) {
			// The result replaces the shared list wholesale, so the adapter then counts and draws
			// only what the server returned.
			listAddressManages = addressManages;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press finishes the screen; repeat events from a held key fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
