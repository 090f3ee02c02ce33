/*
 * Builds a centered dialog with a rounded card entirely in code, with no layout XML. The Builder
 * collects a title, a message, an optional custom view, up to three labelled buttons with
 * listeners, and color and size overrides for each kind of text. create() then assembles the view
 * tree and sizes the window: a padded FrameLayout holds a vertical card, and the card holds the
 * text area, a divider and a button row whose layout depends on how many labels are non-empty.
 * Overrides are stored as nullable colors and plain sizes and are resolved to defaults only while
 * views are built, so setters may be called in any order before create(). A nested ScrollView
 * subclass caps the height of the message.
 */
package com.velleno.p6slite.view.iosstyle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * Android 原生风格对话框构建器（仿 iOS 弹窗样式）。
 * 支持设置标题、消息、自定义内容、1~3 个按钮位置及回调监听。
 * 按钮样式根据按钮数量自适应：1按钮纵排不分割线，2按钮横排有分割线，3按钮纵排有分割线。
 */
public final class IosStyleDialog {

    /**
     * Not instantiable; all use goes through the nested Builder.
     */
    private IosStyleDialog() {}

    /**
     * Holds mutable settings only, and nothing is built until create() or show(). Each create()
     * call builds a new Dialog and view tree from the field values at that moment.
     */
    public static final class Builder {
        /** 默认字号常量 */
        private static final float DEFAULT_TITLE_TEXT_SIZE_SP = 17.0f;
        /**
         * Fallback size for the message whenever its stored size is zero or negative.
         */
        private static final float DEFAULT_MESSAGE_TEXT_SIZE_SP = 13.0f;
        /**
         * Shared default size for all three buttons, and the fallback whenever a button size
         * override is zero or negative.
         */
        private static final float DEFAULT_BUTTON_TEXT_SIZE_SP = 17.0f;
        /**
         * Default colors are used while the matching Integer override is still null; the button
         * default covers positive, negative and neutral alike.
         */
        private static final int DEFAULT_TITLE_TEXT_COLOR = Color.parseColor("#111111");
        private static final int DEFAULT_MESSAGE_TEXT_COLOR = Color.parseColor("#444444");
        private static final int DEFAULT_BUTTON_TEXT_COLOR = Color.parseColor("#007AFF");
        /**
         * Used to create every view, to resolve string resources, and to read display metrics for
         * dp conversion.
         */
        private final Context context;
        /**
         * A null or zero-length title means no title view is added, as decided by
         * TextUtils.isEmpty in create().
         */
        private CharSequence title;
        private CharSequence message;
        /** 标题文字颜色，null 表示使用默认 */
        private Integer titleTextColor;
        /** 标题文字字号（sp），<=0 表示使用默认 */
        private float titleTextSizeSp = DEFAULT_TITLE_TEXT_SIZE_SP;
        /** 正文文字颜色，null 表示使用默认 */
        private Integer messageTextColor;
        /** 正文文字字号（sp），<=0 表示使用默认 */
        private float messageTextSizeSp = DEFAULT_MESSAGE_TEXT_SIZE_SP;
        /**
         * Optional caller view placed below the message; null skips it entirely.
         */
        private View contentView;
        /**
         * Both flags default to true and are copied onto the Dialog in create(), so changing them
         * later has no effect on a dialog already created.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        /**
         * A button appears only when its label is non-empty; a listener alone never creates a
         * button.
         */
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;

        /**
         * Listeners may be null; the matching button still dismisses the dialog when tapped.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;

        /** 主操作按钮（常用 ok）文字颜色，null 表示使用默认 */
        private Integer positiveTextColor;
        /** 次要操作按钮（常用 cancel）文字颜色，null 表示使用默认 */
        private Integer negativeTextColor;
        /** 额外操作按钮（常用 maybe/中间按钮）文字颜色，null 表示使用默认 */
        private Integer neutralTextColor;

