package com.raltalor.purple.android.presenter.storytelling.channels;

/**
 * Container for progress state of publication downloading
 */
class LoadingState {

    /**
     * Creates loading state container
     *
     * @param loading The state
     * @param progress The progress
     * @return The Container
     */
    public static LoadingState of(final boolean loading, final int progress) {
        return new LoadingState(loading, progress);
    }

    private LoadingState(final boolean loading, final int progress) {
        this.loading = loading;
        this.progress = progress;
    }

    /**
     * Immutable, so a new instance is made for every update. IssueContentPresenter passes loading
     * negated to setProgress: (true, 40) becomes setProgress(false, 40).
     */
    private final boolean loading;
    private final int progress;

    /**
     * @return Whether publication is currently being loaded.
     */
    public boolean isLoading() {
        return this.loading;
    }

    /**
     * @return Loading progress
     */
    public int getProgress() {
        return this.progress;
    }

}
