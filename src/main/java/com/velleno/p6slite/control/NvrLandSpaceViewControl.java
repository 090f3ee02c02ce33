/*
 * Landscape control bar for NVR live view, built on CameraLandSpaceViewControl with its own
 * layout. It adds a toggle that shows or hides a row of split buttons (ids for 1, 4, 9 and 16
 * views) and a talk panel with a hold-to-talk button and two animations. getView returns these
 * views by id so the owner can reach them. The split buttons and the talk close button use the
 * inherited onClickListener, the talk button uses the touch listener passed in, and the preview
 * toggle is handled by this class. PTZ hiding and mode changes do nothing here.
 */
package com.velleno.p6slite.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;

public class NvrLandSpaceViewControl extends CameraLandSpaceViewControl implements View.OnClickListener{

    private ImageView iv_nvr_speak_close_land;
    private ImageView iv_playview_talking_land;
    private ImageView iv_playview_talk_btn_land;

    public RelativeLayout ll_speak_nvr_land;
    private RelativeLayout rl_playview_talk_btn_land;

    private TextView tv_intercom_hold_talk_land;

    private LinearLayout linear_more_preview;

    private ImageView land_iv_show_more_preview;
    private ImageView land_iv_hide_more_preview;

    private ImageView mImgFourLand;

    private ImageView mImgOneLand;

    private ImageView mImgNineLand;

    private ImageView mImgHexLand;

    /**
     * Touch handler for the hold-to-talk area; when null, that area gets no touch listener.
     */
    private View.OnTouchListener nvrListener;

    public NvrLandSpaceViewControl(Context mContext, View.OnTouchListener nvrListener) {
        super(mContext);
        this.nvrListener = nvrListener;
    }

    @Override
    protected void initView() {
        // The parent binds its views first, so inherited ones such as lowQualityLand exist before
        // they are changed below.
        super.initView();
        land_iv_show_more_preview = getBaseView().findViewById(R.id.land_iv_show_more_preview);
        land_iv_hide_more_preview = getBaseView().findViewById(R.id.land_iv_hide_more_preview);

        linear_more_preview = getBaseView().findViewById(R.id.linear_more_preview);

        mImgOneLand = getBaseView().findViewById(R.id.land_btn_split_1);
        mImgFourLand = getBaseView().findViewById(R.id.land_btn_split_4);
        mImgNineLand = getBaseView().findViewById(R.id.land_btn_split_9);
        mImgHexLand = getBaseView().findViewById(R.id.land_btn_split_16);

        ll_speak_nvr_land = getBaseView().findViewById(R.id.ll_speak_nvr_land);
        iv_nvr_speak_close_land = getBaseView().findViewById(R.id.iv_nvr_speak_close_land);
        iv_playview_talking_land = (ImageView) getBaseView().findViewById(R.id.iv_playview_talking_land);

        tv_intercom_hold_talk_land = getBaseView().findViewById(R.id.tv_intercom_hold_talk_land);
        rl_playview_talk_btn_land = getBaseView().findViewById(R.id.rl_playview_talk_btn_land);
        iv_playview_talk_btn_land = (ImageView) getBaseView().findViewById(R.id.iv_playview_talk_btn_land);

        // The images are set before the casts below, because those casts need the drawables to be
        // AnimationDrawable; any other drawable would throw ClassCastException.
        iv_playview_talk_btn_land.setImageResource(R.drawable.playview_talk_btn);
        iv_playview_talking_land.setImageResource(R.drawable.playview_talking_land);
        animationDrawable1Lnad = (AnimationDrawable) iv_playview_talk_btn_land.getDrawable();
        animationDrawable2Lnad = (AnimationDrawable) iv_playview_talking_land.getDrawable();
        // The low-quality option is hidden in the NVR landscape bar.
        lowQualityLand.setVisibility(View.GONE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.landspace_nvr_control;
    }


    /**
     * Returns the views this class adds by their ids and passes every other id to the parent, so
     * callers can reach any view of the bar by its id.
     */
    @Override
    public View getView(int resourceId) {
        View view;
        switch (resourceId){
            case R.id.land_iv_show_more_preview:
                view = land_iv_show_more_preview;
                break;
            case R.id.linear_more_preview:
                view = linear_more_preview;
                break;
            case R.id.land_btn_split_1:
                view = mImgOneLand;
                break;
            case R.id.land_btn_split_4:
                view = mImgFourLand;
                break;
            case R.id.land_btn_split_9:
                view = mImgNineLand;
                break;
            case R.id.land_btn_split_16:
                view = mImgHexLand;
                break;
            case R.id.ll_speak_nvr_land:
                view = ll_speak_nvr_land;
                break;
            case R.id.iv_nvr_speak_close_land:
                view = iv_nvr_speak_close_land;
                break;
            case R.id.iv_playview_talking_land:
                view = iv_playview_talking_land;
                break;
            case R.id.tv_intercom_hold_talk_land:
                view = tv_intercom_hold_talk_land;
                break;
            case R.id.rl_playview_talk_btn_land:
                view = rl_playview_talk_btn_land;
                break;
            case R.id.iv_playview_talk_btn_land:
                view = iv_playview_talk_btn_land;
                break;
            default:
                view = super.getView(resourceId);
        }
        return view;
    }

    @Override
    public void initListener() {
        // The parent's listeners are set first. When the inherited onClickListener is null, the
        // split buttons and the talk close button get no listener.
        super.initListener();
        land_iv_hide_more_preview.setOnClickListener(this);
        land_iv_show_more_preview.setOnClickListener(this);
        if (null != onClickListener){
            mImgOneLand.setOnClickListener(onClickListener);
            mImgFourLand.setOnClickListener(onClickListener);
            mImgNineLand.setOnClickListener(onClickListener);
            mImgHexLand.setOnClickListener(onClickListener);
            iv_nvr_speak_close_land.setOnClickListener(onClickListener);
        }
        // Touch, not click, is used for the talk area, so the listener can see both press and
        // release.
        if (null != nvrListener){
            rl_playview_talk_btn_land.setOnTouchListener(nvrListener);
        }
    }

    /**
     * Overridden with an empty body, so calls do nothing in the NVR bar.
     */
    @Override
    public void hidePtz() {

    }

    /**
     * Overridden with an empty body, so mode changes leave this bar as it is.
     */
    @Override
    public void modeChange(LiveOrBackActivity.ChannelType mode) {

    }

    @Override
    public void onClick(View view) {
        // The show icon and the preview row swap visibility: showing the row hides the show icon,
        // and hiding the row brings the icon back. The hide icon's own visibility is not changed
        // here.
        switch (view.getId()){
            case R.id.land_iv_show_more_preview:
                linear_more_preview.setVisibility(View.VISIBLE);
                land_iv_show_more_preview.setVisibility(View.GONE);
                break;
            case R.id.land_iv_hide_more_preview:
                linear_more_preview.setVisibility(View.GONE);
                land_iv_show_more_preview.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
