/*
 * Fills a static list with nine names and binds it to a CustomerSpinner, both through setList and
 * through an ArrayAdapter backed by the same list object. Because the list is static it outlives
 * the activity, so it is cleared on the back key.
 */
package com.welteren.module.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.welteren.module.R;
import com.welteren.module.spinner.CustomerSpinner;

import java.util.ArrayList;

public class SpinnerTestActivity extends Activity {
	/**
	 * Shared by every instance: if it were not cleared, a second launch would append the names
	 * again, giving 18 entries.
	 */
	public static ArrayList<String> list = new ArrayList<String>();
	private CustomerSpinner spinner ;
	private ArrayAdapter<String> adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		init();
		spinner  = (CustomerSpinner) findViewById(R.id.spinner);
		spinner.setList(list);
		adapter = new ArrayAdapter<String>(this,  
                android.R.layout.simple_spinner_item, list); 
		spinner.setAdapter(adapter);  
	}

	public void init(){
		list.add("路飞");
		list.add("索隆");
		list.add("山治");
		list.add("乔巴");
		list.add("罗宾");
		list.add("娜美");
		list.add("乌索普");
		list.add("弗兰奇");
		list.add("布鲁克");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; the list is cleared and the key is still passed to the
		// default handling.
		if(keyCode == 4){
			list.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

}
