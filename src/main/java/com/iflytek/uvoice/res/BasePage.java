/*
 * Base for a screen's content: the host calls start for the view and first load, show when it
 * appears, back for the back key and onDestroy at the end. The constructor registers a local
 * broadcast receiver for three player actions and a main-looper handler that forwards to
 * onMessage. onDestroy unregisters the receiver, clears the handler and closes any wait dialog, so
 * each page has to reach onDestroy.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.base.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ControlDialog;
import com.iflytek.controlview.dialog.WaitDialog;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.MusicSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceHelper;

/**
 * A screen's content, hosted by BaseTitleActivity. It hears the player's broadcasts for the source
 * it plays (currentSource) and turns them into the onPlay... hooks.
 */
public abstract class BasePage implements DialogInterface.OnCancelListener {
	protected final AnimationActivity activity;
	protected final Handler handler;
	/**
	 * Compared by reference with the service's source, so a page reacts only to that exact
	 * MusicSource object; null means this page plays nothing.
	 */
	protected MusicSource currentSource;
	protected int currentKind, currentId;
	private WaitDialog waitDialog;

	private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PlayerService service = PlayerServiceHelper.getService();
			// Broadcasts for any other source, or arriving before PlayerServiceHelper.start has
			// run, are dropped.
			if (currentSource == null || service == null || service.getSource() != currentSource)
				return;
			// Strips PlayerService.PREFIX to get the bare name registered below, e.g. PREFIX +
			// "playbackerror" becomes "playbackerror".
			String action = intent.getAction().substring(PlayerService.PREFIX.length());
			if ("playbackcomplete".equals(action)) {
				onPlayCompleted();
			} else if ("playbackerror".equals(action)) {
				resetPlayback();
			} else {
				// Only playstatechanged reaches here. Its playstate extra must name a PlayState
				// constant, since valueOf throws on a null or unknown name, and states not listed
				// below reset the page's playback.
				switch (MusicPlayer.PlayState.valueOf(intent.getStringExtra("playstate"))) {
				case OPENING:
				case PREPARE:
					onPlayPreparing();
					break;
				case PLAYING:
					onPlayStarted();
					break;
				case STOPPED:
					onPlaybackStopped();
					break;
				default:
					resetPlayback();
				}
			}
		}
	};

	public BasePage(AnimationActivity activity) {
		this.activity = activity;
		// Bound to the main looper, so onMessage runs on the UI thread whichever thread sends.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg);
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "playstatechanged", "playbackcomplete", "playbackerror" })
			filter.addAction(PlayerService.PREFIX + action);
		LocalBroadcastManager.getInstance(activity).registerReceiver(playerReceiver, filter);
	}

	protected abstract View createView();

	/**
	 * The hosting activity's calls: the view, then the first load.
	 */
	public View start() {
		// The view is built first so loadWorkData can fill it.
		View view = createView();
		loadWorkData();
		return view;
	}

	public void show(boolean first) {
		// onFirstShow comes before onResume and onPageShown, and only when the host passes true.
		if (first)
			onFirstShow();
		onResume();
		onPageShown();
	}

	public boolean back() {
		return onBackIntercept();
	}

	protected abstract void loadWorkData();

	protected void onMessage(Message msg) {
	}

	public abstract CharSequence getTitle();

	public Intent getResultIntent() {
		return null;
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(playerReceiver);
		// Drops queued messages so onMessage can't run on a destroyed page.
		handler.removeCallbacksAndMessages(null);
		dismissWaitDialog();
	}

	protected void onFirstShow() {
	}

	public void onPageShown() {
	}

	public void onPageHidden() {
	}

	/**
	 * True when the page handled the back key itself.
	 */
	protected boolean onBackIntercept() {
		return false;
	}

	public void onDialogResult(ControlDialog dialog, int result) {
	}

	@Override
	public abstract void onCancel(DialogInterface dialog);

	protected void onPlayPreparing() {
	}

	protected void onPlayStarted() {
	}

	protected void resetPlayback() {
	}

	protected void onPlayCompleted() {
	}

	protected void onPlaybackStopped() {
	}

	/**
	 * A loading dialog with the message (or "请稍候..." for -1); cancelling it calls onCancel, where
	 * its id tells which one it was.
	 */
	protected void showWaitDialog(int messageRes, boolean cancelable, int dialogId) {
		// Only one wait dialog is kept; an earlier one is closed first.
		dismissWaitDialog();
		waitDialog = new WaitDialog(activity, messageRes == -1 ? "请稍候..." : activity.getString(messageRes),
				cancelable, dialogId);
		waitDialog.setOnCancelListener(this);
		waitDialog.show();
	}

	protected void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	protected void showToast(int res) {
		showToast(activity.getString(res));
	}

	protected void showToast(String text) {
		ToastUtil.show(activity, text);
	}

	protected void stopPlayback() {
		PlayerService service = PlayerServiceHelper.getService();
		// Stops only while the service still plays this page's source, leaving another page's
		// playback running. It needs PlayerServiceHelper.start to have run, as the service is used
		// here without a null check.
		if (currentSource != null && service.getSource() == currentSource)
			service.stop();
	}

	protected void seekTo(int ms) {
		// Seeks whatever the service holds, without comparing it to currentSource.
		PlayerServiceHelper.getService().seekTo(ms);
	}
}
