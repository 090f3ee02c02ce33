/*
 * Shows one album item inside a pager page: newInstance packs the Album into the fragment
 * arguments, onCreate reads it back, and onCreateView shows its image and, for a video, a play
 * button that hands the video to an external player.
 */
package com.velleno.p6slite.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.Album;

/**
 * AlbumPagerActivity 的一页：显示一张截图或录像封面，录像时点击播放按钮交给系统播放器
 */
public class AlbumDetailFragment extends Fragment {
    private static final String ALBUM_EXTRA = "album";
    private Album mAlbum;

    /**
     * The Album travels as a parcelable argument rather than a constructor parameter, so the
     * framework can restore it when it re-creates the fragment.
     */
    public static AlbumDetailFragment newInstance(Album album) {
        final AlbumDetailFragment f = new AlbumDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ALBUM_EXTRA, album);
        f.setArguments(args);
        return f;
    }

    /**
     * Kept public and empty because the framework re-creates fragments through the no-argument
     * constructor.
     */
    public AlbumDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without arguments; onCreateView then returns the bare
        // layout with no image and no play handler.
        mAlbum = getArguments() != null ? (Album) getArguments().getParcelable(ALBUM_EXTRA) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_album_detail, container, false);
        ImageView ivImg = v.findViewById(R.id.album_detail);
        ImageView ivPlay = v.findViewById(R.id.album_detail_play);
        if (mAlbum == null) {
            return v;
        }
        if (mAlbum.getImageUri() != null) {
            ivImg.setImageURI(mAlbum.getImageUri());
        }
        if (mAlbum.isVideo()) {
            ivPlay.setVisibility(View.VISIBLE);
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAlbum.getVideoUri() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The read grant lets the chosen player open the video URI, which the
                        // intent carries with a fixed video/mp4 type.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(mAlbum.getVideoUri(), "video/mp4");
                        startActivity(intent);
                    }
                }
            });
        }
        return v;
    }
}
