package android.taobao.windvane.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

// Stand-in for WindVane's page error view: a plain message.
public class WebErrorView extends TextView {
    public WebErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("网络错误");
    }
}
