/*
 * Adapts a BehaviorSubject to an RxJava Consumer, so that observe() can forward each status result
 * into it with doOnNext.
 */
package com.raltalor.purple.android.app.purple.status;

import io.reactivex.functions.Consumer;

final class SubjectConsumer implements Consumer<Object> {

    private final io.reactivex.subjects.BehaviorSubject subject;

    private SubjectConsumer(io.reactivex.subjects.BehaviorSubject subject) {
        this.subject = subject;
    }

    static Consumer<Object> wrap(io.reactivex.subjects.BehaviorSubject subject) {
        return new SubjectConsumer(subject);
    }

    @Override
    public void accept(Object t) {
        // The raw subject is fed by casting, so any value that is not an AppStatusResult throws
        // ClassCastException here.
        subject.onNext((AppStatusResult) t);
    }
}
