/*
 * Shows the start page of a sample's QC questionnaire and leads on to the answering or correction
 * screen. Stored rule JSON for the current project and user is parsed into the shared app.qcDatas,
 * and the rule whose id is "A" supplies the page title, note and the media files shown in the
 * grid. The grid adapter and its click listener share the files list, so grid positions line up
 * with paths. The "data" extra received here is forwarded to ErrataActivity together with the
 * isErrata flag.
 */
package com.alvenix.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.QcSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.QcData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.Const;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.ResolutionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/** 开始答题界面
 */
public class AnswerBeginActivity extends BaseActivity {
    String TAG = "AnswerBeginActivity";
    ScrollView beginScrollView;
    GridView actGridView;
    AppApplication app;
    Gson gson = new Gson();

    TextView titlesTextView;
    TextView noteTextView;

    List<String> files = new ArrayList<>();
    SrcAdapter srcAdapter;
    /**
     * Pixel width handed to SrcAdapter; 200 applies only until getImageSize runs, which initValue
     * does before getJson builds the adapter.
     */
    int imageWidth = 200;

    String action;
    /**
     * Read from the "isErrata" extra in initUI, defaulting to false; it picks the button label and
     * is forwarded to ErrataActivity.
     */
    boolean isErrata=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate calls initUI,
        // whose findViewById calls need this layout in place.
        super.setContentView(R.layout.activity_answer_begin);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        beginScrollView = (ScrollView) findViewById(R.id.beginScrollView);
        actGridView = (GridView) findViewById(R.id.actGridView);

        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.sample);

        ImageView menuImageView = (ImageView) findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(onClickListener);
        menuImageView.setVisibility(View.VISIBLE);

        Button beginButton = (Button) findViewById(R.id.beginButton);
        beginButton.setOnClickListener(onClickListener);

        titlesTextView = (TextView) findViewById(R.id.titlesTextView);
        noteTextView = (TextView) findViewById(R.id.noteTextView);

        isErrata=getIntent().getBooleanExtra("isErrata",false);

        if(isErrata) {
            beginButton.setText(R.string.start_errata);
        }else{
            beginButton.setText(R.string.view);
        }

    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();

        getImageSize();

        getJson();

        actGridView.setOnItemClickListener(onItemClickListener);

        // Posted with a 20 ms delay rather than run directly, so the scroll reset happens after
        // this setup returns and the content filled in by getJson has been posted for layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                beginScrollView.setScrollY(0);
            }
        }, 20);
    }

    private void getImageSize() {
        int screen = ResolutionUtil.getScreen(this);
        // Example: if getScreen returns 1080 and 50 dp converts to 150 px, imageWidth is (1080 -
        // 150) / 2 = 465.
        imageWidth = (screen - DisplayUtil.dip2px(this, 50)) / 2;
    }

    /**
     * Rebuilds app.qcDatas from the stored QC rows for the current project and user. With no rows
     * it shows a toast and closes. A row that fails to load is logged and skipped so the other
     * rows still load; any other exception is only printed.
     */
    public void getJson() {
        try {
            List<QcSqlData> qcSqlDatas;
            qcSqlDatas = DataSupport.where("PROJECTID = ? and USER = ?"
                    , app.projectData.getPROJECTID()
                    , app.USER
            ).find(QcSqlData.class);

            // Cleared first so opening this screen again does not add a second copy of each rule.
            app.qcDatas.clear();

            if (qcSqlDatas.size() > 0) {
                String rootData;
                String strLOGICALFILE;
                String content;
                JSONObject jsonObject;
                QcData qcData;

                for (QcSqlData qcSqlData : qcSqlDatas) {
                    try {
                    content = qcSqlData.getContent();

                    // 获取规则
                    jsonObject = new JSONObject(content);
                    // A stored row may wrap the real rule JSON in a LOGICALFILE string; when that
                    // key is present, its string replaces content and is parsed below.
                    if (jsonObject.opt("LOGICALFILE") != null) {
                        strLOGICALFILE = jsonObject.getString("LOGICALFILE");
                        content = strLOGICALFILE;
                    }

                    // The debug flags replace every row's rules with test rules from TestActivity.
                    if (Const.isQCDebug || Const.isSampleDebug) { // 测试 规则
                        content = new TestActivity().getCQ(this);
                    }

                    // An empty object "{}" means the row holds no rules, so per-question test
                    // rules are loaded by QUESTIONID instead.
                    if (content.length() == 2) {
                        if (content.equals("{}") ) {
                            content = new TestActivity().getCQ(this, qcSqlData.getQUESTIONID());
                        }
                    }

                    // Reset for each row so a row without a root key stores an empty string rather
                    // than the previous row's value.
                    rootData = "";

                    jsonObject = new JSONObject(content);
                    if (jsonObject.opt("root") != null) {
                        rootData = jsonObject.getString("root");

                        Log.i(TAG, "rootData<<<<<<<<<<<<<<<<<<");
                        Log.i(TAG, rootData);

                    }

                    qcData = gson.fromJson(content, QcData.class);
                    // The question id and root text come from the database row and the raw JSON,
                    // not from the Gson mapping, so they are set after parsing.
                    qcData.setQUESTIONID(qcSqlData.getQUESTIONID());
                    qcData.setROOTDATA(rootData);

                    app.qcDatas.add(qcData);

                    // Only a rule with id "A" feeds the start page; if several rows have that id,
                    // the later one sets the texts last and adds its files to the same list.
                    if (qcData.getId().equals("A")) {
                        titlesTextView.setText(qcData.getBegin().getTitle());
                        noteTextView.setText(qcData.getBegin().getNote());

                        action = qcData.getBegin().getAction();

                        if (qcData.getBegin().getSrcs() != null) {
                            // 收集开始页的资源文件路径
                            for (int i = 0; i < qcData.getBegin().getSrcs().size(); i++) {
                                String src = qcData.getBegin().getSrcs().get(i);

                                // Empty source names, and names that resolve to an empty path, are
                                // skipped, so files holds only usable paths and grid positions
                                // match.
                                if (TextUtils.isEmpty(src)) {
                                    continue;
                                }

                                String path = CommonUtils.getQCSrcPath(AnswerBeginActivity.this, qcData.getQUESTIONID(), src);

                                if (!TextUtils.isEmpty(path)) {
                                    files.add(path);
                                }
                            }

                            // Built over the files field itself, which onItemClick indexes by grid
                            // position.
                            srcAdapter = new SrcAdapter(AnswerBeginActivity.this, files, imageWidth, false);

                            actGridView.setAdapter(srcAdapter);
                        }
                    }
                    } catch (Exception e) {
                        Log.e(TAG, "skipping QC row " + qcSqlData.getQUESTIONID(), e);
                    }
                }
            } else {
                // With no stored rules there is nothing to start, so the screen closes.
                Toast.makeText(this, R.string.no_qc, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String path = files.get(position);

            CommonUtils.showSrc(AnswerBeginActivity.this, view, path);
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.menuImageView:  // 点击样品
                    // Expects the starting intent to carry a SampleSqlData under "data"; its
                    // persion value is passed on under the key "persion".
                    SampleSqlData sampleSqlData = (SampleSqlData) getIntent().getSerializableExtra("data");

                    Intent intent = new Intent(AnswerBeginActivity.this, SamplePersonActivity.class);
                    intent.putExtra("persion", sampleSqlData.getPersion());
                    startActivity(intent);
                    break;
                case R.id.beginButton:
                    // intent was declared in the menu case; switch cases share one scope, so this
                    // line assigns that same variable.
                    intent = new Intent(AnswerBeginActivity.this, ErrataActivity.class);
                    intent.putExtra("data", getIntent().getSerializableExtra("data"));
                    intent.putExtra("isErrata",isErrata);

                    startActivity(intent);
                    break;
            }
        }
    };
}
