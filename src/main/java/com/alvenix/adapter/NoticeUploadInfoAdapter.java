/*
 * Lists stored sample records with their name, id and a remark taken from each record's JSON
 * payload. Each bind parses getPersion() into a SampleData with the shared Gson instance, so
 * parsing runs every time a row is bound rather than once per record. Rows are recycled through a
 * holder tagged on each inflated view.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvenix.data.SampleData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.iscore.R;

import java.util.List;

public class NoticeUploadInfoAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<SampleSqlData> sampleSqlDatas;
    Gson gson = new Gson();

    public NoticeUploadInfoAdapter(Context context, List<SampleSqlData> sampleSqlDatas) {
        inflater = LayoutInflater.from(context);
        this.sampleSqlDatas = sampleSqlDatas;
    }

    /**
     * Child views are looked up once per inflated row and kept on it through setTag.
     */
    class ViewHolder {
        TextView nameTextView, idTextView, contentTextView;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_notice_upload_info, null);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.idTextView = (TextView) convertView.findViewById(R.id.idTextView);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SampleSqlData data = sampleSqlDatas.get(position);
        holder.nameTextView.setText(data.getSAMPLENAME());
        holder.idTextView.setText(data.getSAMPLEID());

        // Any exception from parsing, or from calling getREMARK on a null result, lands in the
        // catch. The text is cleared there rather than left alone, because a recycled row would
        // otherwise keep the remark of the record it showed before.
        try {
            SampleData sampleData = gson.fromJson(data.getPersion(), SampleData.class);
            holder.contentTextView.setText(sampleData.getREMARK());
        } catch (Exception e) {
            e.printStackTrace();
            holder.contentTextView.setText("");
        }

        return convertView;
    }
}
