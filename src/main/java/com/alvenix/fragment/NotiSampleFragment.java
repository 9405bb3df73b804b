/*
 * Shows notices of TYPE 1 for the current project and user. Notices not yet downloaded come first,
 * then downloaded ones, each group newest first. refresh turns each SQLite row's JSON content into
 * a NoticeData with Gson and overlays the row's id, download flag, notice number, type and time. A
 * pull-down sends the ACTION_MAIN_GETNOTICELIST broadcast and closes the spinner after a fixed
 * second without reloading anything. Tapping a notice that is not yet downloaded opens
 * DownActivity with it; downloaded notices ignore taps. onActivityCreated must run initUI before
 * onResume's refresh, because refresh uses app and noticeAdapter.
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

public class NotiSampleFragment extends BaseFragment {

    AppApplication app;

    PullToRefreshListView pRefreshListView;
    NoticeAdapter noticeAdapter;
    /**
     * The NoticeAdapter holds this same list object, so it is cleared and refilled rather than
     * reassigned.
     */
    List<NoticeData> noticeDatas = new ArrayList<NoticeData>();
    Gson gson = new Gson();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_notice, container, false);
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

        pRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.sampleNoticeListView);

        // The handler only broadcasts a request for new notices. The rows shown here change only
        // when refresh runs again, for example on the next onResume.
        pRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Intent intent = new Intent();
                intent.setAction("ACTION_MAIN_GETNOTICELIST");
                getActivity().sendBroadcast(intent);
                // The delay is fixed at 1000 ms and does not wait for any answer to the broadcast.
                // The Handler is made on the thread that called onRefresh and runs the task there.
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

    public void refresh() {
        try {

            // Cleared first. If parsing or a query throws later, the catch still calls
            // notifyDataSetChanged and only the rows added so far remain.
            noticeDatas.clear();

            // The only difference from the second query is the bound isDown value, "0" versus "1".
            // This split keeps every not-downloaded notice above every downloaded one, and "id
            // desc" sorts within each group.
            List<NoticeSqlData> notDownSqlDatas = DataSupport.where("TYPE = 1 and PROJECTID = ? and USER = ? and isDown = ?", app.projectData.getPROJECTID(), app.USER, "0").order("id desc").find(NoticeSqlData.class);
            for (NoticeSqlData noticeSqlData : notDownSqlDatas) {
                NoticeData noticeData = gson.fromJson(noticeSqlData.getContent(), NoticeData.class);
                // Fields copied from the row replace those parsed from the JSON, so the id and
                // download flag always reflect the database row.
                noticeData.setId(noticeSqlData.getId());
                noticeData.setDown(noticeSqlData.isDown());
                noticeData.setNOTICEID(noticeSqlData.getNOTICEID());
                noticeData.setTYPE(noticeSqlData.getTYPE());
                noticeData.setTime(noticeSqlData.getTime());
                noticeDatas.add(noticeData);
            }

            List<NoticeSqlData> downSqlDatas = DataSupport.where("TYPE = 1 and PROJECTID = ? and USER = ? and isDown = ?", app.projectData.getPROJECTID(), app.USER, "1").order("id desc").find(NoticeSqlData.class);

            for (NoticeSqlData noticeSqlData : downSqlDatas) {
                NoticeData noticeData = gson.fromJson(noticeSqlData.getContent(), NoticeData.class);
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
            // The adapter is null if refresh is reached before initUI. In that case app is also
            // null and the query throws, so this guard prevents a second exception inside the
            // catch.
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initValue() {

    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // the pull-to-refresh header occupies the first list position
            position -= 1;
            // Example: the first notice is reported as position 1 and reads index 0. Only a notice
            // whose download flag is false leads to DownActivity; tapping any other does nothing.
            if (noticeDatas.get(position).isDown() == false) {

                Intent intent = new Intent(getActivity(), DownActivity.class);
                intent.putExtra("data", noticeDatas.get(position));
                startActivity(intent);
            }
        }
    };

}
