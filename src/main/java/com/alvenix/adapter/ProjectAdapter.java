/*
 * Shows project names as rows and marks which ones are chosen with a checked or unchecked
 * background. The choice state lives in each ProjectData, so a selection change appears only after
 * isChoose is toggled and the adapter is notified.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenix.data.ProjectData;
import com.alvenix.iscore.R;

import java.util.List;

public class ProjectAdapter extends BaseAdapter {
    List<ProjectData> projectDatas;
    LayoutInflater inflater;

    public ProjectAdapter(Context context, List<ProjectData> projectDatas) {
        this.projectDatas = projectDatas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. That also means getView is never asked for a position,
        // so it needs no null check of its own.
        if (projectDatas == null) {
            return 0;
        }
        return projectDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView projectNameTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_project, null);
            holder = new ViewHolder();
            holder.projectNameTextView = (TextView) convertView.findViewById(R.id.projectNameTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProjectData projectData = projectDatas.get(position);
        holder.projectNameTextView.setText(projectData.getPROJECTNAME());
        // Both states set a background, so a recycled row never keeps the previous project's
        // selection look.
        if (projectData.isChoose()) {
            holder.projectNameTextView.setBackgroundResource(R.drawable.project_check);
        } else {
            holder.projectNameTextView.setBackgroundResource(R.drawable.project_uncheck);
        }
        return convertView;
    }
}
