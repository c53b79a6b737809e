/*
 * Builds the video area in createPlayerView and drives one MediaPlayer through it. The area stacks
 * a SurfaceView, a thumb image over it and a translucent info strip at the bottom. The thumb
 * covers the surface until playback starts and returns whenever the player is reset. playVideo,
 * resetPlayer and the prepared flag hold the player's state, while currentVideoPath and videoUrl
 * decide what a tap does. createPlayerView must run before any tap, URL, reset or destroy call,
 * since those use the views it makes.
 */
package com.iflytek.uvoice.res;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.base.util.DensityUtil;
import com.iflytek.base.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.account.UserSession;

/**
 * A template's video player with its thumb and info (price, pre-discount price, use count). A
 * tap plays or pauses the video, or asks the detail again while no video URL is known.
 */
public abstract class BaseVideoDetailPage extends BasePage implements View.OnClickListener {
	protected TextView priceText, originalPriceText, usedTimesText;
	/**
	 * Path or URL now loaded into the player; null whenever no player exists, because playVideo
	 * sets it and resetPlayer clears it.
	 */
	protected String currentVideoPath;
	/**
	 * Last URL from setVideoUrl; a tap with no player loaded plays it.
	 */
	private String videoUrl;
	private FrameLayout playerView;
	private SurfaceView surfaceView;
	private SimpleDraweeView thumbView;
	private View infoLayout;
	private MediaPlayer player;
	/**
	 * True from onPrepared until the next reset; start, resume and getDuration are only reached
	 * while it holds.
	 */
	private boolean prepared;

	public BaseVideoDetailPage(AnimationActivity activity) {
		super(activity);
	}

	public abstract void shareTemplate();

	public abstract void onRetry();

	protected View createPlayerView(LayoutInflater inflater) {
		playerView = new FrameLayout(activity);
		playerView.setBackgroundColor(Color.BLACK);
		surfaceView = new SurfaceView(activity);
		// The surface may appear after playVideo or be rebuilt, so the display is attached when it
		// is created and detached when it goes away.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (player != null)
					player.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null)
					player.setDisplay(null);
			}
		});
		playerView.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		thumbView = new SimpleDraweeView(activity);
		// Added after the surface so it draws on top and hides it until startVideo removes it.
		playerView.addView(thumbView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout info = new LinearLayout(activity);
		// Black at alpha 0x88, about half transparent.
		info.setBackgroundColor(0x88000000);
		priceText = infoText(info);
		originalPriceText = infoText(info);
		originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		usedTimesText = infoText(info);
		infoLayout = info;
		playerView.addView(info, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		playerView.setOnClickListener(this);
		return playerView;
	}

	private TextView infoText(LinearLayout parent) {
		TextView v = new TextView(activity);
		v.setTextColor(Color.WHITE);
		// Padding is in pixels, not dp.
		v.setPadding(16, 8, 16, 8);
		parent.addView(v);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v != playerView)
			return;
		// Tap cases: with nothing to play it asks for the detail again. With no player it loads
		// videoUrl and starts once prepared. A tap pauses while playing and resumes when paused
		// and prepared, and while still preparing it does nothing.
		if (StringUtil.isEmpty(videoUrl) && StringUtil.isEmpty(currentVideoPath)) {
			onRetry();
		} else if (player == null) {
			playVideo(videoUrl, true);
		} else if (player.isPlaying()) {
			player.pause();
		} else if (prepared) {
			startVideo();
		}
	}

	/**
	 * A new URL drops the loaded video; the next tap plays the new one.
	 */
	protected void setVideoUrl(String url) {
		// A null or unchanged URL is ignored. Example: with "a.mp4" loaded, setVideoUrl("b.mp4")
		// releases the player and shows the thumb, and the next tap plays "b.mp4"; with nothing
		// loaded only the field changes.
		if (url != null && !url.equals(videoUrl)) {
			videoUrl = url;
			if (currentVideoPath != null && !currentVideoPath.equals(url))
				resetPlayer();
		}
	}

	protected void setThumbUrl(String url) {
		if (StringUtil.isNotEmpty(url))
			thumbView.setImageURI(url);
	}

	protected void playVideo(String path, final boolean autoStart) {
		// Resetting first keeps a single MediaPlayer alive and clears prepared for the new one.
		resetPlayer();
		currentVideoPath = path;
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				onPlayerReady(mp);
				// Without autoStart the prepared player waits until a tap starts it.
				if (autoStart)
					startVideo();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				resetPlayer();
				showToast("视频播放失败");
				// Returning true marks the error handled, so MediaPlayer does not also call an
				// OnCompletionListener.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			Surface surface = surfaceView.getHolder().getSurface();
			// If the surface isn't valid yet, surfaceCreated attaches it later.
			if (surface != null && surface.isValid())
				player.setDisplay(surfaceView.getHolder());
			// Returns at once; onPrepared or onError follows.
			player.prepareAsync();
		} catch (Exception e) {
			// setDataSource and prepareAsync can throw, e.g. on a bad path or wrong state, and the
			// half-set player is released.
			resetPlayer();
			showToast("视频播放失败");
		}
	}

	private void startVideo() {
		// Callers ensure prepared: onClick checks it and onPrepared sets it first.
		player.start();
		thumbView.setVisibility(View.GONE);
	}

	protected void pauseVideo() {
		if (player != null && prepared && player.isPlaying())
			player.pause();
	}

	protected void resetPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		currentVideoPath = null;
		// Showing the thumb again matches the state with no video loaded.
		thumbView.setVisibility(View.VISIBLE);
	}

	protected void onPlayerReady(MediaPlayer player) {
	}

	/**
	 * The loaded video's duration in ms, 0 before it is ready.
	 */
	protected int getPlaybackInfo() {
		// MediaPlayer can report -1 when a stream has no known duration.
		return prepared ? player.getDuration() : 0;
	}

	/**
	 * How the user paid for the template; 0 (unpaid) while no payment service answers.
	 */
	protected int getPayType() {
		return UserSession.getInstance().payType;
	}

	protected void enterEditMode() {
		// Nothing here shows the strip again.
		infoLayout.setVisibility(View.GONE);
	}

	protected void onExit() {
		resetPlayer();
	}

	/**
	 * Landscape gives the player the whole screen, portrait its 200dp.
	 */
	protected void onConfigurationChanged(Configuration newConfig) {
		// Resizes the parent holding the player, not the player view itself; the parent must
		// already have LayoutParams.
		View parent = (View) playerView.getParent();
		parent.getLayoutParams().height = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				? ViewGroup.LayoutParams.MATCH_PARENT
				: DensityUtil.dip2px(200, activity);
		parent.requestLayout();
	}

	@Override
	public void onDestroy() {
		// super first unregisters the receiver and clears the handler, then the player is
		// released.
		super.onDestroy();
		resetPlayer();
	}
}
