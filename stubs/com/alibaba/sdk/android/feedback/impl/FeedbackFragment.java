/*
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which is not served:
 * its feedback page, here a plain form whose text is kept in memory when sent.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * A text field and a send button.
 */
public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(getActivity());
        text.setHint("请输入您的意见或建议");
        text.setMinLines(5);
        Button send = new Button(getActivity());
        send.setText("提交");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                FeedbackAPI.SENT.add(content);
                text.setText("");
                Toast.makeText(getActivity(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
            }
        });
        layout.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(send, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
