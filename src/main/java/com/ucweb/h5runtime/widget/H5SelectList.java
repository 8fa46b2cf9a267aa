/*
 * A drop-down picker shown over the GL view. show parses a JSON object into parallel key and value
 * lists, displays the keys and preselects the one matching the default. When the user picks an
 * entry, the list hides and passes that entry's value to
 * H5GLSurfaceView.queueOnSelectListFinished. hasShow blocks another show until hide runs, and
 * firstShow swallows the callback caused by the preselection.
 */
package com.ucweb.h5runtime.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ucweb.h5runtime.egl.H5GLSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5SelectList extends Spinner implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Displayed labels; values holds the reported strings at the same indexes.
	 */
	private ArrayList<String> keys;
	private ArrayList<String> values;
	private Context ctx;
	
	private boolean firstShow = false;
	private boolean hasShow = false;
	private int selectIndex = 0;
	
	public H5SelectList(Context context) {
		super(context);
		ctx = context;
		keys = new ArrayList<String>();
		values = new ArrayList<String>();
		setOnItemSelectedListener(this);
	}
	
	public void initData(String jsonData, String defaultVal) {
		keys.clear();
		values.clear();
		selectIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
	        Iterator<?> it = jsonObject.keys();
	        int index = 0;
	        while(it.hasNext()) {
	            Object obj = it.next();
	            String key = obj.toString();
	            Object value = jsonObject.get(key);
	            keys.add(key);
	            values.add(value.toString());
	            // The match ignores case; if several keys match, the last wins, and with no match
	            // index 0 stays.
	            if (defaultVal.equalsIgnoreCase(key)) {
	            	selectIndex = index;
	            }
	            index++;
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public void show(String jsonData, String defaultVal, String prompt) {
		if(!hasShow){
			initData(jsonData, defaultVal);
			// With no entries hasShow stays false, so a later call can try again.
			if(keys.size() >0 ){
				setPrompt(prompt);
				setVisibility(View.VISIBLE);
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
		                android.R.layout.simple_spinner_item, keys);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        setAdapter(adapter);
		        // The resulting onItemSelected callback comes from this preselection, not the
		        // user, and firstShow makes it be ignored.
		        setSelection(selectIndex, false);
		        firstShow = true;
		        hasShow = true;
	        }
		}
	}
	
	public void hide() {
		hasShow = false;
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (firstShow) {
			firstShow= false;
		} else {
			hide();	
			// Skips reporting when the position falls outside the values list.
			if(position < values.size()){
				H5GLSurfaceView.queueOnSelectListFinished(values.get(position));
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		hide();
	}
	
	@Override
	public void setSelection(int position, boolean animate) {
	    ignoreOldSelectionByReflection();
	    super.setSelection(position, animate);
	}

	// Resets the remembered selection so picking the same item again still fires onItemSelected.
	private void ignoreOldSelectionByReflection() {
	    try {
	        // Three levels up from this class: Spinner, AbsSpinner, then AdapterView, which
	        // declares mOldSelectedPosition. On failure the error is only logged and selection
	        // proceeds normally.
	        Class<?> adapterViewClass = this.getClass().getSuperclass().
	                getSuperclass().getSuperclass();
	        Field reqField = adapterViewClass.getDeclaredField("mOldSelectedPosition");
	        reqField.setAccessible(true);
	        reqField.setInt(this, -1);
	    }
	    catch (Exception e) {
	        Log.d("Exception Private",
	                "ex", e);
	    }
	}
	/**
	 * The one-argument form resets the same way, so both paths fire for a repeated choice.
	 */
	@Override
	public void setSelection(int position) {
	    ignoreOldSelectionByReflection();
	    super.setSelection(position);
	}
}
