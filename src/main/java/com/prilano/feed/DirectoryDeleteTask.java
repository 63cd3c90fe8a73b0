/*
 * Deletes a directory and everything under it on an AsyncTask background thread. The directory is
 * fixed when the task is built, and the string parameters are ignored.
 */
package com.prilano.feed;

import android.os.AsyncTask;

import java.io.File;

public final class DirectoryDeleteTask extends AsyncTask<String, Void, Void> {
    private final File directory;

    public DirectoryDeleteTask(File directory) {
        this.directory = directory;
    }

    @Override
    protected Void doInBackground(String ... params) {
        deleteRecursively(directory);
        return null;
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so then only the
        // file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (final File child: children) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                }
                // Each child directory is emptied before it is deleted, because File.delete
                // removes a directory only when it is empty.
                child.delete();
            }
        }
        file.delete();
    }
}
