/*
 * Collects feedback text and a contact for a location passed in the intent, then submits them. The
 * submit button stays grey and unclickable while the trimmed text is empty or a request is in
 * flight; the submitting flag keeps the text watcher from enabling it during a request. On success
 * the screen closes with a toast; on a failed response or an error the button is enabled again and
 * a message is shown.
 */
package com.melteno.garsabex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.BaseEntity;
import com.melteno.garsabex.module.connection.ServiceInterface.MainNetworkUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.OnResponseListener;
import com.melteno.garsabex.view.STitle;

/**
 * Summary: 意见反馈
 */
public class FeedBackActivity extends BaseFragmentActivity{

    private STitle sTitle;
    private TextView feedbackLocation;
    private EditText feedbackContent;
    private EditText feedbackContact;
    private Button feedbackOk;

    private String location;
    private String content;
    private String contact;
    /**
     * True from the click until the response arrives; afterTextChanged checks it before enabling
     * the button.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initDate();
        initListener();
    }

    private void initView() {
        sTitle = (STitle)findViewById(R.id.feedback_title);
        feedbackLocation = (TextView)findViewById(R.id.feedback_location);
        feedbackContent = (EditText)findViewById(R.id.feedback_content);
        feedbackContact = (EditText)findViewById(R.id.feedback_contact);
        feedbackOk = (Button)findViewById(R.id.feedback_ok);
    }

    private void initDate() {
        sTitle.setBack(this).setTitle("意见反馈");
        //获取位置
        location = getIntent().getStringExtra("location");
        feedbackLocation.setText(location);
    }
    private void initListener() {
        //提交按钮
        feedbackOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact = feedbackContact.getText().toString().trim();
                submitting = true;
                setOKButtonClickable(false);
                // content is the trimmed text from the watcher and contact is read at click time;
                // for example location "Park Rd" and content "too slow" are sent as "Park Rd,too
                // slow".
                MainNetworkUtil.submitUserComment(FeedBackActivity.this, location +","+ content, contact, new OnResponseListener<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void onResponse(BaseEntity response) {
                        if (response.isSuccess()) {
                            finish();
                            Toast.makeText(FeedBackActivity.this, "提交成功,感谢您的意见", Toast.LENGTH_SHORT).show();
                        } else {
                            // The flag is cleared before the button is enabled, so later edits can
                            // enable it again.
                            submitting = false;
                            setOKButtonClickable(true);
                            Toast.makeText(FeedBackActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String content) {
                        submitting = false;
                        setOKButtonClickable(true);
                        Toast.makeText(FeedBackActivity.this, "系统异常，请稍后重试。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        //反馈内容监听
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: empty trimmed text disables the button, and non-empty
                // text enables it only when no request is running.
                content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    setOKButtonClickable(false);
                } else if (!submitting) {
                    setOKButtonClickable(true);
                }
            }
        });
        // Starts disabled because no text has been entered yet.
        setOKButtonClickable(false);
    }

    /**
     * Sets clickability together with a matching background: normal shape when enabled, grey when
     * disabled.
     */
    private void setOKButtonClickable(boolean isAble) {
        if(isAble) {
            feedbackOk.setClickable(true);
            feedbackOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.reconnect_shape));
        } else {
            feedbackOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.reconnect_shape_grey));
            feedbackOk.setClickable(false);
        }
    }

}
