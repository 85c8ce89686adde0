/*
 * Forwards each storytelling log message to an RxJava emitter, turning the log's listener
 * callbacks into the Observable that BaseStorytellingFragment2 buffers for its dialog.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage;

import io.reactivex.ObservableEmitter;

final class EmitterLogListener implements StorytellingLog.Listener {

    private final ObservableEmitter<LogMessage> emitter;

    private EmitterLogListener(ObservableEmitter<LogMessage> emitter) {
        this.emitter = emitter;
    }

    static StorytellingLog.Listener create(ObservableEmitter<LogMessage> emitter) {
        return new EmitterLogListener(emitter);
    }

    @Override
    public void onMessage(LogMessage logMessage) {
        // Each message is emitted as it arrives; removal from the log is handled by the cancel
        // action set on the emitter.
        emitter.onNext(logMessage);
    }

}
