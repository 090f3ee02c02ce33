/*
 * Shows one album entry at full size and shares it. The entry's image URI, file path, optional
 * video URI and title time arrive as intent extras. A path containing "video" marks the entry as a
 * video: the play button is shown and share sends the video URI instead of the image. The static
 * share helpers are also used by AlbumPagerActivity.
 */
package com.velleno.p6slite.activity.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public class AlbumDetailActivity extends BaseActivity {

    private ImageView ivImg;
    private ImageView ivPlay;
    private Button btnShare;
    private Uri imgUri;
    private Uri videoUri;
    private String imgPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_detail;
    }


    @Override
    public void setUpView() {
        ivImg = findViewById(R.id.album_detail);
        ivPlay = findViewById(R.id.album_detail_play);
        btnShare = findViewById(R.id.album_share);
        imgPath = getIntent().getStringExtra("album_img_path");

        // album_img is parsed without a null check, so callers have to supply it; album_video is
        // read only for video entries.
        imgUri = Uri.parse(getIntent().getStringExtra("album_img"));
        if (!TextUtils.isEmpty(imgPath) && imgPath.contains("video")) {
            ivPlay.setVisibility(View.VISIBLE);
            String str = getIntent().getStringExtra("album_video");
            if (!TextUtils.isEmpty(str)) {
                videoUri = Uri.parse(str);
            }
        }
        ivImg.setImageURI(imgUri);
        setCommonTitle(getIntent().getStringExtra("album_time"));
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an album_video extra the play button does nothing. The read grant lets
                // the external player open the content URI.
                if (videoUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    final int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
                    intent.setFlags(flags);
                    intent.setDataAndType(videoUri, "video/mp4");
                    startActivity(intent);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imgPath) && imgPath.contains("video")) {
                    shareFile(videoUri, AlbumDetailActivity.this);
                } else {
                    shareImage(imgUri, AlbumDetailActivity.this);
                }
            }
        });
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Sends one image URI through the system chooser with a read grant. If no app can handle the
     * underlying send intent, nothing is started.
     */
    public static void shareImage(Uri imagePath, Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        //添加一个Uri数据 表示图片所在本地的Uri地址
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share));
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    /**
     * Works like shareImage, but with a video MIME type.
     */
    public static void shareFile(Uri imagePath, Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        shareIntent.setType("video/*");
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share));
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }
}
