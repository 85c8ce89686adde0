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

@Metadata(a = "\u00004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u00142\u00020\u0001:\u0001\u0014B\u0017\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u001c\u0010\u0010\u001a\b\u0012\u0004\u0012\u00020\t0\b2\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u0012R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\"\u0010\u0007\u001a\n\u0012\u0004\u0012\u00020\t\u0018\u00010\bX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\rR\u0014\u0010\u000e\u001a\b\u0012\u0004\u0012\u00020\t0\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0015", b = {"Lcom/raltalor/purple/android/app/purple/settings/MoveContentProgressDialogViewModel;", "Landroid/arch/lifecycle/ViewModel;", "contentManager", "Lcom/raltalor/purple/android/content/ContentManager;", "kioskManager", "Lcom/raltalor/purple/android/kiosk/KioskManager;", "(Lcom/raltalor/purple/android/content/ContentManager;Lcom/raltalor/purple/android/kiosk/KioskManager;)V", "moveContentObservable", "Lio/reactivex/Observable;", "Lcom/raltalor/purple/android/content/ContentManager$MoveOperation;", "getMoveContentObservable", "()Lio/reactivex/Observable;", "setMoveContentObservable", "(Lio/reactivex/Observable;)V", "replaySubject", "Lio/reactivex/subjects/ReplaySubject;", "moveContent", "oldStoragePath", "Lcom/raltalor/purple/android/content/StoragePath;", "newStoragePath", "Companion", "app-purple_release"})
public final class MoveContentProgressDialogViewModel extends ViewModel {

  public static final Companion Companion = new Companion(null);
  private final ContentManager contentManager;
  private final KioskManager kioskManager;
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
    Intrinsics.b(contentManager, "contentManager");
    Intrinsics.b(kioskManager, "kioskManager");
    this.contentManager = contentManager;
    this.kioskManager = kioskManager;

    ReplaySubject<ContentManager.MoveOperation> subject = ReplaySubject.createWithSize(1);
    Intrinsics.a(subject, "ReplaySubject.createWithSize(1)");
    replaySubject = subject;
  }

  public final Observable<ContentManager.MoveOperation> moveContent(final StoragePath oldStoragePath,
      final StoragePath newStoragePath) {
    Intrinsics.b(oldStoragePath, "oldStoragePath");
    Intrinsics.b(newStoragePath, "newStoragePath");
    final Observable<ContentManager.MoveOperation> hide = Observable.defer((Callable<Observable<ContentManager.MoveOperation>>) new Callable() {
      @Override
      public Object call() {
        return createObservable();
      }

      public final Observable<ContentManager.MoveOperation> createObservable() {
        if (getMoveContentObservable() == null) {
          // Selects the packages that are moved: fully downloaded, not promo content and not flagged
          @Metadata(a = "\0\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", b = {"<anonymous>", "", "it", "Lcom/raltalor/purple/android/content/ContentPackage;", "invoke"})
          final class MovableFilter extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
              return isMovable((ContentPackage) o);
            }

            public final boolean isMovable(ContentPackage it) {
              Intrinsics.b(it, "it");
              ContentPackageState state = contentManager.getPackageState(oldStoragePath, it);
              return !PromoContentKt.isPromoContent(it)
                  && Intrinsics.areEqual(state, ContentPackageState.DOWNLOAD_COMPLETE) && !it.isBundled();
            }

            MovableFilter() {
              super(1);
            }
          }
          setMoveContentObservable((Observable<ContentManager.MoveOperation>) contentManager.moveContent(oldStoragePath, newStoragePath, new MovableFilter())
              .subscribeOn(Schedulers.b()).subscribeWith(replaySubject));
        }

        return replaySubject.hide();
      }
    });
    Intrinsics.a(hide, "Observable.defer {\n     \u2026ySubject.hide()\n        }");
    return hide;
  }

  @Metadata(a = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", b = {"Lcom/raltalor/purple/android/app/purple/settings/MoveContentProgressDialogViewModel$Companion;", "Lmu/KLogging;", "()V", "app-purple_release"})
  public static final class Companion extends KLogging {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
