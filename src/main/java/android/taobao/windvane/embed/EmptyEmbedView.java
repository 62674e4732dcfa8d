/*
 * Placeholder embed view of type "empty", drawn as a centred red "Empty View" label on grey.
 * EmbedViewFactory returns it when a real embed view cannot be created.
 */
package android.taobao.windvane.embed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class EmptyEmbedView extends BaseEmbedView {

    @Override
    protected String getViewType() {
        return "empty";
    }

    @Override
    protected View generateView(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.GRAY);
        textView.setText("Empty View");
        textView.setTextColor(Color.RED);
        textView.setTextSize(30);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
