/*
 * Builds a banner template with a picture on the left and a text description, inflated into this
 * FrameLayout and sized to a width and height given by the caller. The constructor inflates the
 * layout, sizes it through onChangeSize and records which views count as clickable; initData then
 * loads the picture through the SDK's image loader and fills the text from the title or a
 * fallback. onChangeSize can be called again later to resize the container, the picture and the
 * text line limit.
 */
package cn.jiguang.jgssp.adapter.baidu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.jgssp.ADJgSdk;
import cn.jiguang.jgssp.ad.listener.ADSuyiSingleClickListener;
import cn.jiguang.jgssp.adapter.baidu.R;
import cn.jiguang.jgssp.util.ADJgDisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerLeftPicView extends FrameLayout {

    /**
     * Root of the inflated layout; it is added as a child of this banner at the end of initView.
     */
    protected ViewGroup view;

    private ImageView ivPic;
    private TextView tvDesc;
    private ImageView ivClose;
    private RelativeLayout rlContainer;
    /**
     * Views returned by getClickViewList: this banner, the picture and the description; the close
     * button is not included.
     */
    private List<View> clickViewList;

    public BannerLeftPicView(
            Context context,
            int width,
            int height
    ) {
        super(context);

        initView(width, height);
    }

    private void initView(int width, int height) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this view as parent but not attached, so it joins the hierarchy only
        // through the addView call below.
        view = (ViewGroup) inflater.inflate(R.layout.adsuyi_baidu_banner_template_style_left_pic, this, false);

        rlContainer = view.findViewById(R.id.adsuyi_baidu_banner_rl_container);
        ivPic = view.findViewById(R.id.adsuyi_baidu_banner_iv_pic);
        tvDesc = view.findViewById(R.id.adsuyi_baidu_banner_tv_desc);
        ivClose = view.findViewById(R.id.adsuyi_baidu_banner_iv_close);

        // Sizing runs after the child views are looked up, because onChangeSize skips any that are
        // still null.
        onChangeSize(width, height);

        clickViewList = new ArrayList<>();
        clickViewList.add(this);
        clickViewList.add(ivPic);
        clickViewList.add(tvDesc);

        addView(view);

    }

    public void initData(String imgUrl, String backupText, String title) {

        // The picture is loaded only when the SDK has an image loader and the URL is non-empty;
        // otherwise the ImageView keeps what the layout gave it.
        if (ADJgSdk.getInstance().getImageLoader() != null &&
                ivPic != null &&
                !TextUtils.isEmpty(imgUrl)) {
            ADJgSdk.getInstance().getImageLoader().loadImage(getContext(), imgUrl, ivPic);
        }

        if (tvDesc != null) {
            // The title wins over backupText; if both are empty the text is left unchanged.
            if (!TextUtils.isEmpty(title)) {
                tvDesc.setText(title);
            } else if (!TextUtils.isEmpty(backupText)) {
                tvDesc.setText(backupText);
            }
        }


    }


    public void setCloseListener(ADSuyiSingleClickListener listener) {
        if (ivClose == null || listener == null) {
            return;
        }
        ivClose.setOnClickListener(listener);
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }

    /**
     * Returns this banner itself, not the inflated inner view held in the view field.
     */
    public ViewGroup getViewGroup() {
        return this;
    }

    public void onChangeSize(int width, int height) {
        if (rlContainer != null) {
            // The container's existing layout params are changed in place, so the inflated layout
            // must supply them.
            ViewGroup.LayoutParams layoutParams = rlContainer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            rlContainer.setLayoutParams(layoutParams);
        }

        if (ivPic != null) {
            // Picture width follows a 16:9 ratio from the height but is capped at half the banner
            // width; e.g. width 600 and height 200 give 355 from the ratio, capped to 300.
            int picWidth = height * 16 / 9;
            picWidth = Math.min(picWidth, width / 2);
            ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = height;
            ivPic.setLayoutParams(layoutParams);
        }

        if (tvDesc != null) {
            // Text lines are computed from the height minus 16dp; results of 0 or 1 are not
            // applied, leaving the layout's own line limit.
            int maxLines = convertHeightToLines(tvDesc, height - ADJgDisplayUtil.dp2px(16));
            if (maxLines > 1) {
                tvDesc.setMaxLines(maxLines);
            }
        }

    }

    /**
     * 通过高求lines
     */
    public int convertHeightToLines(TextView view, int height) {
        // Subtracts the view's vertical padding and floors the rest over the line height; e.g.
        // 120px with 10px padding top and bottom and 30px lines gives floor(100 / 30) = 3. A line
        // height that is not positive returns 0 rather than being divided by.
        float layoutHeight = height - view.getPaddingTop() - view.getPaddingBottom();
        float lineHeight = view.getLineHeight();
        if (lineHeight <= 0) {
            return 0;
        }
        return (int) Math.floor(layoutHeight / lineHeight);
    }
}
