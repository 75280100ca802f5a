// Stand-in for the live-chat SDK's chat screen: the SDK is not served here and its chat is an
// outside service. It shows the visitor set with ZopimChat.setVisitorInfo and says that live chat
// has no service here.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        if (visitor != null) {
            addLine(layout, "Name: " + visitor.getName());
            addLine(layout, "Email: " + visitor.getEmail());
            addLine(layout, "Phone: " + visitor.getPhoneNumber());
        }
        addLine(layout, "Live chat has no service here.");
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        layout.addView(line);
    }
}
