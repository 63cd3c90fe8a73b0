/*
 * Unpacks the downloaded archive on a background thread and reports through an
 * InstallResultHandler and its InstallManager. start stores the handler and runs the task with the
 * archive and target folder; unzip extracts entries one by one, publishing whole-percent progress
 * that onProgressUpdate turns into a notification and listener call on the main thread. A normal
 * finish reaches onPostExecute, which completes the install on success or sets the manager to
 * ERROR on failure, while a cancelled task reaches onCancelled and finishes as canceled.
 */
package com.prilano.talkingkote.install;

import android.os.AsyncTask;
import android.util.Log;

import com.prilano.talkingkote.BuildConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;

import lombok.Lombok;

class UnzipTask extends AsyncTask<File, Integer, Boolean> {
    private final static String logTag = UnzipTask.class.getSimpleName();
    private InstallResultHandler listener;
    private int totalEntries;
    private int lastPercent;

    @Override
    protected Boolean doInBackground(File... params) {
        return unzip(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            if (aBoolean) {
                listener.finish(false);
            } else {
                InstallManager owner = listener.owner;
                owner.unzipTask = null;
                InstallManager.cancelProgressNotification(owner);
                InstallManager.showErrorNotification(owner);
                if (owner.listener != null) owner.listener.onError();
                owner.state = InstallState.ERROR;
            }
        }
        listener = null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        if (listener != null) {
            InstallManager owner = listener.owner;
            int percent = progress[0];
            if (BuildConfig.DEBUG) Log.d(InstallManager.logTag, "Unpacking " + percent + "%");
            InstallManager.showProgressNotification(owner, percent, InstallState.UNPACKING);
            if (owner.listener != null) owner.listener.onProgress(InstallState.UNPACKING, percent);
        }
    }

    public final void start(File targetFile, File destinationFolder, InstallResultHandler listener) {
        this.listener = listener;
        execute(targetFile, destinationFolder);
    }

    @Override
    protected void onCancelled() {
        if (listener != null) listener.finish(true);
        listener = null;
    }

    private Boolean unzip(File... params) {
        boolean success;
        File targetFile = params[0];
        File destinationFolder = params[1];
        // A folder that is missing and cannot be created fails the run before the archive is
        // opened.
        if (!destinationFolder.exists()) {
            if (!destinationFolder.mkdirs()) {
                if (BuildConfig.DEBUG) Log.d(logTag, "Destination folder creation error");
                return false;
            }
        }
        File curFile;
        OutputStream out;
        InputStream in;

        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(targetFile)) {

            ArrayList<? extends ZipEntry> entries = Collections.list(zipFile.entries());
            totalEntries = entries.size();
            int completed = 0;
            for (ZipEntry entry : entries) {
                // Cancellation is checked between entries, so a file being copied is finished
                // first; the loop then exits with success true, but AsyncTask routes a cancelled
                // task to onCancelled rather than onPostExecute.
                if (isCancelled()) break;
                completed++;
                if (entry.isDirectory()) {
                    resolveEntry(destinationFolder, entry.getName()).mkdirs();
                    publishPercent(completed);
                    continue;
                }
                curFile = resolveEntry(destinationFolder, entry.getName());
                File parent = curFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                in = zipFile.getInputStream(entry);
                out = new BufferedOutputStream(new FileOutputStream(curFile), 8192);
                copyStream(in, out);
                publishPercent(completed);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Canonicalises the entry path and rejects any that leaves the destination, throwing
     * IOException so unzip returns false. For base /x/anim, entry ../y resolves to /x/y and fails;
     * the separator suffix also stops /x/animY from passing the prefix test.
     */
    private static File resolveEntry(File destinationFolder, String name) throws IOException {
        File base = destinationFolder.getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.equals(base) && !file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Entry is outside of destination folder: " + name);
        }
        return file;
    }

    /**
     * Integer percent of entries done, published only when it changes: with 3 entries the values
     * are 33, 66 and 100. An empty archive never reaches here, so totalEntries is not zero at this
     * division.
     */
    private void publishPercent(int completed) {
        int percent = completed * 100 / totalEntries;
        if (percent != lastPercent) {
            lastPercent = percent;
            publishProgress(lastPercent);
        }
    }

    /**
     * Copies in 1024-byte chunks and closes both streams even on failure; sneakyThrow rethrows
     * checked exceptions unchecked so unzip's catch still turns them into a false result.
     */
    private static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[1024];

            int len;
            try {
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                in.close();
                out.close();
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }
}
