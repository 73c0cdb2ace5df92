/*
 * Simple progress dialog with one explanation text, which setExplain changes once the layout has
 * been inflated on the first show. setDialogWindowAttr can give the window a decoded bitmap
 * background through getBitMap.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalvidor.shentu.R;

public class LoadingDialog extends BaseDialog {

	private TextView mTextExplain = null;
	public LoadingDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.st_dialog_progress, null));
        mTextExplain = (TextView) this.findViewById(R.id.TextExplain);
    }
	
	public void setDialogWindowAttr() {
        getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400078));
		
	}
	public void setExplain(String text) {
		// Text set before the first show is dropped, because the view is found only in onCreate.
		if (mTextExplain != null) {
			mTextExplain.setText(text);
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