        /** 主操作按钮字号（sp），<=0 表示使用默认 */
        private float positiveTextSizeSp = DEFAULT_BUTTON_TEXT_SIZE_SP;
        /** 次要操作按钮字号（sp），<=0 表示使用默认 */
        private float negativeTextSizeSp = DEFAULT_BUTTON_TEXT_SIZE_SP;
        /** 额外操作按钮字号（sp），<=0 表示使用默认 */
        private float neutralTextSizeSp = DEFAULT_BUTTON_TEXT_SIZE_SP;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleResId) {
            // getText keeps any styling spans in the resource string, which getString would drop.
            this.title = context.getText(titleResId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageResId) {
            this.message = context.getText(messageResId);
            return this;
        }

        /**
         * 设置标题文字颜色与字号。
         *
         * @param colorInt 标题字体颜色 ARGB
         * @param sizeSp   标题字体大小（sp），<=0 表示使用默认字号
         * @return Builder 链式调用
         */
        public Builder setTitleTextStyle(int colorInt, float sizeSp) {
            // Storing colorInt boxes it, so after this call the title no longer falls back to the
            // default color, while the size still falls back if sizeSp is not positive.
            this.titleTextColor = colorInt;
            this.titleTextSizeSp = sizeSp;
            return this;
        }

        /**
         * 设置正文文字颜色与字号。
         *
         * @param colorInt 正文字体颜色 ARGB
         * @param sizeSp   正文字体大小（sp），<=0 表示使用默认字号
         * @return Builder 链式调用
         */
        public Builder setMessageTextStyle(int colorInt, float sizeSp) {
            this.messageTextColor = colorInt;
            this.messageTextSizeSp = sizeSp;
            return this;
        }


        /**
         * The view is added to the card as given in create(), below the title and message.
         */
        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Passing an empty label hides this button even when a listener is supplied.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textResId), listener);
        }

        /**
         * 设置“主操作按钮（常用 ok）”的颜色与字号。
         *
         * @param colorInt 按钮文字颜色 ARGB
         * @param sizeSp   按钮字体大小（sp），<=0 表示使用默认字号
         * @return Builder 链式调用
         */
        public Builder setPositiveTextStyle(int colorInt, float sizeSp) {
            this.positiveTextColor = colorInt;
            this.positiveTextSizeSp = sizeSp;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textResId), listener);
        }

        /**
         * 设置“次要操作按钮（常用 cancel）”的颜色与字号。
         *
         * @param colorInt 按钮文字颜色 ARGB
         * @param sizeSp   按钮字体大小（sp），<=0 表示使用默认字号
         * @return Builder 链式调用
         */
        public Builder setNegativeTextStyle(int colorInt, float sizeSp) {
            this.negativeTextColor = colorInt;
            this.negativeTextSizeSp = sizeSp;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textResId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textResId), listener);
        }

        /**
         * 设置“额外操作按钮（常用 maybe/中间按钮）”的颜色与字号。
         *
         * @param colorInt 按钮文字颜色 ARGB
         * @param sizeSp   按钮字体大小（sp），<=0 表示使用默认字号
         * @return Builder 链式调用
         */
        public Builder setNeutralTextStyle(int colorInt, float sizeSp) {
            this.neutralTextColor = colorInt;
            this.neutralTextSizeSp = sizeSp;
            return this;
        }

        public Dialog create() {
            // R.style.DialogTheme styles the window, while the view tree below draws its own card
            // background.
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            // Android requires window features to be requested before content is set, so this call
            // must stay ahead of setContentView near the end.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            // 外层容器：为弹窗卡片提供边距并居中
            FrameLayout root = new FrameLayout(context);
            // The 24dp padding keeps a margin around the card inside the window. Because the card
            // is MATCH_PARENT, its width is the window width minus 48dp.
            int overlayPadding = dp(24);
            root.setPadding(overlayPadding, overlayPadding, overlayPadding, overlayPadding);
            root.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

            // 弹窗卡片：白色圆角背景
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            // A new white card drawable with 14dp corners is built for each dialog, so dialogs
            // share no drawable state.
            container.setBackground(createCardBackground());

            // Padding for the text area only; buttons and dividers sit outside it and reach the
            // card edges.
            int horizontalPadding = dp(18);
            int topPadding = dp(16);
            int bottomPadding = dp(12);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            content.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);

            // TextUtils.isEmpty treats null and zero-length text alike. Both flags decide whether
            // a section is added and also set the top margins further down.
            boolean hasTitle = !TextUtils.isEmpty(title);
            boolean hasMessage = !TextUtils.isEmpty(message);

            if (hasTitle) {
                TextView titleView = new TextView(context);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(titleParams);
                titleView.setText(title);
                titleView.setTextColor(resolveTitleTextColor());
                // resolveTitleTextSizeSp returns 17sp when the stored size is zero or negative.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveTitleTextSizeSp());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                content.addView(titleView);
            }
            if (hasMessage) {
                MaxHeightScrollView messageScrollView = new MaxHeightScrollView(context);
                LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 8dp gap is added only when a title sits above; without a title the message
                // starts right at the top padding.
                scrollParams.topMargin = hasTitle ? dp(8) : 0;
                messageScrollView.setLayoutParams(scrollParams);
                messageScrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

                TextView messageView = new TextView(context);
                // FrameLayout params are used because ScrollView lays out its single child the way
                // a FrameLayout does.
                messageView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                messageView.setText(message);
                messageView.setTextColor(resolveMessageTextColor());
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveMessageTextSizeSp());
                messageView.setGravity(Gravity.CENTER);
                // Adds 1dp of extra space and multiplies the font's line height by 1.15.
                messageView.setLineSpacing(dpF(1.0f), 1.15f);
                // Lets users select and copy the message text; the text stays centered.
                messageView.setTextIsSelectable(true);
                messageScrollView.addView(messageView);

                DisplayMetrics dm = getDisplayMetrics();
                // The cap is 35% of the screen height in pixels. For example, a 2400px-tall
                // display gives 840px, and longer messages scroll instead of pushing the buttons
                // off screen.
                int maxHeight = (int) (dm.heightPixels * 0.35f);
                messageScrollView.setMaxHeight(maxHeight);

                content.addView(messageScrollView);
            }

            if (contentView != null) {
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 10dp gap is added only when a title or message comes before the custom view.
                contentParams.topMargin = (hasTitle || hasMessage) ? dp(10) : 0;
                // The view is attached as given, so it must not already have a parent. Android
                // throws if it does, and this also applies to a second create() call on the same
                // Builder.
                content.addView(contentView, contentParams);
            }

            // Children stack top to bottom in insertion order: text area, divider, buttons. The
            // divider is added even when the text area is empty.
            container.addView(content);
            // 内容区与按钮区之间的分隔线
            container.addView(createHorizontalDivider());
            // 按钮区（根据按钮数量自适应样式）
            container.addView(createButtonsRow(dialog));

            root.addView(container);
            dialog.setContentView(root);

            // getWindow is declared nullable, so sizing is guarded and the dialog is still
            // returned without it.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Width comes from resolveDialogWidth. Height wraps, so the card grows with its
                // content up to the message cap.
                lp.width = resolveDialogWidth();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }

            return dialog;
        }

        /**
         * Convenience for create() followed by show(); returns the dialog so callers can dismiss
         * it later.
         */
        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Picks one of four layouts from the count of non-empty labels and returns a single View
         * that create() appends below the divider. For example, setting negative and positive
         * labels gives a count of 2 and a horizontal row with negative on the left and positive on
         * the right.
         */
        private View createButtonsRow(final Dialog dialog) {
            final boolean hasPositive = !TextUtils.isEmpty(positiveText);
            final boolean hasNegative = !TextUtils.isEmpty(negativeText);
            final boolean hasNeutral = !TextUtils.isEmpty(neutralText);
            // Each flag adds 0 or 1, so the count ranges from 0 to 3, and every value is handled
            // by the branches below.
            final int buttonCount = (hasPositive ? 1 : 0) + (hasNegative ? 1 : 0) + (hasNeutral ? 1 : 0);
            // 44dp matches the height createButton gives each button, so dividers and buttons line
            // up.
            final int buttonHeightDp = 44;

            // With no labels at all, a default OK button is still shown, using the system ok
            // string, BUTTON_POSITIVE and no listener, so the dialog can always be dismissed by a
            // tap. Because it counts as positive, it picks up any positive color or size override.
            if (buttonCount == 0) {
                TextView okBtn = createButton(dialog, context.getString(android.R.string.ok),
                        DialogInterface.BUTTON_POSITIVE, null, true);
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.addView(okBtn);
                return container;
            }

            if (buttonCount == 1) {
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Exactly one flag is true here, so the final else means the negative label is the
                // one set.
                if (hasPositive) {
                    TextView btn = createButton(dialog, positiveText,
                            DialogInterface.BUTTON_POSITIVE, positiveListener, true);
                    container.addView(btn);
                } else if (hasNeutral) {
                    TextView btn = createButton(dialog, neutralText,
                            DialogInterface.BUTTON_NEUTRAL, neutralListener, true);
                    container.addView(btn);
                } else {
                    TextView btn = createButton(dialog, negativeText,
                            DialogInterface.BUTTON_NEGATIVE, negativeListener, true);
                    container.addView(btn);
                }
                return container;
            }

            if (buttonCount == 2) {
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView left;
                TextView right;
                // Negative goes on the left whenever it is present. Otherwise both neutral and
                // positive must be set, and neutral goes left. Only the left call passes isFirst
                // as true.
                if (hasNegative) {
                    left = createButton(dialog, negativeText,
                            DialogInterface.BUTTON_NEGATIVE, negativeListener, true);
                    if (hasPositive) {
                        right = createButton(dialog, positiveText,
                                DialogInterface.BUTTON_POSITIVE, positiveListener, false);
                    } else {
                        right = createButton(dialog, neutralText,
                                DialogInterface.BUTTON_NEUTRAL, neutralListener, false);
                    }
                } else {
                    left = createButton(dialog, neutralText,
                            DialogInterface.BUTTON_NEUTRAL, neutralListener, true);
                    right = createButton(dialog, positiveText,
                            DialogInterface.BUTTON_POSITIVE, positiveListener, false);
                }

                // Zero width with weight 1 splits the row equally. These params replace the
                // MATCH_PARENT params set by createButton, and the same object is reused for both
                // buttons.
                LinearLayout.LayoutParams halfParams = new LinearLayout.LayoutParams(
                        0, dp(buttonHeightDp), 1f);
                container.addView(left, halfParams);

                // 两个按钮之间的纵向分隔线
                View vDivider = createVerticalDivider();
                // The divider gets an explicit 1dp by 44dp size so it matches the buttons exactly,
                // overriding its own MATCH_PARENT height.
                container.addView(vDivider, new LinearLayout.LayoutParams(
                        dp(1), dp(buttonHeightDp)));

                container.addView(right, halfParams);
                return container;
            }

            // 3个按钮：纵向排列（每个独占一行），按钮间有横向分隔线
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The order is negative, neutral, positive from top to bottom, and each later button
            // gets a divider above it. With all three set, only the negative button receives
            // isFirst as true.
            boolean isFirst = true;
            if (hasNegative) {
                TextView btn = createButton(dialog, negativeText,
                        DialogInterface.BUTTON_NEGATIVE, negativeListener, true);
                container.addView(btn);
                isFirst = false;
            }
            if (hasNeutral) {
                if (!isFirst) {
                    container.addView(createHorizontalDivider());
                }
                TextView btn = createButton(dialog, neutralText,
                        DialogInterface.BUTTON_NEUTRAL, neutralListener, isFirst);
                container.addView(btn);
                isFirst = false;
            }
            if (hasPositive) {
                if (!isFirst) {
                    container.addView(createHorizontalDivider());
                }
                TextView btn = createButton(dialog, positiveText,
                        DialogInterface.BUTTON_POSITIVE, positiveListener, isFirst);
                container.addView(btn);
            }
            return container;
        }

        /**
         * Creates a full-width 44dp text button whose color and size are resolved from which. A
         * click calls the listener with this dialog and which, then dismisses the dialog.
         */
        private TextView createButton(final Dialog dialog,
                                      CharSequence text,
                                      final int which,
                                      final DialogInterface.OnClickListener listener,
                                      boolean isFirst) {
            TextView button = new TextView(context);
            int buttonHeightDp = 44;
            button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(buttonHeightDp)));
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveButtonTextSizeSp(which));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(resolveButtonTextColor(which));
            // 背景为无色或按下时的灰色
            button.setBackground(createButtonBackground());
            // Bold applies only to a negative button placed first. The lone negative button, the
            // left negative button in a row of two, and the top negative button in a stack of
            // three are bold; positive and neutral buttons never are.
            if (which == DialogInterface.BUTTON_NEGATIVE && isFirst) {
                button.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // The listener runs before dismiss, so it sees the dialog still showing. Dismiss
            // happens whether or not a listener exists.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return button;
        }

        // --- 文字颜色/字号解析辅助 ---

        private int resolveTitleTextColor() {
            // Unboxes the override once it is set; until then it returns the default title color.
            return titleTextColor != null ? titleTextColor : DEFAULT_TITLE_TEXT_COLOR;
        }

        private float resolveTitleTextSizeSp() {
            // Zero or negative sizes fall back, so passing 0 to setTitleTextStyle changes only the
            // color.
            return titleTextSizeSp > 0 ? titleTextSizeSp : DEFAULT_TITLE_TEXT_SIZE_SP;
        }

        private int resolveMessageTextColor() {
            return messageTextColor != null ? messageTextColor : DEFAULT_MESSAGE_TEXT_COLOR;
        }

        private float resolveMessageTextSizeSp() {
            return messageTextSizeSp > 0 ? messageTextSizeSp : DEFAULT_MESSAGE_TEXT_SIZE_SP;
        }

        private int resolveButtonTextColor(int which) {
            // Maps each DialogInterface button constant to its own override, and any other value
            // gets the shared default. The default OK button resolves through the positive case.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    return positiveTextColor != null ? positiveTextColor : DEFAULT_BUTTON_TEXT_COLOR;
                case DialogInterface.BUTTON_NEGATIVE:
                    return negativeTextColor != null ? negativeTextColor : DEFAULT_BUTTON_TEXT_COLOR;
                case DialogInterface.BUTTON_NEUTRAL:
                    return neutralTextColor != null ? neutralTextColor : DEFAULT_BUTTON_TEXT_COLOR;
                default:
                    return DEFAULT_BUTTON_TEXT_COLOR;
            }
        }

        /**
         * Same mapping as the color lookup, with non-positive sizes treated as unset.
         */
        private float resolveButtonTextSizeSp(int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    return positiveTextSizeSp > 0 ? positiveTextSizeSp : DEFAULT_BUTTON_TEXT_SIZE_SP;
                case DialogInterface.BUTTON_NEGATIVE:
                    return negativeTextSizeSp > 0 ? negativeTextSizeSp : DEFAULT_BUTTON_TEXT_SIZE_SP;
                case DialogInterface.BUTTON_NEUTRAL:
                    return neutralTextSizeSp > 0 ? neutralTextSizeSp : DEFAULT_BUTTON_TEXT_SIZE_SP;
                default:
                    return DEFAULT_BUTTON_TEXT_SIZE_SP;
            }
        }

        /** 白色圆角卡片背景 */
        private GradientDrawable createCardBackground() {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            // Corner radius is converted with dpF, so it stays fractional instead of being rounded
            // to whole pixels.
            bg.setCornerRadius(dpF(14));
            return bg;
        }

        /** 横向分隔线（用于内容区与按钮区之间、竖排按钮之间） */
        private View createHorizontalDivider() {
            View divider = new View(context);
            divider.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
            // Uses the same color string as the vertical divider, so all dividers match.
            divider.setBackgroundColor(Color.parseColor("#1A000000"));
            return divider;
        }

        /** 纵向分隔线（用于横排双按钮之间） */
        private View createVerticalDivider() {
            View divider = new View(context);
            divider.setLayoutParams(new ViewGroup.LayoutParams(
                    dp(1), ViewGroup.LayoutParams.MATCH_PARENT));
            divider.setBackgroundColor(Color.parseColor("#1A000000"));
            return divider;
        }

        /**
         * 按钮背景：无色，按下时淡灰
         */
        private StateListDrawable createButtonBackground() {
            // Gray shown only while the button is pressed; otherwise the card shows through.
            int pressedGray = Color.parseColor("#0F000000");
            StateListDrawable sld = new StateListDrawable();

            GradientDrawable pressed = new GradientDrawable();
            pressed.setColor(pressedGray);

            GradientDrawable normal = new GradientDrawable();
            normal.setColor(Color.TRANSPARENT);

            // StateListDrawable uses the first entry whose state set matches, and the empty set
            // matches every state, so the pressed entry must be added first.
            sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
            sld.addState(new int[]{}, normal);
            return sld;
        }

        private int resolveDialogWidth() {
            DisplayMetrics dm = getDisplayMetrics();
            // The result is the smaller of 320dp and 82% of the screen width, but never below
            // 270dp. For example, at density 3 on a 1080px-wide screen: min(960, 885) = 885, then
            // max(810, 885) = 885px. On a 900px-wide screen: 738 is raised to 810.
            int desiredWidth = dp(320);
            int minWidth = dp(270);
            int maxWidthByScreen = (int) (dm.widthPixels * 0.82f);
            int finalWidth = Math.min(desiredWidth, maxWidthByScreen);
            return Math.max(minWidth, finalWidth);
        }

        /**
         * 获取当前显示屏幕的密度度量信息。
         *
         * @return {@link DisplayMetrics} 包含宽高、密度等屏幕信息。
         */
        private DisplayMetrics getDisplayMetrics() {
            // Read on each call, so dp conversions follow the context's current resources.
            return context.getResources().getDisplayMetrics();
        }

        // --- 单位转换 ---

        private int dp(int dp) {
            // Rounds half up for positive values. For example, 1dp at density 1.5 gives 1.5 + 0.5
            // = 2px, and 24dp at density 2.625 gives 63.5, truncated to 63px.
            return (int) (dpF(dp) + 0.5f);
        }

        private float dpF(float dp) {
            // Unrounded pixel value, used where fractional pixels are accepted, such as corner
            // radius and line spacing.
            return dp * getDisplayMetrics().density;
        }
    }

    /** 内部辅助：限制最大高度的 ScrollView */
    private static final class MaxHeightScrollView extends ScrollView {
        /**
         * -1 means no cap; any value that is not above zero leaves measurement unchanged.
         */
        private int maxHeight = -1;

        public MaxHeightScrollView(Context context) {
            super(context);
        }

        /**
         * Takes effect on the next measure pass; create() sets it before the view is attached.
         */
        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight > 0) {
                // Replacing the height spec with AT_MOST maxHeight lets short text wrap tightly
                // while longer text stops at maxHeight and scrolls. The incoming height spec is
                // ignored in this branch.
                final int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, newHeightSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
