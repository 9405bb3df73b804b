/*
 * Turns a list of question-number entries into adapter rows and styles each row by the entry's
 * answer status. The list passed to the constructor is kept by reference, so a caller that changes
 * it must then notify the adapter before rows refresh. getView inflates a row only when no
 * recycled view is offered and keeps the row's TextView in a holder attached as the view's tag. It
 * then rebinds text, color and background for the requested position.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenix.data.QuestionNumberData;
import com.alvenix.iscore.R;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    List<QuestionNumberData> questionNumberDatas;
    LayoutInflater inflater;
    Context context;

    public NavigationAdapter(Context context, List<QuestionNumberData> questionNumberDatas) {
        inflater = LayoutInflater.from(context);
        this.questionNumberDatas = questionNumberDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return questionNumberDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the looked-up TextView so that a recycled row skips findViewById; it is stored on the
     * row through setTag.
     */
    class ViewHolder {
        TextView numberTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_question_number, null);
            holder.numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionNumberData data = questionNumberDatas.get(position);
        holder.numberTextView.setText(data.getId());
        // Status 0, 1 and 2 each pick a matching text color and background drawable. Any other
        // value sets neither, so a recycled row keeps the styling of the entry it last showed.
        if (data.getStatus() == 0) {
            holder.numberTextView.setTextColor(context.getResources().getColor(R.color.green));
            holder.numberTextView.setBackgroundResource(R.drawable.answer_ok);
        } else if (data.getStatus() == 1) {
            holder.numberTextView.setTextColor(context.getResources().getColor(R.color.answer_no));
            holder.numberTextView.setBackgroundResource(R.drawable.answer_no);
        } else if (data.getStatus() == 2) {
            holder.numberTextView.setTextColor(context.getResources().getColor(R.color.answer_break));
            holder.numberTextView.setBackgroundResource(R.drawable.answer_break);
        }

        return convertView;
    }
}
