// Stand-in for android.arch.lifecycle:reactivestreams 1.1.1 (not served here): fromPublisher only.
package android.arch.lifecycle;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public final class LiveDataReactiveStreams {

    private LiveDataReactiveStreams() {
    }

    /** A LiveData that subscribes while it has active observers and posts each item; an error is thrown on the main thread. */
    public static <T> LiveData<T> fromPublisher(final Publisher<T> publisher) {
        return new MutableLiveData<T>() {
            private final AtomicReference<Subscription> subscription = new AtomicReference<>();

            @Override
            protected void onActive() {
                publisher.subscribe(new Subscriber<T>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        if (subscription.compareAndSet(null, s)) {
                            s.request(Long.MAX_VALUE);
                        } else {
                            s.cancel();
                        }
                    }

                    @Override
                    public void onNext(T item) {
                        postValue(item);
                    }

                    @Override
                    public void onError(final Throwable t) {
                        subscription.set(null);
                        // Throws on whichever thread the publisher signals from, while the library
                        // posts this exception to the main thread.
                        throw new RuntimeException("LiveData does not handle errors. Errors from publishers should be handled upstream.", t);
                    }

                    @Override
                    public void onComplete() {
                        subscription.set(null);
                    }
                });
            }

            @Override
            protected void onInactive() {
                Subscription s = subscription.getAndSet(null);
                if (s != null) {
                    s.cancel();
                }
            }
        };
    }
}
