// Stand-in for the JiGuang JGSSP ad SDK (not served): a seconds countdown text that tells its listener when it reaches zero.
package cn.jiguang.jgssp.ad.widget;

import android.content.Context;
import android.widget.TextView;

public class ADSSPAutoCloseView extends TextView {
    public interface AutoCloseListener {
        void onAutoClose();
    }

    private int seconds;
    private AutoCloseListener listener;

    public ADSSPAutoCloseView(Context context, int seconds) {
        super(context);
        this.seconds = seconds;
    }

    public void setAutoCloseListener(AutoCloseListener listener) {
        this.listener = listener;
    }

    public void start() {
        setText(seconds + "s");
        if (seconds <= 0) {
            if (listener != null) {
                listener.onAutoClose();
            }
            return;
        }
        postDelayed(() -> {
            seconds--;
            start();
        }, 1000);
    }
}
