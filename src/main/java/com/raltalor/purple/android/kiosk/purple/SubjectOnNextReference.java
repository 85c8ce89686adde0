/*
 * Wraps a Subject's onNext as a one-argument Kotlin function object, so code expecting a Function1
 * can push IssueFilter values into the subject. The name, owner and signature methods describe the
 * referenced onNext for Kotlin reflection.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class SubjectOnNextReference extends FunctionReference implements Function1 {
    SubjectOnNextReference(io.reactivex.subjects.Subject subject) {
        super(1, subject);
    }

    @Override
    public final String getName() {
        return "onNext";
    }

    @Override
    public Object invoke(Object o) {
        // Returns Unit because Function1 must yield a value. An argument that is not an
        // IssueFilter fails the cast.
        emitNext((IssueFilter) o);
        return Unit.INSTANCE;
    }

    public final void emitNext(IssueFilter issueFilter) {
        ((io.reactivex.subjects.Subject) this.receiver).onNext(issueFilter);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(io.reactivex.subjects.Subject.class);
    }

    @Override
    public final String getSignature() {
        return "onNext(Ljava/lang/Object;)V";
    }
}
