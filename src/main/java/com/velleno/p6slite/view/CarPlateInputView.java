/*
 * Shows an eight-box plate entry row whose boxes take no typing of their own. A keyboard supplied
 * by the caller feeds characters through input() and delete(), which write into the box at
 * currentIndex and move it forward or back. setFocusIndex records the selected box and redraws
 * every box's border so that only that one is highlighted. Taps on boxes pick the target box under
 * rules that depend on which boxes are filled and on the isKeyboardShowing flag the caller keeps
 * updated. After each content change the listener receives the joined plate text, and
 * onEditTextClicked tells it whenever a box becomes the input target.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 车牌输入控件，支持8位字符
 * 每一位都是可点击的输入框
 */
public class CarPlateInputView extends LinearLayout {

    // 车牌总位数
    private static final int PLATE_LENGTH = 8;

    /**
     * Boxes in display order; index i holds the i-th plate character.
     */
    private EditText[] editTexts = new EditText[PLATE_LENGTH];
    /**
     * Box that input() writes to and delete() clears next; setFocusIndex, input and delete keep it
     * within 0..PLATE_LENGTH-1.
     */
    private int currentIndex = 0;

    // 是否正在显示键盘（显示时点击靠后的空框不做处理）
    private boolean isKeyboardShowing = false;

    private OnPlateChangedListener listener;

    /**
     * Callbacks for the host: onPlateChanged gets getPlateNumber() after each content change, and
     * onEditTextClicked gets the position that just became the input target.
     */
    public interface OnPlateChangedListener {
        void onPlateChanged(String plateNumber);
        void onEditTextClicked(int position);
        void onNeedShowKeyboard();
    }

    public CarPlateInputView(Context context) {
        this(context, null);
    }

    public CarPlateInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarPlateInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 设置权重布局，使所有 EditText 平分父容器宽度
        setWeightSum(PLATE_LENGTH);

        dp2px(context, 8);

        // 创建8个输入框
        for (int i = 0; i < PLATE_LENGTH; i++) {
            // Each box has weight 1 against the weight sum of 8, so each gets an eighth of the row
            // width minus its 2dp side margins.
            EditText editText = createEditText(context, i);
            editTexts[i] = editText;

            final int index = i;
            // Tap rules: a filled box can always be selected for correction, but an empty box is
            // selectable only if it is the first empty one. A tap on a later empty box redirects
            // to the first empty box while the keyboard is hidden, and is ignored while it is
            // showing. Example: boxes 0–2 filled, keyboard hidden, tap box 5 → box 3 is selected
            // and reported.
            editText.setOnClickListener(v -> {
                // 如果已有已输入的字符，始终允许点击（用于切换输入位置）
                if (!editTexts[index].getText().toString().isEmpty()) {
                    currentIndex = index;
                    setFocusIndex(index);
                    if (listener != null) {
                        listener.onEditTextClicked(index);
                    }
                    return;
                }

                // 以下是处理未输入的空框逻辑：
                // 获取第一个空框的位置
                int firstEmptyPosition = getFirstEmptyPosition();

                // 如果点击的是第一个空框的位置，允许
                if (index == firstEmptyPosition) {
                    currentIndex = index;
                    setFocusIndex(index);
                    if (listener != null) {
                        listener.onEditTextClicked(index);
                    }
                } else if (!isKeyboardShowing && firstEmptyPosition >= 0) {
                    // 键盘未打开：禁止点击第二个及之后的空框，自动聚焦第一个空框
                    currentIndex = firstEmptyPosition;
                    setFocusIndex(firstEmptyPosition);
                    if (listener != null) {
                        listener.onEditTextClicked(firstEmptyPosition);
                    }
                }
                // isKeyboardShowing == true 时不做处理
            });

            addView(editText);
        }

