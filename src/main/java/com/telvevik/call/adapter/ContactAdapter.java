/*
 * Lists contacts in a RecyclerView grouped by sort key, each row showing a name, a number and a
 * check mark that toggles whether the number is on the block list. The checked state lives in the
 * checkedNumbers list of numbers. Each tap flips the icon, updates that list and writes the change
 * to the block-list database table. onCreateViewHolder and onBindViewHolder delegate to
 * createContactViewHolder and bindViewHolder.
 */
package com.telvevik.call.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.call.db.BlockListDatabase;
import com.telvevik.call.model.BlockContact;
import com.telvevik.call.res.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * contacts and checkedNumbers are held by reference, so the changes made here to
     * checkedNumbers are seen by whoever passed that list in.
     */
    private ArrayList<BlockContact> contacts;
    private ArrayList<String> checkedNumbers;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ContactViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createContactViewHolder(viewGroup, i);
    }

    public ContactAdapter(Context context, ArrayList<BlockContact> contacts, ArrayList<String> checked) {
        this.context = context;
        this.contacts = contacts;
        this.checkedNumbers = checked;
    }


    public ContactViewHolder createContactViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contacts_item, null);
        return new ContactViewHolder(view);
    }

    public void bindViewHolder(final ContactViewHolder contactViewHolder, int i) {
        final BlockContact contact = contacts.get(i);
        // Show the catalog header only on the first item of each sort-key group
        if(i == positionOf(contact.getSortKey())){
            // For example, with keys A, A, B, positionOf("A") is 0, so item 0 shows the A header,
            // item 1 hides it, and item 2 shows B.
            contactViewHolder.catalogView.setVisibility(View.VISIBLE);
            contactViewHolder.catalogView.setText(contact.getSortKey().toUpperCase());
        }else{
            contactViewHolder.catalogView.setVisibility(View.GONE);
        }
        // Falls back to the number when the name is null; when both are null the name view shows
        // an empty string.
        String contactName = "";
        if(contact.name != null){
            contactName = contact.name;
        }else if(contact.number != null){
            contactName = contact.number;
        }
        contactViewHolder.nameView.setText(contactName);
        contactViewHolder.numberView.setText(contact.number);

        // The icon is set on every bind in both branches, so a recycled holder does not keep
        // another contact's mark.
        if(checkedNumbers != null && checkedNumbers.contains(contact.number)){
            contactViewHolder.checkBox.setImageResource(R.drawable.checked);
        }else{
            contactViewHolder.checkBox.setImageResource(R.drawable.no_checked);
        }

        // The listener reads checkedNumbers at tap time rather than using the state from bind
        // time, so repeated taps alternate between removing and adding the same number.
        contactViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedNumbers != null && checkedNumbers.contains(contact.number)){
                    contactViewHolder.checkBox.setImageResource(R.drawable.no_checked);
                    removeFromBlockList(contact);
                    checkedNumbers.remove(contact.number);
                }else{
                    contactViewHolder.checkBox.setImageResource(R.drawable.checked);
                    addToBlockList(contact);
                    checkedNumbers.add(contact.number);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    private void addToBlockList(BlockContact contact){
        BlockListDatabase db = BlockListDatabase.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // The table is created on the first insert if it does not exist yet; each call opens its
        // own writable connection and then closes it.
        if(!db.isTableExist(sqLiteDatabase, "table_block")){
            db.createTable(sqLiteDatabase, "table_block");
        }
        db.insert(sqLiteDatabase, "table_block", contact);
        sqLiteDatabase.close();
    }

    private void removeFromBlockList(BlockContact contact){
        BlockListDatabase db = BlockListDatabase.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        db.delete(sqLiteDatabase, "table_block", contact);
        sqLiteDatabase.close();
    }

    // Returns the first position whose sort key matches, or -1 if none does
    public int positionOf(String sortKey) {
        // Scans all items in order, comparing keys without regard to case, so each bind takes time
        // proportional to the list size.
        for (int i = 0; i < getItemCount(); i++) {
            if (sortKey.equalsIgnoreCase(contacts.get(i).getSortKey())) {
                return i;
            }
        }
        return -1;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public ImageView headIcon;
        public ImageView checkBox;
        public TextView catalogView;
        /**
         * Looks up each child view once when the holder is created, so binding does not repeat
         * findViewById.
         */
        public ContactViewHolder(View view){
            super(view);
            nameView = (TextView) view.findViewById(R.id.contact_name);
            numberView = (TextView) view.findViewById(R.id.contact_number);
            headIcon = (ImageView) view.findViewById(R.id.contact_head_icon);
            checkBox = (ImageView) view.findViewById(R.id.contactCheckBox);
            catalogView = (TextView) view.findViewById(R.id.catalog);
        }
    }
}
