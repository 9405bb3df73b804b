package com.alvenix.iscore;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperMapIds;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.QcRecordData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.Const;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.ResolutionUtil;
import com.alvenix.utils.TimeUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class AnswerActivity extends BaseActivity {
    AppApplication app;

    Gson gson = new Gson();
    int imageWidth = 200;

    List<String> srcs = new ArrayList<>();

    TextView titleBeginTextView, noteBeginTextView, numCqTextView;
    TextView titleEndTextView, noteEndTextView;


    LinearLayout answerLayout, beginLayout, endLayout;
    Button beginButton, continuesButton;
    ScrollView beginScrollView;

    /**
     * Fixes the allowed group ids and their order. The group after "C" is always "D", and "Z" has
     * no next group.
     */
    String[] qcIds = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * 上一题的题目id
     */
    String lastQuestionID = "";

    QcData qcNowData;//当前题组信息
    CqViewData cqViewData;//当前题目信息

    CqData cqNowData;//当前题目信息
    List<ResultCqData> resultCqDatas;
    ResultQcData resultQcData = new ResultQcData();
    SampleSqlData sampleSqlData = null;

    List<QcRecordData> qcRecordDatas = new ArrayList<>();

    List<JournalData> journalDatas = new ArrayList<>();
    List<String> trackDatas;
    ArrayList<OperMapIds> cqIds = new ArrayList<>();

    SrcAdapter srcAdapter;
    boolean isEndCq = false;//当前问题是不是结束问题
    boolean isOver = false;//是否结束回答

    String jumpID = "";//问卷或题目跳转的id

    String msg_address = "";

    /**
     * Builds a single group "A" from the test resource and opens its begin screen. Any parse error
     * shows the JSON error toast.
     */
    private void getTestQcJson() {
        try {
            List<QcData> list = new ArrayList<>();
            TestActivity testActivity = new TestActivity();
            String json = testActivity.getResourceCQ(this);
            String ROOT = "";
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.opt("root") != null) {
                ROOT = jsonObject.getString("root");
                Log.i("AnswerActivity", ROOT);
            }
            String DATA = "";
            JSONObject jsonObjectDATA = new JSONObject(json);
            if (jsonObjectDATA.opt("data") != null) {
                DATA = jsonObjectDATA.getString("data");
                Log.i("AnswerActivity", "data<<<<<<<<<<<<<<<<<<");
                Log.i("AnswerActivity", DATA);
            }
            QcData qcData = gson.fromJson(json, QcData.class);
            qcData.setQUESTIONID("A");
            qcData.setROOTDATA(ROOT);
            qcData.setDATA(DATA);
            list.add(qcData);
            sortQc(list);
            showBeginQc("A.B", false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.json_qc_error, Toast.LENGTH_SHORT).show();

        }

    }

    private void sortQc(List<QcData> list) {
        // Cleared first so reloading never leaves groups from an earlier list.
        app.qcDatas.clear();

        List<QcData> QcDatas;
        QcDatas = new ArrayList<>();


        // Keeps groups in the A–Z order of qcIds, not in list order. Groups whose id is not in
        // qcIds are dropped, and for a repeated id only the first is kept.
        for (int i = 0; i < qcIds.length; i++) {
            for (QcData qcData : list) {
                if (qcData.getId().equals(qcIds[i])) {
                    QcDatas.add(qcData);
                    break;
                }
            }
        }
        app.qcDatas.addAll(QcDatas);

    }

    /**
     * 渲染问卷背景等信息
     */

    private void showBeginQc(String qcID, boolean isNext) {
        try {
            // Strips the two-character suffix from the id, so "A.B" gives group "A". An id shorter
            // than two characters throws here, and the catch below shows the begin-error toast.
            String id = qcID.substring(0, qcID.length() - 2);
            boolean findQc = false;
            for (QcData data : app.qcDatas) {
                if (data.getId().equals(id)) {
                    qcNowData = data;
                    CommonUtils.setIsNewQcVersion(qcNowData.getVersion());
                    findQc = true;
                    break;
                }
            }
            if (findQc) {
                // When moving forward, the begin screen is skipped and the flow goes straight into
                // the group.
                if (isNext) {
                    beginQc(isNext, false);
                    return;
                }
            } else {
                Toast.makeText(this, String.format(getString(R.string.cannot_find_a_begin), id), Toast.LENGTH_SHORT).show();
                beginButton.setEnabled(false);
                return;
            }

            beginLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);

            int size = qcNowData.getCq().size();
            numCqTextView.setText(String.format(getString(R.string.qc_number), size + ""));

            titleBeginTextView.setText(qcNowData.getBegin().getTitle());
            noteBeginTextView.setText(qcNowData.getBegin().getNote());

            srcs.clear();
            srcAdapter.notifyDataSetChanged();

            if (qcNowData.getBegin() != null) {
                if (qcNowData.getBegin().getSrcs() != null) {
                    for (int i = 0; i < qcNowData.getBegin().getSrcs().size(); i++) {
                        String src = (String) qcNowData.getBegin().getSrcs().get(i);
                        if (!TextUtils.isEmpty(src)) {
                            String path = CommonUtils.getQCSrcPath(this, qcNowData.getQUESTIONID(), src);
                            if (!TextUtils.isEmpty(path)) {
                                srcs.add(path);
                            }
                        }
                    }
                    srcAdapter.notifyDataSetChanged();
                }

            }
            // Posted instead of run at once, so the reset happens on a later pass of the main
            // looper, after the text and adapter changes above.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    beginScrollView.setScrollY(0);
                }
            }, 20);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.json_qc_begin_error, Toast.LENGTH_SHORT).show();
        }

    }

    private void beginQc(boolean isNext, boolean isNeedPass) {
        defaultQcLocation = 1;
        if (!isNext) {
            // Only the first, non-forward start of a sample in state 0 moves it to state 1 and
            // stamps the time.
            if (sampleSqlData != null && sampleSqlData.getState() == 0) {
                ContentValues values = new ContentValues();
                values.put("state", 1);
                values.put("time", TimeUtils.getNowTime());
                DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
            }
        }

        if (TextUtils.isEmpty(qcNowData.getBegin().getAction())) {
            getDefaultNextCqIdFromBegin(isNext, isNeedPass);
        } else {
            JudgeAction(qcNowData.getBegin().getAction(), isNext, isNeedPass);
        }
    }

    /**
     * 1 means the flow is at a group's begin, 2 at a question and 3 at a group's end. Any other
     * value makes getDefaultNext do nothing.
     */
    int defaultQcLocation = 1;

    private void getDefaultNext(Boolean isNext, boolean isNeedPass) {
        if (defaultQcLocation == 1) {
            getDefaultNextCqIdFromBegin(isNext, isNeedPass);
        } else if (defaultQcLocation == 2) {
            getDefaultNextCqId(cqNowData.getId(), isNext, isNeedPass);
        } else if (defaultQcLocation == 3) {
            getDefaultNextCqIdFromEnd(isNext, isNeedPass);
        }
    }

    private void getDefaultNextCqIdFromBegin(Boolean isNext, boolean isNeedPass) {
        // A group with no questions goes straight to its own end, "<id>.E".
        if (qcNowData.getCq().size() == 0) {
            findCq(qcNowData.getId() + ".E", isNext, false, isNeedPass);
        } else {
            findCq(((CqData) qcNowData.getCq().get(0)).getId(), isNext, false, isNeedPass);
        }
    }

    private String getDefaultNextCqId(String id, Boolean isNext, boolean isNeedPass) {
        String currentID = id;
        String nextId = "";

        // Searches every group with no break. If a question id appears in more than one group,
        // findCq is called once per match. The returned value is always "".
        for (QcData data : app.qcDatas) {
            for (int i = 0; i < data.getCq().size(); i++) {
                if (((CqData) data.getCq().get(i)).getId().equals(currentID)) {
                    // After the last question of a group comes that group's end, not the next
                    // group.
                    if (i == data.getCq().size() - 1) {
                        findCq(data.getId() + ".E", isNext, false, isNeedPass);
                    } else {
                        nextId = ((CqData) data.getCq().get(i + 1)).getId();
                        if (isNext) {
                            findCq(nextId, isNext, false, isNeedPass);
                        } else {
                            findCq(nextId, isNext, false, isNeedPass);
                        }
                    }
                }
            }
        }
        return "";
    }

    private void getDefaultNextCqIdFromEnd(Boolean isNext, boolean isNeedPass) {
        String currentID = qcNowData.getId();
        String nextId = "";
        // Moves by letter: from "C" it opens "D.B". If the current id is "Z" or not in qcIds,
        // nothing happens.
        for (int i = 0; i < qcIds.length; i++) {
            if (qcIds[i].equals(currentID)) {
                // the last group has no following group
                if (i != qcIds.length - 1) {
                    nextId = qcIds[i + 1];
                    findCq(nextId + ".B", isNext, false, isNeedPass);
                }
                return;
            }
        }
    }

    private void showEndQc(String qcid, boolean isNext, boolean isNeedPass) {
        // Expects the same form as showBeginQc, such as "C.E" giving "C". It has no try block, so
        // a shorter id throws to the caller.
        String id = qcid.substring(0, qcid.length() - 2);
        for (QcData data : app.qcDatas) {
            if (!data.getId().equals(id)) {
                continue;
            }
            beginLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);

            qcNowData = data;
            CommonUtils.setIsNewQcVersion(qcNowData.getVersion());

            titleEndTextView.setText(qcNowData.getEnd().getTitle());
            noteEndTextView.setText(qcNowData.getEnd().getNote());

            srcs.clear();
            srcAdapter.notifyDataSetChanged();

            if (qcNowData.getEnd() != null) {
                if (qcNowData.getEnd().getSrcs() != null) {
                    for (int i = 0; i < qcNowData.getEnd().getSrcs().size(); i++) {
                        String src = (String) qcNowData.getEnd().getSrcs().get(i);
                        if (!TextUtils.isEmpty(src)) {
                            String path = CommonUtils.getQCSrcPath(this, data.getQUESTIONID(), src);
                            if (!TextUtils.isEmpty(path)) {
                                srcs.add(path);
                            }
                        }
                    }
                    srcAdapter.notifyDataSetChanged();
                }
            }
            // getContinues must not be null. Only the exact string "true" shows the continue
            // button.
            if (qcNowData.getEnd().getContinues().equals("true")) {
                continuesButton.setVisibility(View.VISIBLE);
                if (isNext) {
                    endQc(isNext, isNeedPass);
                }
            } else {
                continuesButton.setVisibility(View.GONE);
                // With no continuation and moving forward, an empty jumpID ends answering and
                // returns to the begin screen of "A". Otherwise the flow jumps to jumpID as a
                // non-forward move.
                if (!isEndCq) {
                    if (isNext) {
                        if (TextUtils.isEmpty(jumpID)) {
                            isOver = true;
                            showBeginQc("A.B", false);
                        } else {
                            findCq(jumpID, false, false, false);
                        }
                    }
                }
            }
            // Only the first group with a matching id is shown. With no match the screen stays
            // unchanged.
            break;
        }
    }

    private void endQc(boolean isNext, boolean isNeedPass) {
        defaultQcLocation = 3;
        if (TextUtils.isEmpty(qcNowData.getEnd().getContinueAction())) {
            getDefaultNextCqIdFromEnd(isNext, isNeedPass);
        } else {
            JudgeAction(qcNowData.getEnd().getContinueAction(), isNext, isNeedPass);
        }
    }

    /**
     * 保存答案和数据
     */
    private void changeState() {
        Log.i("AnswerActivity", "------------------答题完毕------------------");
        try {
            // The recorder is stopped before saving. Any exception is only printed, and then
            // finish is never reached.
            stopRecorder();
            updateState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateState() {
        JournalData journalData = new JournalData("问卷结束", "", TimeUtils.getNowTime());
        journalDatas.add(journalData);
        // The journal holds the entries restored from saved content as well as the ones added in
        // this session.
        resultQcData.setJournal(journalDatas);

        // Clears the next-group mark on the last answered question, so the saved result does not
        // point past it.
        if (cqIds.size() > 0) {
            Log.i("AnswerActivity", "最后一题是：" + lastQuestionID);
            for (ResultCqData resultCqData : resultQcData.getCq()) {
                if (resultCqData.getId().equals(lastQuestionID)) {
                    Log.i("AnswerActivity", "=====清空最后一题下一题的标志=====");
                    resultCqData.setNextQcId("");
                    Log.i("AnswerActivity", resultCqData.toString());
                    break;
                } else {
                    Log.i("AnswerActivity", resultCqData.toString());
                }
            }

        }

        String content = gson.toJson(resultQcData);

        String checkNum = app.projectData.getCHECK();

        List<ProjectSQLData> datas = DataSupport.where("PROJECTID = ? and USER = ?", app.projectData.getPROJECTID(), app.USER).find(ProjectSQLData.class);
        String errata = "";
        if (datas.size() > 0) {
            errata = datas.get(0).getErrata();
        }


        // The sample moves to state 3 with the answers as JSON. The activity finishes even when
        // there is no sample to update.
        ContentValues values = new ContentValues();
        values.put("state", 3);
        values.put("time", TimeUtils.getNowTime());
        values.put("content", content);
        if (sampleSqlData != null) {
            DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
        }

        finish();
    }

    private void getImageSize() {
        // Example: a 1080 px screen with 50 dp as 100 px gives (1080 − 100) / 2 = 490 px per
        // image, so two images fit side by side.
        int width = ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(this, 50.0F);
        imageWidth = width / 2;
    }

    private void clearSort(int block) {
        // block must be a valid index into the current question's blocks. Every "checkBoxSort"
        // cell loses its sort mark and its check.
        for (CellViewData cellViewData : ((BlockViewData) cqViewData.getBlock().get(block)).getCellViewData()) {
            if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                cellViewData.setCheckSortSelected("");
                ((RadioButton) cellViewData.getView()).setChecked(false);
            }
        }

    }

    /**
     * 获取默认样本或者正在使用的样本
     */
    private void setDefaultSample() {
        // The "data" extra must be present. Only its id is used, and the row is then reloaded from
        // the database.
        sampleSqlData = (SampleSqlData) getIntent().getSerializableExtra("data");
        sampleSqlData = DataSupport.find(SampleSqlData.class, sampleSqlData.getId());

        String content = "";
        if (sampleSqlData != null && sampleSqlData.getContent() != null) {
            content = sampleSqlData.getContent();
        } else {
            // A sample missing from the database, or any sample without content in debug mode, is
            // replaced by a new empty one.
            if (Const.isQCDebug || sampleSqlData == null) {
                sampleSqlData = new SampleSqlData();
            }
        }

        // Empty content starts a new result. Otherwise a saved result is resumed with its records,
        // journal, track and address.
        if (TextUtils.isEmpty(content)) {
            resultCqDatas = new ArrayList<>();
            resultQcData.setCq(resultCqDatas);
            if (sampleSqlData.getSAMPLEID() != null) {
                resultQcData.setSampleId(sampleSqlData.getSAMPLEID());
            }
            resultQcData.setVersion(getVersionName());
            trackDatas = new ArrayList<>();
            resultQcData.setTrack(trackDatas);
        } else {
            resultQcData = gson.fromJson(content, ResultQcData.class);
            // Saved content may lack cq or track. New lists are attached so later appends reach
            // resultQcData.
            if (resultQcData.getCq() == null) {
                resultCqDatas = new ArrayList<>();
                resultQcData.setCq(resultCqDatas);
            } else {
                resultCqDatas = resultQcData.getCq();
            }

            if (resultQcData.getRecord() != null) {
                qcRecordDatas.addAll(resultQcData.getRecord());
                for (QcRecordData recordData : qcRecordDatas) {
                    LogUtils.logD("AnswerActivity", recordData.toString());
                }
            }
            if (resultQcData.getJournal() != null) {
                journalDatas.addAll(resultQcData.getJournal());

            }
            if (resultQcData.getTrack() == null) {
                trackDatas = new ArrayList<>();
                resultQcData.setTrack(trackDatas);
            } else {
                trackDatas = resultQcData.getTrack();
            }
            msg_address = resultQcData.getGPSAddress();
        }
    }

    private String getVersionName() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Any lookup failure gives an empty version string rather than an exception.
            info = manager.getPackageInfo("com.alvenix.iscore", 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

}
