package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The caption field of the screenshot screen. Back while the keyboard is up ends the editing the
 * way the editor's done action does, instead of leaving the screen.
 */
public class SpecialText extends EditText {

	public SpecialText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
			onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
