package com.alvenix.iscore;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperData;
import com.alvenix.data.OperMapIds;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.litepal.crud.DataSupport;

public class AnswerActivity extends BaseActivity {

    LinearLayout beginLayout, endLayout, answerLayout;
    ScrollView answerScrollView;
    AppApplication app;
    Gson gson = new Gson();
    List<String> srcs = new ArrayList<>();
    SrcAdapter srcAdapter;
    String cqId;
    List<ResultCqData> resultCqDatas;
    List<BlockViewData> blockViewDatas;
    CqViewData cqViewData, cqViewJumpData = new CqViewData();
    QcData qcNowData, qcLastData;
    CqData cqNowData;
    ResultCqData resultCqData;
    ResultQcData resultQcData = new ResultQcData();
    SampleSqlData sampleSqlData = null;
    List<JournalData> journalDatas = new ArrayList<>();
    String previousResultCqId = "";
    /**
     * Navigation history of visited questions in order. Each entry has its own uuid, an answered
     * flag and an operMap snapshot.
     */
    ArrayList<OperMapIds> cqIds = new ArrayList<>();
    Map<String, OperData> operMap = new HashMap<>();
    /**
     * Cleared the first time a jump reaches a question with a stored result.
     */
    boolean isFristCq = true;
    String lastQuestionID = "";
    /**
     * Values used: 0, 1, 2 and -1000. See the reset rules in findCq.
     */
    int navStatus_loop = 0;
    String currentSubjectTrackUUID = "";
    /**
     * Question ids mapped to their first block view, filled only for questions with save "1".
     */
    Map<String, BlockViewData> subjectBlockViewDataMap = new HashMap<>();
    String urlQuery = "";
    String urlSearch = "";

    String openTime = "";
    String startTime = "";
    String endCorrection = "";
    String jumpID = "";

