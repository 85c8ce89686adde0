/*
 * Runs a content move between two storage paths at most once per view model and lets any number of
 * subscribers watch its progress. moveContent returns a deferred stream. On first subscription it
 * starts the ContentManager move on an io thread, feeding a ReplaySubject that keeps the latest
 * MoveOperation, and it stores the started stream so later calls do not start another move. Every
 * subscriber, including a late one, gets the latest operation and then any further updates.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.concurrent.Callable;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import mu.KLogging;
public final class MoveContentProgressDialogViewModel extends ViewModel {

  public static final Companion Companion = new Companion(null);
  private final ContentManager contentManager;
  private final KioskManager kioskManager;
  /**
   * Non-null once a move has started; this is what blocks a second move, even when later calls
   * pass different paths.
   */
  private Observable<ContentManager.MoveOperation> moveContentObservable;
  private final ReplaySubject<ContentManager.MoveOperation> replaySubject;

  public final Observable<ContentManager.MoveOperation> getMoveContentObservable() {
    return moveContentObservable;
  }

  public final void setMoveContentObservable(Observable<ContentManager.MoveOperation> observable) {
    moveContentObservable = observable;
  }

  public MoveContentProgressDialogViewModel(ContentManager contentManager,
      KioskManager kioskManager) {
    super();
    Intrinsics.checkParameterIsNotNull(contentManager, "contentManager");
    Intrinsics.checkParameterIsNotNull(kioskManager, "kioskManager");
    this.contentManager = contentManager;
    this.kioskManager = kioskManager;

    // With size 1, a late subscriber receives only the most recent MoveOperation, or the terminal
    // event if the move has ended, followed by new items.
    ReplaySubject<ContentManager.MoveOperation> subject = ReplaySubject.createWithSize(1);
    Intrinsics.checkExpressionValueIsNotNull(subject, "ReplaySubject.createWithSize(1)");
    replaySubject = subject;
  }

  public final Observable<ContentManager.MoveOperation> moveContent(final StoragePath oldStoragePath,
      final StoragePath newStoragePath) {
    Intrinsics.checkParameterIsNotNull(oldStoragePath, "oldStoragePath");
    Intrinsics.checkParameterIsNotNull(newStoragePath, "newStoragePath");
    // Defer holds off the move until the returned stream is subscribed, so calling moveContent
    // without subscribing starts nothing.
    final Observable<ContentManager.MoveOperation> hide = Observable.defer((Callable<Observable<ContentManager.MoveOperation>>) new Callable() {
      @Override
      public Object call() {
        return createObservable();
      }

      public final Observable<ContentManager.MoveOperation> createObservable() {
        if (getMoveContentObservable() == null) {
          // Selects the packages that are moved: fully downloaded, not promo content and not flagged
          final class MovableFilter extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
              return isMovable((ContentPackage) o);
            }

            public final boolean isMovable(ContentPackage it) {
              Intrinsics.checkParameterIsNotNull(it, "it");
              ContentPackageState state = contentManager.getPackageState(oldStoragePath, it);
              // A package moves only if it is not promo content, its state at the old path is
              // DOWNLOAD_COMPLETE and it is not bundled; for example, a partly downloaded package
              // stays where it is.
              return !PromoContentKt.isPromoContent(it)
                  && Intrinsics.areEqual(state, ContentPackageState.DOWNLOAD_COMPLETE) && !it.isBundled();
            }

            MovableFilter() {
              super(1);
            }
          }
          // subscribeWith returns the subject itself, so the stored observable is the subject, and
          // the move keeps running even when nobody is subscribed to the returned stream.
          setMoveContentObservable((Observable<ContentManager.MoveOperation>) contentManager.moveContent(oldStoragePath, newStoragePath, new MovableFilter())
              .subscribeOn(Schedulers.io()).subscribeWith(replaySubject));
        }

        // hide stops callers from casting the result back to the subject and pushing values into
        // it.
        return replaySubject.hide();
      }
    });
    Intrinsics.checkExpressionValueIsNotNull(hide, "Observable.defer {\n     \u2026ySubject.hide()\n        }");
    return hide;
  }
  /**
   * Companion extending KLogging, which gives this class a logger.
   */
  public static final class Companion extends KLogging {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
