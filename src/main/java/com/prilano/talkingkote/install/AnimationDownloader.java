/*
 * Runs on an AsyncTask worker thread. It fetches an XML catalog of animation packages, picks the
 * package whose height is closest to the value given to the constructor, and downloads that
 * package's archive to a local file. Any bytes already on disk are kept, and the download resumes
 * from them with an HTTP Range request. download() stores the callback and starts the task;
 * progress, completion, error and cancellation then reach that callback on the main thread. The
 * callback is dropped after the first finish or cancel, and as an AsyncTask each instance can be
 * executed only once.
 */
package com.prilano.talkingkote.install;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Downloads animation archive
 */
class AnimationDownloader extends AsyncTask<String, Integer, Boolean> {

  private static final String TAG = AnimationDownloader.class.getSimpleName();
  /**
   * Despite its name, this holds the constructor's th argument, and findClosestPath compares it
   * with each pack's height.
   */
  private final int targetWidth;
  private DownloadCallback callback;
  /**
   * Expected full archive size in bytes: the server's content length plus the bytes already on
   * disk. copyWithProgress uses it for percentages, which are reported only while it is positive.
   */
  private long totalBytes;

  /**
   * Creates async task to download animation pack
   *
   * @param th packVector's target height
   */
  public AnimationDownloader(int th) {
    targetWidth = th;
  }

  /**
   * Starts another download
   *
   * @param link link to animation package catalog
   * @param destination target file
   * @param cb callback for download result
   */
  public final void download(final String link, final String destination, final DownloadCallback cb) {
    // The callback must be stored before execute, because all worker progress and results are
    // routed to whatever is held here.
    callback = cb;
    execute(link, destination);
  }

  /**
   * Requests cancellation of the running download
   */
  public final void cancelDownload() {
    // Passing false lets the worker finish its current read; the read loops poll isCancelled and
    // stop at the next buffer. AsyncTask then calls onCancelled instead of onPostExecute.
    cancel(false);
  }

  @Override
  protected final Boolean doInBackground(final String... params) {
    return fetchAndDownload(params);
  }

  protected final void onCancelled() {
    if(callback != null) {
      // Cancellation is reported as a finish with cancelled set to true, not as an error. The
      // callback is then cleared so no later event reaches it.
      callback.onFinished(true);
    }
    callback = null;
  }

  @Override
  protected final void onProgressUpdate(final Integer... percent) {
    if(callback != null) {
      callback.onProgress(percent[0]);
    }
  }

  @Override
  protected final void onPostExecute(final Boolean result) {
    if(callback != null) {
      // true means the archive was fetched or was already whole (416). false covers a malformed
      // link, a catalog failure, no usable pack, an unexpected status or an I/O error.
      if(result) {
        callback.onFinished(false);
      } else {
        callback.onError();
      }
    }
    callback = null;
  }

