/*
 * Shows one image fullscreen with pinch zoom and panning, and closes itself when the image returns
 * to the minimum scale. newInstance stores the engine configuration identifier and the image URL
 * in the fragment arguments. onCreate reads them back to find the engine and the URL, and
 * onViewCreated loads the drawable through that engine's bitmap loading service and attaches the
 * zoom handler. The zoomed flag links the two listeners: a tap requests an animated return to the
 * minimum scale and sets the flag, and a later matrix change at or below that scale clears it and
 * closes the fragment.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalor.purple.storytellingengine.android.AppResources;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.AppServices;
import com.raltalor.purple.storytellingengine.android.fragment.BaseFragment;
import com.raltalor.purple.storytellingengine.android.graphics.BitmapLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment used for showing image fullscreen. Contains an ImageView with support for zooming and panning.
 */
public class ImageFragment extends BaseFragment {

    private static final String ARGUMENT_IMAGE_URL = "ARGUMENT_IMAGE_URL";

    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    private EngineLifecycle config;
    private String imageUrl;
    private boolean zoomed;
    private final float minimumScale = 1.0f;

    public static ImageFragment newInstance(StorytellingConfig config, ImageWidgetModel imageWidgetModel) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle arguments = new Bundle();
        // The identifier, not the config object, goes into the arguments, because onCreate
        // resolves the engine by it through AppServices.
        arguments.putString("ARGUMENT_CONFIG_IDENTIFIER", config.getIdentifier());
        arguments.putString(ARGUMENT_IMAGE_URL, imageWidgetModel.getImageUrl());
        imageFragment.setArguments(arguments);
        return imageFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        final String configIdentifier = arguments.getString("ARGUMENT_CONFIG_IDENTIFIER");

        // Requires that an engine with this identifier is registered, because onViewCreated calls
        // getService on the result.
        config = AppServices.getInstance(getActivity()).getEngine(configIdentifier);

        imageUrl = arguments.getString(ARGUMENT_IMAGE_URL);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_fullscreen_image, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get views
        imageView = (ImageView) view.findViewById(AppResources.id.fullscreen_imageview);

        // load image
        Drawable bitmapDrawable = ((BitmapLoader) config.getService("bitmapLoadingService")).loadDrawable(imageUrl);
        imageView.setImageDrawable(bitmapDrawable);

        // setup pinch / zooming
        photoViewAttacher = new PhotoViewAttacher(imageView);
        // FIT_CENTER makes the whole image fit the view at the base scale.
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // close the fragment once a zoomed image is back at minimum scale
        photoViewAttacher.setOnMatrixChangeListener(change -> {
            // Clearing zoomed before close stops further matrix changes during closing from
            // calling close again.
            if (zoomed && photoViewAttacher.getScale() <= minimumScale) {
                zoomed = false;
                close();
            }
        });

        // reset the scale on double tap
        photoViewAttacher.setOnViewTapListener((tappedView, x, y) -> {
            photoViewAttacher.setScale(minimumScale, true);
            zoomed = true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher's hold on the image view, so onViewCreated must have run and
        // created it.
        photoViewAttacher.cleanup();
    }

}
