/*
 * Shows a checkout screen for a product list that launch hands over through static fields,
 * together with saved addresses, an account balance and coupons. findview builds everything:
 * address, payment-way and balance/coupon radio groups, a date spinner whose choice decides which
 * time slots the second spinner offers, a coupon spinner, and the product list. Spinner and radio
 * changes post messages to mHandler, which either rebuilds the time-slot spinner or calls
 * refreshMoney with a coupon amount to recompute the total. On confirm the contact fields and
 * payment choice are checked, an XML order is built from the chosen slot, coupon, balance flag and
 * products, and it is passed to ConfirmPayDialog.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.conf.OrderdetailConfiguration;
import com.almezo.activity.dialog.ConfirmPayDialog;
import com.almezo.custom.widget.ListAdapter;
import com.almezo.entity.AddressManage;
import com.almezo.entity.Coupon;
import com.almezo.entity.Product;
import com.almezo.utils.BXDateUtils;
import com.almezo.utils.CommonUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.almezo.utils.NonScrollListView;
import com.lornetra.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * <b>结算页面Activity</b>:提供结算页面的业务逻辑</p>
 *
 * @see Activity
 */
public class SettlementActivity extends Activity {

    private TextView txtv_TopTitle;
    private TextView txtv_linkman, txtv_phone, txtv_address, txtv_taketime, txtv_prototal, txtv_orderfee,
            txtv_ordertotal, txtv_payway, txtv_yh;
    public Button btn_addAddress, btn_orderOK;

    private RadioGroup rgAddress, rgPayWay, radioGroup2;

    private Spinner spinner1, spinner2, spinner3;

    /**
     * Static so launch can fill it before the new instance exists; it is shared by every instance
     * and read by onCreate, onResume, refreshMoney and the confirm handler.
     */
    private static List<Product> listproes;
    /**
     * Coupons offered for selection; couponsindex and the handler's message index both point into
     * this list.
     */
    private static List<Coupon> lCoupons;
    private ListAdapter adapter;
    private NonScrollListView listviewpro;
    /**
     * Saved addresses; the tag of each address radio button is its index in this list.
     */
    private static List<AddressManage> _listAddressManages;
    private LinearLayout layout_yhq, layout_yh;
    /**
     * 余额
     */
    private static double _yue = 0;

    /**
     * Three consecutive days starting today, or tomorrow once it is 20:00 or later.
     */
    private String[] settlement_date;//日期

    private String[] settlement_time;//时间段
    /**
     * Tail of settlement_time still bookable for the chosen date; its length difference from
     * settlement_time is used to map the selected spinner row back to a full slot index.
     */
    private String[] settlement_time1;//当前可预定时间段

    private String[] arrays_yh;//优惠券

    /**
     * -1 means no coupon; otherwise the index into lCoupons whose id is sent as couponid.
     */
    private int couponsindex = -1;//保存已选的优惠券

    /**
     * Recomputed from scratch by every refreshMoney call, rounded to two decimals.
     */
    private double _totalMoney = 0;//总价

    /**
     * Index of the checked payment radio: 0 maps to PAY_ALI, 1 to PAY_WX; -1 blocks confirmation.
     */
    private int payindex = -1;//支付方式
    /**
     * 1 makes the order send BalanceUsed as 1; any other value sends 0.
     */
    private int isyepay = -1;//判断是否使用余额或优惠券支付
    /**
     * Orders whose product total is below this amount get a fixed 10 yuan delivery fee added in
     * refreshMoney.
     */
    private int CONDITION_SSF = 49;//免运费的最低消费

