/*
 * Lets subclasses start screens, with or without a result request, and set the transition
 * animations in the same call.
 */
package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens with the given enter and exit animations.
 */
public class AnimationActivity extends Activity {
	public void startActivityAnim(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// overridePendingTransition applies to the transition that was just started, so it has to
		// come directly after startActivity.
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResultAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}
}
