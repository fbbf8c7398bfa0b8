/*
 * Shows MessageRecord entries as rows for SMS or call records, with a type icon, a direction, a
 * name or number, a count and a time. For SMS the direction appears as a prefix on the time text.
 * For calls it appears as a separate icon, which SMS rows hide. The count is the size of the
 * record's ids list, so one row can stand for several entries.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.privacy.MessageRecord;
import com.telvevik.mcleaner.util.SizeFormatter;

public class PrivacyAdapter extends BaseListAdapter<MessageRecord> {
    public PrivacyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageRecord item = getItem(position);
        PrivacyHolder holder;
        // Fresh rows are inflated against parent without attaching and get a holder in their tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new PrivacyHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.layout_call_sms_item, parent, false);
            holder.typeIcon = (ImageView) convertView.findViewById(AppResources.IdRes.cs_icon);
            holder.callIcon = (ImageView) convertView.findViewById(AppResources.IdRes.cs_call);
            holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.cs_name);
            holder.countView = (TextView) convertView.findViewById(AppResources.IdRes.cs_num);
            holder.timeView = (TextView) convertView.findViewById(AppResources.IdRes.cs_time);
            holder.checkView = (ImageView) convertView.findViewById(AppResources.IdRes.cs_check);
            convertView.setTag(holder);
        }else{
            holder= (PrivacyHolder) convertView.getTag();
        }

        if(item.isSms){
            holder.typeIcon.setImageResource(AppResources.DrawableRes.privacy_sms_icon);
            // Visibility is set in both branches because a recycled row may switch between an SMS
            // record and a call record.
            holder.callIcon.setVisibility(View.GONE);
            // Codes 1 and 2 match the inbox and sent codes of Android's SMS provider; the prefix
            // and the time are joined by one space.
            if(item.type ==1){
                holder.timeView.setText(context.getString(AppResources.StringRes.privacy_in)+" "+SizeFormatter.formatDateTime(item.date));
            }else if(item.type ==2){
                holder.timeView.setText(context.getString(AppResources.StringRes.privacy_out)+" "+SizeFormatter.formatDateTime(item.date));
            }else{
                // drafts, failed and other messages show the time alone
                holder.timeView.setText(SizeFormatter.formatDateTime(item.date));
            }
        }else{
            holder.typeIcon.setImageResource(AppResources.DrawableRes.privacy_call_icon);
            holder.callIcon.setVisibility(View.VISIBLE);
            // Codes 1, 2 and 3 match the incoming, outgoing and missed codes of Android's call
            // log.
            if(item.type ==1){// in
                holder.callIcon.setImageResource(AppResources.DrawableRes.call_in);
            }else if(item.type ==2){// out
                holder.callIcon.setImageResource(AppResources.DrawableRes.call_out);
            }else if(item.type ==3){// mis
                holder.callIcon.setImageResource(AppResources.DrawableRes.call_mis);
            }else{// rejected, voicemail and the rest have no direction icon
                // Clearing the drawable keeps a recycled row from showing the last direction icon.
                holder.callIcon.setImageDrawable(null);
            }
            holder.timeView.setText(SizeFormatter.formatDateTime(item.date));
        }
        // A null or empty name, or the literal "0", falls back to the number.
        if(TextUtils.isEmpty(item.name)||TextUtils.equals("0",item.name)){
            holder.nameView.setText(item.number);
        }else{
            holder.nameView.setText(item.name);
        }
        // A record whose ids list holds 3 entries shows "(3)"; ids must not be null.
        holder.countView.setText("("+item.ids.size()+")");

        // The check mark only mirrors item.enabled; this adapter sets no click handler.
        if(item.enabled){
            holder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
        }else{
            holder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
        }
        return convertView;
    }

    class PrivacyHolder{
        ImageView typeIcon;
        ImageView callIcon;
        TextView nameView;
        TextView timeView;
        TextView countView;
        ImageView checkView;
    }
}
