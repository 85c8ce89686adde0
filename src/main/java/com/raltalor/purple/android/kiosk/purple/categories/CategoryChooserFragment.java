/*
 * Dialog fragment that lets the user pick a kiosk category from a spinner. Once the activity
 * exists, it installs the adapter and loads the categories on an io thread. The results go back to
 * the main thread, which fills the spinner and description text, preselects the stored category,
 * or closes the dialog when nothing loads. The select button is enabled only while the device is
 * connected. Its state is set when the view is created and then updated by connectivity callbacks,
 * which are registered between onResume and onPause. Choosing a category that differs from the
 * stored identifier and tags passes it to the navigator; choosing the same one just cancels the
 * dialog.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.adapter.BaseArrayAdapter;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.simpleframework.xml.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryChooserFragment extends KioskBaseDialogFragment implements View.OnClickListener, ConnectivityListener
{
    static final Logger LOG;
    public static final String TAG;
    CategoriesManager categoriesManager;
    Serializer serializer;
    KioskManagerImpl navigator;
    AndroidStatusSource preferences;
    ConnectivityService connectivityMonitor;
    /**
     * Holds the category-loading subscription so that onDestroy can dispose it, which stops a late
     * result from touching views that no longer exist.
     */
    private final CompositeDisposable disposables;
    Categories selectedCategories;
    ProgressBar progressBar;
    ViewGroup contentContainer;
    TextView descriptionText;
    Spinner categoriesSpinner;
    CategoryAdapter adapter;
    private Button selectButton;

    static {
        LOG = LoggerFactory.getLogger(CategoryChooserFragment.class);
        TAG = "g";
    }

    public CategoryChooserFragment() {
        super();
        this.disposables = new CompositeDisposable();
    }

    public static CategoryChooserFragment newInstance() {
        return new CategoryChooserFragment();
    }

    @Override
    protected void performInjection(final PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        final Dialog onCreateDialog = super.onCreateDialog(bundle);
        onCreateDialog.requestWindowFeature(1);
        // Taps outside the dialog do not close it, so the user must choose a category or use back.
        onCreateDialog.setCanceledOnTouchOutside(false);
        return onCreateDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(AppResources.layout.fragment_kiosk_category_chooser, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.progressBar = (ProgressBar) ViewUtils.findView(view, AppResources.id.progress);
        this.contentContainer = (ViewGroup) ViewUtils.findView(view, AppResources.id.container_content);
        this.descriptionText = (TextView) ViewUtils.findView(view, AppResources.id.txt_category_description);
        this.categoriesSpinner = (Spinner) ViewUtils.findView(view, AppResources.id.spinner_categories);
        (this.selectButton = (Button) ViewUtils.findView(view, AppResources.id.btn_select_category)).setOnClickListener(this);
        // The starting state comes from a direct connectivity query, because the listener that
        // updates it is only attached later, in onResume.
        this.selectButton.setEnabled(this.connectivityMonitor.isConnected());
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        (this.adapter = new CategoryAdapter(this.getActivity())).setNotifyOnChange(false);
        this.categoriesSpinner.setAdapter(this.adapter);
        // Loading starts only after the adapter is attached, because the result callback writes
        // into the adapter and the spinner.
        this.loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so connectivity callbacks only reach the button
        // while the fragment is resumed.
        this.connectivityMonitor.addListener(this);
    }

    @Override
    public void onPause() {
        this.connectivityMonitor.removeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Disposing cancels a load that is still running; the composite cannot be reused after
        // this.
        this.disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == AppResources.id.btn_select_category) {
            final int selectedItemPosition = this.categoriesSpinner.getSelectedItemPosition();
            final Category category = this.adapter.getItem(selectedItemPosition);
            final String selectedIdentifier = this.preferences.getString(AppResources.string.pref_kiosk_selected_category_identifier, null);
            final String selectedTags = this.preferences.getString(AppResources.string.pref_kiosk_selected_category_tags, null);
            final String identifier = category.getIdentifier();
            final String tags = category.getTags();
            // equalsIgnoreCase returns false for a null argument, so with no stored selection the
            // else branch always runs; a stored "news"/"sport" and a chosen "NEWS"/"Sport" count
            // as the same category and lead to cancel.
            if (identifier.equalsIgnoreCase(selectedIdentifier) && tags.equalsIgnoreCase(selectedTags)) {
                // Cancelled rather than dismissed, because nothing changes when the stored
                // category is chosen again.
                this.getDialog().cancel();
            }
            else {
                // The navigator receives the new identifier and tags before the dialog closes.
                this.navigator.selectCategory(identifier, tags);
                this.dismiss();
            }
        }
    }

    @Override
    public void onConnectivityChanged(final NetworkType networkType) {
        // Any connectivity change re-enables the button, whatever the network type.
        this.selectButton.setEnabled(true);
    }

    @Override
    public void onDisconnected() {
        this.selectButton.setEnabled(false);
    }

    private void loadCategories() {
        // subscribeOn moves the file read and XML parse onto the io scheduler; observeOn brings
        // the result back to the main thread, because the callback updates views.
        this.disposables.add(this.categoriesManager.getCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CategoriesResult>() {
            @Override
            public void accept(final CategoriesResult categoriesResult) {
                final Categories categories = categoriesResult.getCategories();
                // getCategories turns a missing file and a read failure alike into a result with
                // null categories, so both cases reach the else branch and close the dialog.
                if (categories != null) {
                    CategoryChooserFragment.this.selectedCategories = categories;
                    CategoryChooserFragment.this.adapter.clear();
                    CategoryChooserFragment.this.adapter.addAll(categories.getCategories());
                    // The description's value is converted with BundleUtils.toText before it is
                    // shown.
                    CategoryChooserFragment.this.descriptionText.setText(BundleUtils.toText(categories.getDescription().getValue()));
                    CategoryChooserFragment.this.adapter.notifyDataSetChanged();
                    CategoryChooserFragment.this.progressBar.setVisibility(8);
                    CategoryChooserFragment.this.contentContainer.setVisibility(0);
                    // The stored identifier is read from the same preference key that onClick
                    // compares against.
                    final String selectedIdentifier = preferences.getString(AppResources.string.pref_kiosk_selected_category_identifier, null);
                    if (selectedIdentifier != null) {
                        final List<Category> categoryList = categories.getCategories();
                        // The position is taken from the same list the adapter was filled from, so
                        // the index lines up with the spinner's items.
                        categoriesSpinner.setSelection(categoryList.indexOf(categories.findByIdentifier(selectedIdentifier)));
                    }
                }
                else {
                    LOG.warn("No categories available");
                    dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable t) {
                // Logs any error the stream still delivers and closes the dialog, just as the
                // empty result does.
                CategoryChooserFragment.LOG.error("Error loading categories: {}", t, t);
                CategoryChooserFragment.this.dismiss();
            }
        }));
    }

    /**
     * Uses spinner_item_category for the closed spinner and the platform's
     * simple_spinner_dropdown_item for dropdown rows; both kinds of row are bound by
     * CategoryViewHolder, which writes the category name into text1.
     */
    private static class CategoryAdapter extends BaseArrayAdapter<Category>
    {
        CategoryAdapter(final Context context) {
            super(context, AppResources.layout.spinner_item_category);
        }

        @Override
        public View getDropDownView(final int position, View inflateDropDownView, final ViewGroup viewGroup) {
            // A dropdown row is inflated and given its holder in the tag only when no recycled
            // view is passed in; recycled rows are rebound in place.
            if (inflateDropDownView == null) {
                inflateDropDownView = this.inflateDropDownView(position, viewGroup);
                inflateDropDownView.setTag(this.createDropDownViewHolder(inflateDropDownView, position));
            }
            this.bindDropDownView(position, inflateDropDownView);
            return inflateDropDownView;
        }

        private View inflateDropDownView(final int position, final ViewGroup viewGroup) {
            return this.inflater.inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
        }

        protected ViewHolder<Category> createDropDownViewHolder(final View view, final int position) {
            return new CategoryViewHolder(view);
        }

        @Override
        protected ViewHolder<Category> createViewHolder(final View view, final int position) {
            return new CategoryViewHolder(view);
        }

        protected final void bindDropDownView(final int position, final View view) {
            final Object tag = view.getTag();
            // Views whose tag is not a ViewHolder are returned without being bound.
            if (tag instanceof ViewHolder) {
                final Category category = this.getItem(position);
                ((ViewHolder) tag).bind(category, position);
            }
        }

        private static class CategoryViewHolder extends ViewHolder<Category>
        {
            private final TextView label;

            CategoryViewHolder(final View view) {
                super(view);
                this.label = (TextView) ViewUtils.findView(view, android.R.id.text1);
            }

            @Override
            public void bind(final Category category, final int position) {
                // The category name goes through BundleUtils.toText, as the description text does
                // in the fragment.
                this.label.setText(BundleUtils.toText(category.getName()));
            }
        }
    }
}