    /**
     * 启动结算页面
     *
     * @param activity                当前Activity
     * @param orderdetailConfiguration 订单配置参数
     */
    public static void launch(Activity activity, OrderdetailConfiguration orderdetailConfiguration) {
        // startActivity only queues the launch, so the static fields assigned below are already
        // set when the new instance's onCreate reads them on the main thread.
        Intent intent = new Intent(activity, SettlementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        listproes = orderdetailConfiguration.getlProducts();
        _listAddressManages = orderdetailConfiguration.getlAddressManages();
        _yue = orderdetailConfiguration.getYue();
        lCoupons = orderdetailConfiguration.getlCoupons();

        // The calling screen is closed, so back from checkout does not return to it.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settlement);

        // Every view lookup and listener hookup happens here, so nothing else may touch the view
        // fields before onCreate has run.
        findview();
    }

    /**
     * 描述:加载页面View
     */
    private void findview() {
        txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
        txtv_TopTitle.setText(R.string.settlement_title);
        txtv_linkman = (TextView) findViewById(R.id.txtv_linkman);
        txtv_address = (TextView) findViewById(R.id.txtv_address);
        txtv_phone = (TextView) findViewById(R.id.txtv_phone);
        txtv_taketime = (TextView) findViewById(R.id.txtv_taketime);
        rgAddress = (RadioGroup) findViewById(R.id.radioGroup);
        // Without saved addresses no radio buttons are added and the contact fields stay empty,
        // which later stops the confirm handler at its first check.
        if (_listAddressManages != null && _listAddressManages.size() > 0) {
            initAddress();
        }

        // Set after initAddress, so checking the first address during setup does not fire this
        // listener; addRadioButton fills the contact fields itself for that case.
        rgAddress.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectRadioBtn();
            }
        });

        //支付方式
        txtv_payway = (TextView) findViewById(R.id.txtv_payway);
        rgPayWay = (RadioGroup) findViewById(R.id.radioGroup1);
        List<String> _pradioes = Arrays.asList(getResources().getStringArray(
                R.array.paymentway_theme));
        // Builds the payment radios before the listener exists; addRadioButton therefore sets
        // payindex to 0 directly for the first, pre-checked option.
        addRadioButton(_pradioes, 2);
        rgPayWay.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag holds the button's position in the payment-way array, which becomes
                // payindex.
                RadioButton _radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                payindex = (Integer) _radioButton.getTag();
                txtv_payway.setText(_radioButton.getText());
            }
        });

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        Date _date = new Date();
        // After 20:00 no slot is left today, so the date list is shifted to start tomorrow.
        if (_date.getHours() >= 20) {
            _date = BXDateUtils.addMinusDate(_date, 1);
        }
        settlement_date = new String[]{BXDateUtils.DateToDayStr(_date),
                BXDateUtils.DateToDayStr(BXDateUtils.addMinusDate(_date, 1)),
                BXDateUtils.DateToDayStr(BXDateUtils.addMinusDate(_date, 2))};
        CommonUtils.addSpinnerContent(this, spinner1, settlement_date);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position,
                                       long id) {
                // The position is posted as msg.what with an empty obj, which the handler treats
                // as a date change and passes to initsprinner2.
                Message msg = new Message();
                msg.what = position;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            public void onNothingSelected(AdapterView parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
        settlement_time = getResources().getStringArray(R.array.settlement_time);
        // Position 0 is the first date, so the initial slot list is filtered against the current
        // hour.
        initsprinner2(0);

        layout_yhq = (LinearLayout) findViewById(R.id.layout_yhq);
        layout_yh = (LinearLayout) findViewById(R.id.layout_yh);
        txtv_yh = (TextView) findViewById(R.id.txtv_yh);
        txtv_yh.setText("0.0元");
        spinner3 = (Spinner) findViewById(R.id.spinner3);

        // The coupon spinner is filled only when coupons exist; otherwise it stays empty and
        // coupon messages are never posted.
        if (lCoupons != null && lCoupons.size() > 0) {
            arrays_yh = new String[lCoupons.size()];
            for (int i = 0; i < lCoupons.size(); i++) {
                arrays_yh[i] = String.valueOf(lCoupons.get(i).getAmount()) + "元优惠券";
            }
            CommonUtils.addSpinnerContent(this, spinner3, arrays_yh);
            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent, View view, int position,
                                           long id) {
                    Log.i(getResources().getString(R.string.app_name), position + " " + id);
                    Message msg = new Message();
                    // msg.what is position plus one and the handler subtracts one, so position 0
                    // still refers to lCoupons[0].
                    msg.what = position + 1;
                    msg.obj = "YH";
                    couponsindex = position;
                    mHandler.sendMessage(msg);
                }

                public void onNothingSelected(AdapterView parent) {
                    parent.setVisibility(View.VISIBLE);
                }
            });
        }
        radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
        List<String> _pradioes1 = Arrays.asList(getResources().getStringArray(
                R.array.settlement_yeyhq));
        addRadioButton(_pradioes1, 3);
        radioGroup2.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton _radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                isyepay = (Integer) _radioButton.getTag();
                // Case 0 clears any coupon, removes the discount from the total and sets the
                // balance flag; case 1 clears the balance flag, shows the coupon row and applies
                // the first coupon via the handler.
                switch (isyepay) {
                    case 0:
                        refreshMoney(0);
                        couponsindex = -1;
                        isyepay = 1;
                        layout_yhq.setVisibility(View.GONE);
                        layout_yh.setVisibility(View.GONE);
                        break;
                    case 1:
                        isyepay = -1;
                        layout_yhq.setVisibility(View.VISIBLE);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "YH";
                        couponsindex = 0;
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        });


        TextView txtv_orderfee_show = (TextView) findViewById(R.id.txtv_orderfee_show);
        String _str_orderfee_show = txtv_orderfee_show.getText().toString();
        // The label text is used as a format pattern, with the free-delivery threshold inserted as
        // a string.
        txtv_orderfee_show.setText(String.format(_str_orderfee_show, CONDITION_SSF + ""));
        txtv_orderfee = (TextView) findViewById(R.id.txtv_orderfee);
        txtv_orderfee.setText("0.0元");
        txtv_ordertotal = (TextView) findViewById(R.id.txtv_ordertotal);
        txtv_ordertotal.setText("0.0元");

        txtv_prototal = (TextView) findViewById(R.id.txtv_prototal);
        txtv_prototal.setText("0.0元");

        // Computes the initial total with no discount so the amount labels show real values before
        // any choice is made.
        refreshMoney(0);

        btn_orderOK = (Button) findViewById(R.id.btn_orderOK);

        btn_orderOK.setEnabled(true);
        btn_orderOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String _setlinkman = txtv_linkman.getText().toString().trim();
                String _setphone = txtv_phone.getText().toString().trim();
                String _setaddress = txtv_address.getText().toString().trim();
                // Checks run in order (contact person, phone, address, payment way) and each
                // failure shows its own message and stops the submission.
                if (_setlinkman == null || _setlinkman.length() == 0) {
                    Toast.makeText(SettlementActivity.this, R.string.settlement_title4, Toast.LENGTH_LONG).show();
                    return;
                }
                if (_setphone == null || _setphone.length() == 0) {
                    Toast.makeText(SettlementActivity.this, R.string.settlement_title5, Toast.LENGTH_LONG).show();
                    return;
                }

                if (_setaddress == null || _setaddress.length() == 0) {
                    Toast.makeText(SettlementActivity.this, R.string.settlement_title6, Toast.LENGTH_LONG).show();
                    return;
                }

                if (payindex == -1) {
                    Toast.makeText(SettlementActivity.this, R.string.settlement_title3, Toast.LENGTH_LONG).show();
                    return;
                }
                String payway = "";
                switch (payindex) {
                    case 0:
                        payway = "PAY_ALI";
                        break;
                    case 1:
                        payway = "PAY_WX";
                        break;

                    default:
                        break;
                }

                if (payway.equals("PAY_YE") && _yue < _totalMoney) {
                    Toast.makeText(SettlementActivity.this, R.string.settlement_title8, Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPreferences shred = getSharedPreferences("user_info", MODE_PRIVATE);
                String mobileID = shred.getString("Mobile", "");
                StringBuilder sendXml = new StringBuilder();
                sendXml.append("<Root>");
                sendXml.append("<MobileID>" + mobileID + "</MobileID>");
                sendXml.append("<PaymentType>" + payway + "</PaymentType>");
                Date stamp = new Date();
                String strdate = BXDateUtils.DateToStr(stamp);
                sendXml.append("<PaymentDate>" + strdate + "</PaymentDate>");
                sendXml.append("<ContactPerson>" + TextUtils.htmlEncode(_setlinkman) + "</ContactPerson>");
                sendXml.append("<ContactNumber>" + TextUtils.htmlEncode(_setphone) + "</ContactNumber>");

                // The date spinner's position indexes settlement_date directly because both were
                // built from the same array.
                String _strdate = settlement_date[spinner1.getSelectedItemPosition()];
                // Number of slots removed from the front for today, added back so _index refers to
                // settlement_time. Example: at 11:00 the first two slots are dropped, so spinner
                // row 0 gives _index 2, the 12:00-14:00 slot.
                int _zjnum = settlement_time.length - settlement_time1.length;
                int _index = spinner2.getSelectedItemPosition() + _zjnum;
                String startDate = "";
                String endDate = "";
                // An _index outside 0 to 6 leaves both dates empty strings.
                switch (_index) {
                    case 0://08:00-10:00
                        startDate = _strdate + " 08:00:00";
                        endDate = _strdate + " 10:00:00";
                        break;
                    case 1://10:00-12:00
                        startDate = _strdate + " 10:00:00";
                        endDate = _strdate + " 12:00:00";
                        break;
                    case 2://12:00-14:00
                        startDate = _strdate + " 12:00:00";
                        endDate = _strdate + " 14:00:00";
                        break;
                    case 3://14:00-16:00
                        startDate = _strdate + " 14:00:00";
                        endDate = _strdate + " 16:00:00";
                        break;
                    case 4://16:00-18:00
                        startDate = _strdate + " 16:00:00";
                        endDate = _strdate + " 18:00:00";
                        break;
                    case 5://18:00-20:00
                        startDate = _strdate + " 18:00:00";
                        endDate = _strdate + " 20:00:00";
                        break;
                    case 6://20:00-22:00
                        startDate = _strdate + " 20:00:00";
                        endDate = _strdate + " 22:00:00";
                        break;
                    default:
                        break;
                }

                sendXml.append("<StartDate>" + startDate + "</StartDate>");
                sendXml.append("<EndDate>" + endDate + "</EndDate>");
                String couponid = "";
                // couponsindex is -1 when the balance option is chosen or no coupon was picked,
                // which sends an empty couponid.
                if (couponsindex != -1) {
                    couponid = lCoupons.get(couponsindex).getCouponid();
                }
                sendXml.append("<couponid>" + couponid + "</couponid>");

                String BalanceUsed = "0";
                if (isyepay == 1) {
                    BalanceUsed = "1";
                }
                sendXml.append("<BalanceUsed>" + BalanceUsed + "</BalanceUsed>");
                // The contact person, phone and address are entered through htmlEncode so
                // characters such as < or & do not break the XML; other values are appended as
                // they are.
                sendXml.append("<Address>" + TextUtils.htmlEncode(_setaddress) + "</Address>");
                sendXml.append("<Products>");
                // Each product contributes its id, unit price and quantity.
                for (int i = 0; i < listproes.size(); i++) {
                    sendXml.append("<Product>");
                    sendXml.append("<ID>" + listproes.get(i).getId() + "</ID>");
                    sendXml.append("<PRICE>" + listproes.get(i).getPrice() + "</PRICE>");
                    sendXml.append("<AMOUNT>" + listproes.get(i).getNumber() + "</AMOUNT>");
                    sendXml.append("</Product>");
                }
                sendXml.append("</Products>");
                sendXml.append("</Root>");
                String sendstr = sendXml.toString();
                Log.i(getResources().getString(R.string.app_name), sendstr);

                //////判断网络是否可用
                if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {//无网络
                    Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabled only after the network check passes, so a failed check leaves the
                // button usable, while a second tap during submission is blocked.
                btn_orderOK.setEnabled(false);
                ConfirmPayDialog loadcp = new ConfirmPayDialog(SettlementActivity.this, R.string.loading1, R.string.loading_fail2);
                // Receives the built XML, the stored mobile id (empty if none was saved under
                // user_info) and the payment code.
                loadcp.execute(sendstr, mobileID, payway);

            }
        });
        btn_addAddress = (Button) findViewById(R.id.btn_addAddress);
        btn_addAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent addressIntent = new Intent(SettlementActivity.this, AddressManageAddActivity.class);
                addressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addressIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // The checkout screen is closed while an address is being added.
                finish();
            }
        });

        listviewpro = (NonScrollListView) findViewById(R.id.listviewpro);
        // The adapter gets the same list object the total is computed from.
        adapter = new ListAdapter(this, listproes, listviewpro);
        listviewpro.setAdapter(adapter);
    }

    /**
     * 计算购买商品的总金额
     */
    private void refreshMoney(double yhmoney) {
        // The subtotal is rebuilt from the product list each call, so discounts never stack across
        // repeated calls.
        _totalMoney = 0;
        if (listproes == null || listproes.size() <= 0)
            return;

        for (int i = 0; i < listproes.size(); i++) {
            _totalMoney += (listproes.get(i).getPrice() * listproes.get(i).getNumber());
        }
        //商品总金额
        txtv_prototal.setText(_totalMoney + "元");
        // Example below the threshold: products 30, coupon 5 gives 25, plus 10 delivery is 35. A
        // coupon of 40 on 30 shows -30.0 and leaves only the 10 fee. At 60 with coupon 5 the total
        // is 55 and no fee is added.
        if (_totalMoney < CONDITION_SSF) {//未免运费
            if (yhmoney > 0) {
                if (_totalMoney - yhmoney > 0) {
                    txtv_yh.setText("-" + yhmoney + "元");
                    _totalMoney = _totalMoney - yhmoney;
                } else {
                    txtv_yh.setText("-" + _totalMoney + "元");
                    _totalMoney = 0;
                }

            }
            //运费
            _totalMoney = _totalMoney + 10;
            txtv_orderfee.setText("10.0元");
        } else {
            if (yhmoney > 0) {
                if (_totalMoney - yhmoney > 0) {
                    _totalMoney = _totalMoney - yhmoney;
                    txtv_yh.setText("-" + yhmoney + "元");
                } else {
                    txtv_yh.setText("-" + _totalMoney + "元");
                    _totalMoney = 0;
                }

            }
        }

        //总金额
        _totalMoney = new BigDecimal(_totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        txtv_ordertotal.setText(_totalMoney + "元");
    }

    /**
     * 填充当前可预定时间段
     *
     * @param whichpos 所选日期的位置
     */
    private void initsprinner2(int whichpos) {
        // Any later date offers every slot; only position 0 is filtered against the clock.
        if (whichpos > 0) {
            settlement_time1 = settlement_time;
            CommonUtils.addSpinnerContent(this, spinner2, settlement_time1);
        } else {
            Date _date = new Date();
            int _hour = _date.getHours();
            // The slot containing the current hour is dropped too: at 09:00 the list starts with
            // the second slot, at 19:00 with the seventh. Before 08:00 or from 20:00 on all slots
            // are kept.
            if (_hour >= 8 && _hour < 20) {
                if (_hour >= 8 && _hour < 10) {
                    settlement_time1 = Arrays.copyOfRange(settlement_time, 1, settlement_time.length);
                } else if (_hour >= 10 && _hour < 12) {
                    settlement_time1 = Arrays.copyOfRange(settlement_time, 2, settlement_time.length);
                } else if (_hour >= 12 && _hour < 14) {
                    settlement_time1 = Arrays.copyOfRange(settlement_time, 3, settlement_time.length);
                } else if (_hour >= 14 && _hour < 16) {
                    settlement_time1 = Arrays.copyOfRange(settlement_time, 4, settlement_time.length);
                } else if (_hour >= 16 && _hour < 18) {
                    settlement_time1 = Arrays.copyOfRange(settlement_time, 5, settlement_time.length);
                } else if (_hour >= 18 && _hour < 20) {
                    settlement_time1 = Arrays.copyOfRange(settlement_time, 6, settlement_time.length);
                }
            } else {//到次日预定
                settlement_time1 = settlement_time;
            }
            // Guards the null case, which cannot occur here because every branch assigns
            // settlement_time1.
            if (settlement_time1 != null && settlement_time1.length > 0) {
                CommonUtils.addSpinnerContent(this, spinner2, settlement_time1);
            }
        }
    }

    /**
     * 位置点击事件触发,选择地址
     */
    private void selectRadioBtn() {
        // Called from the address group's listener, so a radio is checked and its tag gives the
        // list index.
        RadioButton radioButton = (RadioButton) findViewById(rgAddress.getCheckedRadioButtonId());
        String _contact = radioButton.getText().toString();
        Integer _position = (Integer) radioButton.getTag();
        txtv_linkman.setText(_listAddressManages.get(_position).getContactPerson());
        txtv_address.setText(_listAddressManages.get(_position).getContactAddress());
        txtv_phone.setText(_listAddressManages.get(_position).getContactNumber());
    }

    /**
     * 添加单选按钮
     */
    private void addRadioButton(List<String> radioes, int inittype) {
        // Each button is inflated from the same layout and tagged with its position, which the
        // listeners read back as an Integer. inittype chooses the group: 1 for addresses, 2 for
        // payment ways, 3 for balance or coupon.
        for (int i = 0; i < radioes.size(); i++) {
            RadioButton radio = (RadioButton) LayoutInflater.from(this)
                    .inflate(R.layout.radiobtn_settlement, null);
            radio.setText(radioes.get(i));
            radio.setTag(i);//为按钮设置一个tag，后面根据转型把这个tag取出
            switch (inittype) {
                case 1:
                    rgAddress.addView(radio);
                    if (i == 0) {
                        radio.setChecked(true);
                        // Fills the contact fields for the pre-checked first address, since the
                        // group listener is not attached yet.
                        txtv_linkman.setText(_listAddressManages.get(i).getContactPerson());
                        txtv_address.setText(_listAddressManages.get(i).getContactAddress());
                        txtv_phone.setText(_listAddressManages.get(i).getContactNumber());
                    }
                    break;
                case 2:
                    rgPayWay.addView(radio);
                    if (i == 0) {
                        radio.setChecked(true);
                        payindex = 0;

                    }
                    break;
                case 3:
                    String _zhye = radio.getText().toString();
                    // The balance option's label gets the current balance appended; the coupon
                    // option is disabled and greyed when there are no coupons, which keeps the
                    // coupon branch of radioGroup2 from reading an empty lCoupons.
                    if (_zhye.equals("账户余额")) {
                        radio.setText(radio.getText().toString() + "(￥" + (_yue) + ")");
                    }
                    if (_zhye.equals("优惠券") && (lCoupons == null || lCoupons.size() == 0)) {
                        radio.setEnabled(false);
                        radio.setTextColor(getResources().getColor(R.color.gary));
                    }
                    radioGroup2.addView(radio);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 界面刷新:优惠券金额或可预定时间段
     */
    private Handler mHandler = new Handler() {
        // Handles two kinds of message: obj "YH" carries coupon position plus one and reapplies
        // that coupon to the total; anything else carries a date position and rebuilds the
        // time-slot spinner.
        public void handleMessage(android.os.Message msg) {
            String _kind = (String) msg.obj;
            if ("YH".equals(_kind)) {
                layout_yh.setVisibility(View.VISIBLE);
                int _index = msg.what - 1;
                Log.i(getResources().getString(R.string.app_name), msg.what + " " + lCoupons.get(_index).getAmount());
                refreshMoney(lCoupons.get(_index).getAmount());
            } else {
                initsprinner2(msg.what);
            }
        }

        ;
    };

    /*
     * 初始化收货地址
     */
    public void initAddress() {
        // Each label is contact person, two spaces, phone, then the address on a new line; the
        // list order matches _listAddressManages so tags line up with it.
        List<String> liststr = new ArrayList<String>();
        for (int i = 0; i < _listAddressManages.size(); i++) {
            liststr.add(_listAddressManages.get(i).getContactPerson() + "  " + _listAddressManages.get(i).getContactNumber() + " \n" + _listAddressManages.get(i).getContactAddress());
        }
        addRadioButton(liststr, 1);

    }

    /**
     * 描述:捕获KeyDown事件 <br>
     * 参数:keyCode ；event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the first back press finishes; repeated key events while held fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // Without a product list handed over by launch there is nothing to settle, so the user is
        // sent to the first screen.
        if (listproes == null)
            CommonUtils.returnFirstActivity(SettlementActivity.this);
        super.onResume();
    }

    /**
     * For the three contact input views, stops the parent from intercepting touches while the
     * finger is down and allows it again on ACTION_UP; it returns false so the view still handles
     * the event itself.
     */
    View.OnTouchListener touchlistener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int _id = v.getId();
            switch (_id) {
                case R.id.etxt_setlinkman:
                case R.id.etxt_setphone:
                case R.id.etxt_setaddress:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    break;
            }

            return false;
        }
    };
}
