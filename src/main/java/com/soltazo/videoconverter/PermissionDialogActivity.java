/*
 * Asks for the runtime permissions named in its start intent and reports back only through its
 * result, with no layout of its own. The caller puts the full list under TAG_PERMISSION and the
 * must-have subset under TAG_MAJOR_PERMISSION. RESULT_OK means the caller may go on, and
 * RESULT_CANCELED means a major permission is still denied. Below Android M, or when nothing is
 * missing, it returns RESULT_OK at once without a dialog.
 */
package com.soltazo.videoconverter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionDialogActivity extends Activity {
	public static final String TAG_PERMISSION = "permission_needed";



	public static final String TAG_MAJOR_PERMISSION = "permission_major";

	public static final int TAG_REQUEST_CODE = 1122;

	/**
	 * Request code matched in onRequestPermissionsResult; other codes go to the superclass.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	String[] mPermissions = new String[0];

	String[] mMajorPermissions = new String[0];

	public PermissionDialogActivity() {
		super();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissionDialog();
	}

	private void requestPermissionDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPermissions = getIntent().getStringArrayExtra(TAG_PERMISSION);
			mMajorPermissions = getIntent().getStringArrayExtra(TAG_MAJOR_PERMISSION);

			ArrayList<String> allPermissions = new ArrayList<>();
			// Permissions already granted are left out, so the system dialog lists only the
			// missing ones.
			for (String permission : mPermissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					allPermissions.add(permission);
				}
			}

			if (allPermissions.size() > 0) {
				requestPermissions(allPermissions.toArray(new String[allPermissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
			} else {
				startWithPermissions();
			}
		} else {
			startWithPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				boolean bNotEnough = false;
				// A denial only ends in RESULT_CANCELED if some major permission is still denied.
				// With camera and storage requested and only storage major, a camera denial with
				// storage granted still gives RESULT_OK.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						for (String majorPermission : mMajorPermissions) {
							if (checkSelfPermission(majorPermission) == PackageManager.PERMISSION_DENIED) {
								setResult(RESULT_CANCELED);
								finish();
								bNotEnough = true;
								break;
							}
						}
						if (bNotEnough)
							break;
					}
				}

				if (!bNotEnough)
					startWithPermissions();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void startWithPermissions() {
		setResult(RESULT_OK);
		finish();
	}
}
