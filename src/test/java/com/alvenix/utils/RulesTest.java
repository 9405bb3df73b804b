/*
 * Builds one three-block question from JSON with Gson and draws it through JudgeRules.createBlock
 * into an Activity's layout. The tests then drive the drawn views the way an interviewer would, by
 * clicking radios, typing the age and ticking checks. Each test calls JudgeRules, OperUtils or
 * LogicUtils and checks the returned flag, the views' visibility, the variables in operMap or the
 * latest toast. setUp gives each test a fresh activity, an empty operMap and freshly drawn views.
 * A test that redraws keeps the same operMap, so variables set earlier stay in force.
 */
package com.alvenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvenix.data.OperData;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the answer screen rests on, on a question built from the qc.data classes and drawn
 * the way AnswerActivity.createCq draws it.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Block 1: radios 是/否 (one per column); block 2: age, required, 18 to 99; block 3: 1 to 2 checks. */
    private static final String QUESTION = "{\"id\":\"Q1\",\"title\":\"您今年{?age}岁\",\"action\":\"\","
            + "\"maskRow\":\"?hide\",\"maskRowType\":\"1\",\"block\":["
            + "{\"title\":\"\",\"row\":\"2\",\"col\":\"1\",\"colWidth\":[1],\"choose\":\"v\",\"minQuestion\":\"1\",\"maxQuestion\":\"1\","
            + "\"entry\":[{\"cellAttr\":\"radio\",\"radioContent\":\"是\"},{\"cellAttr\":\"radio\",\"radioContent\":\"否\"}]},"
            + "{\"title\":\"\",\"row\":\"1\",\"col\":\"2\",\"colWidth\":[1,2],\"choose\":\"h\",\"minQuestion\":\"0\",\"maxQuestion\":\"0\","
            + "\"entry\":[{\"cellAttr\":\"text\",\"textContent\":\"年龄\"},"
            + "{\"cellAttr\":\"intInput\",\"inputType\":\"number\",\"askMust\":\"true\",\"min\":\"18\",\"max\":\"99\"}]},"
            + "{\"title\":\"\",\"row\":\"3\",\"col\":\"1\",\"colWidth\":[1],\"choose\":\"v\",\"minQuestion\":\"1\",\"maxQuestion\":\"2\","
            + "\"entry\":[{\"cellAttr\":\"check\",\"checkContent\":\"甲\",\"askMust\":\"false\"},"
            + "{\"cellAttr\":\"check\",\"checkContent\":\"乙\",\"askMust\":\"false\"},"
            + "{\"cellAttr\":\"check\",\"checkContent\":\"丙\",\"askMust\":\"false\"}]}]}";

    Activity activity;
    CqData cqData;
    CqViewData cq;
    /**
     * Variables by name, such as "?age", passed to the rule calls: Assignment and SetMask write
     * it, while isLogic, MaskCheck and the text replacement read it.
     */
    Map<String, OperData> operMap;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        operMap = new HashMap<>();
        cqData = new Gson().fromJson(QUESTION, CqData.class);
        cq = draw(cqData);
    }

    /** Draws the question's blocks into a layout, as AnswerActivity.createCq does. */
    private CqViewData draw(CqData data) throws Exception {
        LinearLayout layout = new LinearLayout(activity);
        // Each call sets a new layout as the content, so a redraw replaces the old views rather
        // than adding to them.
        activity.setContentView(layout);
        CqViewData view = new CqViewData();
        List<BlockViewData> blocks = new ArrayList<>();
        view.setBlock(blocks);
        view.setId(data.getId());
        final CqViewData[] self = {view};
        // Radio clicks go to JudgeRules.clickRadio with the question view, which keeps one choice
        // per column, as the first test shows.
        View.OnClickListener radioClick = v -> JudgeRules.clickRadio(v, self[0]);
        for (int i = 0; i < data.getBlock().size(); i++) {
            BlockData block = data.getBlock().get(i);
            // i is the block's zero-based position; the toasts name it one-based, so block index 2
            // is reported as 第3块.
            JudgeRules.createBlock("Q", activity, layout, blocks, block, operMap, i, -1, radioClick,
                    0, 1, 2, 3, true, null, null, "", 4, (v, e) -> false, "", null);
        }
        return view;
    }

    private CellViewData cell(int block, int index) {
        // Block and cell indexes are zero-based, in the order createBlock stores the cells: in the
        // two-column block, index 1 is the age input, and in the one-column blocks the index is
        // the row.
        return cq.getBlock().get(block).getCellViewData().get(index);
    }

    private void typeAge(String text) {
        ((EditText) cell(1, 1).getView()).setText(text);
    }

    private void check(int... rows) {
        for (int r : rows) {
            ((CheckBox) cell(2, r).getView()).setChecked(true);
        }
    }

    private boolean askMust() {
        return JudgeRules.judgeAskMust(cq, activity, operMap);
    }

    @Test
    public void jumpConditionFollowsTheChosenRadio() {
        // A1's action in the seed questionnaire: ?nosmoke=B1,C2.1;if(?nosmoke==1)gotoA3
        cell(0, 1).getView().performClick(); // 否
        // Assignment returns false when it succeeds and true on failure. B1,C2.1 is block 1, row
        // 2, column 1, which is the 否 radio, so ?nosmoke==1 holds while 否 is chosen.
        assertFalse(JudgeRules.Assignment(activity, operMap, cq, "?nosmoke=B1,C2.1", false, null));
        assertTrue(OperUtils.isLogic(activity, "?nosmoke==1", operMap));

        cell(0, 0).getView().performClick(); // 是: one choice per column, so 否 is cleared
        assertEquals("0", cell(0, 1).getRadioSelected());
        assertFalse(JudgeRules.Assignment(activity, operMap, cq, "?nosmoke=B1,C2.1", false, null));
        assertFalse(OperUtils.isLogic(activity, "?nosmoke==1", operMap));

        // operands combine left to right: (false && false) || true
        typeAge("30");
        JudgeRules.Assignment(activity, operMap, cq, "?age=B2,C1.2", false, null);
        assertFalse(OperUtils.isLogic(activity, "?nosmoke==1&&?age<18", operMap));
        assertTrue(OperUtils.isLogic(activity, "?nosmoke==1&&?age<18||?age>=30", operMap));
    }

    @Test
    public void numberRangeAndChoiceCounts() {
        cell(0, 0).getView().performClick();
        // A radio and one check are chosen first, so only the age input decides the results that
        // follow.
        check(0);

        typeAge("17");
        assertFalse(askMust());
        assertEquals("输入的数不能小于18", ShadowToast.getTextOfLatestToast());
        typeAge("100");
        assertFalse(askMust());
        assertEquals("输入的数不能大于99", ShadowToast.getTextOfLatestToast());
        // 018 lies in range but is still refused as an integer, so a leading zero is not accepted.
        typeAge("018");
        assertFalse(askMust());
        assertEquals("请输入整数值", ShadowToast.getTextOfLatestToast());
        // The required input left empty gives the incomplete-answer toast rather than a range
        // message.
        typeAge("");
        assertFalse(askMust());
        assertEquals("答案不完整，请作答", ShadowToast.getTextOfLatestToast());
        typeAge("18");
        assertTrue(askMust());

        // Three ticks exceed the block's maxQuestion of 2.
        check(1, 2);
        assertFalse(askMust());
        assertEquals("第3块每列最多选择2项", ShadowToast.getTextOfLatestToast());
        for (int r = 0; r < 3; r++) {
            ((CheckBox) cell(2, r).getView()).setChecked(false);
        }
        // No ticks falls below its minQuestion of 1.
        assertFalse(askMust());
        assertEquals("第3块每列至少选择1项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unrankedSortCellLeavesTheOtherChecksInForce() throws Exception {
        // A one-cell checkBoxSort block is put in front, which shifts the others by one. With
        // nothing answered, the toast names the radio block, now 第2块, so the sort cell with no
        // ranking does not end the check early.
        cq = draw(new Gson().fromJson(QUESTION.replace("\"block\":[", "\"block\":[{\"title\":\"\",\"row\":\"1\",\"col\":\"1\",\"colWidth\":[1],"
                + "\"choose\":\"v\",\"minQuestion\":\"0\",\"maxQuestion\":\"0\",\"entry\":[{\"cellAttr\":\"checkBoxSort\"}]},"), CqData.class));
        assertFalse(askMust());
        assertEquals("第2块每列至少选择1项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maskHidesTheRowAndItsCount() throws Exception {
        // SetMask also returns false on success. After setmask(?hide,1) the variable holds 2, and
        // MaskCheck, given the question whose maskRow is ?hide, hides the radio block's second row
        // and marks it with IsMaskHide "1".
        assertFalse(JudgeRules.SetMask(activity, operMap, cq, "setmask(?hide,1)", false, null));
        assertEquals(2, operMap.get("?hide").getIntValue());
        JudgeRules.MaskCheck(cq, activity, cqData, operMap);

        assertEquals(View.VISIBLE, cell(0, 0).getView().getVisibility());
        assertEquals(View.GONE, cell(0, 1).getView().getVisibility());
        assertEquals("1", cell(0, 1).getIsMaskHide());
        // the radio column holds a hidden cell, so its "choose one" count is not asked
        typeAge("40");
        check(0);
        assertTrue(askMust());

        assertFalse(JudgeRules.ClearMask(activity, operMap, cq, "clearmask(?hide)", false, null));
        assertEquals(0, operMap.get("?hide").getIntValue());
        // ClearMask sets ?hide to 0. The views are then drawn again and MaskCheck is rerun on
        // them, so the second row shows and the radio column's count is asked once more.
        cq = draw(cqData);
        JudgeRules.MaskCheck(cq, activity, cqData, operMap);
        assertEquals(View.VISIBLE, cell(0, 1).getView().getVisibility());
        // The new views are empty, so the age and the tick are entered again.
        typeAge("40");
        check(0);
        assertFalse(askMust());
        assertEquals("第1块每列至少选择1项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void variablesReplacedInTextsAndSums() throws Exception {
        typeAge("30");
        // B2,C1.2 is block 2, row 1, column 2, which is the age input, so ?age takes 30 and
        // subjectContentReplace puts it into the title's {?age}.
        assertFalse(JudgeRules.Assignment(activity, operMap, cq, "?age=B2,C1.2", false, null));
        assertEquals("您今年30岁", JudgeRules.subjectContentReplace(activity, operMap, cqData.getTitle()));

        // Multiplication binds first: with ?age at 30 this is 30+10=40, not 70; the next line
        // shows brackets going first, (30*2)+1=61.
        assertFalse(JudgeRules.Assignment(activity, operMap, cq, "?next=?age+5*2", false, null));
        assertEquals("40", OperData.getVariableStr(operMap.get("?next")));
        assertEquals(61.0, new LogicUtils().resolveOperation(activity, "(?age*2)+1", operMap), 0.0);
        // Inside quotes the {?age} reference is still replaced, giving the string 张30.
        assertFalse(JudgeRules.Assignment(activity, operMap, cq, "?name='张{?age}'", false, null));
        assertEquals("张30", operMap.get("?name").getStringValue());

        // an unknown variable stays in the text, and the interviewer is told
        assertEquals("共{?n}人", JudgeRules.subjectContentReplace(activity, operMap, "共{?n}人"));
        assertEquals("表达式({?n})有误：定义的变量(?n)找不到！)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void negationsAndNegativeValuesCompute() throws Exception {
        LogicUtils logic = new LogicUtils();
        // a negated number is an operand where it stands; a '!' before a bracket negates the bracket
        assertEquals(2.0, logic.operation("!0+1"), 0.0);
        assertEquals(1.0, logic.operation("(!(0))&1"), 0.0);
        assertEquals(2.0, logic.operation("2*!(0)"), 0.0);

        // a negative value compares as itself, not as the unused slot's 0
        OperData.add_Or_Update_OperData(operMap, OperData.type_int, "?d", -5, 0, "");
        OperData.add_Or_Update_OperData(operMap, OperData.type_double, "?e", 0, -1.5, "");
        assertTrue(OperUtils.isLogic(activity, "?d==-5.0", operMap));
        // The int ?d is compared with a double literal, and -5 >= -1.0 is false.
        assertFalse(OperUtils.isLogic(activity, "?d>=-1.0", operMap));
        assertTrue(OperUtils.isLogic(activity, "?e<0.0", operMap));
    }

    @Test
    public void malformedExpressionsAreReported() {
        // A failing Assignment returns true and reports by toast: an unknown variable on the
        // right, a block past the third, or a row past the second of block 1.
        assertTrue(JudgeRules.Assignment(activity, operMap, cq, "?c=?zz+1", false, null));
        assertEquals("找不到变量：?zz", ShadowToast.getTextOfLatestToast());
        assertTrue(JudgeRules.Assignment(activity, operMap, cq, "?c=B4,C1.1", false, null));
        assertEquals("赋值失败，变量?c找不到第4块", ShadowToast.getTextOfLatestToast());
        assertTrue(JudgeRules.Assignment(activity, operMap, cq, "?c=B1,C3.1", false, null));
        assertEquals("赋值失败，变量?c找不到第1块第3行", ShadowToast.getTextOfLatestToast());
        // An empty name fails too, and none of these four failures created ?c.
        assertTrue(JudgeRules.Assignment(activity, operMap, cq, "=5", false, null));
        assertFalse(operMap.containsKey("?c"));

        OperData.add_Or_Update_OperData(operMap, OperData.type_int, "?a", 3, 0, "");
        // A chained comparison, a trailing operator and an unknown variable each make isLogic
        // false instead of throwing; the last line shows that ?a==3 on its own holds.
        assertFalse(OperUtils.isLogic(activity, "?a==3==3", operMap));
        assertFalse(OperUtils.isLogic(activity, "?a==3&", operMap));
        assertFalse(OperUtils.isLogic(activity, "?b==3", operMap));
        assertTrue(OperUtils.isLogic(activity, "?a==3", operMap));
    }
}
