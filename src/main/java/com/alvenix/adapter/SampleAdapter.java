/*
 * Lists stored sample records with their name, id, time and the first line of a remark read from
 * each record's JSON payload. Rows are recycled through a holder tagged on each inflated view.
 * Every bind rewrites all four text fields, so no stale value carries over between positions. Each
 * getView call is logged with its position.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvenix.data.SampleData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.iscore.R;
import com.alvenix.utils.LogUtils;

import java.util.List;

public class SampleAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<SampleSqlData> sampleSqlDatas;
    Gson gson = new Gson();

    public SampleAdapter(Context context, List<SampleSqlData> sampleSqlDatas) {
        inflater = LayoutInflater.from(context);
        this.sampleSqlDatas = sampleSqlDatas;
    }

    @Override
    public int getCount() {
        return sampleSqlDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Child views are found once per inflated row; contentTextView takes the remark and
     * dataTextView takes the time.
     */
    class ViewHolder {
        TextView nameTextView, idTextView, contentTextView, dataTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogUtils.logD("SampleAdapter", "getView : " + position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_sample, null);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.idTextView = (TextView) convertView.findViewById(R.id.idTextView);
            holder.dataTextView = (TextView) convertView.findViewById(R.id.dataTextView);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SampleSqlData data = sampleSqlDatas.get(position);
        holder.nameTextView.setText(data.getSAMPLENAME());
        holder.idTextView.setText(data.getSAMPLEID());

        // Show only the first line of the remark
        try {
            // If the JSON cannot be parsed, parses to null, or has a null REMARK, the resulting
            // exception is caught below and the remark line is blanked.
            SampleData sampleData = gson.fromJson(data.getPersion(), SampleData.class);
            // For example, a REMARK of "Soil A\nwet" gives newlineIndex 6, and the row shows "Soil A".
            int newlineIndex = sampleData.getREMARK().indexOf("\n");
            // Only a line feed counts as a line break. With no line feed, indexOf returns -1 and
            // the whole remark is shown.
            holder.contentTextView.setText(newlineIndex < 0 ? sampleData.getREMARK() : sampleData.getREMARK().substring(0, newlineIndex));
        } catch (Exception e) {
            holder.contentTextView.setText("");
        }

        // A null or empty time is written as an empty string, so a recycled row drops the time of
        // its earlier record.
        if(TextUtils.isEmpty(data.getTime())){
            holder.dataTextView.setText("");
        }else {
            holder.dataTextView.setText(data.getTime());
        }
        return convertView;
    }
}
