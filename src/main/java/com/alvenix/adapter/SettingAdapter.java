/*
 * Lists notices as settings rows with title, notice id and time, each title carrying an icon on
 * its left. The constructor loads and sizes both icons once. getView puts dealDrawabl, built from
 * the read drawable, beside every title. Rows are recycled through a holder tagged on each
 * inflated view.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenix.data.NoticeData;
import com.alvenix.iscore.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    List<NoticeData> noticeDatas;
    LayoutInflater inflater;
    Context context;
    Drawable dealDrawabl, unDealDrawabl;

    public SettingAdapter(Context context, List<NoticeData> noticeDatas) {
        inflater = LayoutInflater.from(context);
        this.noticeDatas = noticeDatas;
        this.context = context;

        // setCompoundDrawables, unlike its intrinsic-bounds variant, uses the bounds as given and
        // shows nothing without them. That is why each drawable's bounds are set from its minimum
        // size.
        dealDrawabl = context.getResources().getDrawable(R.drawable.read);

        dealDrawabl.setBounds(0, 0, dealDrawabl.getMinimumWidth(), dealDrawabl.getMinimumHeight());
        unDealDrawabl = context.getResources().getDrawable(R.drawable.un_read);

        unDealDrawabl.setBounds(0, 0, unDealDrawabl.getMinimumWidth(), unDealDrawabl.getMinimumHeight());
    }

    /**
     * Child views are found once per inflated row and kept on it with setTag.
     */
    class ViewHolder {
        TextView titleTextView, idTextView, timeTextView;
        ImageView leftImageView;
    }

    @Override
    public int getCount() {
        return noticeDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_setting, null);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.idTextView = (TextView) convertView.findViewById(R.id.idTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.leftImageView = (ImageView) convertView.findViewById(R.id.leftImageView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NoticeData data = noticeDatas.get(position);
        holder.titleTextView.setText(data.getTITLE());
        holder.idTextView.setText(data.getNOTICEID());

        // A null or empty time becomes an empty string, so a recycled row does not keep an earlier
        // notice's time.
        if (TextUtils.isEmpty(data.getTime())) {
            holder.timeTextView.setText("");
        } else {
            holder.timeTextView.setText(data.getTime());
        }
        // The icon is set on every bind, in the left slot, with none above, to the right or below.
        holder.titleTextView.setCompoundDrawables(dealDrawabl, null, null, null);

        return convertView;
    }
}
