/*
 * A single-line text field shown on demand to collect text for the GL view. show resets its
 * contents and input type and takes focus. A keyboard action hides it and hands the text to
 * H5GLSurfaceView.queueOnEditTextFinished, while the back key only hides it without passing text
 * on.
 */
package com.ucweb.h5runtime.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ucweb.h5runtime.egl.H5GLSurfaceView;

public class H5EditText extends EditText implements TextView.OnEditorActionListener {

	public H5EditText(Context context) {
		super(context);
		setOnEditorActionListener(this);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the back key, seen before the IME handles it, hides the field.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			setVisibility(View.INVISIBLE);
		return super.onKeyPreIme(keyCode, event);
	}

	public void show(String hint, String content, int type) {
		setVisibility(View.VISIBLE);
		// Type 0 means plain text; any other value masks input as a password.
		if (type == 0) { 
			setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		Editable editTable = getEditableText();
		editTable.clear();
		// The hint is set only when it has more than one character and there is no prefilled
		// content.
		if(hint.length() > 1 && content.length() < 1){
			setHint(hint);
		}
		getEditableText().append(content);
		
    	setImeOptions(EditorInfo.IME_ACTION_GO);
    	setSingleLine(true);
    	setImeActionLabel("确定", EditorInfo.IME_ACTION_DONE);
    	
		requestFocus();
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Any of these action ids, including IME_NULL from the Enter key, ends editing; returning
		// true consumes the event.
		if (actionId == EditorInfo.IME_ACTION_NEXT ||
		    actionId == EditorInfo.IME_ACTION_GO ||
		    actionId == EditorInfo.IME_ACTION_DONE ||
		    actionId == EditorInfo.IME_ACTION_SEND ||
		    actionId == EditorInfo.IME_NULL) {
			handled = true;
			setInputType(InputType.TYPE_NULL);
			setVisibility(View.INVISIBLE);
			String content = getText().toString();
			H5GLSurfaceView.queueOnEditTextFinished(content);
			hideIME();
		}
		return handled;
	}

	private void hideIME() {
		try{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard for this field's window; any exception is ignored so
			// finishing still completes.
			imm.hideSoftInputFromWindow(getWindowToken(),0);
		}catch(Exception e){}
	}

}
