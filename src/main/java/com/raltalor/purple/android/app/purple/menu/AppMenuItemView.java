/*
 * Shows a menu row as a CheckedTextView inflated from a layout, with the icon set as its start
 * compound drawable. Each icon is sized to a fixed dimension and tinted from a colour state list.
 * The tint, the size and a transparent placeholder icon are each resolved once, on first use,
 * through Kotlin lazy delegates, and the placeholder reads the size delegate. The view reports the
 * checked drawable state only when it is checkable and its text view is checked, so setChecked and
 * setCheckable both refresh the drawable state.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.design.internal.ForegroundLinearLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;

import com.raltalor.purple.android.app.purple.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A menu item view.
 * Uses a {@link android.widget.CheckedTextView} with a compound drawable.
 */
public final class AppMenuItemView extends ForegroundLinearLayout {

    /**
     * Shared holder for the state_checked array merged in onCreateDrawableState.
     */
    public static final CheckedStateHolder Companion = new CheckedStateHolder();

    private final Lazy itemIconTintDelegate;

    private final Lazy iconSizeDelegate;

    private final Lazy emptyIconDelegate;

    private boolean checkable;

    private final CheckedTextView checkedTextView;

    public AppMenuItemView(Context context) {
        this(context, null, 0);
    }

    public AppMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // NONE mode skips synchronisation; these values are read only from view methods.
        this.itemIconTintDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new IconTintProvider(context));
        this.iconSizeDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new IconSizeProvider(context));
        this.emptyIconDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new TransparentIconProvider());

        LayoutInflater.from(context).inflate(R.layout.item_appmenu_text, this, true);

        checkedTextView = (CheckedTextView) findViewById(R.id.purple_appmenu_item_text);

        // The placeholder keeps the text indented as if an icon were present; building it reads
        // iconSizeDelegate, which is already assigned above.
        clearIcon();
    }

    public void setCheckable(boolean checkable) {
        if (this.checkable != checkable) {
            this.checkable = checkable;
        }
        refreshDrawableState();
    }

    /**
     * The menu item associated with this view.
     */
    private AppMenuItem2 currentMenuItem;

    public AppMenuItem2 getCurrentMenuItem() {
        return currentMenuItem;
    }

    public void setCurrentMenuItem(AppMenuItem2 currentMenuItem) {
        this.currentMenuItem = currentMenuItem;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for the single checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checkable && checkedTextView.isChecked()) {
            mergeDrawableStates(drawableState, Companion.getCheckedStateSetValue());
        }

        return drawableState;
    }


    public final void setText(String text) {
        checkedTextView.setText(text);
    }

    public final void setText(int resId) {
        checkedTextView.setText(resId);
    }

    public final void setIcon(@DrawableRes final int iconRes) {
        android.graphics.drawable.Drawable drawable = ContextCompat.getDrawable(getContext(), iconRes);
        // A null drawable leaves the current icon unchanged.
        if (drawable != null) {
            setIcon(drawable);
        }
    }

    public final void setIcon(final android.graphics.drawable.Drawable icon) {
        // Mutating the wrapped drawable keeps the tint from reaching other drawables loaded from
        // the same resource.
        Drawable drawable = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTintList(drawable, getItemIconTint());

        // setCompoundDrawablesRelative uses the existing bounds, so they must be set first; every
        // icon becomes a square of the navigation icon size.
        setImageBounds(drawable);
        refreshDrawableState();

        TextViewCompat.setCompoundDrawablesRelative(checkedTextView, drawable, null, null, null);
    }

    public final void setChecked(boolean checked) {
        checkedTextView.setChecked(checked);
        // The drawable state depends on the checked flag, so it is rebuilt after each change.
        refreshDrawableState();
    }

    /**
     * Sets the icon to be displayed transparent to ensure the menu item layout elements are positioned correctly.
     */
    public final void clearIcon() {
        TextViewCompat.setCompoundDrawablesRelative(checkedTextView, getEmptyIcon(), null, null, null);
    }

    private void setImageBounds(Drawable drawable) {
        drawable.setBounds(0, 0, getIconSize(), getIconSize());
    }


    /**
     * Lazy factory for the icon tint list, read from a colour resource the first time
     * getItemIconTint is called on this view.
     */
    private final class IconTintProvider extends Lambda<ColorStateList> implements Function0<ColorStateList> {

        private final Context context;


        IconTintProvider(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public ColorStateList invoke() {
            return getItemIconTint();
        }

        final ColorStateList getItemIconTint() {
            return ContextCompat.getColorStateList(context, R.color.app_menu_item_icon);
        }
    }


    /**
     * Lazy factory for the icon edge length in pixels, taken from a dimension resource.
     */
    private final class IconSizeProvider extends Lambda<Integer> implements Function0<Integer> {

        private final Context context;


        IconSizeProvider(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public Integer invoke() {
            return computeIconSize();
        }

        final int computeIconSize() {
            return context.getResources().getDimensionPixelSize(R.dimen.design_navigation_icon_size);
        }
    }


    /**
     * Non-static so it can call setImageBounds, which pulls the icon size through the other
     * delegate.
     */
    private final class TransparentIconProvider extends Lambda<ColorDrawable> implements Function0<ColorDrawable> {

        TransparentIconProvider() {
            super(0);
        }

        @Override
        public ColorDrawable invoke() {
            return createDrawable();
        }

        final ColorDrawable createDrawable() {
            // Fully transparent, so it takes up space without showing anything.
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            setImageBounds(colorDrawable);
            return colorDrawable;
        }
    }

    /**
     * Holds a single shared int[] that callers pass to mergeDrawableStates; they must not modify
     * it.
     */
    public static final class CheckedStateHolder {

        /**
         * The {@code checked} {@code state} set.
         */
        static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};

        private CheckedStateHolder() {
        }

        /**
         * Provides a singleton instance of the {@code CHECKED_STATE_SET}.
         *
         * @return the checked {@code state} set
         */
        int[] getCheckedStateSetValue() {
            return CHECKED_STATE_SET;
        }

    }

    private Drawable getEmptyIcon() {
        // Every clearIcon call on this view gets the same ColorDrawable instance.
        return (Drawable) emptyIconDelegate.getValue();
    }

    private int getIconSize() {
        return ((Number) iconSizeDelegate.getValue()).intValue();
    }

    private ColorStateList getItemIconTint() {
        return (ColorStateList) itemIconTintDelegate.getValue();
    }
}
