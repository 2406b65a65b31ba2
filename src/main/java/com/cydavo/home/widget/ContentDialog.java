package com.cydavo.home.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 自定义对话框
 * 
 */
public class ContentDialog extends AlertDialog {
	private Context context;
	private int layoutId;
	private View contentView;

	public ContentDialog(Context context, View view) {
		super(context);
		this.context = context;
		this.contentView = view;
	}

	@Override
	public void show() {
		// The content is set after super.show(). AlertDialog builds its own layout on first show,
		// which would otherwise replace this view. Without a view or a layout id that layout stays.
		super.show();
		if (this.contentView != null) {
			getWindow().setContentView(this.contentView);
		} else if (this.layoutId != 0) {
			LayoutInflater factory = LayoutInflater.from(this.context);
			// Inflated with no parent, so the root's layout params are not applied.
			final View view = factory.inflate(this.layoutId, null);
			getWindow().setContentView(view);
		}
	}
}
