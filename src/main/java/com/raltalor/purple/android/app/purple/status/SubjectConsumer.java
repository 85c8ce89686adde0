package com.raltalor.purple.android.app.purple.status;

import io.reactivex.functions.Consumer;

/**
 * Forwards each item into the status subject.
 */
final class SubjectConsumer implements Consumer {

    private final io.reactivex.j.a_2 subject;

    private SubjectConsumer(io.reactivex.j.a_2 subject) {
        this.subject = subject;
    }

    static Consumer wrap(io.reactivex.j.a_2 subject) {
        return new SubjectConsumer(subject);
    }

    @Override
    public void accept(Object t) {
        // Any item that is not an AppStatusResult fails here with a ClassCastException.
        subject.onNext((AppStatusResult) t);
    }
}
