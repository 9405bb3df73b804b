/*
 * Lists the current user's samples whose state is 1 for the active project, and opens
 * AnswerActivity with the clicked sample. onResume and refresh run the same LitePal query, newest
 * id first, and copy the result into the list given to the adapter in initUI. onActivityCreated
 * runs initUI before the first onResume, so app and the adapter are set by the time the query
 * runs.
 */
package com.alvenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvenix.adapter.SampleAdapter;
import com.alvenix.data.SampleSqlData;
import com.alvenix.iscore.AnswerActivity;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ProcessingFragment extends BaseFragment {

    /**
     * This list is passed to the adapter and refilled in place on every reload.
     */
    List<SampleSqlData> sampleSqlDatas = new ArrayList<>();
    AppApplication app;
    SampleAdapter sampleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_processing, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initValue();
    }

    @Override
    public void initUI() {
        app = (AppApplication) getActivity().getApplication();
        // This is a plain ListView with no header row, so a click position is used directly as the
        // list index.
        ListView processingListView = (ListView) getActivity().findViewById(R.id.processingListView);
        sampleAdapter = new SampleAdapter(getActivity(),sampleSqlDatas);
        processingListView.setAdapter(sampleAdapter);
        processingListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(),AnswerActivity.class);
            // The clicked SampleSqlData itself is attached as the "data" extra.
            intent.putExtra("data",sampleSqlDatas.get(position));
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from this query reach the lifecycle call, whereas refresh catches and prints
        // them.
        List<SampleSqlData> processingDatas = DataSupport.where("state = ? and PROJECTID = ? and USER = ? ","1",app.projectData.getPROJECTID(),app.USER).order("id desc").find(SampleSqlData.class);
        sampleSqlDatas.clear();
        sampleSqlDatas.addAll(processingDatas);
        sampleAdapter.notifyDataSetChanged();    }

    public void refresh(){
        try{

            List<SampleSqlData> processingDatas = DataSupport.where("state = ? and PROJECTID = ? and USER = ? ","1",app.projectData.getPROJECTID(),app.USER).order("id desc").find(SampleSqlData.class);
            // The list is cleared only after the query succeeds, so a failing query in refresh
            // leaves the previous rows on screen.
            sampleSqlDatas.clear();
            sampleSqlDatas.addAll(processingDatas);
            sampleAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