        // 初始聚焦第一个输入框
        setFocusIndex(0);
    }

    /**
     * 创建单个EditText
     */
    private EditText createEditText(Context context, int index) {
        EditText editText = new EditText(context);

        int editTextWidth = dp2px(context, 42);
        int margin = dp2px(context, 2);
        // Height is fixed at 42dp, while the width comes only from the layout weight.
        LayoutParams params = new LayoutParams(
                0, // 宽度设为0，由weight自适应
                editTextWidth,
                1.0f // weight = 1，8个位置各占1份，总宽度自适应父容器
        );
        params.setMargins(margin, 0, margin, 0);
        editText.setLayoutParams(params);

        // 设置EditText样式
        GradientDrawable background = new GradientDrawable();
        // The initial look matches the unselected style built in setEditTextSelected;
        // setFocusIndex(0) at the end of init restyles the selected box.
        background.setColor(Color.parseColor("#ffffff"));

        background.setCornerRadius(dp2px(context, 6)); //圆角半径（单位px）
        background.setStroke(dp2px(context, 1), // 边框宽度（单位px）
                Color.parseColor("#EDEDF0")); // 边框颜色

        editText.setBackground(background);
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(16);
        editText.setTextColor(Color.parseColor("#191D25"));
        editText.setMaxLines(1);

        // 设置输入限制：只允许1个字符
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        // EditText不能直接输入，内容通过 input()/delete() 设置
        editText.setInputType(android.text.InputType.TYPE_NULL);
        // TYPE_NULL plus disabled focus keeps the system keyboard from opening for these boxes, so
        // taps reach the click listener and text arrives only by code. The length filter also
        // applies to setText, so input("AB") stores only "A".
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);

        return editText;
    }

    /**
     * 创建分隔点
     */
    private View createDivider(Context context) {
        TextView divider = new TextView(context);
        int dividerSize = dp2px(context, 1);

        LayoutParams params = new LayoutParams(
                0, // 宽度设为0，由weight自适应
                LayoutParams.WRAP_CONTENT,
                0.5f // weight = 0.5，供分隔点占用的空间
        );
        params.setMargins(dividerSize, 0, dividerSize, 0);
        divider.setLayoutParams(params);
        divider.setText("·");
        divider.setTextSize(16);
        divider.setTextColor(Color.parseColor("#999999"));
        divider.setGravity(Gravity.CENTER);

        return divider;
    }

    // 检查指定位置是否可以点击
    private boolean canClickPosition(int position) {
        // 第一个位置总是可以点击
        if (position == 0) {
            return true;
        }

        // 如果当前位置已有输入，允许点击（用于修改）
        if (!editTexts[position].getText().toString().isEmpty()) {
            return true;
        }

        // 检查之前的位置是否都有输入
        for (int i = 0; i < position; i++) {
            // Returns false at the first empty earlier box; finishing the loop means boxes
            // 0..position-1 are all filled. Example: boxes 0 and 1 filled, position 2 empty →
            // true; box 1 empty → false.
            if (editTexts[i].getText().toString().isEmpty()) {
                // 之前有空的位置，不允许点击当前位置
                return false;
            }
        }

        return true;
    }

    // 找到第一个空的输入框位置
    public int getFirstEmptyPosition() {
        // Scans left to right and returns -1 only when all eight boxes hold a character.
        for (int i = 0; i < PLATE_LENGTH; i++) {
            if (editTexts[i].getText().toString().isEmpty()) {
                return i;
            }
        }
        return -1; // 全部已填充
    }

    /**
     * 设置当前焦点位置
     */
    public void setFocusIndex(int index) {
        // Out-of-range indexes, including the -1 from getFirstEmptyPosition, are ignored without
        // changing the selection.
        if (index >= 0 && index < PLATE_LENGTH) {
            currentIndex = index;
            updateAllEditTextStates();
        }
    }

    /**
     * 更新所有输入框的状态
     */
    private void updateAllEditTextStates() {
        for (int i = 0; i < PLATE_LENGTH; i++) {
            setEditTextSelected(editTexts[i], i == currentIndex);
        }
    }

    /**
     * 设置EditText的选中状态
     */
    private void setEditTextSelected(EditText editText, boolean selected) {
        GradientDrawable background = new GradientDrawable();

        // A fresh drawable is built on each call: the selected box gets a 2dp blue border, the
        // others the same 1dp grey border and 6dp corners set in createEditText.
        if (selected) {
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(dp2px(getContext(), 6));
            background.setStroke(dp2px(getContext(), 2),
                    Color.parseColor("#5F8ADE"));
        } else {
            background.setColor(Color.parseColor("#FFFFFF"));
            background.setCornerRadius(dp2px(getContext(), 6)); //圆角半径
            background.setStroke(dp2px(getContext(), 1), // 边框宽度（单位px）
                    Color.parseColor("#EDEDF0")); // 边框颜色
        }

        editText.setBackground(background);
    }

    /**
     * 输入字符
     */
    public void input(String text) {
        // Overwrites whatever the current box holds, then advances. On the last box currentIndex
        // stays at 7, so further input keeps replacing the last character.
        if (currentIndex >= 0 && currentIndex < PLATE_LENGTH) {
            editTexts[currentIndex].setText(text);

            if (currentIndex < PLATE_LENGTH - 1) {
                currentIndex++;
                setFocusIndex(currentIndex);

                // 自动触发下一框的选项栏
                if (editTexts[currentIndex].getText().toString().isEmpty()
                        && canClickPosition(currentIndex)) {
                    // The next box is reported as the new target only when it is empty and all
                    // boxes before it are filled. Example: boxes 0–2 filled and input lands in box
                    // 3 → box 4 is reported. After going back to correct box 1 of a full plate,
                    // box 2 is already filled, so nothing is reported.
                    if (listener != null) {
                        listener.onEditTextClicked(currentIndex);
                    }
                }
            }

            // Sent even when the written text equals the previous content.
            notifyPlateChanged();
        }
    }

    /**
     * 删除字符
     */
    public void delete() {
        if (currentIndex >= 0 && currentIndex < PLATE_LENGTH) {
            // A filled current box is cleared in place; an empty one makes the selection step back
            // and clear the previous box, like backspace. Example: after three typed characters
            // currentIndex is 3 and empty, so delete() moves to 2 and clears it. On an empty box 0
            // nothing changes and no notification is sent.
            if (!editTexts[currentIndex].getText().toString().isEmpty()) {
                editTexts[currentIndex].setText("");
                notifyPlateChanged();
            } else if (currentIndex > 0) {
                currentIndex--;
                setFocusIndex(currentIndex);
                editTexts[currentIndex].setText("");
                notifyPlateChanged();
            }
        }
    }

    /**
     * 获取完整的车牌号码
     */
    public String getPlateNumber() {
        StringBuilder plateNumber = new StringBuilder();
        for (EditText editText : editTexts) {
            String text = editText.getText().toString();
            // Empty boxes are skipped, so a gap collapses: boxes A, B, empty, D give "ABD" and the
            // positions are not kept.
            if (!text.isEmpty()) {
                plateNumber.append(text);
            }
        }
        return plateNumber.toString();
    }

    /**
     * 设置车牌号码
     * @param plateNumber 完整的车牌字符串，超过8位的部分忽略
     */
    public void setPlateNumber(String plateNumber) {
        // Null is ignored without notification. Characters past the eighth are dropped and boxes
        // beyond a shorter string are cleared; currentIndex and the highlight are not moved.
        if (plateNumber == null) return;

        for (int i = 0; i < PLATE_LENGTH; i++) {
            if (i < plateNumber.length()) {
                editTexts[i].setText(String.valueOf(plateNumber.charAt(i)));
            } else {
                editTexts[i].setText("");
            }
        }
        notifyPlateChanged();
    }

    /**
     * 清空所有输入
     */
    public void clear() {
        for (EditText editText : editTexts) {
            editText.setText("");
        }
        // Resets the selection to box 0, then reports an empty plate.
        setFocusIndex(0);
        notifyPlateChanged();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnPlateChangedListener(OnPlateChangedListener listener) {
        this.listener = listener;
    }

    private void notifyPlateChanged() {
        if (listener != null) {
            listener.onPlateChanged(getPlateNumber());
        }
    }

    /**
     * 隐藏系统输入法
     */
    public void hideSystemKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (EditText editText : editTexts) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * 设置键盘显示状态
     */
    public void setKeyboardShowing(boolean showing) {
        // Only stored. The caller has to keep it in step with its own keyboard, because it decides
        // whether taps on later empty boxes are redirected or ignored.
        this.isKeyboardShowing = showing;
    }

    /**
     * 检查键盘是否正在显示
     */
    public boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    private int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 42dp at density 2.75 is 115.5 + 0.5 → 116px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
