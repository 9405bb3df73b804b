/*
 * Shows the current user's type-2 notices for the active project in a pull-to-refresh list, and
 * opens DownActivity for a notice not yet marked down. Each onResume calls refresh, which rebuilds
 * the list from LitePal rows: each row's JSON content is parsed into a NoticeData, then the row's
 * id, down flag, notice id, type and time are copied over it. initUI sets app and the adapter that
 * refresh relies on, and onActivityCreated runs it before the first onResume. A pull on the list
 * only sends a broadcast, so the rows shown change on the next refresh.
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

public class NotiTaskFragment extends BaseFragment {

    /**
     * This is the list passed to the adapter; refresh clears and refills this same object rather
     * than replacing it.
     */
    List<NoticeData> noticeDatas = new ArrayList<>();
    NoticeAdapter noticeAdapter;
    Gson gson = new Gson();
    PullToRefreshListView pRefreshListView;
    AppApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_notice, container, false);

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
        // The list view is looked up through the host activity, so the fragment layout must
        // already be attached when onActivityCreated runs.
        pRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.taskNoticeListView);
        pRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull sends ACTION_MAIN_GETNOTICELIST and hides the refresh indicator after a
                // fixed 1000 ms, whether or not anything answered; the rows are reloaded only by
                // refresh.
                Intent intent = new Intent();
                intent.setAction("ACTION_MAIN_GETNOTICELIST");
                getActivity().sendBroadcast(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        noticeAdapter = new NoticeAdapter(getActivity(),noticeDatas);
        pRefreshListView.setAdapter(noticeAdapter);
        pRefreshListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions run one ahead of list indices, so position 1 maps to noticeDatas[0];
            // clicks on notices already marked down do nothing.
            if(!noticeDatas.get(position-1).isDown()) {
                Intent intent = new Intent(getActivity(), DownActivity.class);
                // putExtra with an object compiles only if NoticeData is Serializable or
                // Parcelable.
                intent.putExtra("data", noticeDatas.get(position - 1));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh(){
        try{
            // The list is cleared before querying, so a failure leaves it empty or holding only
            // the rows parsed before the error.
            noticeDatas.clear();
            // Rows with isDown 0 are loaded first and rows with isDown 1 after them, each group
            // newest id first; for example, ids 7 and 4 not down and id 9 down are shown in the
            // order 7, 4, 9.
            List<NoticeSqlData> noticeSqlDatas = DataSupport.where("TYPE = 2 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
            for (NoticeSqlData noticeSqlData : noticeSqlDatas){

                NoticeData data = gson.fromJson(noticeSqlData.getContent(),NoticeData.class);
                // The row's columns overwrite whatever the JSON content held for these fields.
                data.setId(noticeSqlData.getId());
                data.setDown(noticeSqlData.isDown());
                data.setNOTICEID(noticeSqlData.getNOTICEID());
                data.setTYPE(noticeSqlData.getTYPE());
                data.setTime(noticeSqlData.getTime());
                noticeDatas.add(data);
            }

            noticeSqlDatas = DataSupport.where("TYPE = 2 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"1").order("id desc").find(NoticeSqlData.class);
            for (NoticeSqlData noticeSqlData : noticeSqlDatas){

                NoticeData data = gson.fromJson(noticeSqlData.getContent(),NoticeData.class);
                data.setId(noticeSqlData.getId());
                data.setDown(noticeSqlData.isDown());
                data.setNOTICEID(noticeSqlData.getNOTICEID());
                data.setTYPE(noticeSqlData.getTYPE());
                data.setTime(noticeSqlData.getTime());
                noticeDatas.add(data);
            }

            noticeAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        }



    }
}
