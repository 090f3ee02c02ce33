/*
 * Maps an ordered group of check boxes to an integer bit mask, where the box at list position i
 * owns bit i, and maps masks back to boxes. Every box gets a listener at construction. Any state
 * change, whether from the user or from a setFrom method, then reports the new mask, its binary
 * text and the 1-based checked positions to the single registered listener.
 */
package com.velleno.p6slite.utils;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxBinaryConverter {
    private List<CheckBox> checkBoxes;
    private OnSelectionChangeListener listener;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list change what
     * is read, and boxes added later get no listener.
     */
    public CheckBoxBinaryConverter(List<CheckBox> checkBoxes) {
        this.checkBoxes = checkBoxes;
        setupListeners();
    }

    public CheckBoxBinaryConverter(CheckBox... checkBoxes) {
        this.checkBoxes = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            this.checkBoxes.add(checkBox);
        }
        setupListeners();
    }

    /**
     * Each box holds only one such listener, so this replaces any listener already set on it.
     */
    private void setupListeners() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notifySelectionChanged();
                }
            });
        }
    }

    /**
     * 获取十进制表示的状态
     * 例如：如果第1个和第3个被选中，结果为5 (2^0 + 2^2 = 1 + 4 = 5)
     * 注意：这里是按照CheckBox的顺序，而不是二进制位高低
     */
    public int getDecimal() {
        // From the 32nd box on, 1 << i misbehaves because Java masks shift counts to five bits:
        // position 31 sets the sign bit, and position 32 reuses bit 0.
        int decimal = 0;
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                // 按照CheckBox的顺序计算十进制值
                decimal |= (1 << i);
            }
        }
        return decimal;
    }

    /**
     * 获取二进制表示的状态，位数等于CheckBox数量
     */
    public String getBinary() {
        return BinaryConverter.decimalToBinary(getDecimal(), checkBoxes.size());
    }

    /**
     * 获取被选中的CheckBox索引列表（从1开始）
     */
    public List<Integer> getSelectedIndexes() {
        List<Integer> selectedIndexes = new ArrayList<>();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                selectedIndexes.add(i + 1); // 从1开始计数
            }
        }
        return selectedIndexes;
    }

    /**
     * 根据十进制值设置CheckBox状态
     */
    public void setFromDecimal(int decimal) {
        for (int i = 0; i < checkBoxes.size(); i++) {
            // setChecked fires the listener only for boxes whose state actually changes, so one
            // call can report several intermediate masks.
            boolean shouldCheck = (decimal & (1 << i)) != 0;
            checkBoxes.get(i).setChecked(shouldCheck);
        }
    }

    /**
     * 根据被选中的索引列表设置CheckBox状态
     */
    public void setFromSelectedIndexes(List<Integer> selectedIndexes) {
        // 先清除所有选择
        for (CheckBox checkBox : checkBoxes) {
            // Each uncheck here that changes a box fires the listener, so it can see emptied masks
            // before the selection below is applied.
            checkBox.setChecked(false);
        }

        // 设置被选中的
        for (int index : selectedIndexes) {
            // Indexes are 1-based. Zero, negatives and values above the count are skipped, and a
            // duplicate just checks the same box again.
            if (index > 0 && index <= checkBoxes.size()) {
                checkBoxes.get(index - 1).setChecked(true);
            }
        }
    }

    /**
     * 设置状态变化监听器
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 通知选择状态变化
     */
    private void notifySelectionChanged() {
        if (listener != null) {
            // All three views are recomputed from the boxes on every change, so they describe the
            // same state.
            int decimal = getDecimal();
            String binary = getBinary();
            List<Integer> selectedIndexes = getSelectedIndexes();
            listener.onSelectionChanged(decimal, binary, selectedIndexes);
        }
    }

    /**
     * 获取所有CheckBox列表
     */
    public List<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    /**
     * 获取CheckBox数量
     */
    public int getCount() {
        return checkBoxes.size();
    }

    /**
     * 状态变化监听器接口
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int decimal, String binary, List<Integer> selectedIndexes);
    }

    /**
     * 从一个数字中按照CheckBox的位顺序设置
     * 例如：数字6 (二进制110) - 表示第2和第3个CheckBox被选中
     */
    public void setFromNumber(int number) {
        for (int i = 0; i < checkBoxes.size(); i++) {
            boolean shouldCheck = (number & (1 << i)) != 0;
            checkBoxes.get(i).setChecked(shouldCheck);
        }
    }

    /**
     * 从一个数字中按照CheckBox的顺序设置（从低位开始）
     * 例如：数字6 (二进制110) - 表示第2和第3个CheckBox被选中
     */
    public void setFromNumber(int number, int totalBits) {
        // Only the first min(count, totalBits) boxes are touched, and the rest keep their state.
        // Example: with four boxes, totalBits 2 and number 6 (110), box 1 is unchecked, box 2 is
        // checked, and boxes 3 and 4 stay as they were.
        int maxBits = Math.min(checkBoxes.size(), totalBits);
        for (int i = 0; i < maxBits; i++) {
            boolean shouldCheck = (number & (1 << i)) != 0;
            checkBoxes.get(i).setChecked(shouldCheck);
        }
    }

}
