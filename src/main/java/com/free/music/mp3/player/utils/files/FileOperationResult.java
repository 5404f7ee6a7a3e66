/*
 * Immutable yes-or-no outcome of one file operation, fixed when it is constructed and only read
 * afterwards.
 */
package com.free.music.mp3.player.utils.files;

/**
 * Outcome of a file rename or delete done by FileOperations.
 */
public class FileOperationResult {
    private final boolean successful;

    public FileOperationResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
