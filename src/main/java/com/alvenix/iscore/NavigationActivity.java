/*
 * Shows the non-dummy questions of the application's question data as a grid of numbered cells and
 * sends a chosen question id back to the caller. initValue builds the list with status 1 for each
 * question, sets the ids in the "answers" extra to 0, then sets unanswered ones to 2. When the
 * "isOver" extra is true, every unanswered one gets 2; otherwise only those before the last
 * answered one do. initValue calls notifyDataSetChanged on the adapter created in initUI, so
 * initUI must run first. Tapping an answered, non-main question ends the screen with result code 9
 * and the id.
 */
package com.alvenix.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvenix.adapter.NavigationAdapter;
import com.alvenix.data.QuestionNumberData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.QcData;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航界面
 *
 */
public class NavigationActivity extends BaseActivity {
    AppApplication app;
    List<QuestionNumberData> questionNumberDatas = new ArrayList<>();
    NavigationAdapter navigationAdapter;
    /**
     * Read from the "isOver" extra in initValue and defaults to false when the extra is absent.
     */
    Boolean isOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigation);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.navigation);
        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);
        GridView questionNumberGridView = (GridView) findViewById(R.id.questionNumberGridView);
        navigationAdapter = new NavigationAdapter(this, questionNumberDatas);
        questionNumberGridView.setAdapter(navigationAdapter);
        questionNumberGridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        Intent intent = getIntent();
        isOver = intent.getBooleanExtra("isOver", false);
        // Ids of answered questions, matched by string equality against each question's id.
        ArrayList<String> answers = getIntent().getStringArrayListExtra("answers");

            /* 列出所有非虚拟题的题号 */
        for (QcData qd : app.qcDatas) {
            for (CqData cd : qd.getCq()) {
                if (cd.getIsDummy() != null && cd.getIsDummy().equals("1")) {
                    continue;
                }
                // Every listed question starts at status 1, and the later passes only lower it to
                // 0 or raise it to 2.
                QuestionNumberData qnd = new QuestionNumberData(cd.getId(), 1);
                questionNumberDatas.add(qnd);
            }
        }
        /* 已答题目状态设为0 */
        for (int i = 0; i < answers.size(); i++) {
            for (QuestionNumberData qnd : questionNumberDatas) {
                // The break means that if two questions share an id, only the first in list order
                // is marked answered.
                if (answers.get(i).equals(qnd.getId())) {
                    qnd.setStatus(0);
                    break;
                }
            }
        }

        if (isOver) {
            for (QuestionNumberData qnd : questionNumberDatas) {
                if (qnd.getStatus() == 0) {
                    continue;
                }
                qnd.setStatus(2);
            }
        } else {
            /* 找到最后一个已答题目，在此之前未答的题号状态设为2 */
            int lastAnswerIndex = 0;
            // Example: statuses [0,1,0,1] give lastAnswerIndex 2, so index 1 becomes 2 and index 3
            // stays 1. With no answered question the index stays 0 and nothing changes.
            for (int i = 0; i < questionNumberDatas.size(); i++) {
                if (questionNumberDatas.get(i).getStatus() == 0) {
                    lastAnswerIndex = i;
                }
            }
            for (int i = 0; i < lastAnswerIndex; i++) {
                QuestionNumberData qnd = questionNumberDatas.get(i);
                if (qnd.getStatus() == 1) {
                    qnd.setStatus(2);
                }
            }
        }
        navigationAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The grid position indexes questionNumberDatas directly, because the adapter was
            // built on this same list.
            QuestionNumberData qnd = questionNumberDatas.get(i);
            // Cells with status 1 or 2 ignore the tap.
            if (qnd.getStatus() == 0) {
                for (QcData qd : app.qcDatas) {
                    for (CqData cd : qd.getCq()) {
                        if (cd.getId().equals(qnd.getId())) {
                            // A question whose isMain is "1" returns without a result, so the
                            // screen stays open.
                            if (cd.getIsMain() != null && cd.getIsMain().equals("1")) {
                                return;
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("id", qnd.getId());
                // The caller receives result code 9 with the selected question id in the "id"
                // extra.
                setResult(9, intent);
                finish();
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };
}
