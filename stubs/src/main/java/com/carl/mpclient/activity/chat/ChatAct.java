/* Stand-in for the multiplayer client library (outside code): the chat screen, listing the lines of the channels joined. */
package com.carl.mpclient.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.carl.mpclient.a.ChatChannels;

public class ChatAct extends Activity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChatAct.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView lines = new TextView(this);
        lines.setText(TextUtils.join("\n", ChatChannels.getLog()));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(lines);
        setContentView(scroll);
    }
}
