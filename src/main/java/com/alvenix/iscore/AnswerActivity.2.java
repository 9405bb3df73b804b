package com.alvenix.iscore;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.TimeUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerActivity extends BaseActivity  {
    String cqId;
    String photoPath;
    List<String> upLoadSrcs = new ArrayList<String>();
    List<String> srcs = new ArrayList<String>();

    List<JournalData> journalDatas = new ArrayList<JournalData>();
    QcData qcNowData;
    CqData cqNowData;
    CqViewData cqViewData;

    TextView tempUrlTextView;

    PopupWindow popupWindow;

    ResultCqData resultCqData;
    /**
     * Values for relation variables that do not start with "?C", keyed by variable name.
     */
    Map<String, OperData> operMap = new HashMap<>();

    List<String> tempUpLoadSrcs = new ArrayList<>();

    /**
     * Set once the user accepts whole-session recording.
     */
    boolean isStartrecord = false;

    /**
     * Any message posted here moves to the next question, whatever its what value.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.logD("AnswerActivity","handler 下一题");
            nextQuestion(true);
        }
    };


    /**
     * Opens the tapped source with the whole srcs list, so the position i must index srcs as the
     * adapter shows it.
     */
    AdapterView.OnItemClickListener onSrClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String src = srcs.get(i);
            CommonUtils.showSrc(AnswerActivity.this, view, src, srcs);
        }
    };

    /**
     * Ranks "checkBoxSort" cells in the order they are checked. A newly checked cell gets one more
     * than the highest rank in its block. For example, existing ranks "1" and "3" give the new
     * cell "4". Unchecking does not clear the rank here.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                CellPositionData cellPositionData = (CellPositionData)buttonView.getTag();
                BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData.getBlockPosition());
                CellViewData cellViewData = blockViewData.getCellViewData().get(cellPositionData.getCellPosition());
                // A cell that already has a rank keeps it, so re-checking does not renumber it.
                if (!TextUtils.isEmpty(cellViewData.getCheckSortSelected()))
                    return;

                int sort = 0;
                for (CellViewData cellViewData1:blockViewData.getCellViewData()) {
                    if (!cellViewData1.getCellAttr().equals("checkBoxSort"))
                        continue;
                    String selectSort = cellViewData1.getCheckSortSelected();
                    // Empty ranks are skipped, and non-numeric ranks are logged and skipped, so
                    // they never raise the maximum.
                    if (TextUtils.isEmpty(selectSort)) continue;
                    try {
                        int tempSort = Integer.valueOf(selectSort);
                        if (tempSort>sort)
                            sort = tempSort;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sort = sort+1;
                cellViewData.setCheckSortSelected(""+sort);
            }
        }
    };

    /**
     * Drives dependent option cells. The spinner that changed only gets its font styling. Every
     * other option cell in the same block rebuilds its entries from its dataRelation, using the
     * current values of the cells and variables that relation names.
     */
    AdapterView.OnItemSelectedListener onSelectItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                Spinner spinner = (Spinner)adapterView;
                if (spinner.getSelectedItem() != null) {
                    spinner.getSelectedItem().toString();
                }
                TextView textView = (TextView)view;
                CellPositionData cellPositionData_o = (CellPositionData)(spinner.getTag());
                BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData_o.getBlockPosition());
                List<CellViewData> cellViewDatas = blockViewData.getCellViewData();
                for (CellViewData cellViewData1:cellViewDatas) {
                    if (cellViewData1.getCellAttr().equals("option")) {
                        CellPositionData cellPositionData = (CellPositionData)(cellViewData1.getView().getTag());
                        if (cellPositionData_o.getCellPosition() == cellPositionData.getCellPosition()) {
                            if (!cellViewData1.getFontColor().equals("")) {
                                textView.setTextColor(Color.parseColor(cellViewData1.getFontColor()));
                            }
                            if (cellViewData1.getFontBold().equals("true")) {
                                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }
                            LogUtils.logI("AnswerActivity", "onItemSelected,fontColor:"+cellViewData1.getFontColor()+",fontBold:"+cellViewData1.getFontBold());
                            // The changed spinner's own relation is not re-evaluated, only the
                            // other option cells.
                            continue;
                        }
                        String dataRelation = cellViewData1.getDataRelation();
                        Spinner spinner1 = (Spinner)cellViewData1.getView();
                        LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,dataRelation: " + dataRelation);
                        List<String> variables = JudgeRules.judgeOptionVariable(dataRelation);
                        for (String str:variables) {
                            LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,dataRelation variable: " + str);
                        }
                        // The relation must split into at least a name and a selected value. Index
                        // 0 is the name, the last entry is the preset selection, and the entries
                        // in between are the inputs.
                        if (variables.size() >= 2) {
                            List<String> arrStr = new ArrayList<>();
                            // Only the middle entries are resolved. For [R, ?C3, X, 2] the loop
                            // visits indices 1 and 2 ("?C3" and "X").
                            for (int m = 0; m < variables.size() - 2; m++) {
                                String valiable = variables.get(m+1);
                                // "?C…" names a cell. The leading "?" is dropped and "|text" is
                                // appended before the cell's displayed value is read.
                                if (valiable.startsWith("?C")) {
                                    String cellStr = valiable.substring(1);
                                    cellStr = JudgeRules.CellStr_Tranfer_CheckHasRand(cellStr, cqViewData);
                                    cellStr = String.format("%s|text", cellStr);
                                    String variableValue = JudgeRules.getViewData_OptionCell(AnswerActivity.this, cqViewData, cellStr);
                                    if (!variableValue.equals(""))
                                        arrStr.add(variableValue);
                                    else {
                                        LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,data relation cann't find variale(" + valiable + ") value!!!!");
                                        // Resolution stops at the first input with no value, so
                                        // arrStr holds only the inputs resolved before it.
                                        break;
                                    }
                                }else {
                                    if (operMap.containsKey(valiable)) {
                                        OperData operData = operMap.get(valiable);
                                        String oper = OperData.getVariableStr(operData);
                                        arrStr.add(oper);
                                    }
                                    else {
                                        LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,data relation cann't find variale(" + valiable + ") value!!!!");
                                        break;
                                    }
                                }
                            }
                            // The key is the name followed by each resolved value, joined with
                            // dots. For example, name R with values a and b gives "R.a.b".
                            String remark = String.format("%s", variables.get(0));
                            for (String str:arrStr) {
                                remark = String.format("%s.%s", remark, str);
                            }
                            LogUtils.logI("isorc_global_tag", "OnItemSelectedListener,dataRelation:"+dataRelation+",remark:"+remark+",cellPositionData_o.getRemark():"+cellPositionData.getRemark());
                            // options were already loaded for this relation
                            if (cellPositionData.getRemark()!=null&&cellPositionData.getRemark().equals(remark)) {
                                continue;
                            }
                            // The stored key is cleared before the lookup. If the lookup fails,
                            // the same key will no longer match next time, so a reload is forced.
                            cellPositionData.setRemark("");

                            List<String> coditions = new ArrayList<>();
                            if (JudgeRules.getQC_RootData(qcNowData.getROOTDATA(), variables, arrStr, coditions)) {
                                // A preset of "?" never matches, so no preset index is chosen.
                                // Otherwise the last entry equal to the preset wins.
                                String select = variables.get(variables.size() - 1);
                                int position1 = -1;
                                for (int n = 0; n < coditions.size(); n++) {
                                    if (select.equals("?")) {
                                        continue;
                                    }
                                    if (select.equals(coditions.get(n))) {
                                        position1 = n;
                                    }
                                }
                                // The key is rebuilt the same way as above and stored, so the next
                                // selection with unchanged inputs is skipped instead of resetting
                                // the spinner.
                                remark = String.format("%s", variables.get(0));
                                for (int n = 0; n<arrStr.size(); n++) {
                                    String str = arrStr.get(n);
                                    remark = String.format("%s.%s", remark, str);
                                }

                                cellPositionData.setRemark(remark);
                                LogUtils.logI("isorc_global_tag", "OnItemSelectedListener, remark:"+remark);
                                //设置部分属性
                                ArrayAdapter arrayAdapter = (ArrayAdapter)spinner1.getAdapter();
                                // The entries are replaced in place on the existing adapter.
                                // Without a preset match, the spinner falls back to index 0.
                                arrayAdapter.clear();
                                arrayAdapter.addAll(coditions);
                                if (position1 != -1 && position1 < coditions.size()) {
                                    spinner1.setSelection(position1, false);
                                }else {
                                    spinner1.setSelection(0, false);
                                }
                                // A stored sample value takes precedence over the preset. It is
                                // applied only when it lies between 1 and size-1.
                                String sampleCell = JudgeRules.getSampleData_OptionCell(resultCqData, cellPositionData.getBlockPosition(), cellPositionData.getCellPosition());
                                if (!sampleCell.equals("")) {
                                    int selectCell = Integer.valueOf(sampleCell);
                                    if (selectCell > 0 && selectCell < coditions.size()) {
                                        spinner1.setSelection(selectCell, false);
                                    }
                                }

                                ((ArrayAdapter) spinner1.getAdapter()).notifyDataSetChanged();
                            } else {
                                // When no root data matches, the spinner is emptied, or filled
                                // with whatever the lookup left in coditions.
                                ArrayAdapter arrayAdapter = (ArrayAdapter)spinner1.getAdapter();
                                arrayAdapter.clear();
                                arrayAdapter.addAll(coditions);
                                ((ArrayAdapter) spinner1.getAdapter()).notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * what 1 is success and what 2 is failure. Both put msg.obj in tempUrlTextView, so obj must be
     * non-null and the view must already be set. Other values are ignored.
     */
    Handler handler_Http = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int HTTP_REQ_SUC_MSG = 0x01;
            final int HTTP_REQ_FAIL_MSG = 0x02;

            Toast toast;
            switch (msg.what) {
                case HTTP_REQ_SUC_MSG:
                    toast = Toast.makeText(AnswerActivity.this, "获取信息成功,请认真核对信息", Toast.LENGTH_SHORT);
                    toast.show();
                    tempUrlTextView.setText(msg.obj.toString());
                    break;
                case HTTP_REQ_FAIL_MSG:
                    toast = Toast.makeText(AnswerActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    toast.show();
                    tempUrlTextView.setText(msg.obj.toString());
                    break;
            }
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Handles a single-answer block on touch-down: before the touched cell takes its
            // value, every other cell in the same row ("h") or column ("v") is reset. It always
            // returns false, so the touched view still gets the event and handles it itself.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                CellPositionData cellPositionData = (CellPositionData)view.getTag();
                // Multi-answer blocks are left alone, with a max of 0 meaning no limit: max 0 with
                // min of 1 or more, max above 1, or max and min both 0. Only a max that is nonzero
                // and not above 1 goes on to the clearing code.
                BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData.getBlockPosition());
                //0为无限制
                if ((blockViewData.getMaxQuestion()==0 && blockViewData.getMinQuestion()>=1)
                        || (blockViewData.getMaxQuestion()!=0 && blockViewData.getMaxQuestion()>1) ) {
                    return false;
                }else if (blockViewData.getMaxQuestion()==0 && blockViewData.getMinQuestion()==0) {
                    return false;
                }

                // Row mode. With 4 columns, touching cell 9 gives row 9/4 = 2, so cells 8 to 11
                // are reset and cell 9 is skipped. Cell lists are row-major, so the position is
                // col*row + col.
                if (blockViewData.getChoose().equals("h")) {
                    int row = cellPositionData.getCellPosition()/blockViewData.getCol();
                    int col = 0;
                    for (;col < blockViewData.getCol(); col++) {
                        int position = blockViewData.getCol()*row + col;
                        CellViewData cellViewData = blockViewData.getCellViewData().get(position);
                        // The touched cell is found by comparing tag positions. A cell whose view
                        // has no tag is always reset.
                        if (cellViewData.getView().getTag() != null) {
                            CellPositionData cellPositionData_o = (CellPositionData) cellViewData.getView().getTag();
                            if (cellPositionData.getCellPosition() == cellPositionData_o.getCellPosition()) {
                                continue;
                            }
                        }
                        if (cellViewData.getCellAttr().trim().equals("radio")) {
                            ImageView imageView = (ImageView)cellViewData.getRadioView();
                            imageView.setImageResource(R.drawable.sample_un_check);
                            cellViewData.setRadioSelected("0");
                        }else if (cellViewData.getCellAttr().trim().equals("date")||cellViewData.getCellAttr().trim().equals("time")) {
                            ((TextView)cellViewData.getView()).setText("");
                        }else if (cellViewData.getCellAttr().trim().equals("option")) {
                            // The first entry is selected only when the adapter has entries,
                            // because an empty spinner has no position 0.
                            Spinner spinner = (Spinner)cellViewData.getView();
                            int count = ((ArrayAdapter)spinner.getAdapter()). getCount();
                            if (count > 0) {
                                spinner.setSelection(0, false);
                            }
                        }else if (cellViewData.getCellAttr().trim().equals("check")) {
                            CheckBox checkBox = (CheckBox)cellViewData.getView();
                            checkBox.setChecked(false);
                        }else if (cellViewData.getCellAttr().trim().equals("checkBoxSort")) {
                            // Sort cells are RadioButtons, and their rank text is cleared along
                            // with the check. Otherwise the next rank computed in onCheckedChanged
                            // would count the cleared cell.
                            RadioButton checkBox = (RadioButton)cellViewData.getView();
                            checkBox.setChecked(false);
                            cellViewData.setCheckSortSelected("");
                        }else if (cellViewData.getCellAttr().trim().equals("editText")||
                                cellViewData.getCellAttr().trim().equals("intInput")||
                                cellViewData.getCellAttr().trim().equals("doubleInput")||
                                cellViewData.getCellAttr().trim().equals("numberInput")){
                            EditText editText = (EditText)cellViewData.getView();
                            editText.setText("");
                            editText.clearFocus();
                        }
                    }
                }else if (blockViewData.getChoose().equals("v")) {
                    // Column mode. With 4 columns, touching cell 9 gives column 9%4 = 1, so cells
                    // 1, 5, 9, … are reset for every row up to getRow().
                    int col = cellPositionData.getCellPosition() % blockViewData.getCol();
                    int row = 0;
                    for (; row < blockViewData.getRow(); row++) {
                        int position = blockViewData.getCol() * row + col;
                        CellViewData cellViewData = blockViewData.getCellViewData().get(position);
                        if (cellViewData.getView().getTag() != null) {
                            CellPositionData cellPositionData_o = (CellPositionData) cellViewData.getView().getTag();
                            if (cellPositionData.getCellPosition() == cellPositionData_o.getCellPosition()) {
                                continue;
                            }
                        }
                        // Unlike the other branches, this radio check compares the attribute
                        // without trim().
                        if (cellViewData.getCellAttr().equals("radio")) {
                            ImageView imageView = (ImageView) cellViewData.getRadioView();
                            imageView.setImageResource(R.drawable.sample_un_check);
                            cellViewData.setRadioSelected("0");
                        }else if (cellViewData.getCellAttr().trim().equals("date")||cellViewData.getCellAttr().trim().equals("time")) {
                            ((TextView)cellViewData.getView()).setText("");
                        }else if (cellViewData.getCellAttr().trim().equals("option")) {
                            Spinner spinner = (Spinner)cellViewData.getView();
                            int count = ((ArrayAdapter)spinner.getAdapter()). getCount();
                            if (count > 0) {
                                spinner.setSelection(0, false);
                            }
                        }else if (cellViewData.getCellAttr().trim().equals("check")) {
                            CheckBox checkBox = (CheckBox)cellViewData.getView();
                            checkBox.setChecked(false);
                        }else if (cellViewData.getCellAttr().trim().equals("checkBoxSort")) {
                            RadioButton checkBox = (RadioButton)cellViewData.getView();
                            checkBox.setChecked(false);
                            cellViewData.setCheckSortSelected("");
                        }else if (cellViewData.getCellAttr().trim().equals("editText")||
                                cellViewData.getCellAttr().trim().equals("intInput")||
                                cellViewData.getCellAttr().trim().equals("doubleInput")||
                                cellViewData.getCellAttr().trim().equals("numberInput")){
                            if (cellViewData.getView().getTag() != null) {
                                CellPositionData cellPositionData_o = (CellPositionData) cellViewData.getView().getTag();
                                if (cellPositionData.getCellPosition() == cellPositionData_o.getCellPosition()) {
                                    continue;
                                }
                            }
                            EditText editText = (EditText)cellViewData.getView();
                            editText.setText("");
                            editText.clearFocus();
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Confirming opens the photo picker before the popup closes. Cancel only closes the popup.
     */
    View.OnClickListener onClickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancelButton:
                    popupWindow.dismiss();
                    break;
                case R.id.sureButton:
                    openFromPhono();
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Declining whole-session recording leaves this screen. Accepting starts recording for the
     * current questionnaire and journals a "startrecord" entry with the current time.
     */
    View.OnClickListener onClickListener_wholeRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancelButton:
                    finish();
                    break;
                case R.id.sureButton:
                    popupWindow.dismiss();
                    isStartrecord = true;
                    startGlobalRecord(qcNowData.getId());
                    JournalData journalData = new JournalData("startrecord", qcNowData.getId(), TimeUtils.getNowTime());
                    journalDatas.add(journalData);
                    break;
            }
        }
    };

    /**
     * Runs after every edit. The 20 ms delay is a plain delay, not tied to any layout callback.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // re-measure row heights once the new text has been laid out
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setViewRowMaxHight();
                }
            }, 20L);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_answer);

        super.onCreate(savedInstanceState);
        // State restored after the activity was recreated. The keys must match
        // onSaveInstanceState. The saved upLoadSrcs list comes back as tempUpLoadSrcs, not
        // upLoadSrcs.
        if (savedInstanceState != null) {
            LogUtils.logI("AnswerActivity", "savedInstanceState");
            try {
                cqId = savedInstanceState.getString("cqId");
                photoPath = savedInstanceState.getString("photoPath");
                tempUpLoadSrcs = (List<String>) savedInstanceState
                        .getSerializable("upLoadSrcs");
                LogUtils.logD("AnswerActivity", "cqId = " + cqId);
                LogUtils.logD("AnswerActivity", "photoPath = " + photoPath);
                LogUtils.logD("AnswerActivity", "savedInstanceState tempUpLoadSrcs.size() = "
                        + tempUpLoadSrcs.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each request is guarded by a check on a single permission. The other permissions in the
        // array are requested only when that one is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES};
                // Distinct request codes (100009, 100010, 100011) keep the three permission
                // results apart.
                ActivityCompat.requestPermissions(this, permissions, 100009);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
                ActivityCompat.requestPermissions(this, permissions, 100010);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE)!= PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{Manifest.permission.FOREGROUND_SERVICE};
                ActivityCompat.requestPermissions(this, permissions, 100011);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            LogUtils.logD("AnswerActivity", "onSaveInstanceState");
            // photoPath is saved only when it is non-empty, and cqId only once a questionnaire is
            // loaded. After a restore, either one can be null.
            if (!TextUtils.isEmpty(photoPath)) {
                LogUtils.logD("AnswerActivity", "photoPath save");
                outState.putString("photoPath", photoPath);
            }
            // The whole upload list is saved on every call, even when it is empty.
            outState.putSerializable("upLoadSrcs", (Serializable) upLoadSrcs);
            if (cqNowData != null) {
                LogUtils.logD("AnswerActivity", "save cqId = " + cqNowData.getId());
                outState.putString("cqId", cqNowData.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
