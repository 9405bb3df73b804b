/*
 * Binds sample upload records to rows with name, id, time and an overall progress bar with a
 * percentage. Each sample counts as one unit for its own record plus one unit per picture,
 * recording and video item. Progress is the number of units whose isUpload flag is set, and the
 * percentage is that count over the total, truncated by integer division.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvenix.data.SrcStateData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.SampleUploadData;

import java.util.List;

/**
 * 资源上传进度Adapter
 */
public class UploadAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<SampleUploadData> sampleUploadDatas;
    /**
     * Not read by any code in this class.
     */
    Gson gson = new Gson();
    Context context;

    public UploadAdapter(Context context, List<SampleUploadData> sampleUploadDatas) {
        inflater = LayoutInflater.from(context);
        this.sampleUploadDatas = sampleUploadDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sampleUploadDatas.size();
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
            convertView = inflater.inflate(R.layout.item_notice_upload, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.idTextView = (TextView) convertView.findViewById(R.id.idTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SampleUploadData sampleUploadData = sampleUploadDatas.get(position);
        viewHolder.nameTextView.setText(sampleUploadData.getSAMPLENAME());
        viewHolder.idTextView.setText(sampleUploadData.getSAMPLEID());
        viewHolder.timeTextView.setText(sampleUploadData.getTime());

        // The sample record itself counts as the first unit.
        int progress = 0;
        if (sampleUploadData.isUpload()) {
            progress = 1;
        }

        // The leading 1 is the sample record, which keeps size at least 1 so the percentage below
        // never divides by zero.
        int size = 1 + sampleUploadData.getPicDatas().size() + sampleUploadData.getRecordDatas().size() + sampleUploadData.getVideoDatas().size();

        List<SrcStateData> picDatas = sampleUploadData.getPicDatas();

        for (SrcStateData srcStateData : picDatas) {
            if (srcStateData.isUpload()) {
                progress++;
            }
        }

        List<SrcStateData> recordDatas = sampleUploadData.getRecordDatas();

        for (SrcStateData srcStateData : recordDatas) {
            if (srcStateData.isUpload()) {
                progress++;
            }
        }

        List<SrcStateData> videoDatas = sampleUploadData.getVideoDatas();

        for (SrcStateData srcStateData : videoDatas) {
            if (srcStateData.isUpload()) {
                progress++;
            }
        }
        // The max is set before the progress, so a recycled row's smaller old max cannot clamp the
        // new value.
        viewHolder.progressBar.setMax(size);
        viewHolder.progressBar.setProgress(progress);
        // With the sample uploaded, 2 pictures of which 1 is uploaded, 1 recording not uploaded
        // and no videos: size = 4, progress = 2, rate = 50. One unit of three gives 33, not 33.3.
        int rate = progress * 100 / size;
        viewHolder.progressTextView.setText(context.getString(R.string.upload_progress) + "(" + rate + "%)");

        return convertView;
    }

    class ViewHolder {
        TextView nameTextView;
        TextView idTextView;
        TextView timeTextView;
        TextView progressTextView;
        ProgressBar progressBar;
    }
}
