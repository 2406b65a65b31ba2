/*
 * Builds its page in code from FeedbackAPI's static state, and opening it zeroes the unread count;
 * unlike the SDK's page, Send only appends to a local list.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Alibaba feedback SDK's feedback page: shows the contact and the conversation,
 * sends what the user writes, and marks the replies read.
 */
public class FeedbackActivity extends Activity {
    TextView conversation;
    EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        conversation = new TextView(this);
        input = new EditText(this);
        input.setHint(FeedbackAPI.contact);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAPI.messages.add(input.getText().toString());
                input.setText("");
                showConversation();
            }
        });
        root.addView(conversation);
        root.addView(input);
        root.addView(send);
        setContentView(root);
        FeedbackAPI.unreadCount = 0;
        showConversation();
    }

    private void showConversation() {
        StringBuilder text = new StringBuilder("Contact: ").append(FeedbackAPI.contact);
        for (String message : FeedbackAPI.messages) {
            text.append("\nMe: ").append(message);
        }
        for (String reply : FeedbackAPI.replies) {
            text.append("\nReply: ").append(reply);
        }
        conversation.setText(text);
    }
}
