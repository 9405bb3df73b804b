package com.alvenix.iscore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.quarono.exception.NoteException;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperData;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerActivity extends BaseActivity {
	// 父布局
	LinearLayout contentLayout;
	
	TextView noteTextView;// 注意事项
	TextView cqTitleTextView;// 标题
	TextView indexCqTextView;// 题序号
	

	List<BlockViewData> blockViewDatas;// 版块view

	SrcAdapter srcUpLoadAdapter;
	List<String> upLoadSrcs = new ArrayList<String>();
	
	Map<String,OperData> operMap = new HashMap<String, OperData>();

	/**
	 * Sources handed in for the question named by cqId. fillQc moves them into upLoadSrcs once and
	 * then empties this list.
	 */
	List<String> tempUpLoadSrcs = new ArrayList<String>();
	
	CqData cqNowData;//当前这道题目的数据
	CqViewData cqViewData;//当前这道题目经过操作后的数据

	String isOk_map="";
	String msg_map="";
	
	ResultCqData resultCqData;// 保存本地答案的

	String cqId;


	/**
	 * Restores a saved answer into the views built by createCq. Returns true only when the saved
	 * record matched the layout block by block and cell by cell.
	 */
	private boolean fillQc(){
		
		LogUtils.logI("AnswerActivity", resultCqData == null ? "fillQc,resultCqData=空":"fillQc,resultCqData=有值");
		
		if (resultCqData != null) {
			// 有保存记录，先填充定位
			if(!TextUtils.isEmpty(resultCqData.getGps())){
	        	// Marks a location as present and keeps the saved GPS text for the map fields.
	        	isOk_map="true";
	        	System.out.println("2,resultCqData.getGps():" + resultCqData.getGps());
	        	msg_map=resultCqData.getGps();
	        }
			
			LogUtils.logI("AnswerActivity", "fillQc,resultCqData.getId()>>>cqId " + resultCqData.getId() + " / " + cqId + ",cqViewData.getBlock().size():" + cqViewData.getBlock().size());
			
			// A record for the question named by cqId takes the sources handed in through
			// tempUpLoadSrcs. Clearing them afterwards keeps a second call from adding them twice.
			// Any other record rebuilds the list from its stored comma lists.
			if (resultCqData.getId().equals(cqId)) {
				// 当前题目才需要加载临时传递出来的src
				System.out.println("tempUpLoadSrcs.size() = " + tempUpLoadSrcs.size());
				upLoadSrcs.addAll(tempUpLoadSrcs);
				
				tempUpLoadSrcs.clear();
			}else{
				// 不是当前题目的话，将本地保存的记录拿出来，填充srcs
		        String pic = resultCqData.getPic();
		        String video = resultCqData.getVideo();
		        String record = resultCqData.getRecord();
		        
		        String[] pics = pic.split (",");
		        String[] videos = video.split (",");
		        String[] records = record.split (",");
		        
		        // Empty pieces are skipped, so "a.jpg,,b.jpg" adds two sources and an empty field
		        // adds none.
		        for (int i = 0; i < pics.length; i++) {
		        	if (!TextUtils.isEmpty (pics[i])) {
		        		upLoadSrcs.add(pics[i]);
		        	}
				}
		        
		        for (int i = 0; i < videos.length; i++) {
		        	if (!TextUtils.isEmpty (videos[i])) {
		        		upLoadSrcs.add(videos[i]);
		        	}
				}
		        
		        for (int i = 0; i < records.length; i++) {
		        	if (!TextUtils.isEmpty (records[i])) {
		        		upLoadSrcs.add(records[i]);
		        	}
				}
			}
			
			srcUpLoadAdapter.notifyDataSetChanged();
	       
			// Media sources and the GPS text are loaded before this structure check, so they stay
			// in place even when the saved answer is rejected.
			if (cqViewData.getBlock().size() != resultCqData.getBlock()
					.size()) {
				// 不给填充其中某一部分，既不是这份答案了
				return false;
			}
			
			for (int i = 0; i < cqViewData.getBlock().size(); i++) {
				// A saved answer is applied only when every block has the same row and column
				// count as the one on screen. The first mismatch returns false and leaves the
				// remaining cells as they are.
				if (cqViewData.getBlock().get(i).getCol() != Integer
						.valueOf(resultCqData.getBlock().get(i)
								.getCol())) {
					// 不给填充其中某一部分，既不是这份答案了
					return false;
				}
				if (cqViewData.getBlock().get(i).getRow() != Integer
						.valueOf(resultCqData.getBlock().get(i)
								.getRow())) {
					// 不给填充其中某一部分，既不是这份答案了
					return false;
				}

				BlockViewData blockViewData = cqViewData.getBlock().get(i);

				ResultBlockData resultBlockData = null;
				resultBlockData = resultCqData.getBlock().get(i);

				LogUtils.logI("AnswerActivity", "fillQc,blockViewData.getCellViewData().size() " + blockViewData.getCellViewData().size() + " / ,resultBlockData.getEntry().size():" + resultBlockData.getEntry().size());
				
				if (blockViewData.getCellViewData().size() != resultBlockData
						.getEntry().size()) {
					// 不给填充其中某一部分，既不是这份答案了
					return false;
				}
				for (int j = 0; j < blockViewData.getCellViewData().size(); j++) {
					CellViewData cellData = null;
					cellData = blockViewData.getCellViewData().get(j);// 指定要填充的cell
					ResultCellData resultCellData = null;
					
					resultCellData = resultBlockData.getEntry().get(j);
					
					LogUtils.logI("AnswerActivity", "resultBlockData.getRand_map>>>>>:" + resultBlockData.getRand_map() + ",getCellPosition_random:" + cellData.getCellPosition_random());
					
					// With a rand_map the cells are shown shuffled, so each cell reads the saved
					// entry at its own random position instead of at j. For example, a cell at j =
					// 0 with random position 2 takes entry 2. With a null or empty map, entry j is
					// used.
					if (resultBlockData.getRand_map() == null
							|| resultBlockData.getRand_map().equals("")) {
						resultCellData = resultBlockData.getEntry().get(j);
					}else{
						resultCellData = resultBlockData
								.getEntry().get(cellData.getCellPosition_random());
					}
					
					
					if (cellData.getCellAttr().trim().equals("editText")) {
						EditText edi = (EditText) cellData.getView();
						edi.setText(resultCellData.getTextInputContent());
						// The mask check runs after the saved value is set, so a cell with
						// isMaskHide "1" always ends up empty whatever was saved.
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							edi.setText("");
						}
					} else if (cellData.getCellAttr().trim().equals("radio")) {
						ImageView radioImageView = (ImageView) cellData
								.getRadioView();
						cellData.setRadioSelected(resultCellData
								.getRadioSelected());
						// Only "0" counts as unselected; any other saved value shows the radio as
						// checked.
						if (resultCellData.getRadioSelected().equals("0")) {
							radioImageView
									.setImageResource(R.drawable.sample_un_check);
							cellData.setIsValueNotChange("0");
						} else {
							radioImageView
									.setImageResource(R.drawable.sample_check);
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							radioImageView
							.setImageResource(R.drawable.sample_un_check);
							cellData.setIsValueNotChange("0");
							cellData.setRadioSelected("0");
						}
					} else if (cellData.getCellAttr().trim().equals("option")) {
						Spinner spinner = (Spinner) cellData.getView();
						ArrayAdapter adapter = (ArrayAdapter) spinner
								.getAdapter();
						int pos = Integer.valueOf(resultCellData
								.getOptionSelected());
						// An index outside the adapter falls back to the first item. With an empty
						// adapter the spinner is left untouched.
						if (adapter.getCount() > 0 && pos >= 0
								&& pos < adapter.getCount()) {
							spinner.setSelection(pos, false);
						} else {
							if (adapter.getCount() > 0) {
								spinner.setSelection(0, false);
							}
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							spinner.setSelection(0, false);
						}
					} else if (cellData.getCellAttr().trim().equals("check")) {
						CheckBox checkBox = (CheckBox) cellData
								.getView();
						String checked = resultCellData.getCheckSelected();
						if (checked != null && checked.equals("1")) {
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							checkBox.setChecked(false);
						}
					} else if (cellData.getCellAttr().trim().equals("date")) {
						TextView textView = (TextView) cellData
								.getView();
						textView.setText(

						resultCellData.getTextInputContent()

						);
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					} else if (cellData.getCellAttr().trim()
							.equals("time")) {
						final TextView textView = (TextView) cellData
								.getView();
						textView.setText(
								resultCellData.getTextInputContent());
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					}else if(cellData.getCellAttr().trim().equals("checkBoxSort")){
						
						final CheckBox checkBox = (CheckBox) cellData
								.getView();
						
						cellData.setCheckSortSelected(resultCellData.getCheckSortSelected());

						// An empty saved value leaves the checkbox as it was rather than
						// unchecking it.
						if (!TextUtils.isEmpty(

						resultCellData.getCheckSortSelected())

						) {
							checkBox.setChecked(true);
						}
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							if(checkBox.isChecked()){//达到取消的目的
								checkBox.setChecked(false);
							}
						}
						
					}
					else if(cellData.getCellAttr().trim().equals("intInput")) {
						EditText editText = (EditText) cellData.getView();
						editText.setText(resultCellData.getTextInputContent());
					    if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
					    	editText.setText("");
						}
					}
					else if(cellData.getCellAttr().trim().equals("doubleInput")) {
						EditText editText = (EditText) cellData.getView();
						editText.setText(resultCellData.getTextInputContent());
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
						    	editText.setText("");
							}
					}
					else if(cellData.getCellAttr().trim().equals("numberInput")) {
						TextView textView = (TextView) cellData
								.getView();
						textView.setText( resultCellData.getTextInputContent());
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							 textView.setText("");
							}
					}
					else if(cellData.getCellAttr().trim().equals("url")) {
						// The url cell's text lives in its radio view, and the mask never clears
						// it.
						TextView textView = (TextView) cellData
								.getRadioView();
						textView.setText(resultCellData.getTextInputContent());
					}
				}
			}
			return true;
		}else{
			
			// Without a saved record, pending sources are merged only for the question named by
			// cqId.
			if (cqNowData.getId().equals(cqId)) {
				// 当前题目才需要加载临时传递出来的src
				upLoadSrcs.addAll(tempUpLoadSrcs);
				srcUpLoadAdapter.notifyDataSetChanged();
				
				tempUpLoadSrcs.clear();
			}
			
			//没有保存记录，开始初始化：如果是隐藏的话，显示为空
			for (int i = 0; i < cqViewData.getBlock().size(); i++) {
				BlockViewData blockViewData = cqViewData.getBlock().get(i);
				
				for (int j = 0; j < blockViewData.getCellViewData().size(); j++) {
					CellViewData cellData =  blockViewData.getCellViewData().get(j);// 指定要填充的cell
					
					if (cellData.getCellAttr().trim().equals("editText")) {
						EditText edi = (EditText) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							edi.setText("");
						}
					} else if (cellData.getCellAttr().trim().equals("radio")) {
						ImageView radioImageView = (ImageView) cellData.getRadioView();

						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							radioImageView
							.setImageResource(R.drawable.sample_un_check);
							cellData.setIsValueNotChange("0");
							cellData.setRadioSelected("0");
						}
					} else if (cellData.getCellAttr().trim().equals("option")) {
						Spinner spinner = (Spinner) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							spinner.setSelection(0, false);
						}
					} else if (cellData.getCellAttr().trim().equals("check")) {
						CheckBox checkBox = (CheckBox) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							checkBox.setChecked(false);
						}
					} else if (cellData.getCellAttr().trim().equals("date")) {
						TextView textView = (TextView) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					} else if (cellData.getCellAttr().trim().equals("time")) {
						final TextView textView = (TextView) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							textView.setText("");
						}
					}else if(cellData.getCellAttr().trim().equals("checkBoxSort")){
						final CheckBox checkBox = (CheckBox) cellData.getView();
						if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							if(checkBox.isChecked()){//达到取消的目的
								checkBox.setChecked(false);
							}
						}
					}else if(cellData.getCellAttr().trim().equals("intInput")) {
						EditText editText = (EditText) cellData.getView();
					    if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
					    	editText.setText("");
						}
					} else if(cellData.getCellAttr().trim().equals("doubleInput")) {
						EditText editText = (EditText) cellData.getView();
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
						    	editText.setText("");
							}
					} else  if(cellData.getCellAttr().trim().equals("numberInput")) {
						TextView textView = (TextView) cellData.getView();
						 if (cellData.getIsMaskHide()!=null&&cellData.getIsMaskHide().equals("1")) {
							 textView.setText("");
							}
					}
				}
			}
		}
		
		// Reached only when there is no saved record. False here means nothing was restored,
		// though masked cells were still reset.
		return false;
	}


	/**
	 * Rebuilds the whole question view from cqData, replacing the previous cqViewData and
	 * blockViewDatas.
	 */
	private void createCq( final CqData cqData, QcData qcData) { 
		if (blockViewDatas != null) {
			blockViewDatas.clear();
			blockViewDatas = null;
		}
		if (cqViewData != null) {
			cqViewData = null;
		}
		

		upLoadSrcs.clear();
		// The adapter is told right after the clear so it never shows sources from the previous
		// question.
		srcUpLoadAdapter.notifyDataSetChanged();
		
		/* 清空布局 */
		contentLayout.removeAllViews();

		cqViewData = new CqViewData();
		/* 当前cq备注 */
	
		if (!TextUtils.isEmpty(cqData.getNoteHint())
				&& cqData.getNoteHint().equals("1")) {
			noteTextView.setText(cqData.getNote());
			noteTextView.setTextColor(getResources().getColor(
					R.color.red_press));
		} else {
			noteTextView.setText(cqData.getNote());
			noteTextView.setTextColor(getResources().getColor(
					R.color.black_press));
		}
		
	
		if (TextUtils.isEmpty(cqData.getNote())) {
			noteTextView.setVisibility(View.GONE);
		}else{
			noteTextView.setVisibility(View.VISIBLE);
		}
		
		

		/* 当前题目统一编号 */
		String subPublicSum = JudgeRules.subjectContentReplace(AnswerActivity.this, operMap, cqData.getTitle());
		
		// Shown as the id, a colon, then the title after variable replacement, e.g. "12:" followed
		// by the text.
		cqTitleTextView.setText(cqData.getId()+":"+subPublicSum);

		/* 当前题目序号 */
		indexCqTextView.setText(CommonUtils.indexCq(cqData, qcData));

		cqViewData.setQcId(qcData.getId());
		cqViewData.setId(cqData.getId());
		cqViewData.setTitle(cqData.getTitle());
		cqViewData.setGroupId(cqData.getGroupId());
		blockViewDatas = new ArrayList<BlockViewData>();
		cqViewData.setBlock(blockViewDatas);
		
		cqViewData.setGetGps(cqData.getGetGps());
		cqViewData.setGetPic(cqData.getGetPic());
		cqViewData.setGetVideo(cqData.getGetVideo());
		cqViewData.setGetRecord(cqData.getGetRecord());
		cqViewData.setGetFromPic(cqData.getGetFromPic());
		
		cqViewData.setGetGpsRelation(cqData.getGetGpsRelation());
		cqViewData.setGetPicRelation(cqData.getGetPicRelation());
		cqViewData.setGetVideoRelation(cqData.getGetVideoRelation());
		cqViewData.setGetRecordRelation(cqData.getGetRecordRelation());
		cqViewData.setGetFromPicRelation(cqData.getGetFromPicRelation());
		
		cqViewData.setGroup(cqData.getGroup());
		
		cqViewData.setGetPicCondition(cqData.getGetPicCondition());
		cqViewData.setGetVideoCondition(cqData.getGetVideoCondition());
		cqViewData.setGetRecordCondition(cqData.getGetRecordCondition());
		cqViewData.setGetFromPicCondition(cqData.getGetFromPicCondition());
		cqViewData.setGetGpsCondition(cqData.getGetGpsCondition());
		
		String blockCount =cqData.getBlockCount();
		String rootdata = qcData.getROOTDATA();
		// A blockCount other than empty or "1" names an entry in operMap. Its int value is how
		// many times the whole block set is built, so a value of 3 with two blocks builds six
		// blocks.
		if(!TextUtils.isEmpty(blockCount)&&!blockCount.equals("1")){//随机n个版块
			
			// When this check returns true nothing is built, and blockCount stays unset in
			// cqViewData.
			if(JudgeRules.isBlockCountCheck(AnswerActivity.this, blockCount, operMap)){
				return;
			}
			
			int count = operMap.get(blockCount).getIntValue();
			
			cqViewData.setBlockCount(""+count);
			
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < cqData.getBlock().size(); j++) {
					BlockData blockData = cqData.getBlock().get(j);
					
					if(JudgeRules.isVariableBlock(AnswerActivity.this, blockData)){
						return;
					}
					
					try {
						setMergeRowValue(blockData);
						
						String rand_map="";
						
						if (resultCqData != null) {
							if (resultCqData.getBlock().size()>0) {
								// The rand_map comes from the saved block with the same source
								// index j, so every repetition of a block reuses the same shuffle.
								if(resultCqData.getBlock().get(j).getRand_map()!=null){
									rand_map=resultCqData.getBlock().get(j).getRand_map();
								}
							}
						}
						
						// The repeat index i is passed both as the block position and as the
						// result index, while the single-pass branch passes -1.
						JudgeRules.createBlock(qcData.getQUESTIONID(),AnswerActivity.this, contentLayout,
								blockViewDatas,//最外临时版块view数据集合
								blockData,//当前版块原始数据
								operMap,//聚合
								i,//第几个随机版块
								i,//转换结果集存放的idx
								onClickListener, R.id.danxuan_uid,
								R.id.answerBg, R.id.duoxuan_uid, R.id.edi_uid,
								true,
								onCheckedChangeListener, onSelectItemListener, rootdata,R.id.table_cq_tag,onTouchListener,rand_map,textWatcher);
					} catch (NoteException e) {
						// A NoteException stops the build. Blocks already added stay in
						// contentLayout, and blockCount is not set.
						e.printStackTrace();
						return;
					}
				}
			}
		}else{
			
			for (int i = 0; i < cqData.getBlock().size(); i++) {//版块
				try {
					final BlockData blockData = cqData.getBlock().get(i);
					
					setMergeRowValue(blockData);
					
					String rand_map="";
					
					if (resultCqData != null) {
						if (resultCqData.getBlock().size()>0) {
							if(resultCqData.getBlock().get(i).getRand_map()!=null){
								rand_map=resultCqData.getBlock().get(i).getRand_map();
							}
						}
					}
					
					JudgeRules.createBlock(qcData.getQUESTIONID(),AnswerActivity.this, contentLayout, 
							blockViewDatas, //最外临时版块view数据集合
							blockData,//当前版块原始数据
							operMap,//聚合
							i,//第几个版块
							-1,//转换结果集存放的idx
							onClickListener, R.id.danxuan_uid,
							R.id.answerBg, R.id.duoxuan_uid, R.id.edi_uid,
							true,
							onCheckedChangeListener, onSelectItemListener, rootdata,R.id.table_cq_tag,onTouchListener,rand_map,textWatcher);
					
				
					// Merged-cell replacement happens only in the single-pass branch, after the
					// block's views exist.
					replaceMergerCell(blockData);//将item覆盖
				} catch (NoteException e) {
					e.printStackTrace();
					return;
				}
			}
			
			// Set only after every block was built without error.
			cqViewData.setBlockCount("1");
		}

	}

	// 将第一个版块中每一行非输入类cell的高度统一为该行最大测量高度
	private void setViewRowMaxHight(){
		if (blockViewDatas.size() == 0) {
			return;
		}
		
		// Only the first block is evened out.
		int row = blockViewDatas.get(0).getRow(); 
		int col = blockViewDatas.get(0).getCol();
		List<CellViewData> cellViewDatas = blockViewDatas.get(0)
				.getCellViewData();
		for (int i = 0; i < row; i++) {
			int maxHeight = 0;
			for (int j = 0; j < col ; j++) {
				// Cells are stored row by row, so with col = 3 the cell at row 1, column 2 is at
				// index 1 * 3 + 2 = 5.
				int idx = i * col + j;
				// Measured heights are 0 until the views have been measured, so this only has an
				// effect after layout.
				int currHeight = cellViewDatas.get(idx).getView().getMeasuredHeight();
				
				if (maxHeight < currHeight) {
					maxHeight = currHeight;
				}
				
				LogUtils.logI("AnswerActivity", "idx:"+idx+",maxHight:"+maxHeight+",height:"+currHeight);
			}

			for (int j = 0; j < col; j++) {
				CellViewData cellData = cellViewDatas.get(i * col + j);
				
				// Input and url cells keep their own height; only the others are stretched to the
				// row's tallest cell.
				if (!cellData.getCellAttr().equals("editText")&&!cellData.getCellAttr().equals("intInput")
						&&!cellData.getCellAttr().equals("doubleInput")&&!cellData.getCellAttr().equals("numberInput")
						&&!cellData.getCellAttr().equals("url")) {
					// The cast requires each cell view's parent to be a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cellData.getView()
							.getLayoutParams();
					params.height = maxHeight;
					cellData.getView().setLayoutParams(params);
				}

			}
		}
	}

}
