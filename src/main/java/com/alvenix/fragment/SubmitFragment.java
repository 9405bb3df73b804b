/*
 * Lists stored sample records for the current project and user whose state column is "3", newest
 * first. initUI stores the application object and binds a SampleAdapter to the sampleSqlDatas
 * list. refresh refills that same list from the database and notifies the adapter. refresh runs on
 * every onResume and can also be called by the host, and it needs initUI to have run first because
 * it reads app and sampleAdapter.
 */
package com.alvenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvenix.adapter.SampleAdapter;
import com.alvenix.data.SampleSqlData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SubmitFragment extends BaseFragment {

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    List<SampleSqlData> sampleSqlDatas=new ArrayList<>();

    AppApplication app;

    SampleAdapter sampleAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_submit, container,false);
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
        app=(AppApplication)getActivity().getApplication();

        ListView listView= (ListView) getActivity().findViewById(R.id.submitListView);
        sampleAdapter=new SampleAdapter(getActivity(),sampleSqlDatas);
        listView.setAdapter(sampleAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row only shows a fixed note; rows are not opened or edited from here.
            Toast.makeText(getActivity(), R.string.submit_note, Toast.LENGTH_SHORT).show();
        }
    };

    public void refresh(){
        // The three placeholders bind in order to "3", the current project id and app.USER;
        // order("id desc") puts the highest id first.
        List<SampleSqlData> gets=DataSupport.where("state = ? and PROJECTID = ? and USER = ? ", "3", app.projectData.getPROJECTID(),app.USER).order("id desc").find(SampleSqlData.class);
        // Clearing and then adding keeps the adapter's list reference; if the query finds nothing,
        // the list ends empty.
        sampleSqlDatas.clear();
        sampleSqlDatas.addAll(gets);
        sampleAdapter.notifyDataSetChanged();
    }
}