  /**
   * Fetches the catalog, picks the closest animation package and downloads its archive
   *
   * @param path link and local path of a file to save
   */
  private Boolean fetchAndDownload(final String... path) {
    // Disable keep-alive
    System.setProperty("http.keepAlive", Boolean.toString(false));

    String link = path[0];
    String animationZipFilePath = path[1];

    Log.i(TAG, "will check " + link);
    // Null means the catalog could not be fetched. A partial array can come back if the task was
    // cancelled mid-read, which is why isCancelled is also checked.
    final byte[] catalog = fetchBytes(link);
    if(catalog != null && !isCancelled()) {
      final String linkZip = findClosestPath(catalog);
      if(linkZip != null && !isCancelled()) {
        Log.i(TAG, "trying to download " + linkZip);
        URL target;
        try {
          target = new URL(linkZip);
        } catch(MalformedURLException e) {
          Log.e(TAG, "url string " + linkZip + " is malformed");
          target = null;
        }
        if(target == null) {
          return false;
        }
        // Example: a 300000-byte partial file sends bytes=300000- so that the server returns only
        // the rest.
        long skipBytes = 0;

        // Resume from the bytes already on disk
        final File sourceFile = new File(animationZipFilePath);
        if(sourceFile.exists()) {
          skipBytes = sourceFile.length();
        }

        // Fetch or append to archive
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection) target.openConnection();
          final String userPasswordBase64 = "BASIC_AUTH_CREDENTIALS_PLACEHOLDER";
          connection.setRequestProperty("Authorization", "Basic " + userPasswordBase64);
          // Use RANGE header to append if we have some bytes
          if(skipBytes > 0) {
            connection.setRequestProperty("Range", "bytes=" + skipBytes + "-");
          }
          // Disable keep-alive
          System.setProperty("http.keepAlive", Boolean.toString(false));

          connection.connect();

          // Determine what action do we do depending on the server response
          final int response = connection.getResponseCode();
          if(response == 200 || response == 206) {
            // a 200 answer is the whole archive, which replaces the bytes on disk
            if(response == 200) {
              // The server ignored the Range header, so the file is reopened without append and
              // overwritten from the start.
              skipBytes = 0;
            }
            // expected full size is the remaining length plus the bytes already on disk
            totalBytes = connection.getContentLength() + skipBytes;
            // skip when there is nothing new to fetch; an unknown length (-1) is fetched
            if(connection.getContentLength() != 0) {
              // Start the real download
              final InputStream input = new BufferedInputStream(connection.getInputStream());
              // The file is appended to only when resuming (skipBytes > 0); otherwise any old file
              // is truncated.
              final OutputStream output =
                  new BufferedOutputStream(new FileOutputStream(animationZipFilePath, skipBytes > 0));

              // Read/write and send progress
              copyWithProgress(input, output, skipBytes);
            }
          } else if(response != 416) {
            // 416: the archive on disk is already whole; any other answer is an error
            Log.e(TAG, "archive request unsuccessful with response code " + response);
            return false;
          }
        } catch(IOException e) {
          Log.e(TAG, "Download failed: " + e.toString());
          return false;
        } finally {
          if(connection != null) {
            connection.disconnect();
          }
        }
      } else {
        return false;
      }
    } else {
      // either not able to reach server or the task was cancelled
      return false;
    }

    // Reached after a finished, cancelled or empty copy and after a 416 answer. In each of these
    // cases the caller goes on with whatever is on disk.
    return true;
  }

  /**
   * Read/write and send progress
   *
   * @param input input stream
   * @param output output stream
   * @param skippedBytes skipped bytes count
   * @throws IOException
   */
  private void copyWithProgress(final InputStream input, final OutputStream output, final long skippedBytes)
      throws IOException {
    int percent = 0;
    int current;
    // Counting starts at the resumed offset so that percentages cover the whole archive. Example:
    // 400000 bytes skipped, totalBytes 1000000, and a 10240-byte read give 410240 written, which
    // is 41 percent.
    long writtenBytes = skippedBytes;
    final byte[] buffer = new byte[10240];
    try {
      while((current = input.read(buffer)) != -1) {
        if(!isCancelled()) {
          output.write(buffer, 0, current);
          writtenBytes += current;
          // no percentage without a known length
          final int newPercent = totalBytes > 0 ? (int) (100L * writtenBytes / totalBytes) : 0;
          // Progress is published only when the integer percent changes, so there are at most
          // about 100 updates.
          if(newPercent != percent) {
            percent = newPercent;
            publishProgress(percent);
          }
        } else {
          // On cancel the loop exits without writing the buffer just read. Bytes already written
          // stay on disk, so a later run can resume from them.
          break;
        }
      }
    } finally {
      // Closing the buffered output flushes the last bytes to the file.
      input.close();
      output.close();
    }
  }

  /**
   * Returns contents of targeted link
   *
   * @param link target link
   */
  private byte[] fetchBytes(final String link) {
    // Returns the whole body of a 200 response, or null for a malformed URL, any other status or
    // an I/O error; failures are only logged.
    URL url;
    try {
      url = new URL(link);
    } catch(MalformedURLException e) {
      Log.e(TAG, "url string " + link + " is malformed");
      url = null;
    }
    byte[] output = null;
    if(url != null) {
      BufferedInputStream is = null;
      ByteArrayOutputStream content = null;
      HttpURLConnection connection = null;

      try {
        connection = (HttpURLConnection) url.openConnection();
        final String userPasswordBase64 = "BASIC_AUTH_CREDENTIALS_PLACEHOLDER";
        connection.setRequestProperty("Authorization", "Basic " + userPasswordBase64);
        // Disable keep-alive
        System.setProperty("http.keepAlive", Boolean.toString(false));
        connection.connect();
        final int response = connection.getResponseCode();
        if(response == 200) {
          is = new BufferedInputStream(connection.getInputStream());
          content = new ByteArrayOutputStream(10240);
          final byte[] bytes = new byte[10240];
          int read;
          // Stops early on cancel and returns the partial body; the caller checks isCancelled
          // before using it.
          while((read = is.read(bytes)) != -1 && !isCancelled()) {
            content.write(bytes, 0, read);
          }
          output = content.toByteArray();
        } else {
          Log.e(TAG, "catalog request unsuccessful with response code " + response);
        }
      } catch(IOException e) {
        Log.e(TAG, "Unable to get archived pack catalog from server " + link + " - " + e.toString());
      } finally {
        if(is != null) {
          try {
            is.close();
          } catch(IOException ignored) {
          }
        }
        if(content != null) {
          try {
            content.close();
          } catch(IOException ignored) {
          }
        }
        if(connection != null) {
          connection.disconnect();
        }
      }
    }
    return output;
  }

  /**
   * Finds closest suitable animation package in xml and returns link to it
   *
   * @param xml catalog contents
   */
  private String findClosestPath(final byte[] xml) {
    // Returns the path of the pack whose height is nearest targetWidth, or null when no usable
    // pack was read. Example: targetWidth 480 and heights 320, 600 and 720 give distances 160, 120
    // and 240, so the 600 pack wins. On a tie the earlier pack is kept, because the comparison is
    // strict.
    final ByteArrayInputStream resultsStream = new ByteArrayInputStream(xml);

    // get a SAXParser from the SAXPArserFactory
    String output = null;
    AnimationPackage closestPack = null;
    AnimationPackageHandler catalogHandler = null;
    try {
      final SAXParserFactory spf = SAXParserFactory.newInstance();
      final SAXParser parser = spf.newSAXParser();
      // get the XMLReader of the SAXParser we created
      XMLReader xr = parser.getXMLReader();
      // do not resolve external entities where the parser allows turning them off
      try {
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch(SAXException ignored) {
      }
      // create a ContentHandler and apply to the XMLReader
      catalogHandler = new AnimationPackageHandler();
      xr.setContentHandler(catalogHandler);
      // parse xmlDoc with the ContentHandler we created
      xr.parse(new InputSource(resultsStream));
    } catch(Exception e) {
      // The handler is attached before parsing, so packages read before a parse error are still
      // used below.
      Log.e(TAG, "Unable to parse XML " + e.toString());
    }

    if(catalogHandler != null) {
      final List<AnimationPackage> packs = catalogHandler.getPackages();
      if(!packs.isEmpty()) {
        for(AnimationPackage apack : packs) {
          if(closestPack == null) {
            closestPack = apack;
          } else if(Math.abs(targetWidth - apack.getHeight()) < Math.abs(targetWidth - closestPack.getHeight())) {
            closestPack = apack;
          }
        }
        Log.i(TAG, "pack vector is " + closestPack.getWidth() + "x" + closestPack.getHeight());
        output = closestPack.getPath();
      }
    }
    return output;
  }
}
