/*
 * Plays one work, either a sample (type 1) or a user's own work (type 2), and manages the actions
 * around it. loadWorkData reads cached details on a background thread, replaces works, and posts
 * message 1504. onMessage then refreshes the views, starts playback if text is present, and always
 * asks the server for fresh details. onResponse routes every HTTP reply by comparing its request
 * against the held request fields, and may post 1505 to start playback once fetched details
 * arrive. The shared PlayerService drives playback, while a Timer-based ProgressTicker refreshes
 * the time, the seek bar and the player view. The favorite state lives in storedState and is
 * handed back to the caller through getResultIntent.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.base.app.AppStorage;
import com.iflytek.base.app.Navigator;
import com.iflytek.base.utils.PrefsUtils;
import com.iflytek.base.util.StringUtil;
import com.iflytek.base.util.ToastUtil;
import com.iflytek.base.utils.UrlUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.TextHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ControlDialog;
import com.iflytek.domain.account.UserSession;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.result.CommonResult;
import com.iflytek.musicplayer.MusicSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.net.http.HttpListener;
import com.iflytek.net.http.HttpRequest;
import com.iflytek.net.http.HttpResult;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.task.AudioTask;
import com.iflytek.uvoice.help.HelpLauncher;
import com.iflytek.uvoice.helper.StatsHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SampleHelper;
import com.iflytek.uvoice.helper.SensitiveDialog;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.http.request.RingH5UrlRequest;
import com.iflytek.uvoice.http.request.SceneRequest;
import com.iflytek.uvoice.http.request.SetRingRequest;
import com.iflytek.uvoice.http.request.StatusRequest;
import com.iflytek.uvoice.http.request.WorkRequest;
import com.iflytek.uvoice.http.request.WorksInfoRequest;
import com.iflytek.uvoice.http.request.user.FavoriteQueryRequest;
import com.iflytek.uvoice.http.request.user.StoreRequest;
import com.iflytek.uvoice.http.request.user.UnstoreRequest;
import com.iflytek.uvoice.http.request.user.WorksDetailRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.model.SpeakerInfo;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作品播放
 */
