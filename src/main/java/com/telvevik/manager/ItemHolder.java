/*
 * Holds one list row's title, icon and root view, plus a timestamp.
 */
package com.telvevik.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {

	TextView title;
	ImageView icon;
	View rootView;
	
	long timestamp = 0;
	
}
