// Stand-in for BasePopup 2.x (not served): a PopupWindow whose content the subclass builds in onCreateContentView (3.x dropped it).
package razerdp.basepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The constructor asks the subclass for its content view (onCreateContentView) and shows that
 * view, wrapped to its size, as a focusable popup that closes on an outside touch.
 */
public abstract class BasePopupWindow extends PopupWindow {

    private final Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        setContentView(onCreateContentView());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Builds the popup's content; called once, from the constructor. */
    public abstract View onCreateContentView();

    /** Inflates a layout for onCreateContentView. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }
}
