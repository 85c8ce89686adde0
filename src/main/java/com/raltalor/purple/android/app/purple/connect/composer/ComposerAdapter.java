/*
 * Shows resolved network services in a RecyclerView list and reports taps as a stream. setData
 * replaces the list and animates only the differences. onBindViewHolder writes each service's name
 * into a row and attaches an ItemClickListener. That listener pushes the tapped service into the
 * adapter's shared clickSubject, which callers observe through getClicks. The adapter owns
 * composerList, and only setData replaces its contents.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public final class ComposerAdapter extends RecyclerView.Adapter<ComposerAdapter.ServiceInfoViewHolder> {
    /**
     * Holds the adapter's own copy of the rows; setData copies the caller's elements in, so later
     * edits to the caller's list do not change what is shown.
     */
    private final List<ResolvedServiceInfo> composerList = new ArrayList<>();
    private final PublishSubject<ResolvedServiceInfo> clickSubject;
    private final LayoutInflater layoutInflater;

    /**
     * A new listener is created on every bind and captures that bind's item; it reaches the
     * subject through the adapter reference.
     */
    static final class ItemClickListener implements OnClickListener {
        final ResolvedServiceInfo item;
        final ComposerAdapter adapter;

        ItemClickListener(ResolvedServiceInfo item, ComposerAdapter adapter) {
            this.item = item;
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view) {
            this.adapter.clickSubject.onNext(this.item);
        }
    }

    public static final class ServiceInfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ServiceInfoViewHolder(View view) {
            super(view);
            // The row layout must contain a TextView with the id text1 for this cast to succeed.
            View findById = ViewUtils.findView(view, android.R.id.text1);
            this.textView = (TextView) findById;
        }

        public final void display(ResolvedServiceInfo resolvedServiceInfo) {
            this.textView.setText(resolvedServiceInfo.getName());
        }
    }

    public ComposerAdapter(Context context) {
        LayoutInflater from = LayoutInflater.from(context);
        this.layoutInflater = from;
        PublishSubject<ResolvedServiceInfo> create = PublishSubject.create();
        this.clickSubject = create;
    }

    @Override
    public ServiceInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params resolve.
        View inflate = this.layoutInflater.inflate(R.layout.list_item_composer_connect, viewGroup, false);
        return new ServiceInfoViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ServiceInfoViewHolder serviceInfoViewHolder, int position) {
        ResolvedServiceInfo resolvedServiceInfo = this.composerList.get(position);
        serviceInfoViewHolder.display(resolvedServiceInfo);
        serviceInfoViewHolder.itemView.setOnClickListener(new ItemClickListener(resolvedServiceInfo, this));
    }

    @Override
    public int getItemCount() {
        return this.composerList.size();
    }

    @Override
    public void onViewRecycled(ServiceInfoViewHolder serviceInfoViewHolder) {
        super.onViewRecycled(serviceInfoViewHolder);
        // Removes the listener so a recycled row waiting to be rebound cannot emit the service it
        // showed before; the next bind sets a fresh one.
        serviceInfoViewHolder.itemView.setOnClickListener(null);
    }

    public final void setData(List<ResolvedServiceInfo> list) {
        final List<ResolvedServiceInfo> newList = list;
        // oldList is the same object as composerList, so the diff must be computed before the
        // clear below; clearing first would compare an empty list with the new one.
        final List<ResolvedServiceInfo> oldList = this.composerList;
        // Items are matched by their host and port.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new KeyDiffCallback<ResolvedServiceInfo>(oldList, newList) {
            @Override
            public String getKey(ResolvedServiceInfo resolvedServiceInfo) {
                // For example, host "composer" and port 8080 give the key "composer_8080"; two
                // entries with the same host and port count as the same row even if their names
                // differ.
                return resolvedServiceInfo.getHost() + "_" + resolvedServiceInfo.getPort();
            }
        });
        this.composerList.clear();
        this.composerList.addAll(list);
        // Dispatched after the list is replaced, so the notifications match the new item count.
        diffResult.dispatchUpdatesTo(this);
    }

    public final Observable<ResolvedServiceInfo> getClicks() {
        // hide() keeps callers from casting back to the subject and calling onNext; a
        // PublishSubject replays nothing, so subscribers see only taps made after they subscribe.
        Observable<ResolvedServiceInfo> hide = this.clickSubject.hide();
        return hide;
    }
}
