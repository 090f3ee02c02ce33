/*
 * Base for landscape player control panels. Subclasses supply the view lookup and the
 * panel-specific abstract operations. This class wraps common view changes that look a view up by
 * id and skip quietly when none is found. It stores listeners given by the host activity for
 * subclasses to attach, and it starts or rewinds two optional frame animations.
 */
package com.velleno.p6slite.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.RockerView;

public abstract class BaseLandSpaceViewControl extends BaseViewControl {
    /**
     * Only setFullScreen writes this; subclasses read it.
     */
    protected boolean isFullScreen = false;
    /**
     * Each listener field stays null until its setter runs.
     */
    protected LiveOrBackActivity.PTZListener ptzListener;
    protected LiveOrBackActivity.SpeakListener speakListener;
    protected View.OnClickListener onClickListener;
    protected View.OnLongClickListener longClickListener;
    protected View.OnTouchListener touchListener;
    /**
     * Null unless a subclass assigns them, in which case the start and stop methods do nothing.
     */
    protected AnimationDrawable animationDrawable1Lnad;
    protected AnimationDrawable animationDrawable2Lnad;

    public BaseLandSpaceViewControl(Context context) {
        super(context);
    }


    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * Every helper below goes through this lookup; a null result turns the helper into a no-op
     * with a default result.
     */
    public abstract View getView(int resId);

    /**
     * @param resId
     * @param visibility
     * @return 是否成功
     */
    public boolean setVisibility(int resId, int visibility) {
        // Returning false lets callers tell whether resId exists in this panel's layout.
        View view = getView(resId);
        if (view != null) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    public int getVisibility(int resId) {
        View view = getView(resId);
        if (view != null) {
            return view.getVisibility();
        }
        // A missing view reports GONE, so callers see it as hidden.
        return View.GONE;
    }


    public boolean setText(int resId, String text) {
        // resId must name a TextView or no view at all, because the cast runs before the null
        // check.
        TextView textView = (TextView) getView(resId);
        if (textView != null) {
            textView.setText(text);
            return true;
        }
        return false;
    }

    public boolean isSelected(int resId) {
        View view = getView(resId);
        if (view != null) {
            return view.isSelected();
        }
        return false;
    }

    public boolean setSelected(int resId, boolean status) {
        View view = getView(resId);
        if (view != null) {
            view.setSelected(status);
            return true;
        }
        return false;
    }

    public void setBackground(int resId, Drawable drawable) {
        View view = getView(resId);
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public void setImageDrawable(int resId, Drawable drawable) {
        // Same rule as setText: resId must name an ImageView or no view, since the cast comes
        // first.
        ImageView iv = (ImageView) getView(resId);
        if (iv != null) {
            iv.setImageDrawable(drawable);
        }
    }

    protected abstract void initView();

    public void setImageResource(int id, int resId) {
        View view = getView(id);
        // Unlike setImageDrawable, this checks the type first, so a view that is not an ImageView
        // is skipped instead of cast.
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    /**
     * Declared public here, widening the protected initListener of BaseViewControl so the host can
     * call it.
     */
    public abstract void initListener();

    public void setPageInfo(int resId, int index, int m) {
        View view = getView(resId);
        // index and m are passed straight to PageIndicatorsView.setPageInfo; any other view type
        // is ignored.
        if (view != null && view instanceof PageIndicatorsView) {
            PageIndicatorsView pageIndicatorsView = (PageIndicatorsView) view;
            pageIndicatorsView.setPageInfo(index, m);
        }
    }

    public int[] getLocationOnScreen(int id) {
        View view = getView(id);
        // Filled in place; for a missing view it stays {0, 0}, which cannot be told apart from a
        // view at the top-left corner.
        int[] res = new int[2];
        if (view != null) {
            view.getLocationOnScreen(res);
        }
        return res;
    }

    public void setPtzListener(LiveOrBackActivity.PTZListener ptzListener) {
        this.ptzListener = ptzListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSpeakListener(LiveOrBackActivity.SpeakListener speakListener) {
        this.speakListener = speakListener;
    }


    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void startAnimationDrawable1(){
        if (animationDrawable1Lnad != null) {
            animationDrawable1Lnad.start();
        }
    }

    public void stopAnimationDrawable1(){
        if (animationDrawable1Lnad != null) {
            animationDrawable1Lnad.stop();
            // Stopping alone freezes the current frame; selecting frame 0 also resets the image to
            // the first frame.
            animationDrawable1Lnad.selectDrawable(0);
        }
    }

    public void startAnimationDrawable2(){
        if (animationDrawable2Lnad != null) {
            animationDrawable2Lnad.start();
        }
    }

    public void stopAnimationDrawable2(){
        if (animationDrawable2Lnad != null) {
            animationDrawable2Lnad.stop();
            // Same rewind as stopAnimationDrawable1, for the second animation.
            animationDrawable2Lnad.selectDrawable(0);
        }
    }

    /**********抽象方法**********/

    public abstract boolean showOrHideFocus(int visibility);

    public abstract boolean showOrHideZoom(int visibility);

    public abstract void closeOperateFocusLand();

    public abstract boolean showOrHideElectronicZoom(int visibility);

    public abstract void resetControlBarStatus(int isPlay);

    public abstract void moveRockerView(RockerView rockerView);

    public abstract void resetIrcutTv(int ircutMode);

    public abstract void initIrcutText(String mColorTxt, String mInfraredTxt, String mAutoTxt);

    public abstract void modeChange(LiveOrBackActivity.ChannelType channelType);

    public abstract void ptzControlLand(int isRight);

    public abstract void hidePtz();

    public abstract int changeRecordStatus(boolean isOpen);

    public abstract boolean changeQualityStatus(boolean isQuality);

    public abstract boolean changeSpeakStatus(boolean open);

    public abstract boolean changeAudioStatus(boolean open);

    public abstract boolean changePtzStatus(boolean open);

    public abstract void resetImageQuality(int quality);
}
