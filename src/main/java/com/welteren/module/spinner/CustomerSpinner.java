/*
 * Spinner that keeps its own list of option strings and maps the selected position back to its
 * text.
 */
package com.welteren.module.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * 下拉选择框，保存选项列表
 */
public class CustomerSpinner extends Spinner {
	private ArrayList<String> list = new ArrayList<>();

	public CustomerSpinner(Context context) {
		super(context);
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		// A null list is replaced by an empty one, so getSelectedText() never reads a null list.
		this.list = list == null ? new ArrayList<String>() : list;
	}

	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * 当前选中项文字，没有选中时为 null
	 */
	public String getSelectedText() {
		int pos = getSelectedItemPosition();
		// Any position outside the list gives null, for example -1 when nothing is selected.
		return pos >= 0 && pos < list.size() ? list.get(pos) : null;
	}
}
