/*
 * Drives WorksPlayActivity under Robolectric against the backend and player prepared by TestHost,
 * covering loading, playback controls, favourites, ring links, export, create, the share audit and
 * help. Each test builds the page through open, which stores the controller and activity in the
 * fields the helpers read. Most tests then block in waitPlaying until the PlayerService reports
 * PLAYING before they touch any buttons. Helpers read views, the latest toast and the next started
 * intent from Robolectric shadows. Tests that reopen a page first pause, stop and destroy the old
 * controller before open replaces the fields.
 */
package com.iflytek.uvoice.res;

import static com.iflytek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.TestHost;
import com.iflytek.base.app.AppStorage;
import com.iflytek.domain.account.UserSession;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WorksPlayTest {
	private ActivityController<WorksPlayActivity> controller;
	private WorksPlayActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	/**
	 * Runs create, start and resume with the works passed as the "works" extra, and overwrites
	 * both fields so later helpers act on the newest page; callers must tear down an earlier
	 * controller themselves.
	 */
	private void open(BaseWorks works) {
		controller = Robolectric.buildActivity(WorksPlayActivity.class, new Intent().putExtra("works", works)).setup();
		activity = controller.get();
	}

	/**
	 * Casts the found view to TextView, so an id that is absent or not a TextView fails with an
	 * exception rather than a wrong value.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static PlayerService player() {
		return PlayerServiceHelper.getService();
	}

	private void waitPlaying() {
		waitFor(() -> player().getState() == PlayState.PLAYING);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call consumes one; it gives
	 * null when nothing was started, which the share test relies on.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Matches views by their exact text, not by id, and clicks every match; if the label changes,
	 * nothing is clicked and the assertions that follow fail.
	 */
	private void share() {
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && "分享".contentEquals(((TextView) v).getText()))
				v.performClick();
	}

	/**
	 * Returns null until a toast has been shown, so the waits compare the expected string against
	 * it, or check for null first, instead of calling methods on the result.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loadsWorksFromServerAndPlaysItThenShowsItFromCache() {
		open(new BaseWorks("w1"));
		waitPlaying();
		assertEquals("春天的问候", text(R.id.name));
		assertEquals("轻音乐", text(R.id.bgmusic));
		assertTrue(TestHost.visibleTexts(activity.getWindow().getDecorView()).contains("案例试听"));
		// The end time is filled in only after loading, so it is polled rather than read once.
		waitFor(() -> text(R.id.endtime).equals("00:04"));
		controller.pause().stop().destroy();
		// With the first page destroyed and the server stopped, the second open can show the works
		// only from what the first visit stored locally.
		TestHost.stopServer();
		open(new BaseWorks("w1"));
		waitFor(() -> TestHost.visibleTexts(activity.getWindow().getDecorView()).contains("春风轻轻吹过大地，花儿开放，祝你春天快乐。"));
		assertEquals("春天的问候", text(R.id.name));
	}

	@Test
	public void showsNetworkErrorWithoutServer() {
		// The server is stopped before open so the page's first request fails and it shows its
		// network error toast.
		TestHost.stopServer();
		open(new BaseWorks("nope2"));
		waitFor(() -> activity.getString(R.string.network_exception_retry_later).equals(toast()));
	}

	@Test
	public void playButtonPausesResumesAndSeekBarSeeks() {
		open(new BaseWorks("w1"));
		waitPlaying();
		View play = activity.findViewById(R.id.play);
		// The first click on a playing works is expected to leave the player PAUSED as soon as the
		// click returns.
		play.performClick();
		assertEquals(PlayState.PAUSED, player().getState());
		SeekBar bar = activity.findViewById(R.id.seekbar);
		// The seek is triggered by calling onStopTrackingTouch on the bar's listener, as at the
		// end of a drag, after the progress is set to 50.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The first test reads an end time of 00:04 for w1, so with 50 as the bar's midpoint the
		// player should land at or past 2000 ms.
		waitFor(() -> player().getPosition() >= 2000);
		play.performClick();
		waitFor(() -> player().getState() == PlayState.PLAYING && text(R.id.starttime).compareTo("00:02") >= 0);
		// Pausing the activity is expected to stop playback, not merely pause it.
		controller.pause();
		assertEquals(PlayState.STOPPED, player().getState());
	}

	@Test
	public void repeatNeedsPaymentOrVip() {
		open(new UserWorks("u1"));
		waitPlaying();
		// Without payment or VIP, the repeat click on a user works only shows the warning, which
		// hides itself later, so the test waits for GONE.
		activity.findViewById(R.id.work_play_left).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.warning_message).getVisibility());
		waitFor(() -> activity.findViewById(R.id.warning_message).getVisibility() == View.GONE);
		// Setting vip on the session singleton is enough for the next click to turn repeat on.
		UserSession.getInstance().vip = true;
		activity.findViewById(R.id.work_play_left).performClick();
		assertEquals("已打开重复播放", toast());
		// Repeat is proven by playback first passing 3000 ms and then being PLAYING again below
		// 1000 ms, so the track restarted instead of ending.
		waitFor(() -> player().getPosition() > 3000);
		waitFor(() -> player().getState() == PlayState.PLAYING && player().getPosition() < 1000);
	}

	@Test
	public void favouriteAsksLoginThenStoresAndUnstores() {
		open(new BaseWorks("w1"));
		waitPlaying();
		assertEquals("收藏", text(R.id.work_play_left_text));
		activity.findViewById(R.id.work_play_left).performClick();
		// When logged out, the favourite click starts LoginActivity instead of storing.
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is built from the same intent and its first content child is clicked;
		// TestHost.answer then delivers RESULT_OK to the works page as the login result.
		Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((android.view.ViewGroup) loginScreen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		TestHost.answer(controller, login, Activity.RESULT_OK, null);
		assertEquals("已收藏", text(R.id.work_play_left_text));
		// Storing after login brings up a dialog; the test waits for it but leaves it alone.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The next two clicks unstore and then store again, each confirmed by its own string
		// resource toast.
		activity.findViewById(R.id.work_play_left).performClick();
		waitFor(() -> activity.getString(R.string.unstore_sample_success).equals(toast()));
		assertEquals("收藏", text(R.id.work_play_left_text));
		activity.findViewById(R.id.work_play_left).performClick();
		waitFor(() -> activity.getString(R.string.store_sample_success).equals(toast()));
		// Going back returns the final favourite state in the "stored" extra: 1 because the last
		// click stored it, while -1 would mean the extra is missing.
		activity.onBackPressed();
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("stored", -1));
	}

	@Test
	public void ringButtonPollsForTheLinkThenOpensIt() {
		UserWorks works = new UserWorks("u1");
		// With is_ring set to 1, the right button sets a ring instead of exporting.
		works.is_ring = 1;
		open(works);
		waitPlaying();
		assertEquals("设彩铃", text(R.id.work_play_right_text));
		activity.findViewById(R.id.work_play_right).performClick();
		// The link arrives only after polling, so the started activity is awaited rather than
		// checked straight after the click.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent h5 = started();
		assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
		assertTrue(h5.getStringExtra("link_url").endsWith("works_id=u1"));
		assertEquals("设置彩铃", h5.getStringExtra("title"));
	}

	@Test
	public void exportAsksLoginThenSavesTheAudioThatTheNextPlayUses() {
		open(new BaseWorks("w1"));
		waitPlaying();
		activity.findViewById(R.id.work_play_right).performClick();
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The session is marked as logged in before the result is delivered, so the export goes
		// ahead after RESULT_OK.
		UserSession.getInstance().setLogin(true);
		TestHost.answer(controller, login, Activity.RESULT_OK, null);
		// The export path is the audio dir plus the works name, the works id and ".wav", here
		// 春天的问候 + w1 + .wav.
		File saved = new File(AppStorage.getInstance().getAudioDir() + "春天的问候w1.wav");
		waitFor(() -> saved.length() > 0 && toast() != null && toast().startsWith("已导出"));
		controller.pause().stop().destroy();
		open(new BaseWorks("w1"));
		waitPlaying();
		// After reopening, the player is expected to play the exported file rather than fetch the
		// audio again.
		assertEquals(saved.getPath(), player().getSource().getPath());
	}

	@Test
	public void exportWithoutAudioAndCreateWithoutTextDoNothing() {
		// An unknown works id leaves the page with no audio or text, so the export and create
		// clicks have nothing to act on.
		open(new BaseWorks("none"));
		waitFor(() -> "作品不存在".equals(toast()));
		activity.findViewById(R.id.work_play_right).performClick();
		activity.findViewById(R.id.create_btn).performClick();
		// Idling the main looper runs any work posted by the two clicks before the test checks
		// that no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void createOpensTheEditorWithTheSceneAndGoHomeClosesThePage() {
		open(new UserWorks("u2"));
		waitPlaying();
		activity.findViewById(R.id.create_btn).performClick();
		// Create uses startActivityForResult, so the for-result queue is checked, not the plain
		// started-activity queue.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CreateWorkActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("本店拒绝赌博，欢迎各位顾客光临。", ((SynthInfo) create.getSerializableExtra("synthinfo")).speaking_text);
		assertEquals("广告", ((Scene) create.getSerializableExtra("scene")).scene_name);
		assertEquals(3, create.getIntExtra("fromtype", 0));
		// The editor is built from the same intent to show that its extras are enough to open it
		// with the scene named.
		assertTrue(TestHost.visibleTexts(Robolectric.buildActivity(CreateWorkActivity.class, create).setup().get()
				.getWindow().getDecorView()).get(0).contains("场景：广告"));
		// A RESULT_OK answer carrying gohomepage=true is expected to finish the works page.
		TestHost.answer(controller, create, Activity.RESULT_OK, new Intent().putExtra("gohomepage", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void multiSpeakerWorksIsMadeOnTheWebsite() {
		open(new BaseWorks("w2"));
		waitPlaying();
		activity.findViewById(R.id.create_btn).performClick();
		// For a multi-speaker works the create click shows its dialog at once, and the positive
		// button opens the website through an ACTION_VIEW intent.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(activity.getString(R.string.website), web.getDataString());
		// Leaving for the website stops playback.
		assertEquals(PlayState.STOPPED, player().getState());
	}

	@Test
	public void shareChecksSensitiveWords() {
		open(new BaseWorks("w1"));
		waitPlaying();
		share();
		// A works with no audit hit shares straight away: the started intent is a chooser that
		// wraps ACTION_SEND in EXTRA_INTENT.
		Intent chooser = started();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		controller.pause().stop().destroy();
		open(new UserWorks("u2"));
		waitPlaying();
		share();
		// The u2 text contains a sensitive word, so a dialog naming it appears instead of the
		// chooser, already present right after the click.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("赌博"));
		controller.pause().stop().destroy();
		// Clearing the dialog shadows drops the u2 dialog, so the next wait can only be satisfied
		// by a new one.
		ShadowAlertDialog.reset();
		open(new UserWorks("u1"));
		waitPlaying();
		share();
		// For u1 the dialog comes later, hence the wait; started() then confirms that no share
		// intent went out.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("赌博"));
		assertNull(started());
	}

	@Test
	public void helpOpensTheHelpPage() {
		open(new UserWorks("u1"));
		// Help is clicked without waiting for playback, since it opens the fixed help URL from
		// resources.
		activity.findViewById(R.id.work_help).performClick();
		Intent help = started();
		assertEquals(activity.getString(R.string.help_url), help.getStringExtra("link_url"));
	}
}