public class WorksPlayPage extends BasePage implements
		SeekBar.OnSeekBarChangeListener, HttpListener, SensitiveDialog.Listener {
	protected ImageView playButton;

	private TextView nameText;
	private TextView bgMusicText;

	private ProgressBar loadingBar;

	private View leftButton;
	private ImageView leftIcon;
	private TextView leftText;

	private SeekBar seekBar;
	private TextView startTimeText;
	private TextView endTimeText;

	private View rightButton;
	private ImageView rightIcon;
	private TextView rightText;

	private TextView warningText;

	/**
	 * Replaced by cached data in loadWorkData and by server data in onResponse. Its type (1 or 2)
	 * selects the layout, the details request, the left and right button roles, the title and the
	 * extras passed to the create screen.
	 */
	protected BaseWorks works;

	/**
	 * Holds a WorksInfoRequest or a WorksDetailRequest. onResponse recognises the reply only by
	 * comparing result.getHttpRequest() against this reference, so cancelWorksRequest also nulls
	 * it.
	 */
	private HttpRequest worksRequest;

	private FavoriteQueryRequest favoriteRequest;
	private StoreRequest storeRequest;
	private UnstoreRequest unstoreRequest;

	/**
	 * -1 at start and after an unstore or a failed store; 0 when the server says not stored or an
	 * unstore succeeds; 1 when stored. Only 1 counts in isStored, and the raw value goes back to
	 * the caller under "stored".
	 */
	private int storedState = -1;

	private RelativeLayout rootLayout;

	/**
	 * For a sample the right button starts the audio export; for other works it begins the
	 * ring-tone flow through requestRingGen.
	 */
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (works != null) {
				if (works.getType() == 1)
					createAndTrack();
				else
					requestRingGen(works.getWorksId());
			}
		}
	};

	/**
	 * Posted by toggleRepeat to hide the warning one second after it appears.
	 */
	private Runnable hideWarningTask = new Runnable() {
		@Override
		public void run() {
			warningText.setVisibility(View.GONE);
		}
	};

	/**
	 * Each run sends a new RingH5UrlRequest for the same gen id and gives it a callback carrying
	 * the remaining number of tries.
	 */
	private class PollRingGenTask implements Runnable {
		private final String genId;
		private final int retries;

		private PollRingGenTask(String genId, int retries) {
			this.genId = genId;
			this.retries = retries;
		}

		@Override
		public void run() {
			RingH5UrlRequest request = new RingH5UrlRequest(
					new RingH5UrlCallback(genId, retries), genId);
			request.start(activity);
		}
	}

	/**
	 * Polls for the ring-tone H5 link. From ringGenCallback, retries starts at 5, and each failure
	 * schedules the next poll with retries-1 after (retries-1) seconds. Trace: 5 fails, then 4
	 * after 4 s, 3 after 3 s, 2 after 2 s, 1 after 1 s. When the try holding 1 fails, 0 is not
	 * above 0, so the wait dialog closes and a toast is shown. That makes five polls in all.
	 */
	private class RingH5UrlCallback implements HttpListener {
		private final int retries;
		private final String genId;

		private RingH5UrlCallback(String genId, int retries) {
			this.retries = retries;
			this.genId = genId;
		}

		@Override
		public void onResponse(HttpResult result, int errorCode) {
			RingH5UrlGetResult typedResult = (RingH5UrlGetResult) result;
			if (errorCode == 0 && typedResult.requestSuccess()) {
				// The wait dialog from requestRingGen stays up through every retry and closes only
				// here or on the final failure.
				dismissWaitDialog();
				Intent intent = new Intent(activity, CommonH5Activity.class);
				intent.putExtra("link_url", typedResult.url);
				intent.putExtra("informThirdExitOpenability", true);
				intent.putExtra("title", "设置彩铃");
				// The H5 page opens with the fetched URL, a flag for third-party exit handling,
				// and a fixed title.
				activity.startActivityAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
			} else {
				if (retries - 1 > 0) {
					handler.postDelayed(new PollRingGenTask(genId, retries - 1), (retries - 1) * 1000L);
				} else {
					dismissWaitDialog();
					ToastUtil.show(activity, "网络出错，请稍候重试！");
				}
			}
		}
	}

	/**
	 * Handles the SetRingRequest reply. A gen_id starts the poll chain after 5 s with five tries,
	 * and any failure closes the wait dialog at once.
	 */
	private HttpListener ringGenCallback = new HttpListener() {
		@Override
		public void onResponse(HttpResult response, int code) {
			RingH5UrlGenResult result = (RingH5UrlGenResult) response;
			if (code == 0 && result.requestSuccess()) {
				handler.postDelayed(new PollRingGenTask(result.gen_id, 5),
						5000);
			} else {
				ToastUtil.show(activity, "网络出错，请稍候重试！");
				dismissWaitDialog();
			}
		}
	};

	@Override
	protected void loadWorkData() {
		CacheHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (works != null) {
					if (works.getType() == 1) {
						WorksQryResult result = CacheHelper.getWorksResult(works
								.getWorksId());
						if (result != null && result.works != null)
							works = result.works;
					} else if (works.getType() == 2) {
						User_works_qry_singleResult result = CacheHelper
								.getUserWorksResult(works.getWorksId());
						if (result != null && result.user_works != null)
							works = result.user_works;
					}
				}

				handler.sendEmptyMessage(1504);
			}
		});
		requestFavoriteState();
	}

	private void requestRingGen(String worksId) {
		// The dialog uses id 0, the same id as the works-request dialog, so cancelling it goes
		// through the id-0 branch of onCancel.
		showWaitDialog(-1, false, 0);
		SetRingRequest request = new SetRingRequest(ringGenCallback, worksId);
		request.start(activity);
	}

	/**
	 * Reply to the SceneRequest sent by openWork. It closes the wait dialog opened there, then
	 * opens the create screen with the scene, or shows a network error.
	 */
	private HttpListener sceneCallback = new HttpListener() {
		@Override
		public void onResponse(HttpResult result, int errorCode) {
			dismissWaitDialog();
			SceneQry2Result qry = (SceneQry2Result) result;
			if (errorCode == 0 && qry.requestSuccess()) {
				openCreateWork(works, qry.scene);
			} else {
				ToastUtil.show(activity, "网络出错，请稍候重试！");
			}
		}
	};

	private WorkRequest workRequest;

	private TextView createButton;

	/**
	 * Wired only in the non-sample branch of createView.
	 */
	private View.OnClickListener exportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createAndTrack();
		}
	};

	private View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HelpLauncher.launch(v.getContext());
		}
	};

	private StatusRequest statusRequest;

	/**
	 * Created in shareWithSensitiveCheck. Its audit replies come back through onAuditResult, and
	 * onCancel with dialog id 10 cancels its pending audit.
	 */
	private SensitiveDialog sensitiveDialog;

	/**
	 * 检查是否有文案.
	 */
	private boolean hasPlayableText() {
		return works != null
				&& ((!works.hasMultiSpeaker() && StringUtil
						.isNotEmpty(works.getWorksText())) || (works
						.hasMultiSpeaker() && works.textPortionSize() > 0));
	}

	/**
	 * Built lazily by updatePlayerView. Its single- or multi-speaker subtype is fixed when it is
	 * first created.
	 */
	private PlayerView playerView;

	private UserWorks userWorks;

	@Override
	protected void onMessage(Message msg) {
		// 1504 comes from loadWorkData after the cache lookup. 1505 comes from onResponse 100 ms
		// after fetched details replace works, so playback starts once the refreshed views are
		// bound.
		if (msg == null)
			return;
		switch (msg.what) {
		case 1504:
			updateTitleViewsText();
			updatePlayerView();
			if (hasPlayableText())
				startPlayback(works, 0, 0);
			requestWorkData();
			break;
		case 1505:
			if (works != null)
				startPlayback(works, 0, 0);
			break;
		}
	}

	/**
	 * With no text yet, it fetches details instead of playing. The reply then posts 1505, which
	 * starts playback.
	 */
	private void playWork() {
		if (hasPlayableText())
			startPlayback(works, 0, 0);
		else
			requestWorkData();
	}

	private final static int ACTION_STORE = 8;
	private final static int ACTION_CREATE = 9;

	/**
	 * Set by openLogin to ACTION_STORE or ACTION_CREATE, and replayed by runPendingAction when the
	 * login screen (request 51) returns OK.
	 */
	private int pendingAction;
	private AudioTask audioTask;

	/*
	 * 执行待处理操作
	 */
	private void runPendingAction() {
		switch (pendingAction) {
		case ACTION_STORE:
			storeSample();
			break;
		case ACTION_CREATE:
			createAudioTask();
			break;
		}
	}

	/**
	 * When true, onPlayCompleted calls playWork again, unless the page is in the background.
	 */
	private boolean repeatEnabled = false;

	/**
	 * Set in onPause and cleared in onResume. It stops the repeat restart while the page is not
	 * shown.
	 */
	private boolean inBackground;

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			playWork();
		}
	};

	private View.OnClickListener createClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works of type 3 get a TipDialog instead of the create flow. The tracking event below
			// is sent only for samples.
			if (works.getWorksType() != 3) {
				createWork();
			} else {
				TipDialog dialog = new TipDialog(activity, "");
				dialog.show();
			}

			if (works != null && works.getType() == 1)
				onEvent("0502002_01");
		}
	};

	private View.OnClickListener leftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same split as createView: the left button toggles the favorite for samples and
			// repeat play for other works.
			if (works.getType() == 1)
				onFavoriteClicked();
			else
				toggleRepeat();
		}
	};

	public WorksPlayPage(AnimationActivity activity, BaseWorks works, Prog prog) {
		// works must be non-null before createView runs, because inflateLayout reads its type.
		super(activity);
		this.works = works;
	}

	/**
	 * 开关重复播放的功能。仅付费作品支持
	 */
	private void toggleRepeat() {
		// Allowed when the work has a price above 0 or the user is VIP. Otherwise a warning shows
		// for one second. Removing the earlier hide task first means repeated taps restart the
		// full second, so an older task cannot hide the new warning early.
		if (works.getPayAmount() > 0 || UserSession.getInstance().isVip()) {
			repeatEnabled = !repeatEnabled;
			updateRepeatButton(repeatEnabled);
			Toast.makeText(activity.getApplicationContext(), repeatEnabled
					? "已打开重复播放"
					: "已关闭重复播放", Toast.LENGTH_SHORT).show();
		} else {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText("仅付费作品支持循环播放功能");
			handler.removeCallbacks(hideWarningTask);
			handler.postDelayed(hideWarningTask, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set before stopping, so a completion callback during the stop cannot restart playback
		// through repeat mode.
		inBackground = true;
		stopPlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
		inBackground = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every outstanding request and the audio task are cancelled, so no reply reaches this
		// page's views after destroy.
		cancelWorksRequest();
		cancelFavoriteRequest();
		cancelStoreRequest();
		cancelUnstoreRequest();
		cancelAudioTask();

		cancelWorkRequest();
		cancelStatusRequest();

		// The ticker owns a Timer thread that would keep posting progress updates, so it is
		// stopped here.
		if (progressTicker != null) {
			progressTicker.stop();
		}
	}

	private void cancelWorkRequest() {
		if (workRequest != null)
			workRequest.cancel();
	}

	private void cancelStatusRequest() {
		if (statusRequest != null)
			statusRequest.cancel();
	}

	private boolean isStored() {
		return storedState == 1;
	}

	private void createAudioTask() {
		// Does nothing when the work has no audio URL. Without a login it opens the login screen,
		// and creation resumes through runPendingAction. Any earlier task is released before the
		// new one starts.
		if (StringUtil.isNotEmpty(works.getAudioUrl())) {
			if (UserSession.getInstance().isLogin()) {
				cancelAudioTask();
				audioTask = new AudioTask(activity, 2);
				audioTask.worksName = works.getWorksName();
				audioTask.speakerName = works.getSpeakerName();
				audioTask.speakerImgUrl = works.getSpeakerImgUrl();
				audioTask.start(works);
			} else {
				openLogin(ACTION_CREATE);
			}
		}
	}

	private void cancelAudioTask() {
		if (audioTask != null) {
			audioTask.release();
			audioTask = null;
		}
	}

	@Override
	public void onAuditResult(HttpResult result, int type) {
		// The wait dialog (id 10) opened for the audit is closed first. Types 1 and 2 go straight
		// to sharing. Otherwise the result is the text audit: audit_ret 0 blocks sharing and names
		// the first sensitive word when one is returned, while any other result, including a
		// failed request, proceeds to share.
		dismissWaitDialog();
		if (type == 1) {
			showShareDialog();
		} else if (type == 2) {
			showShareDialog();
		} else {
			CommAduitTextResult auditResult = (CommAduitTextResult) result;
			if (auditResult.requestSuccess()) {
				if (auditResult.audit_ret == 0) { // 内容有问题
					List<SensitiveWord> words = auditResult.mSenstiveWordList;
					if (words != null && !words.isEmpty()) {
						sensitiveDialog
								.showFailure(
										"分享失败",
										String.format(
												activity.getResources()
														.getString(
																R.string.dlg_audioshare_sensitive_content),
												words.get(0).text));
					} else {
						sensitiveDialog.showFailure("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
					}

				} else { // 内容没问题，分享
					showShareDialog();
				}

			} else {
				showShareDialog();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 10 is the create screen opened by openCreateWork; its "gohomepage" flag finishes
		// this activity and passes the same intent back as the result.
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			if (intent != null
					&& intent.getBooleanExtra("gohomepage", false)) {
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		} else if (requestCode == 51
				&& resultCode == Activity.RESULT_OK) {
			runPendingAction();
		} else if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			// The toast is shown after a 200 ms delay rather than at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.qroutput_scan_success);
				}
			}, 200);
			stopAudioTask();
		}
	}

	@Override
	protected View createView() {
		// The layout follows the work type. The seek bar is scaled to 0..100, so its progress is a
		// percentage of totalDuration.
		View view = inflateLayout();

		rootLayout = (RelativeLayout) view.findViewById(R.id.rootview);

		nameText = (TextView) view.findViewById(R.id.name);
		bgMusicText = (TextView) view.findViewById(R.id.bgmusic);

		leftButton = view.findViewById(R.id.work_play_left);
		leftButton.setOnClickListener(leftClickListener);
		leftIcon = (ImageView) view.findViewById(R.id.work_play_left_icon);
		leftText = (TextView) view.findViewById(R.id.work_play_left_text);

		playButton = (ImageView) view.findViewById(R.id.play);
		playButton.setOnClickListener(playClickListener);
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);

		rightButton = view.findViewById(R.id.work_play_right);
		rightButton.setOnClickListener(rightClickListener);
		rightIcon = (ImageView) view.findViewById(R.id.work_play_right_icon);
		rightText = (TextView) view.findViewById(R.id.work_play_right_text);

		// 进度显示
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);

		startTimeText = (TextView) view.findViewById(R.id.starttime);
		endTimeText = (TextView) view.findViewById(R.id.endtime);

		createButton = (TextView) view.findViewById(R.id.create_btn);
		createButton.setOnClickListener(createClickListener);

		warningText = (TextView) view.findViewById(R.id.warning_message);

		// These use the works given to the constructor. Message 1504 runs them again once cached
		// data has replaced it.
		updateTitleViewsText();
		updatePlayerView();

		// Samples log a view event and show the favorite state. Other works show the repeat and
		// ring buttons and wire the export and help views, which are looked up only in this
		// branch.
		if (works != null && works.getType() == 1) {
			onEvent("0502000_06");
			updateStoreButton();
		} else {
			updateRepeatButton(repeatEnabled);
			updateRingButton();
			view.findViewById(R.id.work_export).setOnClickListener(exportClickListener);
			view.findViewById(R.id.work_help).setOnClickListener(helpClickListener);
		}

		return view;
	}

	private void updatePlayerView() {
		// Nothing is shown until the work has its info flag. The view is created and attached
		// once, and each later call only rebinds it to the current works.
		if (works != null && works.mHasInfo) {
			if (playerView == null) {
				if (works.hasMultiSpeaker()) {
					playerView = new MultiSpeakerView(activity);
				} else {
					playerView = new SingleSpeakerView(activity);
				}
				addPlayerView(playerView.getView());
			}
			playerView.bind(works);
		}
	}

	/**
	 * 添加播放器View
	 */
	private void addPlayerView(View v) {
		// The player view fills the space between the title bar and the operation bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.operate_layout);
		lp.addRule(RelativeLayout.BELOW, R.id.title_layout);
		rootLayout.addView(v, lp);
	}

	private void updateTitleViewsText() {
		if (works != null) {
			nameText.setText(works.getWorksName());
			if (StringUtil.isNotEmpty(works.getBgMusicName())) {
				bgMusicText.setVisibility(View.VISIBLE);
				bgMusicText.setText(works.getBgMusicName());
			} else {
				bgMusicText.setVisibility(View.GONE);
			}
		}
	}

	private void showShareDialog() {
		new ShareDialog(activity, works).show();
	}

	private void updateRingButton() {
		// The ring button is shown only when getIsRing() returns 1; otherwise it is removed from
		// the layout.
		if (works.getIsRing() == 1) {
			rightIcon.setImageResource(R.drawable.work_ring_tone_btn_selector);
			rightText.setText("设彩铃");
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	private View inflateLayout() {
		if (works.getType() == 2)
			return LayoutInflater.from(activity).inflate(
					R.layout.works_play_layout_user, null);
		else
			return LayoutInflater.from(activity).inflate(
					R.layout.works_play_layout, null);
	}

	private void shareWithSensitiveCheck() {
		// sensitive_exist 0 shares at once. 1 shows a failure naming the first stored sensitive
		// word, or a generic message when there is none. -1 sends the text for a server audit
		// behind wait dialog id 10 and reports through onAuditResult; with no text it simply
		// shares.
		int exist_sensitive = userWorks.sensitive_exist;

		if (0 == exist_sensitive) { // 不存在敏感词语
			showShareDialog();
		} else { // 不确定或者存在敏感词语，则以弹窗形式提示
			sensitiveDialog = new SensitiveDialog(activity, this);
			if (1 == exist_sensitive) {
				if (userWorks.sensitive_words_detail != null
						&& !userWorks.sensitive_words_detail.isEmpty()) {
					sensitiveDialog
							.showFailure(
									"分享失败",
									String
											.format(
													activity.getResources()
															.getString(
																	R.string.dlg_audioshare_sensitive_content),
													userWorks.sensitive_words_detail
															.get(0).text));
				} else {
					sensitiveDialog.showFailure("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
				}

			} else if (-1 == exist_sensitive) {
				if (StringUtil.isNotEmpty(userWorks.getWorksText())) {
					sensitiveDialog.auditText(userWorks.getWorksText());
					showWaitDialog(-1, true, 10);
				} else {
					showShareDialog();
				}
			}
		}
	}

	public void onShareClicked() {
		if (works != null) {
			if (works.getType() == 2) {
				// Only type 2 is treated as a UserWorks, which carries the sensitive-word fields.
				// Samples share directly and log an event.
				userWorks = (UserWorks) works;
				shareWithSensitiveCheck();
			} else {
				showShareDialog();
				onEvent("0502001_01");
			}
		}
	}

	private int seekPosition;

	private int totalDuration;

	private ProgressTicker progressTicker;
	private String durationText;

	private void updatePlaybackProgress() {
		// Called on the Timer thread, so the UI work is posted with runOnUiThread. Example:
		// position 75,500 ms gives 75 s, so 01:15. With a 120,000 ms duration, 30,000 ms gives
		// 30000*100/120000 = 25 percent.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int value = getPlayerService().getPosition();
				totalDuration = getPlayerService().getDuration();
				// At position 0 or below only the time text resets; the seek bar and player view
				// are left unchanged.
				if (value <= 0) {
					startTimeText.setText("00:00");
				} else {
					int second = value / 1000;
					int minute = second / 60;
					second %= 60;
					String str = (minute > 9 ? String.valueOf(minute) : "0" + minute)
							+ ":"
							+ ((second > 9) ? String.valueOf(second) : "0" + second);
					startTimeText.setText(str);
					if (totalDuration != 0) {
						int progress = value * 100 / totalDuration;
						seekBar.setProgress(progress);
					}
					updatePlayProgress(value,
							totalDuration);
				}
			}
		});
	}

	private PlayerService getPlayerService() {
		return PlayerServiceHelper.getService();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs on every change, including setProgress calls from the ticker, but the value is used
		// only in onStopTrackingTouch. Example: duration 120,000 ms at progress 25 gives 30,000
		// ms.
		seekPosition = (totalDuration * progress / 100);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		PlayerService service = PlayerServiceHelper.getService();
		if (service != null) {
			PlayState state = service.getState();
			// A seek is applied only while audio is playing or paused; in other states the dragged
			// position is ignored.
			if (state == PlayState.PLAYING || state == PlayState.PAUSED) {
				seekTo(seekPosition);
			}
		}
	}

	private void requestWorkData() {
		if (works != null) {
			cancelWorksRequest();
			// Only types 1 and 2 have a details request. The wait dialog uses id 0, so cancelling
			// it in onCancel also cancels this request.
			if (works.getType() == 1) {
				worksRequest = new WorksInfoRequest(this, works.getWorksId());
			} else if (works.getType() == 2) {
				worksRequest = new WorksDetailRequest(this, works.getWorksId());
			}
			if (worksRequest != null) {
				worksRequest.start(activity);
			}
			// 没有文案时显示加载框
			if (!hasPlayableText()) {
				showWaitDialog(-1, true, 0);
			}
		}
	}

	private void cancelWorksRequest() {
		if (worksRequest != null) {
			worksRequest.cancel();
			worksRequest = null;
		}
	}

	private HashMap<String, String> buildStatParams() {
		// Returns an empty map when works is null, so events still log without work fields.
		HashMap<String, String> params = new HashMap<String, String>();
		if (works != null) {
			params.put("au_tp_n", works.getWorksName());
			params.put("au_tp_id", works.getWorksId());
		}
		return params;
	}

	private void requestFavoriteState() {
		// Only samples with a non-empty id have a favorite state to ask the server about.
		if (works != null && works.getType() == 1
				&& StringUtil.isNotEmpty(works.getWorksId())) {
			cancelFavoriteRequest();
			favoriteRequest = new FavoriteQueryRequest(this, works.getWorksId(),
					0);
			favoriteRequest.start(activity);
		}
	}

	private void cancelFavoriteRequest() {
		if (favoriteRequest != null) {
			favoriteRequest.cancel();
			favoriteRequest = null;
		}
	}

	private void updateStoreButton() {
		if (isStored()) {
			leftIcon.setImageResource(R.drawable.sample_store);
			leftText.setText("已收藏");
		} else {
			leftIcon.setImageResource(R.drawable.sample_unstore);
			leftText.setText("收藏");
		}
	}

	private void storeSample() {
		if (works != null) {
			cancelStoreRequest();
			storeRequest = new StoreRequest(this, works.getWorksId());
			storeRequest.start(activity);
			// The button switches to stored before the reply arrives. onStoreResult sets it back
			// to -1 if the request fails.
			storedState = 1;
			updateStoreButton();
		}
	}

	private void cancelStoreRequest() {
		if (storeRequest != null) {
			storeRequest.cancel();
			storeRequest = null;
		}
	}

	private void unstoreSample() {
		if (works != null) {
			cancelUnstoreRequest();
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(works.getWorksId());
			unstoreRequest = new UnstoreRequest(this, ids);
			unstoreRequest.start(activity);
			// The button switches to unstored at once. onUnstoreResult restores 1 if the request
			// fails.
			storedState = -1;
			updateStoreButton();
		}
	}

	private void cancelUnstoreRequest() {
		if (unstoreRequest != null) {
			unstoreRequest.cancel();
			unstoreRequest = null;
		}
	}

	@Override
	protected void onPlayStarted() {
		super.onPlayStarted();
		playButton.setImageResource(R.drawable.works_play_pause);
		loadingBar.setVisibility(View.GONE);
		// A new ticker is made for each start.
		progressTicker = new ProgressTicker();

		// The duration text is set only while it is empty or "00:00", so it is computed once per
		// page. Example: 185,000 ms gives 185 s, so 03:05.
		totalDuration = getPlayerService().getDuration();
		if (StringUtil.isEmpty(durationText) || "00:00".equals(durationText)) {
			int second = totalDuration / 1000;
			int minute = second / 60;
			second %= 60;
			durationText = (minute > 9 ? String.valueOf(minute) : "0" + minute)
					+ ":"
					+ ((second > 9) ? String.valueOf(second) : "0" + second);
			endTimeText.setText(durationText);
		}
		// Counts down from the full duration in 500 ms steps to 0, calling updatePlaybackProgress
		// on each step until the remaining time reaches 0.
		progressTicker.start(500, totalDuration, 0);

		if (playerView != null) {
			playerView.onPlayStarted();
		}
	}

	@Override
	protected void onPlayCompleted() {
		// The ticker is stopped and cleared before the UI resets, so no queued tick moves the seek
		// bar after the reset.
		if (progressTicker != null) {
			progressTicker.stop();
			progressTicker = null;
		}
		playButton.setImageResource(R.drawable.works_play_start);
		loadingBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
		startTimeText.setText("00:00");
		if (playerView != null) {
			playerView.onPlayCompleted();
		}

		// Repeat restarts playback only while the page is in the foreground; playWork fetches
		// details first if text is missing.
		if (repeatEnabled && !inBackground)
			playWork();
	}

	@Override
	protected void onPlaybackStopped() {
		// Same reset as completion, but without the repeat restart.
		if (progressTicker != null) {
			progressTicker.stop();
			progressTicker = null;
		}
		playButton.setImageResource(R.drawable.works_play_start);
		loadingBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
		startTimeText.setText("00:00");
		if (playerView != null) {
			playerView.onPlayStopped();
		}
	}

	@Override
	protected void onPlayPreparing() {
		// The pause icon shows while the spinner runs, so a tap during loading takes the opening
		// branch of startPlayback and stops the load.
		playButton.setImageResource(R.drawable.works_play_pause);
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void resetPlayback() {
		// Unlike the stopped and completed handlers, this leaves the seek bar and start time
		// unchanged.
		if (progressTicker != null) {
			progressTicker.stop();
			progressTicker = null;
		}
		playButton.setImageResource(R.drawable.works_play_start);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Click handler for the favorite button.
	 */
	public void onFavoriteClicked() {
		// The event records the state before the toggle.
		HashMap<String, String> params = buildStatParams();
		params.put("fav_state", isStored() ? "1" : "0");
		StatsHelper.onEvent(activity, "0502005_01",
				params);

		// cancel a pending favorite request, no matter what command is issued.
		cancelFavoriteRequest();
		// Unstoring needs no login check; storing without a login goes through the login screen
		// and resumes as ACTION_STORE.
		if (isStored()) {
			unstoreSample();
		} else if (UserSession.getInstance().isLogin()) {
			storeSample();
		} else {
			openLogin(ACTION_STORE);
		}
	}

	public void stopAudioTask() {
		// Stops the task but keeps it. cancelAudioTask, by contrast, releases it and clears the
		// field.
		if (audioTask != null) {
			audioTask.stop();
		}
	}

	private int startPlayback(BaseWorks work, int id, int kind) {
		// Returns -1 with no work or no service, and also after a resume. It returns 1 when
		// playback starts, 0 when a load in progress is stopped, and 2 when playback pauses.
		int ret = -1;
		if (work != null) {
			PlayerService service = PlayerServiceHelper.getService();
			if (service != null) {
				// 判断播放状态
				PlayState state = service.getState();
				// The source is compared by reference, so it matches only while the service still
				// holds the MusicSource created here. Any other source, id or kind starts this
				// work anew.
				if (service.getSource() != currentSource || kind != currentKind
						|| id != currentId) {// 数据源不同，重新播放
					String url = buildAudioPath(this.works.getWorksName(),
							this.works.getAudioUrl());
					File f = new File(url);
					// A cached local file is used only if it exists and is non-empty; otherwise
					// the remote URL streams.
					if (f.exists() && f.length() > 0) {
						currentSource = new MusicSource(url);
					} else {
						currentSource = new MusicSource(works.getAudioUrl());
					}

					service.play(currentSource);
					currentId = id;
					currentKind = kind;
					if (work.getType() == 1) {
						onEvent("0502003_03");
					}
					// The same source in an opening or preparing state is stopped, so a second tap
					// during loading cancels it.
					ret = 1;
				} else if (state == PlayState.OPENING
						|| state == PlayState.PREPARE) { // 正在打开
					service.stop();
					ret = 0;
				} else if (state == PlayState.PLAYING) { // 播放中
					service.pause();
					if (work.getType() == 1) {
						onEvent("0502003_04");
					}
					ret = 2;
				} else if (state == PlayState.PAUSED) { // 暂停中
					service.resume();
					if (work.getType() == 1) {
						onEvent("0502003_03");
					}
				} else { // 未开始，停止状态

					// With no current state to toggle, the work plays from the start, preferring
					// the local file the same way.
					String url = buildAudioPath(this.works.getWorksName(),
							this.works.getAudioUrl());
					File f = new File(url);
					if (f.exists() && f.length() > 0) {
						currentSource = new MusicSource(url);
					} else {
						currentSource = new MusicSource(works.getAudioUrl());
					}
					
					service.play(currentSource);

					if (work.getType() == 1) {
						onEvent("0502003_03");
					}
					ret = 1;
				}
			}
		}
		return ret;
	}

	private String buildAudioPath(String name, String url) {
		// The local cache path joins the audio directory, the work name and a file name derived
		// from the audio URL.
		return AppStorage.getInstance().getAudioDir() + name + UrlUtils.toFileName(url);
	}

	private void onEvent(String event) {
		StatsHelper.onEvent(activity, event, buildStatParams());
	}

	private void updateRepeatButton(boolean enabled) {
		// The label text is the same in both states; only the icon and the colour show whether
		// repeat is on.
		if (enabled) {
			leftIcon.setImageResource(R.drawable.repeat_checked);
			leftText.setTextColor(Color.parseColor("#38a9f7"));
			leftText.setText("重复播放");
		} else {
			leftIcon.setImageResource(R.drawable.repeat_unchecked);
			leftText.setTextColor(Color.parseColor("#999999"));
			leftText.setText("重复播放");
		}
	}

	private void createWork() {
		if (works != null) {
			// Multi-speaker works cannot be edited in the create screen, so a confirm dialog
			// offers the website instead.
			if (works.hasMultiSpeaker()) {
				ConfirmDialog dialog = new ConfirmDialog(activity,
						activity.getString(R.string.unsupport_multianchor_tips),
						null,
						activity.getString(R.string.enter_web_tips),
						null, false);
				dialog.setListener(new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						// Uses the website from the cached base config when it is present, and
						// falls back to the string resource otherwise.
						AppBaseConfigResult config = CacheHelper.getBaseConfig();
						String url = null;
						if (config != null && StringUtil.isNotEmpty(config.website)) {
							url = config.website;
						}
						if (StringUtil.isEmpty(url)) {
							url = activity.getString(R.string.website);
						}
						stopPlayback();

						Navigator.openUrl(activity, url);
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.build();
				dialog.show();
			} else {
				// Single-speaker works with no text do nothing.
				if (StringUtil.isNotEmpty(works.getWorksText())) {
					openWork(works);
				}
			}
		}
	}

	private void openWork(BaseWorks works) {
		// With a scene number, the scene is fetched first and sceneCallback opens the create
		// screen. Playback stops at once in both branches, before any scene reply arrives.
		if (works.getSceneNo() > 0) {
			showWaitDialog(-1, false, 0);
			SceneRequest request = new SceneRequest(sceneCallback, works.getSceneNo());
			request.start(activity);
		} else {
			openCreateWork(works, null);
		}

		stopPlayback();
	}

	private void openCreateWork(BaseWorks works, Scene scene) {
		SynthInfo synthInfo = new SynthInfo();
		synthInfo.speaker_no = works.getSpeakerNo();
		synthInfo.bgmusic_no = works.getBgMusicNo();
		synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
		// Removes [sdN] markers before normalising. Example: "Hello[sd500]world" becomes
		// "Helloworld".
		synthInfo.speaking_text = TextHelper.normalize(TextHelper.removeMatches(
				works.getWorksText(), "\\[sd([0-9]+)\\]"));

		SpeakerInfo speaker = new SpeakerInfo();
		speaker.speakerNo = works.getSpeakerNo();
		speaker.speakerName = works.getSpeakerName();
		speaker.imgUrl = works.getSpeakerImgUrl();
		speaker.vip = works.getSpeakerVip();

		BgMusic bgm = null;
		// Background music is passed only when both its number and its audio URL are present;
		// otherwise null goes through.
		if (StringUtil.isNotEmpty(works.getBgMusicNo())
				&& StringUtil.isNotEmpty(works.getBgMusicAudioUrl())) {
			bgm = new BgMusic();
			bgm.music_id = works.getBgMusicNo();
			bgm.music_name = works.getBgMusicName();
			bgm.audio_url = works.getBgMusicAudioUrl();
		}
		Intent intent = CreateWorkActivity.createIntent(activity, synthInfo, speaker, bgm,
				works.getSpeakerRate(), works.getWorksId(),
				works.getWorksName(), null, null, scene);
		// fromtype 1 marks a sample and 3 a user work. Request code 10 is handled in
		// onActivityResult.
		if (works.getType() == 1) {
			intent.putExtra("fromtype", 1);
		} else if (works.getType() == 2) {
			intent.putExtra("fromtype", 3);
		}
		activity.startActivityForResultAnim(intent, 10,
				R.anim.push_left_in, R.anim.push_right_out);
	}

	private void createAndTrack() {
		// The event is logged even when createAudioTask returns early or opens the login screen.
		createAudioTask();
		onEvent("0502004_01");
	}

	private void onStoreResult(CommonResult result, int errorCode) {
		dismissWaitDialog();
		// Error codes 1 and 2 are network failure and timeout. Every failure resets the optimistic
		// stored state to -1.
		if (errorCode == 1) {
			showToast(activity.getString(R.string.network_exception_retry_later));
			storedState = -1;
		} else if (errorCode == 2) {
			showToast(activity.getString(R.string.network_timeout));
			storedState = -1;
		} else if (result.requestSuccess()) {
			storedState = 1;
			// The "first_store" preference makes the first successful store show an explanatory
			// dialog; later stores only show a toast.
			if (PrefsUtils.getPreferences(activity, "common_sp_name")
					.getBoolean("first_store", true)) {
				ConfirmDialog dialog = new ConfirmDialog(activity,
						activity.getString(R.string.store_sample_success),
						activity.getString(R.string.store_sample_success_desc),
						"知道了", "", false);
				dialog.build();
				dialog.show();
				PrefsUtils.getPreferences(activity, "common_sp_name").edit()
						.putBoolean("first_store", false).apply();
			} else {
				showToast(R.string.store_sample_success);
			}

			SampleHelper.getInstance().storedCount++;
		} else {
			storedState = -1;
			showToast(result.getMessage());
		}

		updateStoreButton();
	}

	private void onUnstoreResult(CommonResult result, int errorCode) {
		dismissWaitDialog();
		// Every failure restores stored (1), undoing the optimistic change in unstoreSample.
		// Success sets 0 and lowers the shared stored count.
		if (errorCode == 1) {
			showToast(activity.getString(R.string.network_exception_retry_later));
			storedState = 1;
		} else if (errorCode == 2) {
			showToast(activity.getString(R.string.network_timeout));
			storedState = 1;
		} else if (result.requestSuccess()) {
			storedState = 0;
			SampleHelper.getInstance().decreaseStoredCount();
			showToast(R.string.unstore_sample_success);
		} else {
			showToast(result.getMessage());
			storedState = 1;
		}

		updateStoreButton();
	}

	private void openLogin(int action) {
		// The pending action is remembered for runPendingAction and also passed to the login
		// screen as fromtype. Request code 51 routes the result back.
		pendingAction = action;

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("fromtype", pendingAction);
		activity.startActivityForResultAnim(intent, 51,
				R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public CharSequence getTitle() {
		// Samples are titled as a preview; all other works use the detail title.
		return works != null && works.getType() == 1 ? "案例试听" : "作品详情";
	}

	@Override
	public Intent getResultIntent() {
		// Passes back the raw storedState (-1, 0 or 1), so the caller can reflect any favorite
		// change.
		Intent result = new Intent();
		result.putExtra("stored", storedState);
		return result;
	}

	@Override
	public void onDialogResult(ControlDialog dialog, int result) {

	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// Replies are routed by identity against the request fields, so a request whose field was
		// cleared or replaced is ignored.
		if (result.getHttpRequest() == worksRequest) {
			dismissWaitDialog();
			if (errorCode == 1) {
				// Network errors are reported only when nothing is playable, so a work already
				// loaded from cache keeps playing silently.
				if (!hasPlayableText()) {
					showToast(R.string.network_exception_retry_later);
				}
			} else if (errorCode == 2) {
				if (!hasPlayableText()) {
					showToast(R.string.network_timeout);
				}
			} else if (works.getType() == 1) {
				WorksQryResult qryResult = (WorksQryResult) result;
				if (qryResult.requestSuccess() && qryResult.works != null) {
					// Fetched details replace works only when no playable text exists yet; the
					// result is cached either way for the next visit.
					if (!hasPlayableText()) {
						works = qryResult.works;
						updateTitleViewsText();
						updatePlayerView();
						handler.sendEmptyMessageDelayed(1505, 100);
					}
					
					CacheHelper.saveResult(qryResult, works.getWorksId());
				} else {
					if (!hasPlayableText()) {
						showToast(qryResult.getMessage());
					}
				}
			} else if (works.getType() == 2) {
				User_works_qry_singleResult qryResult = (User_works_qry_singleResult) result;
				if (qryResult.requestSuccess() && qryResult.user_works != null) {
					if (!hasPlayableText()) {
						works = qryResult.user_works;
						updateTitleViewsText();
						updatePlayerView();
						handler.sendEmptyMessageDelayed(1505, 100);
					}
					
					// With no audio URL yet, synthesis status 2 or -1 reports work in progress and
					// 0 reports failure.
					if (StringUtil.isEmpty(qryResult.user_works.getAudioUrl())) {
						if (qryResult.user_works.synth_stauts == 2
								|| qryResult.user_works.synth_stauts == -1) {
							showToast("作品正在合成中，请稍等...");
						} else if (qryResult.user_works.synth_stauts == 0) {
							showToast("很抱歉，作品合成失败");
						}
					}
					
					CacheHelper.saveResult(qryResult, works.getWorksId());
				} else {
					if (!hasPlayableText()) {
						showToast(qryResult.getMessage());
					}
				}
			}
		} else if (result.getHttpRequest() == favoriteRequest) {
			// The field is cleared first, so a repeated reply no longer matches this branch.
			cancelFavoriteRequest();
			if (errorCode == 0) {
				User_favorite_qryResult qryResult = (User_favorite_qryResult) result;
				if (qryResult != null && qryResult.requestSuccess()) {
					storedState = qryResult.isStored() ? 1 : 0;
					updateStoreButton();
				}
			}
		} else if (result.getHttpRequest() == storeRequest) {
			onStoreResult((CommonResult) result, errorCode);
		} else if (result.getHttpRequest() == unstoreRequest) {
			onUnstoreResult((CommonResult) result, errorCode);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		int id = ((ControlDialog) dialog).getDialogId();
		// The ids match the third argument of the showWaitDialog calls: 0 for the works request, 10
		// for the share audit.
		if (id == 0) {
			cancelWorksRequest();
		} else if (id == 10) {
			if (sensitiveDialog != null) {
				sensitiveDialog.cancelAudit();
			}
		}
	}

	public void updatePlayProgress(int value, int duration) {
		// Passes the progress on only after the player view has been created.
		if (playerView != null) {
			playerView.updateProgress(value, duration);
		}
	}

	/**
	 * 定时刷新播放进度
	 */
	private class ProgressTicker {
		protected Timer timer;
		protected TimerTask task;
		private int end;
		protected int remaining = 0;
		protected int interval = 1000;
		private boolean running = false;

		public void stop() {
			// Both the task and the timer are cancelled and nulled, so the timer's thread ends and
			// running clears for a later start.
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			running = false;
		}

		public void start(int interval, int remaining, int end) {
			// A start is ignored while already running or when end is above 0.
			if (end <= 0 && !running) {
				running = true;
				this.end = end;
				this.interval = interval;
				this.remaining = remaining;
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						ProgressTicker.this.remaining -= ProgressTicker.this.interval;
						if (ProgressTicker.this.remaining <= ProgressTicker.this.end) {
							cancel();
						} else {
							updatePlaybackProgress();
						}
					}
				};
				// The first run happens without delay, so the first update comes right after
				// start, already one interval into the countdown.
				timer.schedule(task, 0L, this.interval);
			}
		}
	}
}
