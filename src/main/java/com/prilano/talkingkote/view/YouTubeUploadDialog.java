package com.prilano.talkingkote.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.statistics.ResultCode;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.youtube.UploadListener;
import com.prilano.youtube.UploadStatus;
import com.prilano.youtube.VideoUploader;
import com.prilano.log.Log;

/**
 * Full-screen dialog that collects the login and video text and starts the upload. It listens to
 * uploader status from onCreate until onStop.
 */
public class YouTubeUploadDialog extends Dialog implements View.OnClickListener,
		UploadListener {
	private static final String TAG = YouTubeUploadDialog.class.getSimpleName();
	
	
	// parent activity
	Activity activity;

	// communication objects
	private AppPreferences credentials;
	private VideoUploader uploader;
	private StatisticsManager statistics;

	// video to upload
	private String videoId;

	// views
	private Button uploadButton;
	private ImageButton closeButton;
	private EditText titleField;
	private EditText descriptionField;
	private EditText usernameField;
	private EditText passwordField;
	
	/**
	 * Creates a YouTube video uploader dialog
	 * @param context Context of the dialog hierarchy
	 * @param videoId video to upload
	 * @param uploader VideoUploader instance used to automate uploading
	 * @param statistics StatisticsManager instance used to log statistics
	 */
	public YouTubeUploadDialog(Context context, String videoId, VideoUploader uploader, StatisticsManager statistics) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		new Handler();
		
		// store and get parent objects
		activity = (Activity) context;
		this.videoId = videoId;
		this.uploader = uploader;
		this.statistics = statistics;

		// credentials storage
		this.credentials = new AppPreferences(context);
	}

	/* adapter Runnables */
	// show "auth error" Toast
	private final Runnable authErrorAction = new ShowAuthErrorTask(this);
	// show "general error" Toast
	private final Runnable generalErrorAction = new ShowGeneralErrorTask(this);
	// show "Uploading progress..." progress dialog
	private final Runnable progressAction = new ShowProgressTask(this);
	// show login form
	private final Runnable loginFormAction = new ShowLoginFormTask(this);
	// dismiss dialog
	private final Runnable dismissAction = new DismissDialogTask(this);
	
	/**
	 * Initialize dialog implementation
	 * @param savedInstanceState state bundle fired by framework
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set dialog as an updates listener
		uploader.setListener(this);
		// set up views
		setUpViews();
	}


	/* View.OnClickListener implementation */

	/**
	 * YouTubeUploadDialog onClick actions listener
	 * @param view clicked UI control
	 */
	@Override
	public void onClick(View view) {
		// catch upload button click event
		if (view == uploadButton) {
			// check if dialog fields are filled
			String[] formFields = new String[] { usernameField.getText().toString(),
					passwordField.getText().toString(),
					titleField.getText().toString(),
					descriptionField.getText().toString() };
			// True when at least one field is blank after trimming; whitespace-only input counts
			// as empty.
			boolean formFieldsFilled = false;
			
			// check fields for empty strings
			for (String f : formFields) {
				if (f.trim().length() == 0) {
					formFieldsFilled = true;
					break;
				}
			}
			
			// if at least one field is empty, show corresponding hint
			if (formFieldsFilled) {
				Toast.makeText(activity, R.string.video_youtube_upload_form_not_filled_in,
						Toast.LENGTH_SHORT).show();
				// Returns before touching the uploader, so nothing is uploaded while a field is
				// blank.
				return;
			}
			
			// proceed with upload
			// show progress
			progressAction.run();
			// set uploader parameters
			uploader.setTitle(usernameField.getText().toString());
			// The username travels in the uploader's title and the password in its description.
			// onStatusChanged reads them back from there to save credentials, while the form's
			// title and description go as upload() arguments.
			uploader.setDescription(passwordField.getText().toString());
			// start upload
			uploader.upload(videoId, titleField.getText().toString(),
					descriptionField.getText().toString());
		// catch the close button onClick event
		} else if (view == closeButton) {
			// Closing the dialog is recorded as a cancelled upload.
			statistics.videoYouTube(ResultCode.CANCEL);
			dismiss();
		}
	}

	/* UploadListener implementation */

	/**
	 * YouTubeUploadDialog UI state listener {@link UploadListener#onStatusChanged(UploadStatus, Bundle)}
	 * @param state the new upload status
	 * @param bundle a bundle with changed state details 
	 */
	@Override
	public final void onStatusChanged(UploadStatus state, Bundle bundle) {
		// View work goes through runOnUiThread, which runs at once on the UI thread and queues
		// otherwise.
		Log.logFormatted("onYouTubeStateChanged: state=%s", state);
		// get video watch URL if upload success
		if (state == UploadStatus.NOT_AUTHORIZED) {
			activity.runOnUiThread(authErrorAction);
			// Queued after the toast, setUpViews re-inflates the form over the progress layout.
			activity.runOnUiThread(loginFormAction);
		} else if (state == UploadStatus.UPLOADED) {
			// The bundle must be non-null for this status.
			String watchUrl = bundle.getString("key_watch_url");
			// The dismissal is queued before the watch URL dialog is shown.
			activity.runOnUiThread(dismissAction);
			statistics.videoYouTube(ResultCode.OK);
			// store non-empty credentials
			if (!TextUtils.isEmpty(uploader.getTitle())) {
				// Only a non-empty username is saved, and the secret is saved only with it, keyed
				// by that username.
				credentials.setYtUsername(uploader.getTitle());
				if (!TextUtils.isEmpty(uploader.getDescription())) {
					credentials.setYtSecret(uploader.getTitle(), uploader.getDescription());
				}
			}
			// show new dialog for the watch URL
			activity.runOnUiThread(new ShowWatchUrlDialogTask(activity, watchUrl));
		} else if (state == UploadStatus.AUTHORIZED) {
			// nothing to do while authorized
		} else if (state == UploadStatus.ERROR) {
			activity.runOnUiThread(generalErrorAction);
			activity.runOnUiThread(loginFormAction);
			// The failure is recorded after the form is queued for redisplay.
			statistics.videoYouTube(ResultCode.ERROR);
		} else if (state == UploadStatus.IN_PROGRESS) {
			// show progress
			activity.runOnUiThread(progressAction);
		} else {
			// Any other status closes the dialog.
			activity.runOnUiThread(dismissAction);
		}
	}
	
	// setup YouTube account login form
	final void setUpViews() {
		// set up UI
		setContentView(R.layout.youtube_login);
		// Running again (from ShowLoginFormTask) re-inflates the layout, so earlier typed text is
		// replaced by stored credentials.
		uploadButton = (Button) findViewById(R.id.btn_upload);
		closeButton = (ImageButton) findViewById(R.id.close_button);
		titleField = (EditText) findViewById(R.id.title);
		descriptionField = (EditText) findViewById(R.id.description);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);

		// autofill credentials
		String u = credentials.getYtUsername();
		// The secret is looked up by the stored username; empty values leave the fields as
		// inflated.
		String p = credentials.getYtSecret(u);
		if (!TextUtils.isEmpty(u)) {
			usernameField.setText(u);
		}
		if (!TextUtils.isEmpty(p)) {
			passwordField.setText(p);
		}
		
		// set views actions listeners
		uploadButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * YouTubeUploadDialog onStop event 
	 * Detaches the dialog from the uploader by setting its listener to null
	 */
	@Override
	protected void onStop() {
		super.onStop();
		uploader.setListener(null);
	}
}
