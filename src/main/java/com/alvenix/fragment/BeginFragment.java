/*
 * Lists sample records with state 0 for the current project and user that are flagged for
 * download, newest first, and opens AnswerActivity for a tapped record. onActivityCreated calls
 * initUI, which binds the shared list to a SampleAdapter. onResume calls refresh, which reloads
 * that list from SQLite through LitePal and notifies the adapter. refresh relies on initUI having
 * set app and sampleAdapter, and it has, because onActivityCreated runs before onResume.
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
import com.alvenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BeginFragment extends BaseFragment{

	private static final String TAG = "BeginFragment";
	SampleAdapter sampleAdapter;
    /**
     * The adapter shares this list by reference, so refresh must change its contents rather than
     * assign a new list.
     */
    List<SampleSqlData> sampleSqlDatas  = new ArrayList<SampleSqlData>();
    AppApplication app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_begin, container, false);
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
		app  = (AppApplication) getActivity().getApplication();
		ListView listView = (ListView) getActivity().findViewById(R.id.beginListView);
		sampleAdapter = new SampleAdapter(getActivity(), sampleSqlDatas);
		listView.setAdapter(sampleAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		refresh();
		LogUtils.logI("isorc_global_tag", "BeginFragment onResume() call>>>>>>>>");
	}
	
	public void refresh(){
		sampleSqlDatas.clear();
		// isDown = 1 matches a stored true flag. The state, project id and user are bound as
		// parameters, and "id desc" puts the newest rows first.
		List<SampleSqlData> sampleSqlDatas_dealed = DataSupport.where(
				"state = ? and PROJECTID = ? and USER = ? and isDown = 1", "0",
				app.projectData.getPROJECTID(),
				app.USER).order("id desc").find(SampleSqlData.class);
		
		sampleSqlDatas.addAll(sampleSqlDatas_dealed);
		sampleAdapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			Intent intent = new Intent(getActivity(),AnswerActivity.class);
			// position is used as is because this plain ListView has no header row. The whole
			// sample record goes to AnswerActivity as the "data" extra.
			intent.putExtra("data", sampleSqlDatas.get(position));
			startActivity(intent);
		}
	};

	@Override
	public void initValue() {
		
	}
	
	
}
