/*
 * Shows call records in a list with one row per record, holding a name, a time, a fixed call icon
 * and a checked or unchecked mark taken from the record's checked flag. Rows are recycled through
 * the view-holder pattern: a holder is built once for each inflated row and kept in that row's
 * tag.
 */
package com.telvevik.call.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.call.model.CallRecord;
import com.telvevik.call.res.R;

public class CallLogAdapter extends BaseListAdapter<CallRecord> {

    public CallLogAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallRecord callLog = getItem(position);
        // Only a fresh row is inflated and has its views looked up. A recycled convertView already
        // carries its holder in its tag, and the next step reads it in both cases.
        if (convertView == null) {
            CallViewHolder holder = new CallViewHolder();
            convertView = this.inflater.inflate(R.layout.layout_call_item, null);
            holder.nameView = ((TextView) convertView.findViewById(R.id.call_name));
            holder.timeView = ((TextView) convertView.findViewById(R.id.call_time));
            holder.icon = ((ImageView) convertView.findViewById(R.id.call_icon));
            holder.checkIcon = ((ImageView) convertView.findViewById(R.id.call_check));
            convertView.setTag(holder);
        }
        CallViewHolder callHolder = (CallViewHolder) convertView.getTag();
        callHolder.nameView.setText(callLog.name);
        callHolder.timeView.setText(callLog.time);
        callHolder.icon.setImageResource(R.drawable.call_icon);
        // Both branches set an image, so a recycled row never keeps the previous record's mark.
        if (callLog.checked) {
            callHolder.checkIcon.setImageResource(R.drawable.checked);
        }else{
            callHolder.checkIcon.setImageResource(R.drawable.no_checked);
        }

        return convertView;
    }

    public class CallViewHolder {
        ImageView icon;
        ImageView checkIcon;
        TextView nameView;
        TextView timeView;

        public CallViewHolder() {
        }
    }
}
