/*
 * Builds the cells of a form row at runtime. Each static method creates the Android views for one
 * kind of entry: a label, a text field, a radio-style option, a checkbox, an image, a drop-down, a
 * date field or a server-fetch block. It styles them from the EntryData background colour, font
 * colour, bold flag and alignment, adds them to the caller's LinearLayout, and returns the view or
 * CellViewData the caller must keep to read or update later. Most cells use width 0 plus a weight,
 * so sibling cells split the row in proportion. CellPositionData is set as a view tag so the
 * caller's shared click, touch and selection listeners can tell which cell fired. The methods keep
 * no state of their own, and they call equals directly on the EntryData style strings, so those
 * strings must be non-null, with empty meaning unset.
 */
package com.alvenix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.iscore.ZoomImageActivity;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.EntryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawView {

	/**
	 * Replaces the target's layout params with new wrap-content LinearLayout params, so any weight
	 * or fixed size set earlier is lost. The margins are raw pixels.
	 */
	public static void setMargin(View target, int left, int top, int right, int bottom){
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT );
		tvLp.setMargins(left, top, right, bottom);
		target.setLayoutParams( tvLp );
	}

	
	/**
	 * Adds a 2-pixel-wide, full-height gray divider. It only reads as a line inside a horizontal
	 * parent.
	 */
	public static void drawVerticalLine(Context context, LinearLayout parent)
	{
		View separate = new View(context);
		separate.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		separate.setBackgroundColor(context.getResources().getColor(R.color.gray_press));
		parent.addView(separate);
	}
	
	/**
	 * The horizontal counterpart: a full-width divider 2 pixels high, for stacking between rows in
	 * a vertical parent.
	 */
	public static void drawHorizontalLine(Context context, LinearLayout parent){
		View separate = new View(context);
		separate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		separate.setBackgroundColor(context.getResources().getColor(R.color.gray_press));
		parent.addView(separate);
	}
	
	/**
	 * Builds a read-only label. Text colour defaults to black_press and is replaced only when
	 * fontColor is non-empty. Color.parseColor throws IllegalArgumentException on a string it
	 * cannot parse, and nothing here catches it.
	 */
	public static View drawTextView(Context context, LinearLayout parent, String text, float weight,
			EntryData entryData){
		TextView tv1 = new TextView(context);
		
		String bgcolor = entryData.getBgcolor();
		// An empty bgcolor leaves the view with no background, so the parent's background shows
		// through.
		if(!bgcolor.equals("")){
			tv1.setBackgroundColor(Color.parseColor(bgcolor));
		}
		
		tv1.setTextColor(context.getResources().getColor(R.color.black_press));
		String fontColor = entryData.getFontColor();
		if(!fontColor.equals("")){
			tv1.setTextColor(Color.parseColor(fontColor));
		}
		
		String bold = entryData.getFontBold();
		if(bold.equals("true")){
			tv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		// Only "center", "right" and "left" change gravity; any other value keeps the TextView
		// default of top-left.
		String align = entryData.getAlign();
		if(align.equals("center")){
			tv1.setGravity(Gravity.CENTER);
		}else if(align.equals("right")){
			tv1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}else if(align.equals("left")){
			tv1.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
		}
		
		tv1.setText(text);
		tv1.setTextSize(16);
		tv1.setPadding(5, 10, 5, 10);
		// Width 0 with a weight makes the parent divide its free width by weight. For example,
		// cells with weights 1 and 3 get 25% and 75% of the row.
		LinearLayout.LayoutParams tvLp1 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT,
			    weight);
		tv1.setLayoutParams(tvLp1);
		parent.addView(tv1);
		return tv1;
	}
	
	
	/**
	 * The EditText is wrapped in its own LinearLayout, which carries the row weight, background
	 * and alignment. The EditText itself is returned so callers can read and set its text
	 * directly.
	 */
	public static View DrawEditText(Context context, LinearLayout parent, float weight,
			EntryData entryData, boolean bUserEditable, String isPercent, View.OnTouchListener touchListener, CellPositionData subCpd, 
			TextWatcher textWatcher){
		
		EditText et = new EditText(context);
		// Removing the background drops the default underline, so the field looks like a plain
		// table cell.
		et.setBackgroundDrawable(null);
		LinearLayout.LayoutParams tvLp2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT,
			    weight);
		// Inside the wrapper the EditText again has width 0 and a weight, so it takes whatever
		// width the optional "(%) " suffix leaves free.
		et.setLayoutParams(tvLp2);
		et.setEnabled(bUserEditable);
		
		// The position tag and touch-mode focus are set only when a touch listener is given.
		// Without one, the view's tag stays unset.
		if(touchListener != null){
			et.setTag(subCpd);
			et.setOnTouchListener(touchListener);
			et.setFocusableInTouchMode(true);
		}
		
		
		String inputType = entryData.getInputType();
		
		// Only "number" is recognised; any other inputType keeps the default text keyboard.
		if(inputType.equals("number")){
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		
		
		LinearLayout llSub = new LinearLayout(context);
		llSub.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		llSub.setLayoutParams(lp);
		llSub.setGravity(Gravity.CENTER);
		llSub.addView(et);
		
		
		// Only an isPercent of exactly "1" appends the suffix label. It takes the entry's font
		// colour and bold flag but not its background, which comes from the wrapper.
		if(isPercent != null){
			if(isPercent.equals("1")){
				TextView tv2 = new TextView(context);
				tv2.setGravity(Gravity.CENTER);
				tv2.setText("(%) ");
				tv2.setTextSize(18);
				llSub.addView(tv2);
				
				String fontColor = entryData.getFontColor();
				if(!fontColor.equals("")){
					tv2.setTextColor(Color.parseColor(fontColor));
				}
				
				String bold = entryData.getFontBold();
				if(bold.equals("true")){
					tv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}	
			}
		}
		
		// The wrapper is attached before it is styled. The style calls still apply because they
		// all run before the view is first drawn.
		parent.addView(llSub);
		
		String bgcolor = entryData.getBgcolor();
		if(!bgcolor.equals("")){
			llSub.setBackgroundColor(Color.parseColor(bgcolor));
		}
		
		String fontColor = entryData.getFontColor();
		if(!fontColor.equals("")){
			et.setTextColor(Color.parseColor(fontColor));
		}
		
		String bold = entryData.getFontBold();
		if(bold.equals("true")){
			et.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		
		// Alignment is set as the wrapper's gravity, so it positions the field and suffix inside
		// the cell rather than the text inside the EditText.
		String align = entryData.getAlign();
		if(align.equals("center")){
			llSub.setGravity(Gravity.CENTER);
		}else if(align.equals("right")){
			llSub.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}else if(align.equals("left")){
			llSub.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		
		if(textWatcher != null){
			et.addTextChangedListener(textWatcher);
		}
		
		return et;
	}
	
	
	/**
	 * Builds a radio-style option without a RadioButton. The tap target is a clickable wrapper
	 * that holds an unchecked icon and a label. The wrapper's id is the group number and its tag
	 * is cpd, so the shared click listener can find the option and its siblings. The returned
	 * CellViewData pairs the wrapper and entry with the entry's must-answer value, an empty
	 * string, "0", and the icon view, so the caller can swap the icon on selection.
	 */
	public static CellViewData drawRadioButton(Context context, LinearLayout parent, float weight, 
			View.OnClickListener clickListener, CellPositionData cpd, int group, 
			EntryData entryData, Map<String, OperData> voarList){
		LinearLayout llSub = new LinearLayout(context);
		llSub.setId(group);
		
		llSub.setOrientation(LinearLayout.HORIZONTAL);
		llSub.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		llSub.setLayoutParams(lp);
		llSub.setOnClickListener(clickListener);
		llSub.setTag(cpd);
		// Padding of 50 pixels above and below makes the whole cell, not just the small icon, an
		// easy touch target.
		llSub.setPadding(0, 50, 0, 50);	
		
		
		String bgcolor = entryData.getBgcolor();
		if(!bgcolor.equals("")){
			llSub.setBackgroundColor(Color.parseColor(bgcolor));
		}
		
		String align = entryData.getAlign();
		if(align.equals("center")){
			llSub.setGravity(Gravity.CENTER);
		}else if(align.equals("right")){
			llSub.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}else if(align.equals("left")){
			llSub.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	
		ImageView iv3= new ImageView(context);
		iv3.setImageResource(R.drawable.sample_un_check);
		
		TextView tv2 = new TextView(context);
		tv2.setGravity(Gravity.CENTER);
		// The option text goes through JudgeRules.subjectContentReplace with the variable map
		// before display, rather than being shown raw.
		tv2.setText(JudgeRules.subjectContentReplace(context, voarList, entryData.getRadioContent()));
		tv2.setTextColor(context.getResources().getColor(R.color.black_press));
		String fontColor = entryData.getFontColor();
		if(!fontColor.equals("")){
			tv2.setTextColor(Color.parseColor(fontColor));
		}
		
		String bold = entryData.getFontBold();
		if(bold.equals("true")){
			tv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		llSub.addView(iv3);
		llSub.addView(tv2);
		
		parent.addView(llSub);
		
		return new CellViewData(llSub, entryData, entryData.getAskMust(), "", "0", iv3);
	}
	
	/**
	 * Returns the CheckBox itself, not its wrapper. The tag and touch listener are set together,
	 * only when a listener is supplied, and styling is applied after the wrapper joins the parent.
	 */
	public static View drawCheckBox(Context context, LinearLayout parent, float weight, EntryData entryData, boolean bUserEditable, View.OnTouchListener checkboxTouchListener, CellPositionData subcpd, Map<String, OperData> voarList){
		LinearLayout llSub = new LinearLayout(context);
		llSub.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		llSub.setGravity(Gravity.CENTER);

		CheckBox et = new CheckBox(context);
		et.setEnabled(bUserEditable);
		
		String checkboxcontent = entryData.getCheckContent();
		// Like the radio label, the checkbox text goes through JudgeRules.subjectContentReplace
		// with voarList before display.
		et.setText(JudgeRules.subjectContentReplace(context, voarList, checkboxcontent));
		llSub.addView(et);
		
		if(checkboxTouchListener != null){
			et.setTag(subcpd);
			et.setOnTouchListener(checkboxTouchListener);
		}
		

		parent.addView(llSub);
		
		String bgcolor = entryData.getBgcolor();
		if(!bgcolor.equals("")){
			llSub.setBackgroundColor(Color.parseColor(bgcolor));
		}
		
		String align = entryData.getAlign();
		if(align.equals("center")){
			llSub.setGravity(Gravity.CENTER);
		}else if(align.equals("right")){
			llSub.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}else if(align.equals("left")){
			llSub.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		
		
		String fontColor = entryData.getFontColor();
		if(!fontColor.equals("")){
			et.setTextColor(Color.parseColor(fontColor));
		}
		
		String bold = entryData.getFontBold();
		if(bold.equals("true")){
			et.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		return et;
	}
	
	//multiple choice question radio display
	public static View drawCheckBoxSort(Context context, LinearLayout parent, float weight, CellPositionData subcpd, 
			boolean bUserEditable, CompoundButton.OnCheckedChangeListener oncheckboxlistener, View.OnTouchListener checkboxTouchListener){
		
		
		// Creates a bare RadioButton with no text and no EntryData styling. Unlike drawCheckBox,
		// the position tag is always set, because the checked-change listener is always attached
		// and needs the tag to identify the cell.
		LinearLayout llSub = new LinearLayout(context);
		llSub.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		llSub.setGravity(Gravity.CENTER);
		
		RadioButton et = new RadioButton(context);
		et.setEnabled(bUserEditable);
		
		et.setTag(subcpd);
		llSub.addView(et);
		et.setOnCheckedChangeListener(oncheckboxlistener);
		parent.addView(llSub);
		
		// The touch listener is optional and is added after the view is already in the parent.
		if(checkboxTouchListener != null){
			et.setOnTouchListener(checkboxTouchListener);
		}

		return et;
	}
	
	
	/**
	 * The wrapper is always added to the parent, even when no image loads, so the row keeps this
	 * column. In that case the returned ImageView is simply empty.
	 */
	public static View drawImageView(int cellWidth, String questionId, Context context, LinearLayout parent, float weight, String imageUrl){
		
		ImageView iv2 = new ImageView(context);
		
		LinearLayout llSub = new LinearLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		llSub.setLayoutParams(lp2);
		llSub.setGravity(Gravity.CENTER);
		
		llSub.addView(iv2);
		
		if(!TextUtils.isEmpty(imageUrl)){
			// The stored image reference is resolved to a local path by CommonUtils.getQCSrcPath
			// using the question id. The bitmap is read only when that path is non-empty and the
			// file exists.
			String src = CommonUtils.getQCSrcPath(context, questionId, imageUrl);
			if(!TextUtils.isEmpty(src)){
				LogUtils.logI("isorc_global_tag", "drawImageView:" + src);
				
				File file = new File(src);
				
				if(file.exists()){
					try {
						// Any exception while reading or sizing the bitmap is caught in the catch
						// below. The image then stays empty and a short toast is shown.
						Bitmap bm = Utils.readBitMap(context, src);
						// The width is the caller's cellWidth in pixels. The height scales with
						// the bitmap's aspect ratio: a 600x400 bitmap in a 300-pixel cell gives
						// 300/600*400 = 200. The float cast matters, because integer 300/600 would
						// give 0.
						int posterWidth = cellWidth;
						// scale the height so the image keeps its aspect ratio at the given width
						float posterHeight = (float)posterWidth /bm.getWidth() * bm.getHeight();
						
						iv2.setImageBitmap(bm);
						// The ImageView matches the wrapper's width, and its height is the
						// computed pixel value truncated to an int.
						iv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)posterHeight));
						iv2.setPadding(10, 10, 10, 10);
						// Tapping the image opens ZoomImageActivity with the resolved file path in
						// the "path" extra.
						iv2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(context, ZoomImageActivity.class);  
					            //传值            
					            mIntent.putExtra("path", src);                  
					            //启动intent对应的Activity  
					           context.startActivity(mIntent);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "加载图片出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
		
		parent.addView(llSub);
		
		return iv2;
	}
	
	/**
	 * Builds an optional label and a Spinner in one wrapper. The option list comes from one of
	 * three sources: the dataRelation lookup, all static options, or the first optionNum static
	 * options. Before the adapter is built, a value found in the lookup preselects an item, and
	 * the lookup path is written into subcpd's remark.
	 */
	public static View drawSpinner(Context context, LinearLayout parent, float weight, EntryData entryData, 
			boolean bUserEditable, AdapterView.OnItemSelectedListener adapterListenner, Map<String, OperData> voarList, String clientIP, 
			CellPositionData subcpd, View.OnTouchListener spinnerTouchListener){
		LinearLayout llSub = new LinearLayout(context);
		llSub.setOrientation(LinearLayout.HORIZONTAL);
		llSub.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		llSub.setGravity(Gravity.CENTER);
		
		
		TextView tvSep1 = new TextView(context);
		tvSep1.setGravity(Gravity.CENTER);
		// With no option name, the label stays in the wrapper with empty text.
		if(TextUtils.isEmpty(entryData.getOptionName())){
			tvSep1.setText("");
		}else{
			tvSep1.setText(JudgeRules.subjectContentReplace(context, voarList, entryData.getOptionName()));
		}
		tvSep1.setTextSize(18);
		tvSep1.setTextColor(context.getResources().getColor(R.color.black_press));
		
		
		llSub.addView(tvSep1);
		
		String fontColor = entryData.getFontColor();
		if(!fontColor.equals("")){
			tvSep1.setTextColor(Color.parseColor(fontColor));
		}
		
		String bold = entryData.getFontBold();
		if(bold.equals("true")){
			tvSep1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		// Starts empty and is set only when optionNum is empty. A selection of -1 means no item is
		// preselected.
		String dataRelation = "";
		
		int selection = -1;
		
		
		// A null option list is treated as empty. The options are copied so that later clear and
		// insert calls never change the entry's own list.
		List<String> items = entryData.getOption();
		if(items == null){
			items = new ArrayList<String>();
		}
		List<String> optionItemList = new ArrayList<String>();
	    for (String item : items) {
	    	optionItemList.add(item);
	    }
	    
	    String optionNumString = entryData.getOptionNum();
	    if(TextUtils.isEmpty(optionNumString)){
	    	// Takes this branch only when optionNum is empty. The dataRelation string is parsed by
	    	// JudgeRules.judgeOptionVariable into a root name, variables and an answer.
	    	dataRelation = entryData.getDataRelation();
	    	if(!TextUtils.isEmpty(dataRelation)){
    			List<String> variableList = JudgeRules.judgeOptionVariable(dataRelation);
				
				for(String varItem : variableList){
					LogUtils.logI("isorc_global_tag", "dataRelation variable: " + varItem);
				}
    			
    			// first entry is the root, last entry is the user's answer, the ones between are the variables
    			if(variableList.size() >= 2){
    				List<String> values = new ArrayList<String>();
    				
    				// Reads the inner entries, indices 1 to size-2. For [root, a, b, answer] the
    				// loop looks up a and b in voarList, and it stops at the first variable it
    				// cannot find.
    				for(int i = 0; i < variableList.size() - 2; i++){
    					if(voarList.containsKey(variableList.get(i + 1))){
    						String value = OperData.getVariableStr(voarList.get(variableList.get(i + 1)));
    						values.add(value);
    					}else{
    						LogUtils.logE("isorc_global_tag", "data relation cann't find variale(" + variableList.get(i + 1) + ") value!!!!");
    						break;
    					}
    				}
    				
    				// Continues only when every inner variable was found. With just [root,
    				// answer], the loop reads nothing and an empty value list still passes.
    				if(values.size() == variableList.size() - 2){
    					// Static options are dropped. The list is then passed to getQC_RootData
    					// and read afterwards as the option list, only when that call returns
    					// true.
    					optionItemList.clear();
						if(JudgeRules.getQC_RootData(clientIP, variableList, values, optionItemList)){
		    				String userAnswer = variableList.get(variableList.size() - 1);
		    				// No placeholder is inserted on this path, so option indexes map
		    				// straight to spinner positions. An answer of "?" never preselects,
		    				// and if several items match, the last one wins.
		    				for(int i = 0; i < optionItemList.size(); i++){
		    					if(!userAnswer.equals("?") && userAnswer.equals(optionItemList.get(i))){
		    						selection = i;
		    					}
		    				}
		    				
		    				// Joins the root and the variable values with dots, for example root R
		    				// with values x and y gives "R.x.y". This is stored as subcpd's
		    				// remark, so subcpd must be non-null here.
		    				String fullPath = String.format("%s", variableList.get(0));
		    				
		    				for(int i = 0; i < values.size(); i++){
		    					fullPath = String.format("%s.%s", fullPath, values.get(i));
		    				}
		    				subcpd.setRemark(fullPath);
		    				LogUtils.logE("isorc_global_tag", "remark remark remark, remark:" + fullPath);
						}
    				}
    			}
	    	}else{
	    		// With no dataRelation, all static options are shown behind a placeholder at index
	    		// 0, which is added only when there is at least one option.
	    		if(optionItemList.size() > 0)
    				optionItemList.add(0, "请选择");
	    	}
		}else{
			try{
				// A non-numeric optionNum throws, is caught and printed, and leaves the full list.
				// The count only trims when it is below the item count: 5 items with optionNum 3
				// keep the first three, and optionNum 7 keeps all five.
				int optionNum = Integer.valueOf(optionNumString).intValue();
				if(optionNum < items.size()){
					optionItemList.clear();
					for(int i = 0; i < optionNum; i++){
						optionItemList.add(items.get(i));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	    	// The placeholder goes in front of the trimmed or full list, shifting every real
	    	// option up by one position.
	    	if(optionItemList.size() > 0)
				optionItemList.add(0, "请选择");
		}
    	
	    // The spinner also has width 0 and a weight inside the wrapper, so it fills the width the
	    // label leaves.
	    Spinner spinner= new Spinner(context);
	    spinner.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
	    // simple_list_item_1 shows the closed spinner and simple_spinner_dropdown_item shows the
	    // open list. Both come from the platform and bind plain strings.
	    ArrayAdapter<String> adapter1= new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, optionItemList);
	    adapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter1);
	
		spinner.setEnabled(bUserEditable);
		
		if(spinnerTouchListener != null)
			spinner.setOnTouchListener(spinnerTouchListener);
		
		if(adapterListenner != null){
			spinner.setOnItemSelectedListener(adapterListenner);	
		}
		
		// Preselects only a found answer that is still within range, and passes false so the
		// change is not animated.
		if(selection != -1 && selection < optionItemList.size()){
			spinner.setSelection(selection, false);
		}
		
		// The tag is always set here, even when no listeners were given, because the dataRelation
		// path may already have written the remark into subcpd.
		spinner.setTag(subcpd);
		
		llSub.addView(spinner);
		
		parent.addView(llSub);
		
		String bgcolor = entryData.getBgcolor();
		if(!bgcolor.equals("")){
			llSub.setBackgroundColor(Color.parseColor(bgcolor));
		}
		
		String align = entryData.getAlign();
		if(align.equals("center")){
			llSub.setGravity(Gravity.CENTER);
		}else if(align.equals("right")){
			llSub.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}else if(align.equals("left")){
			llSub.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		
		return spinner;
	}
	
	
	/**
	 * Builds a tappable text cell. Its click listener, tag and valueBtnId id let the shared
	 * listener recognise it and write the chosen value back into it.
	 */
	public static View drawDateView(Context context, LinearLayout parent, String text, float weight, View.OnClickListener valueListener, 
			CellPositionData subcpd, int valueBtnId, View.OnTouchListener dateviewTouchListener, EntryData entryData){
				
		TextView tvDate = new TextView(context);
		tvDate.setText(text);
		
		tvDate.setTextSize(18);
		tvDate.setPadding(5, 10, 5, 10);
		tvDate.setTextColor(context.getResources().getColor(R.color.black_press));
		
				
		LinearLayout.LayoutParams tvLp5 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT,
			    weight);
				tvDate.setLayoutParams(tvLp5);
				tvDate.setOnClickListener(valueListener);
				tvDate.setTag(subcpd);
				tvDate.setId(valueBtnId);
							
				// Left alignment is the default. A "center", "right" or "left" align value from
				// the entry replaces it below.
				tvDate.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				
				parent.addView(tvDate);
				
				if(dateviewTouchListener != null)
					tvDate.setOnTouchListener(dateviewTouchListener);
				
				String bgcolor = entryData.getBgcolor();
				if(!bgcolor.equals("")){
					tvDate.setBackgroundColor(Color.parseColor(bgcolor));
				}
				
				String fontColor = entryData.getFontColor();
				if(!fontColor.equals("")){
					tvDate.setTextColor(Color.parseColor(fontColor));
				}
				
				String bold = entryData.getFontBold();
				if(bold.equals("true")){
					tvDate.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
				
				
				
				String align = entryData.getAlign();
				if(align.equals("center")){
					tvDate.setGravity(Gravity.CENTER);
				}else if(align.equals("right")){
					tvDate.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}else if(align.equals("left")){
					tvDate.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				
				return tvDate;
	}
	
	/**
	 * Builds a vertical block with a fetch button, a fixed red notice and an empty status line.
	 * The wrapper and the button share the click listener and tag, but only the button carries
	 * valueBtnId, so the listener can tell the two kinds of tap apart by id. The returned
	 * CellViewData holds the status TextView so the caller can show the fetch result there.
	 */
	public static CellViewData drawURLView(Context context, LinearLayout parent, float weight, View.OnClickListener valueListener, 
			CellPositionData subcpd, int valueBtnId, EntryData entryData){
		LinearLayout llTopSub = new LinearLayout(context);
		llTopSub.setOrientation(LinearLayout.VERTICAL);
		llTopSub.setGravity(Gravity.CENTER);
		llTopSub.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		llTopSub.setOnClickListener(valueListener);
		llTopSub.setTag(subcpd);
		llTopSub.setPadding(0, 30, 0, 30);	
			
		
		
		Button btnLoad = new Button(context);
		// The button caption is fixed Chinese text; it does not come from EntryData.
		btnLoad.setText("获取信息");
		
		btnLoad.setOnClickListener(valueListener);
		btnLoad.setTag(subcpd);
		btnLoad.setId(valueBtnId);
		
		btnLoad.setBackgroundResource(R.drawable.xml_bt_yellow);
		btnLoad.setTextColor(context.getResources().getColor(R.color.green));
		btnLoad.setPadding(0, 5, 0, 5);
		LinearLayout.LayoutParams tvLp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Side margins of 20 pixels keep the full-width button off the cell edges, and a 10-pixel
		// bottom gap separates it from the notice.
		tvLp1.setMargins(20, 0, 20, 10);
		btnLoad.setLayoutParams(tvLp1);
		
		
		TextView tvPrompt = new TextView(context);
		
		
		tvPrompt.setGravity(Gravity.LEFT);
		tvPrompt.setText("提示:本题需要连接服务器获取相关信息,请确认网络正常,以及答题后,点击【获取信息】执行操作");
		tvPrompt.setTextColor(context.getResources().getColor(R.color.red));
		tvPrompt.setPadding(20, 10, 20, 10);
		
		
		// The status line starts empty. Its left and right padding match the notice so the two
		// lines align.
		TextView tvStatus = new TextView(context);
		
		tvStatus.setGravity(Gravity.LEFT);
		tvStatus.setTextColor(context.getResources().getColor(R.color.black_press));
		tvStatus.setPadding(20, 10, 20, 0);
		
		llTopSub.addView(btnLoad);
		llTopSub.addView(tvPrompt);
		llTopSub.addView(tvStatus);
		
		parent.addView(llTopSub);
		
		return new CellViewData(llTopSub, entryData, entryData.getAskMust(), 
				"", "0", tvStatus);
	}

}
