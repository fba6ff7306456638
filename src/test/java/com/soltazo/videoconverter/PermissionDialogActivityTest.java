/*
 * Checks the result code of PermissionDialogActivity when it is asked for read and write storage,
 * with read marked as major. Each test grants some permissions up front and denies whatever the
 * screen still requests. The screen must answer OK when every permission is already granted or
 * only the minor one is denied, and CANCELED when the major one is denied.
 */
package com.soltazo.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {
	private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/** Asks as the converter does, with the permissions granted before; answers a request with denials. */
	private static int ask(String... granted) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionDialogActivity.class)
				.putExtra(PermissionDialogActivity.TAG_PERMISSION, new String[] { READ, WRITE })
				.putExtra(PermissionDialogActivity.TAG_MAJOR_PERMISSION, new String[] { READ });
		PermissionDialogActivity activity = Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup().get();
		// When every permission is already granted, the screen is expected to finish during setup
		// without a request, so the denial step is skipped.
		if (!activity.isFinishing()) {
			String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
			// Only permissions not yet granted are requested; for example, granting READ leaves
			// one to ask for.
			assertEquals(2 - granted.length, asked.length);
			int[] denied = new int[asked.length];
			java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
			// Answers with the screen's own request code so it treats these denials as the reply
			// to its request.
			activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, denied);
		}
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultCode();
	}

	@Test
	public void allGrantedAnswersOkAtOnce() {
		assertEquals(Activity.RESULT_OK, ask(READ, WRITE));
	}

	@Test
	public void minorPermissionDeniedAnswersOk() {
		assertEquals(Activity.RESULT_OK, ask(READ));
	}

	@Test
	public void majorPermissionDeniedAnswersCanceled() {
		assertEquals(Activity.RESULT_CANCELED, ask());
	}
}
