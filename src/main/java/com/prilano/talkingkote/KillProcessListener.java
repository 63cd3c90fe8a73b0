/*
 * Any click in the dialog ends the app's own process at once, using its process id.
 */
package com.prilano.talkingkote;

import android.content.DialogInterface;
import android.os.Process;

final class KillProcessListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Process.killProcess(Process.myPid());
	}
}
