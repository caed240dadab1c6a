/*
 * Collects a typed feedback message and submits it through CommentAddDialog along with the mobile
 * number saved in the "user_info" preferences, but only when the text is not blank and a network
 * connection exists.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.CommentAddDialog;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

/** 信息反馈 */
public class MessageFeedbackActivity extends Activity
{

    private EditText etxt_message;

    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mmessagefeedback);

        TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
        txtv_TopTitle.setText(R.string.more_messagefeedback);

        // onClicksend reads the message from this field.
        etxt_message = (EditText) findViewById(R.id.etxt_message);
    }

    public void onClicksend(
        View v)
    {
        // trim makes a message of only spaces count as empty.
        String message = etxt_message.getText().toString().trim();
        if (message == null || message.length() == 0)
        {
            Toast.makeText(this,
                R.string.messagefeedback_empty,
                Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Without a network the message is kept unsent.
        if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION)
        {
            Toast.makeText(getApplication(),
                R.string.net_error,
                Toast.LENGTH_LONG).show();
        }
        else
        {
            // A missing key gives an empty string, so a user with no saved number still submits,
            // with "" as the mobile value.
            String Mobile =
                getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("Mobile",
                    "");
            // The array order matters: the message is first and the mobile number second.
            new CommentAddDialog(this, R.string.loading,
                R.string.messagefeedback_error).execute(new String[]{
                message, Mobile});
        }


    }

    @Override
    public boolean onKeyDown(
        int keyCode,
        KeyEvent event)
    {
        // Only the first back press finishes; repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
