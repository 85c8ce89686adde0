/*
 * Keeps log messages in arrival order and pushes each new one to every registered listener. The
 * message list is guarded by its own lock and copied on read. Listeners sit in a copy-on-write
 * list, so they can be added or removed while a message is being delivered. Each LogMessage is
 * immutable and is built through Builder, with INFO as the default level.
 */
package com.raltalor.purple.storytellingengine.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Messages the engine and the content scripts report, kept for the host to show. */
public class StorytellingLog {

    public interface Listener {
        void onMessage(LogMessage logMessage);
    }

    private final List<LogMessage> messages = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addMessage(LogMessage message) {
        // Only the add is locked; listeners are called outside the lock, so a listener can call
        // getMessages.
        synchronized (messages) {
            messages.add(message);
        }
        // Listeners run on whatever thread called addMessage.
        for (Listener listener : listeners) {
            listener.onMessage(message);
        }
    }

    public List<LogMessage> getMessages() {
        synchronized (messages) {
            // A copy, so callers can iterate while messages keep arriving.
            return new ArrayList<>(messages);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static class LogMessage {

        public enum LogLevel { DEBUG, INFO, WARN, ERROR }

        private final String tag;
        private final LogLevel level;
        private final String message;

        LogMessage(String tag, LogLevel level, String message) {
            this.tag = tag;
            this.level = level;
            this.message = message;
        }

        public static Builder builder(String tag) {
            return new Builder(tag);
        }

        public String getTag() {
            return tag;
        }

        public LogLevel getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // Level, tag, then message, as in "WARN net: timed out"; a missing message prints as
            // "null".
            return level + " " + tag + ": " + message;
        }

        public static class Builder {
            private final String tag;
            /**
             * INFO unless level is called; message stays null unless set.
             */
            private LogLevel level = LogLevel.INFO;
            private String message;

            Builder(String tag) {
                this.tag = tag;
            }

            public Builder level(LogLevel level) {
                this.level = level;
                return this;
            }

            public Builder message(String message) {
                this.message = message;
                return this;
            }

            public LogMessage build() {
                return new LogMessage(tag, level, message);
            }
        }
    }
}
