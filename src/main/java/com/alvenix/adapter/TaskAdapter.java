/*
 * Binds stored task records to list rows showing an id, a done/not-done status and the title and
 * content of one entry. The status branch sets the text, colour, top icon and left image, both
 * chosen from isDeal. Title and content come from the record's JSON content: the value under
 * "TASK" is decoded by Gson into a list of TaskData, and the last element is shown. If parsing
 * fails, both texts are cleared and the id stays.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.data.TaskData;
import com.alvenix.data.TaskSqlData;
import com.alvenix.iscore.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 任务列表Adapter
 */
public class TaskAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Held by reference and indexed directly by position.
     */
    List<TaskSqlData> taskSqlDatas;
    Gson gson = new Gson();
    Drawable dealDrawabl;
    Drawable unDealDrawabl;
    Context context;

    public TaskAdapter(Context context, List<TaskSqlData> taskSqlDatas) {
        inflater = LayoutInflater.from(context);
        this.taskSqlDatas = taskSqlDatas;
        this.context = context;

        // Both status icons are loaded once and given bounds equal to their minimum size, because
        // setCompoundDrawables draws only within bounds already set on the drawable.
        dealDrawabl = context.getResources().getDrawable(R.drawable.deal);
        dealDrawabl.setBounds(0, 0, dealDrawabl.getMinimumWidth(), dealDrawabl.getMinimumHeight());

        unDealDrawabl = context.getResources().getDrawable(R.drawable.un_deal);
        unDealDrawabl.setBounds(0, 0, unDealDrawabl.getMinimumWidth(), unDealDrawabl.getMinimumHeight());
    }

    @Override
    public int getCount() {
        return taskSqlDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // No item and id 0 are returned for every position. Callers must read the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Row views are found once and cached in the tag for recycled rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_task, null);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
            viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
            viewHolder.idTextView = (TextView) convertView.findViewById(R.id.idTextView);
            viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.leftImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TaskSqlData taskSqlData = taskSqlDatas.get(position);

        // Both branches set the same four properties, so a recycled row never keeps the previous
        // task's status.
        if (taskSqlData.isDeal()) {
            viewHolder.statusTextView.setCompoundDrawables(null, dealDrawabl, null, null);
            viewHolder.statusTextView.setTextColor(context.getResources().getColor(R.color.gray_press));
            viewHolder.statusTextView.setText(R.string.deal);
            viewHolder.leftImageView.setImageResource(R.drawable.left);
        } else {
            viewHolder.statusTextView.setCompoundDrawables(null, unDealDrawabl, null, null);
            viewHolder.statusTextView.setTextColor(context.getResources().getColor(R.color.green));
            viewHolder.statusTextView.setText(R.string.not_deal);
            viewHolder.leftImageView.setImageResource(R.drawable.left_gray);
        }

        String content = taskSqlData.getContent();

        try {
            // Set before parsing, so the id still shows when the content is malformed.
            viewHolder.idTextView.setText(taskSqlData.getTASKID());

            JSONObject jsonObject = new JSONObject(content);

            // The anonymous TypeToken carries the generic List<TaskData> type, so Gson builds
            // TaskData elements rather than untyped maps.
            List<TaskData> taskDatas = gson.fromJson(jsonObject.getString("TASK"), new TypeToken<List<TaskData>>() {
            }.getType());

            // Only the last entry is shown. With three entries, index 2 is used. An empty list
            // makes get(-1) throw, which lands in the catch below.
            TaskData taskData = taskDatas.get(taskDatas.size() - 1);

            viewHolder.titleTextView.setText(taskData.getTITLE());
            viewHolder.contentTextView.setText(taskData.getCONTENT());
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.titleTextView.setText("");
            viewHolder.contentTextView.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView idTextView;
        TextView titleTextView;
        TextView contentTextView;
        TextView statusTextView;
        ImageView leftImageView;
    }
}
