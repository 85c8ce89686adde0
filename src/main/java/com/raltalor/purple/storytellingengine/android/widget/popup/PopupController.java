/*
 * Drives a popup container: it builds a PopupView, sets its background and tap handling from the
 * PopupModel, sizes it, and opens or closes it in response to storytelling actions. A
 * TogglePopupAction whose popup id matches the model id flips visibility. A "popupWildcard" action
 * is first routed up to the nearest StageController, and a WildcardPopupAction hides the popup.
 * Show, layout, hide, update and visibility updates reach the children only while the view is
 * VISIBLE. Visibility survives page changes through a "VISIBLE" flag in the widget's PageState.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.sizing.DefaultSizeMapper;
import com.raltalor.purple.storytellingengine.android.sizing.FillInsideSizeMapper;
import com.raltalor.purple.storytellingengine.android.sizing.FillToWidthSizeMapper;
import com.raltalor.purple.storytellingengine.android.sizing.SizeMapper;
import com.raltalor.purple.storytellingengine.android.util.ColorUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupController extends ContainerWidgetController {

    private static final Logger LOG = LoggerFactory.getLogger(PopupController.class);

    @Override
    protected void onSetup() {
        // NOP
    }

    @Override
    protected View createView(final ViewGroup parent) {
        return createPopupView(parent);
    }

    public PopupController(final EngineLifecycle engine, final PopupModel popupModel,
            final AbstractWidgetController<? extends WidgetModel, ? extends View> parentController) {
        super(engine, popupModel, parentController);
    }

    /**
     * The view keeps this controller so it can read the model and call layoutBounds.
     */
    protected PopupView createPopupView(final ViewGroup parent) {
        return new PopupView(engine.getContext(), this);
    }

    @Override
    protected void setupView(final View view, final ViewGroup parentView) {
        super.setupView(view, parentView);
        final PopupView popupView = (PopupView) view;

        // Starts hidden, so the dispatch methods below forward nothing until a toggle action or
        // restored state makes it VISIBLE.
        popupView.setVisibility(View.INVISIBLE);
        // The durations are read once at setup, so later model changes do not reach an existing
        // view.
        popupView.setFadeOutDuration(((PopupModel) model).getFadeOutDuration());
        popupView.setFadeInDuration(((PopupModel) model).getFadeInDuration());

        final FullscreenMode fullscreenMode = ((PopupModel) model).getFullscreenMode();
        // The touch listener below is installed only when fullscreen mode is OFF and dismissOnTap
        // is true. A fullscreen popup just consumes touches.
        if (((PopupModel) model).isDismissOnTap() || fullscreenMode != FullscreenMode.OFF) {
            if (fullscreenMode == FullscreenMode.OFF) {
                popupView.setBackgroundColor(ColorUtils.parseColor(((PopupModel) model).getBackgroundColor()));
                popupView.setOnTouchListener(new View.OnTouchListener() {
                    // Reused buffer for getLocationOnScreen, so each touch does not allocate.
                    private final int[] location = new int[2];

                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        // The final return consumes every event, but only the finger lift is
                        // examined.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            final float x = event.getRawX();
                            final float y = event.getRawY();

                            int childCount = popupView.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View child = popupView.getChildAt(i);

                                // Raw event coordinates and getLocationOnScreen are both in screen
                                // space, so they compare directly, edges included; e.g. a child at
                                // (100, 200) sized 50x40 contains a lift at (150, 240), which is
                                // swallowed.
                                child.getLocationOnScreen(location);
                                int vx = location[0];
                                int vy = location[1];
                                int w = child.getWidth();
                                int h = child.getHeight();

                                if (x >= vx && x <= (vx + w) && y >= vy && y <= (vy + h)) {
                                    return true;
                                }
                            }

                            // A lift outside every child posts a toggle for this popup's own id;
                            // onAction then sees the view VISIBLE and hides it.
                            TogglePopupAction action = new TogglePopupAction();
                            action.setPopupId(((PopupModel) model).getId());
                            PopupController.this.postAction(action);
                        }
                        return true;
                    }
                });
            } else {
                // do not dismiss the popup on tap, we just consume the touches
                popupView.setBackgroundColor(ColorUtils.parseColor(((PopupModel) model).getBackgroundColor()));
                popupView.setClickable(true);
            }
        } else {
            // Reached only when dismissOnTap is false and fullscreen mode is OFF. No touch handling
            // is installed here.
            popupView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Always reports the full size offered by both measure specs as the popup's own size. Only in
     * a fullscreen mode with at least one child is the first child's model size run through a
     * SizeMapper, and the result is handed to applyMappedSize.
     */
    @Override
    public int[] measureWidget(final View view, final int widthMeasureSpec, final int heightMeasureSpec) {
        prepareMeasure();
        FullscreenMode fullscreenMode = ((PopupModel) model).getFullscreenMode();
        int selectedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int selectedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // With fullscreen OFF the spec sizes are taken as they are, e.g. a 1080x1920 spec yields
        // {1080, 1920}.
        if (fullscreenMode == FullscreenMode.OFF) {
            measuredSize[0] = selectedWidth;
            measuredSize[1] = selectedHeight;
        } else if (!this.childControllers.isEmpty()) {
            // Only the first child controller takes part in the mapping.
            AbstractWidgetController controller = (AbstractWidgetController) this.childControllers.get(0);
            SizeMapper mapper;
            // FILL_INSIDE and FILL_TO_WIDTH get their own mappers; any other non-OFF mode falls
            // back to DefaultSizeMapper.
            if (fullscreenMode == FullscreenMode.FILL_INSIDE) {
                mapper = new FillInsideSizeMapper();
            } else if (fullscreenMode == FullscreenMode.FILL_TO_WIDTH) {
                mapper = new FillToWidthSizeMapper();
            } else {
                mapper = new DefaultSizeMapper();
            }
            WidgetModel model = controller.getModel();
            // The mapper gets the child's model size, its reference size and the space offered,
            // along with the engine context.
            applyMappedSize(mapper.map(controller.getEngine().getContext(), model.getWidth(),
                    model.getHeight(), model.getReferenceSize().getWidth(), model.getReferenceSize().getHeight(), selectedWidth,
                    selectedHeight));
            measuredSize[0] = selectedWidth;
            measuredSize[1] = selectedHeight;
        }
        return measuredSize;
    }

    /**
     * onAction passes this method to show as the callback, so children get it once the view is
     * VISIBLE and this guard lets it through.
     */
    @Override
    public void dispatchShow() {
        if (view != null && ((PopupView) view).isVisiblePopup()) {
            super.dispatchShow();
        }
    }

    @Override
    public void dispatchLayout() {
        if (view != null && ((PopupView) view).isVisiblePopup()) {
            super.dispatchLayout();
        }
    }

    @Override
    public void dispatchHide() {
        if (view != null && ((PopupView) view).isVisiblePopup()) {
            super.dispatchHide();
        }
    }

    /**
     * PopupView.finishHide calls this before it sets the view INVISIBLE, so the children still get
     * that last update.
     */
    @Override
    public void dispatchUpdate() {
        if (view != null && ((PopupView) view).isVisiblePopup()) {
            super.dispatchUpdate();
        }
    }

    /**
     * Ignores the mode. It looks up the state stored under this popup's id and, when that state is
     * present, restores this controller from it.
     */
    @Override
    protected void applyChildState(final PageState pageState, final AbstractWidgetController.StateMode mode) {
        if (pageState != null) {
            PageState popupPageState = pageState.getWidgetState(((PopupModel) getModel()).getId());
            if (popupPageState != null) {
                restoreState(popupPageState);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Fills the parent in both dimensions.
        return new WidgetContainerView.WidgetLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    @Override
    public void saveState(final PageState pageState) {
        super.saveState(pageState);
        if (view != null) {
            PopupView v = (PopupView) this.view;
            // Stored under "VISIBLE" next to what the base class saves; nothing is written while
            // no view exists.
            pageState.putBoolean("VISIBLE", v.isVisiblePopup());
        }
    }

    @Override
    public void restoreState(final PageState pageState) {
        super.restoreState(pageState);
        if (view != null) {
            // A missing flag reads as hidden. A visible popup is reopened with the flag true,
            // which shows it at once, with no fade and no callback.
            boolean isVisible = pageState.getBoolean("VISIBLE", false);
            if (isVisible) {
                PopupView popupView = (PopupView) this.view;
                popupView.showAnimated(true, null);
            }
        }
    }

    @Override
    public boolean dispatchAction(final StorytellingAction action) {
        LOG.trace("{}{}\n{}\tdispatchStorytellingAction[action={}]", getIndent(), getClass().getSimpleName(),
                getIndent(), action);
        if ("popupWildcard".equals(action.getName())) {
            // Hand the wildcard action to the nearest enclosing stage controller.
            AbstractWidgetController currentController = this;
            // Walks up through getParent to the first StageController; if there is none, the loop
            // ends at the root without handling the action.
            while (currentController != null) {
                if (currentController instanceof StageController) {
                    StageController stageController = (StageController) currentController;
                    stageController.handleWildcardAction(action, this);
                    break;
                } else {
                    currentController = currentController.getParent();
                }
            }
            // If the stage consumed the action, this returns false and skips normal dispatch;
            // otherwise the base class dispatches it as usual.
            return (!action.isConsumed()) ? super.dispatchAction(action) : false;
        } else {
            return super.dispatchAction(action);
        }
    }

    @Override
    public void onAction(final StorytellingAction action) {
        LOG.trace("{}{}\n{}\tonStorytellingAction[action={}]", getIndent(), getClass().getSimpleName(), getIndent(),
                action);
        if (action instanceof TogglePopupAction) {
            // Toggle
            TogglePopupAction tsa = (TogglePopupAction) action;
            // Toggles naming another popup are ignored and left unconsumed.
            if (((PopupModel) model).getId().equals(tsa.getPopupId())) {
                PopupView popupView = (PopupView) this.view;
                if (popupView != null) {
                    // toggle the popup view
                    boolean show = popupView.getVisibility() != View.VISIBLE;
                    if (show) {
                        popupView.show(this::dispatchShow);
                    } else {
                        popupView.hide();
                    }
                }
                // Consumed even when no view exists yet.
                action.consume();
            }
        } else if (action instanceof WildcardPopupAction) {
            // Any WildcardPopupAction reaching this controller hides it, with no id check.
            hidePopup();
            action.consume();
        }
    }

    @Override
    public void updateVisibility(final Rect rect) {
        // Hidden popups skip these updates. PopupView calls layoutBounds directly when it needs
        // the update anyway, as finishHide does after setting INVISIBLE.
        if (view != null && ((PopupView) view).isVisiblePopup()) {
            layoutBounds(rect);
        }
    }

    /**
     * Reaches the base updateVisibility without the VISIBLE guard above.
     */
    protected void layoutBounds(final Rect rect) {
        super.updateVisibility(rect);
    }

    private void hidePopup() {
        PopupView v = (PopupView) this.view;
        if (v != null) {
            v.hide();
        }
    }

}
