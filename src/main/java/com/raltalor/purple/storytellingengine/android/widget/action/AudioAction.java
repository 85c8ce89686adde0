package com.raltalor.purple.storytellingengine.android.widget.action;

/** Plays, stops, pauses or rewinds the audio widget with the given id. */
public class AudioAction extends StorytellingAction {

    public enum Command { PLAY, STOP, PAUSE, REWIND }

    private final Command command;

    public AudioAction(Command command, String audioId) {
        this.command = command;
        name = audioId;
    }

    public Command getCommand() {
        return command;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
