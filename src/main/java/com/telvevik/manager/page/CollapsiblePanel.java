/*
 * Drives a panel through its toggle button: toggle() clicks the button, and clickListener calls
 * toggle() only while the panel is visible.
 */
package com.telvevik.manager.page;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CollapsiblePanel {
	protected LinearLayout panel;
	protected ImageButton toggleButton;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isPanelVisible())
				toggle();
		}
	};

	
	public void toggle() {
		if (toggleButton != null)
			toggleButton.performClick();
	}

	public boolean isPanelVisible() {
		// False when no panel is attached.
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}
}
