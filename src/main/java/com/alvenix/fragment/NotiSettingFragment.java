/*
 * Shows notices of TYPE 4 for the current project and user through a SettingAdapter. Notices not
 * yet downloaded are listed before downloaded ones, each group newest first. refresh parses each
 * SQLite row's JSON content with Gson into a NoticeData and writes the row's id, download flag,
 * notice number, type and time onto it. Pulling down broadcasts ACTION_MAIN_GETNOTICELIST and
 * stops the spinner after one second, leaving the list untouched. Every tapped notice opens
 * SystemNoticeActivity, whatever its download state. refresh needs the app and adapter fields that
 * initUI sets from onActivityCreated.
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
import com.alvenix.adapter.SettingAdapter;
import com.alvenix.data.NoticeData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.R;
import com.alvenix.iscore.SystemNoticeActivity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class NotiSettingFragment extends BaseFragment {


    PullToRefreshListView pRefreshListView;
    AppApplication app;
    Gson gson = new Gson();
    SettingAdapter adapter;
    /**
     * The SettingAdapter keeps a reference to this list, so refresh changes its contents in place.
     */
    List<NoticeData> noticeDatas = new ArrayList<NoticeData>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_notice, container, false);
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
        pRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.settingNoticeListView);

        // The pull gesture just broadcasts a request; this fragment's rows are only reloaded when
        // refresh runs again.
        pRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Intent intent = new Intent();
                intent.setAction("ACTION_MAIN_GETNOTICELIST");
                getActivity().sendBroadcast(intent);
                // The spinner is closed after a fixed 1000 ms, independent of any reply. The
                // Handler posts back to the thread that ran onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        adapter = new SettingAdapter(getActivity(), noticeDatas);
        pRefreshListView.setAdapter(adapter);
        pRefreshListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    public void refresh() {
        try {

            // Cleared first. If a later step throws, the catch still calls notifyDataSetChanged and
            // the list holds only the rows added so far.
            noticeDatas.clear();

            // Two queries that differ only in the bound isDown value ("0", then "1") order the
            // not-downloaded notices before the downloaded ones. Within each group, "id desc" puts
            // newer rows first.
            List<NoticeSqlData> notDownSqlDatas = DataSupport.where("TYPE = 4 and PROJECTID = ? and USER = ? and isDown = ?", app.projectData.getPROJECTID(), app.USER, "0").order("id desc").find(NoticeSqlData.class);
            for (NoticeSqlData noticeSqlData : notDownSqlDatas) {
                NoticeData noticeData = gson.fromJson(noticeSqlData.getContent(), NoticeData.class);
                // These values taken from the row override any same-named fields in the JSON, so
                // the database row decides the id and download flag.
                noticeData.setId(noticeSqlData.getId());
                noticeData.setDown(noticeSqlData.isDown());
                noticeData.setNOTICEID(noticeSqlData.getNOTICEID());
                noticeData.setTYPE(noticeSqlData.getTYPE());
                noticeData.setTime(noticeSqlData.getTime());
                noticeDatas.add(noticeData);
            }

            List<NoticeSqlData> downSqlDatas = DataSupport.where("TYPE = 4 and PROJECTID = ? and USER = ? and isDown = ?", app.projectData.getPROJECTID(), app.USER, "1").order("id desc").find(NoticeSqlData.class);

            for (NoticeSqlData noticeSqlData : downSqlDatas) {
                NoticeData noticeData = gson.fromJson(noticeSqlData.getContent(), NoticeData.class);
                noticeData.setId(noticeSqlData.getId());
                noticeData.setDown(noticeSqlData.isDown());
                noticeData.setNOTICEID(noticeSqlData.getNOTICEID());
                noticeData.setTYPE(noticeSqlData.getTYPE());
                noticeData.setTime(noticeSqlData.getTime());
                noticeDatas.add(noticeData);
            }

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            // adapter is still null when refresh is reached before initUI. The earlier null app
            // will have thrown, so this check stops the catch from failing as well.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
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
            Intent intent = new Intent(getActivity(),SystemNoticeActivity.class);
            // Example: the first notice is at list position 1 and reads index 0. Unlike the other
            // notice lists, there is no download check, so every notice opens
            // SystemNoticeActivity.
            intent.putExtra("data", noticeDatas.get(position-1));
            startActivity(intent);
        }
    };
}
