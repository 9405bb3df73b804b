/*
 * Lists the current user's downloaded tasks for the current project and opens TaskActivity for
 * rows not yet dealt with. initUI builds the adapter once, onResume reloads the rows from the
 * LitePal database each time the fragment returns, and the click listener indexes the same list
 * the adapter shows.
 */
package com.alvenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.alvenix.adapter.TaskAdapter;
import com.alvenix.data.TaskSqlData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.R;
import com.alvenix.iscore.TaskActivity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TaskFragment extends BaseFragment {
    AppApplication app;
    TaskAdapter taskAdapter;
    List<TaskSqlData> taskSqlDatas = new ArrayList<TaskSqlData>();
    Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initValue();
    }

    @Override
    public void initUI() {
        // initUI runs from onActivityCreated, before onResume, so app is set by the time onResume
        // queries with its project and user.
        app = (AppApplication) getActivity().getApplication();
        ListView taskListView = (ListView) getActivity().findViewById(R.id.taskListView);
        taskAdapter = new TaskAdapter(getActivity(), taskSqlDatas);
        taskListView.setAdapter(taskAdapter);
        taskListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared and refilled in place rather than reassigned, so the list object handed to
        // TaskAdapter in initUI is the one that changes before notifyDataSetChanged.
        taskSqlDatas.clear();

        List<TaskSqlData> taskSqlDatas2;
        taskSqlDatas2 = DataSupport.where("PROJECTID = ? and USER = ? and isDown = 1"
                , app.projectData.getPROJECTID()
                , app.USER
        ).find(TaskSqlData.class);
        taskSqlDatas.addAll(taskSqlDatas2);
        taskAdapter.notifyDataSetChanged();
        List<TaskSqlData> taskSqlDatas3;
        // Loads every TaskSqlData row, with no filter, and prints each to standard output; the
        // adapter does not use this list.
        taskSqlDatas3=DataSupport.findAll(TaskSqlData.class);
        for (TaskSqlData taskSqlData:taskSqlDatas3
             ) {
            System.out.println(taskSqlData.toString());
        }

    }
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows already dealt with ignore the click; any other row is passed to TaskActivity
            // under the "data" key.
            if (!taskSqlDatas.get(position).isDeal()) {
                Intent intent=new Intent(getActivity(),TaskActivity.class);
                intent.putExtra("data",taskSqlDatas.get(position));
                startActivity(intent);
            }
        }
    };
}
