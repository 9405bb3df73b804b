/*
 * Binds a list of media file paths to square grid tiles, choosing each tile's look from the path's
 * extension. getView reads the path at the position, lowercases it and checks substrings in a
 * fixed order: ".jpg"/".png" become a sampled bitmap from disk, ".mp4"/".3gp" become a frame
 * grabbed with MediaMetadataRetriever plus a play badge, ".mp3" gets a record badge, and anything
 * else gets the placeholder. A missing file or a failed frame grab also falls back to the
 * placeholder. When delete mode is on, each tile's delete icon reports its position to the
 * listener set through setOnDeleteListener.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvenix.iscore.R;
import com.alvenix.utils.BitmapUtils;
import com.alvenix.utils.LogUtils;

import java.io.File;
import java.util.List;

/**
 * 媒体列表adapter
 */
public class SrcAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<String> srcDatas;
    int imageWidth;
    /**
     * May stay null. It is read only when the icon is clicked, so it can be set after the tiles
     * are bound.
     */
    OnDeleteListener onDeleteListener;
    Context context;
    /**
     * Fixed at construction. When true, every tile shows a delete icon.
     */
    boolean isDelete;
    private final String TAG = "SrcAdapter";
    AbsListView.LayoutParams params;

    /**
     * The list is kept by reference, not copied, so getCount and getView see later changes made to
     * the caller's list.
     */
    public SrcAdapter(Context context, List<String> srcDatas, int imageWidth, boolean isDelete) {
        this.context = context;
        this.srcDatas = srcDatas;
        inflater = LayoutInflater.from(context);
        this.imageWidth = imageWidth;
        this.isDelete = isDelete;
        // A single square params object, imageWidth on each side, shared by every tile.
        params = new AbsListView.LayoutParams(imageWidth, imageWidth);
    }

    @Override
    public int getCount() {
        return srcDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // No item and id 0 are returned for every position, so callers must index their own list
        // to find a tile's path.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are found once per inflated row and cached in the tag, so a recycled row
        // reuses its holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_src, null);
            viewHolder.picImageView = (ImageView) convertView.findViewById(R.id.picImageView);
            viewHolder.playImageView = (ImageView) convertView.findViewById(R.id.playImageView);
            viewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.deleteImageView);
            viewHolder.picLayout = (RelativeLayout) convertView.findViewById(R.id.picLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            viewHolder.picLayout.setLayoutParams(params);

            String srcPath = srcDatas.get(position);
            // Checks run in order on the lowercased path, so "Clip.MP4" reaches the video branch,
            // while "a.png.mp4" matches ".png" first and is drawn as an image.
            if (srcPath.toLowerCase().indexOf(".jpg") > -1 || srcPath.toLowerCase().indexOf(".png") > -1) {
                viewHolder.playImageView.setVisibility(View.GONE);
                if (new File(srcPath).exists()) {
                    viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromPath(srcPath, imageWidth, imageWidth));
                } else {
                    viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.bg_record, imageWidth, imageWidth));
                }
            } else if (srcPath.toLowerCase().indexOf(".mp4") > -1 || srcPath.toLowerCase().indexOf(".3gp") > -1) {
                viewHolder.playImageView.setVisibility(View.VISIBLE);
                viewHolder.playImageView.setImageResource(R.drawable.play);
                // The retriever is created before the existence check, so both branches below must
                // release it.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File srcFile = new File(srcPath);
                if (srcFile.exists()) {
                    try {
                        retriever.setDataSource(srcPath);
                        Bitmap bitmap = retriever.getFrameAtTime();
                        viewHolder.picImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.bg_record, imageWidth, imageWidth));
                    } finally {
                        // Runs whether the frame grab succeeds or falls back to the placeholder,
                        // so the retriever is always freed on this path.
                        releaseRetriever(retriever);
                    }
                } else {
                    // The file is absent, so the retriever is released unused and the placeholder
                    // is drawn.
                    releaseRetriever(retriever);
                    viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.bg_record, imageWidth, imageWidth));
                }
            } else if (srcPath.toLowerCase().indexOf(".mp3") > -1) {
                viewHolder.playImageView.setVisibility(View.VISIBLE);
                viewHolder.playImageView.setImageResource(R.drawable.record_play);
                viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.bg_record, imageWidth, imageWidth));
            } else {
                viewHolder.playImageView.setVisibility(View.GONE);
                viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.bg_record, imageWidth, imageWidth));
            }
            if (isDelete) {
                viewHolder.deleteImageView.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind, which replaces the one from the row's
                // previous position so a recycled tile reports its current position.
                viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a click is only logged.
                        if (onDeleteListener != null) {
                            onDeleteListener.delete(position);
                        } else {
                            LogUtils.logI(TAG, "deleteImageView,onDeleteListener is null");
                        }
                    }
                });
            } else {
                viewHolder.deleteImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logI(TAG, "getView,Exception:" + e.getMessage());
        }
        return convertView;
    }

    /**
     * Release errors are logged and not rethrown, so they cannot replace the thumbnail already
     * set.
     */
    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            LogUtils.logI(TAG, "releaseRetriever,Exception:" + e.getMessage());
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    class ViewHolder {
        ImageView picImageView;
        ImageView deleteImageView;
        RelativeLayout picLayout;
        ImageView playImageView;
    }

    /**
     * Receives the adapter position of the tile whose delete icon was clicked.
     */
    public interface OnDeleteListener {
        public void delete(int position);
    }
}
