package com.teltario.zhenaudi.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Title-less dialog. Once content is set through setLayout, that content is at least 70% as wide
 * as the window's visible display frame, which is captured when the dialog is constructed.
 */
public class ZenDialog extends Dialog {
	Context mContext;
	Rect displayRectangle;
	float widthSize = 0.7f;
	public ZenDialog(Context context) {
		super(context);
		this.init(context);
	}

	public ZenDialog(Context context, int theme) {
		super(context, theme);
		this.init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Must run before any content is set, because the window rejects feature requests after
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayRectangle = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	}

	public void setLayout(int resId) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(resId, null);
		// For example, a 1080 px wide frame gives a minimum width of 756 px.
		contentView.setMinimumWidth((int)(displayRectangle.width() * widthSize));
		this.setContentView(contentView);
	}
}