    /**
     * Routes an id to the end page (".E"), the begin page (".B") or a question found in
     * app.qcDatas. Jump and return calls may skip a question whose stored result is complete.
     * isChange clears isOver.
     */
    private void findCq(String id, Boolean isJump, boolean isReturn, boolean isChange) {
        LogUtils.logI("AnswerActivity", "findCq,id:" + id + "，isJump:" + isJump + ",isReturn = " + isReturn + ",isChange = " + isChange + ",previousResultCqId:" + previousResultCqId);
        // All three timestamps are reset to the same moment on every call, begin and end pages
        // included.
        openTime = startTime = endCorrection = TimeUtils.getNowTime();
        urlQuery = urlSearch = "";

        // ".E" is tested before ".B", so an id containing both goes to the end page.
        if (id.indexOf(".E") > -1) {
            pDialog_wait_dismiss();
            defaultQcLocation = 3;
            showEndQc(id, isJump, isChange);
        } else {
            if (id.indexOf(".B") > -1) {
                pDialog_wait_dismiss();
                defaultQcLocation = 1;
                showBeginQc(id, isJump);
            } else {
                checkNavigateNextJumpIsChange(id);
                lastQuestionID = id;
                answerLayout.setVisibility(View.VISIBLE);
                beginLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
                defaultQcLocation = 2;
                boolean isFind = false;
                // The inner break only leaves the inner loop, so the search goes on through later
                // QcData. If an id occurs in several, the last match is the one used.
                for (QcData qcData : app.qcDatas) {
                    for (CqData cqData : qcData.getCq()) {
                        if (cqData.getId().equals(id)) {
                            isFind = true;
                            cqNowData = cqData;
                            qcNowData = qcData;
                            break;
                        }
                    }
                }

                if (isFind) {
                    resultCqData = findSample(id);
                    // An autoJumpEndMark of "1" turns off skipping, so the question is shown even
                    // on a jump.
                    if (resultCqData != null && resultCqData.getAutoJumpEndMark() != null && resultCqData.getAutoJumpEndMark().equals("1")) {
                        isJump = false;
                    }

                    Boolean isJump_main = false;
                    if (isJump && !id.equals(cqId)) {
                        // merge处理
                        if (cqNowData.getBlock() != null && cqNowData.getBlock().size() > 0
                                && ((BlockData) cqNowData.getBlock().get(0)).getMerge() != null && ((BlockData) cqNowData.getBlock().get(0)).getMerge().equals("1")
                                && !TextUtils.isEmpty(((BlockData) cqNowData.getBlock().get(0)).getMergeList().trim())) {
                            // Example: a merge list "(a,1)(b,2)" becomes "(a,1(b,2" once ")" is
                            // removed, and splitting on "(" gives "", "a,1", "b,2". Index 0 holds
                            // whatever came before the first "(" and is skipped, so the block ids
                            // are a and b.
                            String[] nextJumpList = ((BlockData) cqNowData.getBlock().get(0)).getMergeList().trim().replace(")", "").split("\\(");
                            if (nextJumpList.length > 1) {
                                for (int i = 1; i < nextJumpList.length; i++) {
                                    String blockId = nextJumpList[i].split(",")[0];
                                    if (!subjectBlockViewDataMap.containsKey(blockId)) {
                                        // 跳转到此id
                                        findCq(blockId, false, false, false);
                                        return;
                                    }
                                }
                            }
                        }

                        // 计算跳转需要增加的cq记录
                        if (resultCqData != null) {
                            // 处理上一题的.nextQcId
                            if (!TextUtils.isEmpty(previousResultCqId)) {
                                for (ResultCqData rcd : resultCqDatas) {
                                    if (rcd.getId().equals(previousResultCqId)) {
                                        rcd.setNextQcId(id);
                                        LogUtils.logI("AnswerActivity", "previousResultCqId:" + previousResultCqId + ",rcd.setNextQcId:" + id);
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(resultCqData.getJumpMark())) {
                                // 处理跳转id
                                jumpID = resultCqData.getId();
                            }

                            // Only the first question reached by a jump with a stored result is
                            // moved to the head of resultCqDatas. A clone is inserted and the
                            // original is removed. The flag is cleared right after.
                            if (isFristCq) {
                                // 把本题结果移到列表首位
                                for (int i = 0; i < resultCqDatas.size(); i++) {
                                    ResultCqData rcd = resultCqDatas.get(i);
                                    if (rcd.getId().equals(id)) {
                                        ResultCqData rcdClone = (ResultCqData) rcd.clone();
                                        resultCqDatas.remove(i);
                                        resultCqDatas.add(0, rcdClone);
                                        break;
                                    }
                                }
                            }
                            isFristCq = false;

                            boolean isIntegrity = JudgeRules.isIntegrity(cqViewJumpData, this, cqNowData, resultCqData, operMap);

                            if (isIntegrity) {
                                Boolean isLoop = checkQidIsLoop(id);
                                if (!isReturn) {
                                    // 处理cqIds
                                    boolean isFind_cqIds = false;
                                    for (OperMapIds omi : cqIds) {
                                        if (omi.getCqId().equals(id)) {
                                            isFind_cqIds = true;
                                            break;
                                        }
                                    }

                                    // Decision: an id not yet in cqIds always gets a new entry. A
                                    // loop question (isMain "1") gets another entry unless it is
                                    // already the last one. A non-loop question already present
                                    // gets no new entry.
                                    boolean isJump_main_b = false;
                                    if (isFind_cqIds) {
                                        if (isLoop) {
                                            if (cqIds.get(cqIds.size() - 1).getCqId().equals(id)) {
                                                isJump_main_b = false;
                                            } else {
                                                isJump_main_b = true;
                                            }
                                        } else {
                                            isJump_main_b = false;
                                        }
                                    } else {
                                        isJump_main_b = true;
                                    }

                                    if (isJump_main_b) {
                                        // Each history entry carries its own copy of operMap as it
                                        // stood when the entry was added.
                                        Map<String, OperData> operMapTemp = new HashMap<>();
                                        operMapDeepCopy(operMapTemp);
                                        OperMapIds omi = new OperMapIds();
                                        omi.setCqId(id);
                                        omi.setOperMap(operMapTemp);
                                        omi.setUuid(Utils.randomUUID());
                                        omi.setIsAnswer(false);
                                        cqIds.add(omi);
                                        previousResultCqId = id;
                                        isJump_main = true;
                                        currentSubjectTrackUUID = omi.getUuid();
                                    }

                                    // For a non-loop question already in the history, keep the
                                    // entries up to and including its first occurrence. Then pass
                                    // that entry's index to undo.
                                    if (isFind_cqIds && !isLoop) {
                                        // 撤回
                                        List<OperMapIds> cqIds_temp = new ArrayList<>();
                                        boolean isUndo = false;
                                        for (OperMapIds omi : cqIds) {
                                            cqIds_temp.add(omi);
                                            if (omi.getCqId().equals(id)) {
                                                isUndo = true;
                                                break;
                                            }
                                        }

                                        if (isUndo) {
                                            cqIds.clear();
                                            cqIds.addAll(cqIds_temp);
                                            undo(cqIds_temp.size() - 1);
                                        }
                                    }

                                    printlnVar(id);
                                }

                                // Only non-loop questions that pass the integrity check end here.
                                // They are marked answered and the track is saved. Message 1 then
                                // makes the handler call nextQuestion(true) after this call
                                // unwinds, so the question is never drawn.
                                if (!isLoop) {
                                    // 标记本题为已回答
                                    for (OperMapIds omi : cqIds) {
                                        if (omi.getCqId().equals(id)) {
                                            omi.setIsAnswer(true);
                                        }
                                    }

                                    // 保存
                                    List<String> track = new ArrayList<>();
                                    // The track holds the ids of answered entries in cqIds order.
                                    // Nothing is written to the database while sampleSqlData is
                                    // null.
                                    for (OperMapIds omi : cqIds) {
                                        if (omi.getIsAnswer() != null && omi.getIsAnswer()) {
                                            track.add(omi.getCqId());
                                        }
                                    }

                                    resultQcData.setTrack(track);

                                    String content = gson.toJson(resultQcData);
                                    ContentValues values = new ContentValues();
                                    values.put("content", content);
                                    if (sampleSqlData != null) {
                                        DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
                                    }

                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                    return;
                                }
                            }

                            LogUtils.logI("AnswerActivity", "isIntegrity:" + isIntegrity);
                        }
                    }
                    // This replaces any jumpID set on the jump path for every call that reaches
                    // the display code.
                    jumpID = id;
                    if (!isReturn) {
                        // 处理上一题的.nextQcId
                        if (!TextUtils.isEmpty(previousResultCqId)) {
                            for (ResultCqData rcd : resultCqDatas) {
                                if (rcd.getId().equals(previousResultCqId)) {
                                    rcd.setNextQcId(id);
                                    LogUtils.logI("AnswerActivity", "previousResultCqId:" + previousResultCqId + ",rcd.setNextQcId:" + id);
                                }
                            }
                        }

                        if (isChange) {
                            isOver = false;
                        }

                        // This runs only when the jump path above has not already appended an
                        // entry. Unanswered entries are dropped only if at least one answered
                        // entry exists. If none does, the list is kept whole.
                        if (!isJump_main) {
                            // 处理cqIds
                            List<OperMapIds> cqIds_temp = new ArrayList<>();
                            boolean isAnswer = false;
                            for (OperMapIds omi : cqIds) {
                                if (omi.getIsAnswer() != null && omi.getIsAnswer()) {
                                    cqIds_temp.add(omi);
                                    isAnswer = true;
                                }
                            }

                            if (isAnswer) {
                                cqIds.clear();
                                cqIds.addAll(cqIds_temp);
                            }

                            boolean isFind_cqIds = false;
                            for (OperMapIds omi : cqIds) {
                                if (omi.getCqId().equals(id)) {
                                    isFind_cqIds = true;
                                    break;
                                }
                            }

                            Boolean isLoop = checkQidIsLoop(id);

                            boolean isJump_main_b = false;
                            if (isFind_cqIds) {
                                if (isLoop) {
                                    // navStatus_loop == -1000 also stops a loop question from
                                    // getting another entry.
                                    if (cqIds.get(cqIds.size() - 1).getCqId().equals(id) || navStatus_loop == -1000) {
                                        isJump_main_b = false;
                                    } else {
                                        isJump_main_b = true;
                                    }
                                } else {
                                    isJump_main_b = false;
                                }
                            } else {
                                isJump_main_b = true;
                            }

                            if (isJump_main_b) {
                                Map<String, OperData> operMapTemp = new HashMap<>();
                                operMapDeepCopy(operMapTemp);
                                OperMapIds omi = new OperMapIds();
                                omi.setCqId(id);
                                omi.setUuid(Utils.randomUUID());
                                omi.setOperMap(operMapTemp);
                                omi.setIsAnswer(false);
                                cqIds.add(omi);
                                currentSubjectTrackUUID = omi.getUuid();
                            }

                            // Keep only the entries before the first occurrence of id. Then append
                            // a new entry for it with a fresh uuid and operMap snapshot. Unlike
                            // the jump path above, undo is not called here.
                            if (isFind_cqIds && !isLoop) {
                                // 撤回
                                List<OperMapIds> cqIds_temp_temp = new ArrayList<>();
                                boolean isUndo = false;
                                for (OperMapIds omi : cqIds) {
                                    if (omi.getCqId().equals(id)) {
                                        isUndo = true;
                                        break;
                                    }
                                    cqIds_temp_temp.add(omi);
                                }

                                if (isUndo) {
                                    cqIds.clear();
                                    cqIds.addAll(cqIds_temp_temp);
                                }

                                // 重新加入本题记录
                                Map<String, OperData> operMapTemp = new HashMap<>();
                                operMapDeepCopy(operMapTemp);
                                OperMapIds omi = new OperMapIds();
                                omi.setCqId(id);
                                omi.setUuid(Utils.randomUUID());
                                omi.setOperMap(operMapTemp);
                                omi.setIsAnswer(false);
                                cqIds.add(omi);
                                currentSubjectTrackUUID = omi.getUuid();
                            }
                        }

                        previousResultCqId = id;
                    }

                    // -1000 and any value above 1 reset to 0, and 1 becomes 2. So a value of 1
                    // survives exactly one more display before the next call resets it.
                    if (navStatus_loop == -1000 || navStatus_loop > 1) {
                        navStatus_loop = 0;
                    }

                    if (navStatus_loop == 1) {
                        navStatus_loop++;
                    }

                    printlnVar(id);
                    // Location state is cleared for every question shown.
                    lat = lon = isOk_map = msg_map = "";
                    gpsFailedCount = 0;

                    srcs.clear();
                    srcAdapter.notifyDataSetChanged();
                    for (int i = 0; i < cqNowData.getSrcs().size(); i++) {
                        String src = (String) cqNowData.getSrcs().get(i);
                        if (!TextUtils.isEmpty(src)) {
                            String file = CommonUtils.getQCSrcPath(this, qcNowData.getQUESTIONID(), src);
                            if (!TextUtils.isEmpty(file)) {
                                srcs.add(file);
                            }
                        }
                    }
                    srcAdapter.notifyDataSetChanged();

                    JournalData jd = new JournalData("题目跳转", id, TimeUtils.getNowTime());
                    journalDatas.add(jd);

                    // 加载界面
                    createCq(cqNowData, qcNowData);

                    if (cqNowData.getSave() != null && cqNowData.getSave().equals("1")) {
                        // With save "1", this question's first block view is recorded under its
                        // id. The merge check above treats ids in this map as already visited.
                        subjectBlockViewDataMap.put(cqNowData.getId(), blockViewDatas.get(0));
                    }

                    // 滚动到顶部并调整行高
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerScrollView.setScrollY(0);
                            setViewRowMaxHight();
                        }
                    }, 20);

                    if (qcLastData != null) {
                        qcNowData.getId().equals(qcLastData.getId());
                    }
                    qcLastData = qcNowData;

                    // Any exception, including one from a null sampleSqlData, is swallowed so the
                    // question still displays.
                    try {
                        JudgeRules.SetDefaultValue(cqViewData, this, operMap, sampleSqlData.getPersion());
                    } catch (Exception e) {
                    }

                    // 遮罩
                    try {
                        JudgeRules.MaskCheck(cqViewData, this, cqNowData, operMap);
                    } catch (Exception e) {
                    }

                    // 填充数据
                    boolean isFillQc = fillQc();

                    try {
                        JudgeRules.SetDefaultValue_defaultValueFirst(cqViewData, this, operMap, sampleSqlData.getPersion());
                    } catch (Exception e) {
                    }

                    pDialog_wait_dismiss();

                    // 需要定位且还没有定位结果时不自动跳转
                    if (TextUtils.isEmpty(cqViewData.getGetGpsRelation())
                            && cqNowData.getGetGps().equals("true") && (resultCqData == null || TextUtils.isEmpty(resultCqData.getGps()))) {
                        return;
                    }

                    if (resultCqData == null) {
                        return;
                    }

                    if (!isFillQc) {
                        return;
                    }

                    // Only a return call that passes every guard above moves on by itself.
                    if (isReturn) {
                        LogUtils.logD("AnswerActivity", "随机题目返回");
                        nextQuestion(false);
                    }
                } else {
                    pDialog_wait_dismiss();
                    // On a jump to an id that is not found, go back before showing the message.
                    if (isJump) {
                        previousQuestion(false, false, false);
                    }

                    Toast.makeText(this, String.format(getString(R.string.not_find_cq), id), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the first result with this id, or null if none exists.
     */
    private ResultCqData findSample(String id) {
        ResultCqData sample = null;
        for (ResultCqData rcd : resultCqDatas) {
            if (rcd.getId().equals(id)) {
                sample = rcd;
                break;
            }
        }
        return sample;
    }

    /**
     * True only when the question is flagged isMain "1". An unknown id gives false. The outer loop
     * continues after a match, and a true result is never reset.
     */
    private Boolean checkQidIsLoop(String qid) {
        Boolean result = false;
        for (QcData qcData : app.qcDatas) {
            for (CqData cqData : qcData.getCq()) {
                if (cqData.getId().equals(qid)) {
                    if (cqData.getIsMain() != null && cqData.getIsMain().equals("1")) {
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Every message leads to nextQuestion(true), whatever its what value. The handler is bound to
     * the thread that builds the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LogUtils.logD("AnswerActivity", "handler 下一题");
            nextQuestion(true);
        }
    };

    boolean isOver = false;
    String lat = "", lon = "";
    String isOk_map = "", msg_map = "";
    int gpsFailedCount = 0;

    /**
     * findCq sets this to 1 for the begin page, 2 for a question and 3 for the end page.
     */
    int defaultQcLocation = 1;
}
