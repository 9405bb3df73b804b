/*
 * Shows each subtask's title and content with a nested grid of its media. On every bind, each
 * resource id is mapped to a local path through CommonUtils.getTaskSrcPath using the adapter's
 * TASKID. These paths go into a fresh list that feeds a non-deleting SrcAdapter on the row's
 * GridView. A grid click opens the path at the clicked position through CommonUtils.showSrc.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alvenix.data.TaskData;
import com.alvenix.iscore.R;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子任务列表adapter
 */
public class TaskInfoAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<TaskData> taskDatas;
    Context context;
    int imageWidth;
    /**
     * Task id shared by every row and passed to each path lookup.
     */
    String TASKID;
    private static final String TAG = "TaskInfoAdapter";

    public TaskInfoAdapter(Context context, List<TaskData> taskDatas, int imageWidth, String TASKID) {
        inflater = LayoutInflater.from(context);
        this.taskDatas = taskDatas;
        this.imageWidth = imageWidth;
        this.context = context;
        this.TASKID = TASKID;
    }

    @Override
    public int getCount() {
        return taskDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // No item and id 0 are returned for every position. Callers must index the list they
        // supplied.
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
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_task_info, null);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
            viewHolder.actGridView = (GridView) convertView.findViewById(R.id.actGridView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TaskData taskData = taskDatas.get(position);
        viewHolder.titleTextView.setText(taskData.getTITLE());
        viewHolder.contentTextView.setText(taskData.getCONTENT());

        // Final so the click listener can capture it. The same list backs the grid's adapter, so a
        // clicked grid position indexes the path shown in that tile.
        final List<String> strs = new ArrayList<>();

        List<String> resources = taskData.getRESOURCE();

        // For resources [a, b, c] where b has no local path, strs becomes [path of a, path of c],
        // and a click on tile 1 opens c's path.
        for (String resourceId : resources) {
            LogUtils.logD(TAG, resourceId);
            String srcPath = CommonUtils.getTaskSrcPath(context, TASKID, resourceId);
            // resources without a local path are skipped
            if (!TextUtils.isEmpty(srcPath)) {
                strs.add(srcPath);
            }
        }

        // A new adapter is built on every bind, with delete icons off, so a recycled row's grid
        // always reflects the current subtask.
        SrcAdapter adapter = new SrcAdapter(context, strs, imageWidth, false);
        viewHolder.actGridView.setAdapter(adapter);
        viewHolder.actGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the grid position, not the outer list position, which this parameter
                // shadows.
                String url = strs.get(position);
                CommonUtils.showSrc(context, view, url);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView titleTextView;
        TextView contentTextView;
        GridView actGridView;
    }
}
