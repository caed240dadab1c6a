/*
 * Static UI helpers for activities: one shows an error toast and sends the user back to the first
 * page, one builds a confirm/cancel alert dialog, and two fill a spinner from varargs strings, one
 * of them adding 1-based numbers. The spinner fillers attach selection, touch and focus listeners
 * that each set the spinner visible again. The helpers share no state and need no call order.
 */
package com.almezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lornetra.activity.FirstPageActivity;
import com.lornetra.activity.R;

import java.util.ArrayList;
import java.util.List;

/** 一些通用的小工具 */
public class CommonUtils {

  // 当出现意外空值时，返回第一个页面重新加载（慎用）
  public static void returnFirstActivity(final Activity mcontext) {

    Toast.makeText(mcontext, R.string.emptydata_error, Toast.LENGTH_LONG).show();

    // With CLEAR_TOP, if FirstPageActivity is already in the task, the activities above it are
    // closed instead of a new copy being stacked.
    Intent intent = new Intent(mcontext, FirstPageActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mcontext.startActivity(intent);
    // Finishing the current activity also removes it when it is not above FirstPageActivity in the
    // stack.
    mcontext.finish();
  }

  /**
   * 显示一个提示对话框CreateAlertDialog
   * @param showmes 显示信息
   * @param oklistener 点中确认按钮后执行的方法
   * @param canclelistener 点中取消按钮后执行的方法，为null时不显示取消按钮
   */
  public static void CreateAlertDialog(Activity mactivity,int showmes,final DialogInterface.OnClickListener oklistener
      ,final DialogInterface.OnClickListener canclelistener){
    AlertDialog.Builder dialog=new AlertDialog.Builder(mactivity);
    dialog.setMessage(showmes);
    dialog.setTitle(R.string.alertdialog_title_str);
    dialog.setPositiveButton(mactivity.getResources().getString(R.string.confirm_str), oklistener);
    // A null cancel listener leaves only the confirm button, so the dialog then acts as a plain
    // notice.
    if(canclelistener!=null){
      dialog.setNegativeButton(mactivity.getResources().getString(R.string.cancle_str), canclelistener);
    }
   
    dialog.create().show();
  }
  
  
  /**
    * 动态添加数据
    * @param context
    * @param str 
    */
  public static void addSpinnerContent(Context context, Spinner mSpinner, String... str) {
    List<String> list = new ArrayList<String>();
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
        R.layout.spinner_item_styles, R.id.contentTextView);
    
    for (int i = 0; i < str.length; i++) {
      // Concatenating with an empty string turns a null element into the text "null" rather than
      // adding a null item.
      adapter.add("" + str[i]);
    }

    mSpinner.setAdapter(adapter);
    // These listeners replace any set earlier on the spinner, so a caller's own selection listener
    // must be set after this call.
    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        @SuppressWarnings("unused")
        String carname = (String) parent.getItemAtPosition(position);
        // Each selection makes the spinner visible again.
        spinner.setVisibility(View.VISIBLE);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        parent.setVisibility(View.VISIBLE);
      }
    });

    mSpinner.setOnTouchListener(new Spinner.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        
         // Returning false leaves the touch unconsumed, so the spinner's own handling still opens
         // the dropdown.
         return false;
        
        
      }
    });

    mSpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        // The spinner is made visible whether focus is gained or lost.
        v.setVisibility(View.VISIBLE);
      }
    }); 
  }
  
  
  
  /**
   * 动态添加数据——带序号
   * @param context
   * @param str 
   */
 public static void addSpinnerContentNo(Context context, Spinner mSpinner, String... str) {
   List<String> list = new ArrayList<String>();
   ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
       R.layout.spinner_item_styles, R.id.contentTextView);

   for (int i = 0; i < str.length; i++) {
     // Numbering starts at 1: {"A","B"} shows as "1、A" and "2、B", so a selected position is the
     // shown number minus 1.
     adapter.add("" + (i+1)+"、"+str[i]);
   }

   mSpinner.setAdapter(adapter);
   mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

     @Override
     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
       Spinner spinner = (Spinner) parent;
       @SuppressWarnings("unused")
       String carname = (String) parent.getItemAtPosition(position);
       spinner.setVisibility(View.VISIBLE);
     }

     @Override
     public void onNothingSelected(AdapterView<?> parent) {
       parent.setVisibility(View.VISIBLE);
     }
   });

   mSpinner.setOnTouchListener(new Spinner.OnTouchListener() {
     public boolean onTouch(View v, MotionEvent event) {
       
        return false;
       
       
     }
   });

   mSpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
     public void onFocusChange(View v, boolean hasFocus) {
       v.setVisibility(View.VISIBLE);
     }
   }); 
 }
}
