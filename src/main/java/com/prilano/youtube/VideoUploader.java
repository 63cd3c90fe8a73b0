/*
 * upload copies the stored credentials and starts a new thread. That thread signs in at LOGIN_URL
 * to get an auth token, posts a multipart request of Atom metadata plus the mp4 file to
 * UPLOAD_URL, and reads the video id out of the reply. Each stage is reported to the current
 * listener from that worker thread, so a listener must move UI work to the main thread itself. A
 * sign-in failure ends the run with NOT_AUTHORIZED, and any later IOException ends it with ERROR.
 * The keyword string is joined once in the constructor and reused by every upload.
 */
package com.prilano.youtube;

import android.os.Bundle;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.MultipartRelatedContent;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.atom.AtomContent;
import com.prilano.log.AppInfo;
import com.prilano.talkingkote.googleinapp.BillingNotifier;
import com.prilano.youtube.media.MediaEntry;
import com.prilano.youtube.media.MediaGroup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads a video to YouTube: signs in with the account held in title (user name) and description
 * (password), then posts the file with its Atom entry, reporting each step to the listener.
 */
public class VideoUploader {

    static final String LOGIN_URL = "http://www.google.com/accounts/ClientLogin";
    static final String UPLOAD_URL = "http://uploads.gdata.youtube.com/feeds/api/users/default/uploads";
    /**
     * Captures the text of the first yt:videoid element; for "<yt:videoid>abc123</yt:videoid>"
     * group 1 is abc123.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("<yt:videoid>([^<]+)</yt:videoid>");

    /**
     * Joined once in the constructor. For example {"cat", "funny"} becomes "cat,funny", and an
     * empty array gives an empty string.
     */
    private final String keywords;
    private final AppInfo appInfo;
    /**
     * Volatile because the worker thread reads it while the UI thread may replace it; report reads
     * it once per call.
     */
    private volatile UploadListener listener;
    private String title;
    private String description;

    public VideoUploader(String[] keywords, AppInfo appInfo) {
        StringBuilder joined = new StringBuilder();
        for (String keyword : keywords) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(keyword);
        }
        this.keywords = joined.toString();
        this.appInfo = appInfo;
    }

    public final void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Uploads on a thread of its own.
     */
    public final void upload(final String videoPath, final String videoTitle, final String videoDescription) {
        // The credentials are copied before the thread starts, so calling setTitle or
        // setDescription during an upload does not change the account that upload uses.
        final String username = title;
        final String password = description;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each upload gets its own transport, so concurrent uploads share no connection
                // state.
                HttpTransport transport = new NetHttpTransport();
                String auth;
                try {
                    auth = signIn(transport, username, password);
                } catch (IOException e) {
                    report(UploadStatus.NOT_AUTHORIZED, null);
                    return;
                }
                // AUTHORIZED and IN_PROGRESS are reported one after the other, before the post
                // starts.
                report(UploadStatus.AUTHORIZED, null);
                report(UploadStatus.IN_PROGRESS, null);
                try {
                    String videoId = post(transport, auth, videoPath, videoTitle, videoDescription);
                    Bundle bundle = new Bundle();
                    // The id returned by post becomes the v parameter of the watch address, stored
                    // under key_watch_url; this bundle is the only non-null one ever reported.
                    bundle.putString("key_watch_url", "http://www.youtube.com/watch?v=" + videoId);
                    report(UploadStatus.UPLOADED, bundle);
                } catch (IOException e) {
                    report(UploadStatus.ERROR, null);
                }
            }
        }).start();
    }

    private void report(UploadStatus status, Bundle bundle) {
        // The field is read into a local once, so a setListener(null) from another thread between
        // the check and the call cannot cause a NullPointerException.
        UploadListener current = listener;
        if (current != null) {
            current.onStatusChanged(status, bundle);
        }
    }

    private String signIn(HttpTransport transport, String username, String password) throws IOException {
        HttpRequest request = transport.buildPostRequest();
        request.setUrl(LOGIN_URL);
        Map<String, String> form = new HashMap<String, String>();
        form.put("Email", username);
        form.put("Passwd", password);
        form.put("service", "youtube");
        // source is the package name and the version name joined with a dash.
        form.put("source", appInfo.getPackageName() + "-" + appInfo.getVersionName());
        UrlEncodedContent content = new UrlEncodedContent();
        content.data = form;
        request.content = content;
        String body = request.execute().parseAsString();
        // The first line starting with Auth= wins, and its value after the five-character prefix
        // is trimmed; for example "Auth=xyz " gives xyz.
        for (String line : body.split("\n")) {
            if (line.startsWith("Auth=")) {
                return line.substring(5).trim();
            }
        }
        // Thrown as IOException, so upload treats a reply without a token the same way as a
        // network failure and reports NOT_AUTHORIZED.
        throw new IOException("no Auth in the answer");
    }

    private String post(HttpTransport transport, String auth, String videoPath, String videoTitle,
            String videoDescription) throws IOException {
        // The metadata entry carries the caller's title and description, the keywords shared by
        // all uploads, and a fixed Entertainment category.
        MediaEntry entry = new MediaEntry();
        entry.group = new MediaGroup();
        entry.group.title = videoTitle;
        entry.group.description = videoDescription;
        entry.group.keywords = keywords;
        entry.group.category = new BillingNotifier();
        entry.group.category.scheme = "http://gdata.youtube.com/schemas/2007/categories.cat";
        entry.group.category.text = "Entertainment";

        // Declares the prefixes the Atom entry is written with; the empty prefix makes Atom the
        // default namespace.
        XmlNamespaceDictionary namespaces = new XmlNamespaceDictionary();
        namespaces.addNamespace("", "http://www.w3.org/2005/Atom");
        namespaces.addNamespace("media", "http://search.yahoo.com/mrss/");
        namespaces.addNamespace("yt", "http://gdata.youtube.com/schemas/2007");
        AtomContent atom = new AtomContent();
        atom.namespaceDictionary = namespaces;
        atom.entry = entry;

        File file = new File(videoPath);
        InputStreamContent video = new InputStreamContent();
        video.type = "video/mp4";
        video.setFileInput(file);

        // The token from signIn goes into the authorization header, Slug carries the file name,
        // and GData-Version asks for version 2.
        HttpRequest request = transport.buildPostRequest();
        request.setUrl(UPLOAD_URL);
        request.headers.authorization = "GoogleLogin auth=" + auth;
        request.headers.set("Slug", file.getName());
        request.headers.set("GData-Version", "2");
        MultipartRelatedContent content = MultipartRelatedContent.forRequest(request);
        content.parts.add(atom);
        content.parts.add(video);
        HttpResponse response;
        try {
            response = request.execute();
        } catch (HttpResponseException e) {
            throw new IOException("upload refused: " + e.response.statusCode);
        }
        // Only the first match is used, and a reply with no yt:videoid element ends in an
        // IOException, which upload reports as ERROR.
        Matcher m = VIDEO_ID.matcher(response.parseAsString());
        if (!m.find()) {
            throw new IOException("no video id in the answer");
        }
        return m.group(1);
    }
}
