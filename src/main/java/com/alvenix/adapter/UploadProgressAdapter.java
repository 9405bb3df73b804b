/*
 * Lists the upload state of items of one kind, fixed by type at construction. Type 1, 2 and 3 pick
 * picture, video and recording icons, and any other value picks the answer icon. Type 0 also
 * replaces each row's name with a fixed questionnaire label. Only type 2 shows partial progress
 * from the item's size and progress values. Every other type shows 0 or 1 of 1, according to
 * isUpload.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvenix.data.SrcStateData;
import com.alvenix.iscore.R;
import com.alvenix.utils.CommonUtils;

import java.util.List;

public class UploadProgressAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<SrcStateData> srcStateDatas;
    /**
     * One icon instance is chosen in the constructor and shared by every row.
     */
    Drawable drawable = null;
    /**
     * Read both here and in getView. Type 0 takes the answer icon here and the questionnaire label
     * in getView.
     */
    int type;

    public UploadProgressAdapter(Context context, List<SrcStateData> srcStateDatas, int type) {
        inflater = LayoutInflater.from(context);
        this.srcStateDatas = srcStateDatas;
        this.type = type;

        if (type == 1) {
            drawable = context.getResources().getDrawable(R.drawable.upload_pic);
        } else if (type == 2) {
            drawable = context.getResources().getDrawable(R.drawable.upload_video);
        } else if (type == 3) {
            drawable = context.getResources().getDrawable(R.drawable.upload_record);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.upload_answer);
        }
        // Bounds are set to the minimum size, because setCompoundDrawables draws a drawable only
        // within bounds already set on it.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    @Override
    public int getCount() {
        return srcStateDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // No item and id 0 are returned for every position. Callers must index their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Row views are found once per inflated row and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_upload_progress, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SrcStateData srcStateData = srcStateDatas.get(position);
        // Type 0 ignores the item's name. Types 1 to 3, or any nonzero value, show the name as
        // returned by CommonUtils.getSrcName.
        if (type == 0) {
            viewHolder.nameTextView.setText(R.string.questionnaire_answers);
        } else {
            viewHolder.nameTextView.setText(CommonUtils.getSrcName(srcStateData.getName()));
        }
        viewHolder.nameTextView.setCompoundDrawables(drawable, null, null, null);

        if (type == 2) {
            // An uploaded video is shown as 1/1, so the bar is full whatever its size and progress
            // values are.
            if (srcStateData.isUpload()) {
                viewHolder.progressBar.setMax(1);
                viewHolder.progressBar.setProgress(1);
            } else {
                // The max is set before the progress so the new progress is not clamped against a
                // recycled row's old max.
                viewHolder.progressBar.setMax(srcStateData.getSize());
                viewHolder.progressBar.setProgress(srcStateData.getProgress());
            }
        } else {
            if (srcStateData.isUpload()) {
                viewHolder.progressBar.setMax(1);
                viewHolder.progressBar.setProgress(1);
            } else {
                // Non-video items have no partial state. A pending item shows 0 of 1.
                viewHolder.progressBar.setMax(1);
                viewHolder.progressBar.setProgress(0);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameTextView;
        ProgressBar progressBar;
    }
}
