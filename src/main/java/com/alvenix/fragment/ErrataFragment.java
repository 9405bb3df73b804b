/*
 * Lists sample records with state 2 for the current project and user, newest first, and opens
 * AnswerBeginActivity for a tapped record with the isErrata extra set to true. initUI runs from
 * onActivityCreated and binds the shared list to a SampleAdapter. Each onResume then queries
 * SQLite through LitePal, swaps the result into that same list and notifies the adapter. Unlike
 * the state 0 list, this query does not filter on isDown.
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
import com.alvenix.iscore.AnswerBeginActivity;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ErrataFragment extends BaseFragment {

    /**
     * The adapter reads this list by reference, so it is refilled in place and never replaced.
     */
    List<SampleSqlData> sampleSqlDatas = new ArrayList<SampleSqlData>();
    SampleAdapter sampleAdapter;
    AppApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_errata, container, false);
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
        ListView listView = (ListView) getActivity().findViewById(R.id.errataListView);
        sampleAdapter = new SampleAdapter(getActivity(), sampleSqlDatas);
        listView.setAdapter(sampleAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The query runs before the list is cleared, so the old rows stay in place until the new
        // result is ready. It depends on initUI having already set app.
        List<SampleSqlData> sampleSqlDatas_temp = DataSupport.where(
                "state = ? and PROJECTID = ? and USER = ? ", "2",
                app.projectData.getPROJECTID(),
                app.USER).order("id desc").find(SampleSqlData.class);
        sampleSqlDatas.clear();
        sampleSqlDatas.addAll(sampleSqlDatas_temp);
        sampleAdapter.notifyDataSetChanged();

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // position needs no adjustment because this plain ListView adds no header row.
            Intent intent = new Intent(getActivity(), AnswerBeginActivity.class);
            intent.putExtra("data", sampleSqlDatas.get(position));
            intent.putExtra("isErrata", true);
            startActivity(intent);
        }
    };

    @Override
    public void initValue() {

    }
}
