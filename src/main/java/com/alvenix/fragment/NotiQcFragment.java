/*
 * Shows notices of TYPE 0 for the current project and user. Notices not yet downloaded come first
 * and downloaded ones follow, each group newest first. Each stored row keeps the notice as JSON in
 * its content column: refresh parses that JSON with Gson into a NoticeData, then copies the row's
 * id, download flag, notice number, type and time over it. Pulling down broadcasts
 * ACTION_MAIN_GETNOTICELIST and hides the spinner after one second; the list itself only changes
 * on the next refresh. Tapping a notice that is not yet downloaded opens DownActivity with it, and
 * tapping a downloaded one does nothing.
 */
package com.alvenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvenix.adapter.NoticeAdapter;
import com.alvenix.data.NoticeData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.DownActivity;
import com.alvenix.iscore.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class NotiQcFragment extends BaseFragment {


    PullToRefreshListView pRefreshListView;
    AppApplication app;
    NoticeAdapter noticeAdapter;
    
    /**
     * Shared by reference with the NoticeAdapter, so refresh mutates it in place for the adapter
     * to see the new rows.
     */
    List<NoticeData>noticeDatas = new ArrayList<NoticeData>();
    Gson gson = new Gson();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qc_notice, container, false);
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
        pRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.qcNoticeListView);

		// The gesture only asks other components, through a broadcast, to fetch notices; it does
		// not requery this list.
		pRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Intent intent = new Intent();
				intent.setAction("ACTION_MAIN_GETNOTICELIST");
				getActivity().sendBroadcast(intent);
				// A fixed 1000 ms delay, not tied to any reply, ends the pull animation. The
				// Handler is created on the thread running onRefresh, so run is posted back to
				// that thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pRefreshListView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		noticeAdapter = new NoticeAdapter(getActivity(), noticeDatas);
		pRefreshListView.setAdapter(noticeAdapter);
		pRefreshListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        refresh();
    }
    
    public void refresh(){
        try {
    		
    		// Cleared first. If a later step throws, the catch still notifies the adapter and the
    		// list holds only the rows added so far.
    		noticeDatas.clear();
    			
	    		// isDown is bound as "0" here and "1" in the second query. Running two queries
	    		// puts every not-downloaded notice ahead of every downloaded one, whatever their
	    		// ids.
	    		List<NoticeSqlData>notDownSqlDatas = DataSupport.where("TYPE = 0 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
	    		
	    		for(NoticeSqlData noticeSqlData:notDownSqlDatas){
	    			NoticeData  noticeData = gson.fromJson(noticeSqlData.getContent(), NoticeData.class);
	    			// The row's columns overwrite whatever the JSON held for these fields, so the
	    			// stored id and download flag are the values that count.
	    			noticeData.setId(noticeSqlData.getId());
	    			noticeData.setDown(noticeSqlData.isDown());
	    			noticeData.setNOTICEID(noticeSqlData.getNOTICEID());
	    			noticeData.setTYPE(noticeSqlData.getTYPE());
	    			noticeData.setTime(noticeSqlData.getTime());
	    			noticeDatas.add(noticeData);
	    		}
	    		
	    		List<NoticeSqlData>downSqlDatas = DataSupport.where("TYPE = 0 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"1").order("id desc").find(NoticeSqlData.class);
	    		
	    		for(NoticeSqlData noticeSqlData:downSqlDatas){
	    			NoticeData  noticeData = gson.fromJson(noticeSqlData.getContent(), NoticeData.class);
	    			noticeData.setId(noticeSqlData.getId());
	    			noticeData.setDown(noticeSqlData.isDown());
	    			noticeData.setNOTICEID(noticeSqlData.getNOTICEID());
	    			noticeData.setTYPE(noticeSqlData.getTYPE());
	    			noticeData.setTime(noticeSqlData.getTime());
	    			noticeDatas.add(noticeData);
	    		}
	    		
	    		noticeAdapter.notifyDataSetChanged();

	    		
            
        } catch (Exception e) {
            e.printStackTrace();
            // If refresh runs before initUI, app is null, the query throws, and noticeAdapter is
            // still null; this check keeps the catch from throwing again.
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        }    
    }
    
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    		// the pull-to-refresh header occupies the first list position
    		position-=1;
    		// Example: the first notice arrives at position 1 and reads index 0. Only notices with
    		// the download flag false start DownActivity.
    		if(noticeDatas.get(position).isDown()==false){
    			
	    		Intent intent = new Intent(getActivity(),DownActivity.class);
	    		intent.putExtra("data", noticeDatas.get(position));
	    		startActivity(intent);
    		}
    	}
    };


    @Override
    public void initValue() {

    }
}
