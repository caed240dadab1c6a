/*
 * Shows the laundry basket of products handed over by launch, lets the user raise or lower each
 * quantity, keeps a rounded order total, and starts checkout. The list passed to launch is kept in
 * a static field; the adapter, the total and the checkout button all read it and change it in
 * place. After every plus or minus tap, inittotalData recomputes the total and copies each item's
 * quantity back into MainActivity.ordermapproes. Checkout needs a saved login flag, a non-empty
 * basket and a network connection before the list goes to USR_AddressList_YEDialog. onResume sends
 * the user to the first activity when the static list is null.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.USR_AddressList_YEDialog;
import com.almezo.entity.Product;
import com.almezo.utils.AsyncImageLoader;
import com.almezo.utils.CommonUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

import java.math.BigDecimal;
import java.util.List;

public class LaundryBasketActivity extends Activity
{
    /**
     * The basket shared by every member. It is the caller's own list object, so quantity changes
     * and removals made here are also seen by the caller.
     */
    private static List<Product> listproes;

    /**
     * Written only by inittotalData, which is the only place the displayed total changes.
     */
    private TextView txtv_ordertotal;

    private ListView listView;

    /**
     * Kept as a field so the minus handler can call notifyDataSetChanged after it removes an item.
     */
    private LaundryBasketListAdapter adapter;
    private Button order_btn_settlement;

    // 进入该类方法 startActivity过渡动画
    public static void launch(
        Activity activity, List<Product> listproes)
    {
        // The intent carries no extras; the products reach the new screen only through the static
        // field set at the end of this method. FLAG_ACTIVITY_CLEAR_TOP clears any activities above
        // an existing instance in the task.
        Intent intent = new Intent(activity, LaundryBasketActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right,
            R.anim.slide_out_left);
        LaundryBasketActivity.listproes = listproes;
    }

    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_laundrybasket);
        findView();
    }

    /**
     * Sets the title, wires the checkout button, binds the adapter to the static list and fills
     * the total once.
     */
    private void findView()
    {
        TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
        txtv_TopTitle.setText(R.string.laundrybasket_title);

        order_btn_settlement = (Button) findViewById(R.id.order_btn_settlement);
        order_btn_settlement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(
                View v)
            {
                // A missing "islogin" key reads as false, so a user with no saved state is sent to
                // the login screen.
                Boolean islogin =
                    getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("islogin",
                        false);
                if (islogin)
                {
                    // An empty or null basket only shows an alert whose single button dismisses
                    // it; nothing is submitted.
                    if (listproes == null || listproes.size() == 0)
                    {
                        CommonUtils.CreateAlertDialog(LaundryBasketActivity.this,
                            R.string.alertdialog_message_lbasket,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(
                                    DialogInterface dialog,
                                    int which)
                                {
                                    dialog.dismiss();
                                }
                            }, null);
                    }
                    else
                    {
                        // 判断网络
                        if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION)
                        {
                            Toast.makeText(getApplication(),
                                R.string.net_error,
                                Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The whole basket list goes to the dialog's execute, together with
                            // the loading and failure string resources.
                            new USR_AddressList_YEDialog(LaundryBasketActivity.this,
                                R.string.loading,
                                R.string.loading_fail1).execute(listproes);
                        }
                    }

                }
                else
                {
                    // When not logged in, the login screen opens with the same clear-top flag and
                    // slide animation; the basket is left as it is.
                    Intent intent =
                        new Intent(LaundryBasketActivity.this,
                            UserRegistLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                }
            }
        });
        txtv_ordertotal = (TextView) findViewById(R.id.txtv_ordertotal);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter holds no copy and reads listproes directly, so changes to the list show up
        // after a refresh.
        adapter = new LaundryBasketListAdapter(this);
        listView.setAdapter(adapter); // 为ListView绑定适配器

        inittotalData();
    }

    /**
     * Sums price times quantity over every item, rounds the sum half-up to two decimals and shows
     * it with "元". Example: 12.5 × 2 plus 3.2 × 3 gives 34.6, displayed as "34.6元". When the list
     * is null or empty nothing is written, and the label keeps its previous text.
     */
    private void inittotalData()
    {
        if (listproes != null && listproes.size() > 0)
        {
            double _total = 0;
            for (int i = 0; i < listproes.size(); i++)
            {
                // Besides the sum, each item's quantity is written into ordermapproes, keyed by
                // category id and then by the item's getLposition index.
                double price = listproes.get(i).getPrice();
                _total += (listproes.get(i).getNumber() * price);

                // update ordermap里会用到listproes
                MainActivity.ordermapproes.get(listproes.get(i).getCategoryid())
                    .get(listproes.get(i).getLposition())
                    .setNum(listproes.get(i).getNumber());
            }
            // new BigDecimal(double) takes the exact binary value, and setScale(2, HALF_UP) then
            // rounds it. doubleValue drops trailing zeros, so 34.60 prints as 34.6.
            _total =
                new BigDecimal(_total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            txtv_ordertotal.setText(_total + "元");
        }
    }

    // listview的适配器
    public class LaundryBasketListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        private Context mcontext;

        // 创建ViewHolder类，用于缓存控件
        public final class ViewHolder
        {
            public ImageView imgv_img;

            public TextView txtv_proname;

            public TextView txtv_price;

            public TextView txtv_desc;

            public Button btn_minus;

            public TextView txtv_number;

            public Button btn_add;

        }

        /**
         * The inflater and the image loader are both built from the context given here, which is
         * the activity.
         */
        public LaundryBasketListAdapter(
            Context context)
        {
            this.mInflater = LayoutInflater.from(context);
            this.mcontext = context;
            asyncImageLoader = new AsyncImageLoader(mcontext);
        }

        private AsyncImageLoader asyncImageLoader;

        /**
         * A null list yields zero rows, so the ListView stays empty instead of failing.
         */
        @Override
        public int getCount()
        {
            return listproes == null ? 0 : listproes.size();
        }

        @Override
        public Object getItem(
            int position)
        {
            return listproes == null ? 0 : listproes.get(position);
        }

        @Override
        public long getItemId(
            int position)
        {
            // The id is only the position, so ids shift when an earlier item is removed.
            return position;
        }

        /**
         * Inflates list_main_item only when there is no view to recycle, and caches its children
         * in a ViewHolder stored as the view tag. On every call it rebinds all fields and installs
         * fresh listeners for this position.
         */
        @Override
        public View getView(
            final int position,
            View convertView,
            ViewGroup parent)
        {
            // 获取到用户需要用到的布局
            ViewHolder holder = null;
            if (convertView == null)
            {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_main_item, null);

                holder.imgv_img = (ImageView) convertView.findViewById(R.id.imgv_img);

                holder.txtv_proname =
                    (TextView) convertView.findViewById(R.id.txtv_proname);
                holder.txtv_desc = (TextView) convertView.findViewById(R.id.txtv_desc);
                holder.txtv_price = (TextView) convertView.findViewById(R.id.txtv_price);
                holder.btn_minus = (Button) convertView.findViewById(R.id.btn_minus);
                holder.txtv_number =
                    (TextView) convertView.findViewById(R.id.txtv_number);
                holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
                convertView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The URL tag lets the async callback find the view that is currently showing this
            // URL. If the row has since been recycled to another product, the lookup fails and the
            // late image is not applied.
            holder.imgv_img.setTag(listproes.get(position).getImageurl());
            if (listproes.get(position).getImageurl() != null)
            {
                // A non-null return is shown at once; a null return shows the placeholder, and the
                // callback replaces it when it fires.
                Bitmap cachedImage =
                    asyncImageLoader.loadDrawable(listproes.get(position).getImageurl(),
                        new AsyncImageLoader.ImageCallback()
                        {
                            @Override
                            public void imageLoaded(
                                Bitmap imageDrawable,
                                String imageUrl)
                            {
                                ImageView imageViewByTag =
                                    (ImageView) listView.findViewWithTag(imageUrl);
                                if (imageViewByTag != null)
                                {
                                    // A failed load in the callback falls back to the placeholder.
                                    if (imageDrawable == null)
                                    {
                                        imageViewByTag.setImageResource(R.drawable.empty_photo);
                                    }
                                    else
                                    {
                                        imageViewByTag.setImageBitmap(imageDrawable);
                                    }

                                }

                            }
                        });
                if (cachedImage == null)
                {
                    holder.imgv_img.setImageResource(R.drawable.empty_photo);
                }
                else
                {
                    holder.imgv_img.setImageBitmap(cachedImage);
                }
            }
            else
            {
                // The placeholder is set explicitly so a recycled view does not keep the previous
                // product's image.
                holder.imgv_img.setImageResource(R.drawable.empty_photo);
            }
            holder.txtv_proname.setText(listproes.get(position).getProductname());
            // The price is shown raw with a "￥" prefix and is not rounded like the total.
            holder.txtv_price.setText("￥" + listproes.get(position).getPrice());
            holder.txtv_desc.setText(listproes.get(position).getSubname());
            final int curposition = position;
            // The handlers below look up the quantity label through this position-based tag.
            holder.txtv_number.setTag("txtv_main_number" + position);
            holder.txtv_number.setText("" + listproes.get(position).getNumber());

            holder.btn_minus.setTag("btn_main_minus" + position);

            // 对每个list_item的条目进行初始化
            holder.btn_minus.setVisibility(View.VISIBLE);
            // 对标签设置事件
            holder.btn_minus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(
                    View v)
                {
                    // If the label for this position is not on screen, the tap changes nothing.
                    TextView numbers =
                        (TextView) listView.findViewWithTag("txtv_main_number"
                            + curposition);
                    if (numbers != null)
                    {
                        int num = listproes.get(curposition).getNumber();
                        // A quantity of zero is left alone, so the count never goes negative.
                        if (num != 0)
                        {
                            listproes.get(curposition).setNumber((num - 1));
                            // inittotalData runs before the removal so that ordermapproes records
                            // 0 for this product. Once the item is removed, later totals would no
                            // longer visit it.
                            inittotalData();
                            if (listproes.get(curposition).getNumber() < 1)
                            {
                                // Removing the item shifts the later rows, so notifyDataSetChanged
                                // rebuilds them with new positions and tags.
                                listproes.remove(curposition);
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                numbers.setText(listproes.get(curposition).getNumber()
                                    + "");
                            }
                        }
                    }

                }
            });
            // The plus button has no upper limit and updates the data even when the label is off
            // screen; only the text update needs the view.
            holder.btn_add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(
                    View v)
                {

                    int num = listproes.get(curposition).getNumber();
                    listproes.get(curposition).setNumber((num + 1));
                    inittotalData();
                    TextView numbers =
                        (TextView) listView.findViewWithTag("txtv_main_number"
                            + curposition);
                    if (numbers != null)
                    {
                        numbers.setText(listproes.get(curposition).getNumber() + "");
                    }

                }
            });


            return convertView;

        }
    }

    @Override
    public boolean onKeyDown(
        int keyCode,
        KeyEvent event)
    {
        // Only the first back press finishes the screen; key repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart()
    {
        // Each lifecycle step is logged under the app name as its tag.
        Log.i(getResources().getString(R.string.app_name), "onStart1");
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        Log.i(getResources().getString(R.string.app_name), "onRestart1");
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        Log.i(getResources().getString(R.string.app_name), "onResume1");
        // A null basket sends control to CommonUtils.returnFirstActivity before super.onResume
        // runs.
        if (listproes == null)
            CommonUtils.returnFirstActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.i(getResources().getString(R.string.app_name), "onPause1");
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        Log.i(getResources().getString(R.string.app_name), "onStop1");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.i(getResources().getString(R.string.app_name), "onDestroy1");
        super.onDestroy();
    }
}
