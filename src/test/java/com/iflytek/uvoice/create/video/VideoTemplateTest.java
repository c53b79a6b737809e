/*
 * End-to-end Robolectric tests of the video-template detail screen against the stub server. They
 * cover detail loading and caching, package download and cancel, text and image material editing,
 * the preview and generate flows through to publishing, login, back, rotation and sharing. Helpers
 * reach views by their place in the material list. In a row, child 0 is the editor or picture,
 * child 1 plays or picks, child 2 edits the picture again and child 3 clears it. All waiting goes
 * through TestHost.waitFor.
 */
package com.iflytek.uvoice.create.video;

import static com.iflytek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.TestHost;
import com.iflytek.base.system.PathManager;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.musicplayer.LocalPlayItem;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsPlayItem;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The tall viewport keeps every material row laid out, so rows can be found by adapter position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class VideoTemplateTest {
	/**
	 * Kept so results can be delivered with the pause and resume around them.
	 */
	private ActivityController<VideoTemplateDetailActivity> controller;
	private VideoTemplateDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	private void open(String id) {
		controller = Robolectric.buildActivity(VideoTemplateDetailActivity.class,
				new Intent().putExtra("template", new VideoTemplate(id))).setup();
		activity = controller.get();
	}

	private List<String> texts() {
		return TestHost.visibleTexts(activity.getWindow().getDecorView());
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void loadMaterials() {
		loadMaterials("t1");
	}

	/**
	 * The price label showing means the detail has loaded; after the create tap, the editor must
	 * show and row 1 must exist.
	 */
	private void loadMaterials(String id) {
		open(id);
		waitFor(() -> texts().contains("免费"));
		activity.findViewById(R.id.create_btn_layout).performClick();
		waitFor(() -> activity.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE
				&& row(1) != null);
	}

	/**
	 * Picks a copy of pic1.png from the cache dir and waits for the edit-again button. It then
	 * answers the crop request with no data and waits for the row's picture Uri tag to change,
	 * which marks the re-edit as done.
	 */
	private void pickAndEditAgain(int position) throws Exception {
		File picture = new File(activity.getCacheDir(), "picked.png");
		Files.copy(new File("stubs/data/packages/t1/pic1.png").toPath(), picture.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		click(position, 1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		TestHost.answer(controller, pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> row(position).getChildAt(2).getVisibility() == View.VISIBLE);
		Uri first = (Uri) row(position).getChildAt(0).getTag(R.id.ic__uri);
		assertTrue(new File(first.getPath()).length() > 0);
		click(position, 2);
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", edit.intent.getAction());
		TestHost.answer(controller, edit.intent, Activity.RESULT_OK, null);
		waitFor(() -> !first.equals(row(position).getChildAt(0).getTag(R.id.ic__uri)));
	}

	private View thumb() {
		// Second child of the player layout's first child; the tap goes to its parent.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.player_layout)).getChildAt(0)).getChildAt(1);
	}

	private ViewGroup row(int position) {
		RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.listview))
				.findViewHolderForAdapterPosition(position);
		// null while the row is not laid out, which the waits treat as not ready.
		return holder == null ? null : (ViewGroup) holder.itemView;
	}

	private void click(int position, int child) {
		row(position).getChildAt(child).performClick();
	}

	private static PlayerService player() {
		return PlayerServiceHelper.getService();
	}

	private void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsDetailFromServerThenFromCache() {
		open("t1");
		waitFor(() -> texts().contains("为亲友送上一段生日祝福视频"));
		assertTrue(texts().containsAll(List.of("生日祝福", "免费", "¥6", "1.2万次 使用")));
		// After a full teardown, and with the server stopped, the same detail must come from the
		// cache.
		controller.pause().stop().destroy();
		TestHost.stopServer();
		open("t1");
		waitFor(() -> texts().contains("为亲友送上一段生日祝福视频"));
		assertTrue(texts().contains("生日祝福"));
	}

	@Test
	public void createDownloadsFontsAndPackageThenListsMaterialsOncePerSource() {
		loadMaterials();
		assertTrue(new File(PathManager.getInstance().getDir("font") + "fzlt.ttf").length() > 0);
		// The t1 package gives three rows, each source listed once.
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.listview)).getAdapter().getItemCount());
		assertEquals("祝你生日快乐", ((EditText) row(0).getChildAt(0)).getText().toString());
		controller.pause().stop().destroy();
		// Reopening finds the package on disk, so create shows the editor at once with no wait.
		open("t1");
		waitFor(() -> texts().contains("免费"));
		activity.findViewById(R.id.create_btn_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_layout).getVisibility());
	}

	@Test
	public void brokenPackageLeavesNothingAndSecondTapCancelsTheDownload() {
		open("t2");
		waitFor(() -> texts().contains("¥10"));
		activity.findViewById(R.id.create_btn_layout).performClick();
		// The t2 download must fail with the download toast and leave the material dir empty.
		waitFor(() -> activity.getString(R.string.download_failed).equals(toast()));
		assertEquals(0, new File(PathManager.getInstance().getMaterialDir(activity)).list().length);
		controller.pause().stop().destroy();
		open("t1");
		waitFor(() -> texts().contains("免费"));
		View create = activity.findViewById(R.id.create_btn_layout);
		create.performClick();
		// A second tap during the download cancels it: the label reverts, and after a second of
		// looper time the editor stays hidden and nothing is saved.
		create.performClick();
		assertEquals("制作视频", ((TextView) activity.findViewById(R.id.create_btn)).getText().toString());
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(View.GONE, activity.findViewById(R.id.edit_layout).getVisibility());
		assertEquals(0, new File(PathManager.getInstance().getMaterialDir(activity)).list().length);
	}

	@Test
	public void textMaterialPlaysFromServerThenFromItsStoredFile() {
		loadMaterials();
		((EditText) row(1).getChildAt(0)).setText("   ");
		// A blank text is refused with a toast instead of being synthesized.
		click(1, 1);
		assertEquals(activity.getString(R.string.video_create_emptytext_tip), toast());
		click(0, 1);
		waitFor(() -> player().getState() == PlayState.PLAYING);
		// The first play of a text streams synthesized speech.
		assertTrue(player().getSource() instanceof TtsPlayItem);
		String stored = CreateWorkActivity.getSynthAudioPath("祝你生日快乐", "xiaoyan", "50");
		// The stored audio path is keyed by text, anchor and a third argument; the .tmp file being
		// gone marks the write as finished.
		waitFor(() -> new File(stored).length() > 0 && !new File(stored + ".tmp").exists());
		click(0, 1);
		waitFor(() -> player().getState() == PlayState.PLAYING);
		// The second play uses the stored file, and a third tap stops playback.
		assertTrue(player().getSource() instanceof LocalPlayItem);
		assertEquals(stored, player().getSource().getPath());
		click(0, 1);
		assertEquals(PlayState.STOPPED, player().getState());
	}

	@Test
	public void imageMaterialIsPickedEditedAgainClearedAndZoomed() throws Exception {
		loadMaterials();
		pickAndEditAgain(2);
		((EditText) row(0).getChildAt(0)).setText("祝你天天快乐");
		// Playing the edited text must store a new synth file before the picture row is touched
		// again.
		click(0, 1);
		String stored = CreateWorkActivity.getSynthAudioPath("祝你天天快乐", "xiaoyan", "50");
		waitFor(() -> new File(stored).length() > 0 && !new File(stored + ".tmp").exists());
		// Child 3 clears the picture, which hides the edit-again button.
		click(2, 3);
		waitFor(() -> row(2).getChildAt(2).getVisibility() == View.GONE);
		click(2, 0);
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Tapping the picture shows a zoom view added last to the content root; back closes it
		// without finishing the screen.
		View zoom = root.getChildAt(root.getChildCount() - 1);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, zoom.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void plainPictureIsPickedAndEditedAgain() throws Exception {
		loadMaterials("t3");
		// The same pick and re-edit run on the t3 package, whose picture row is at position 1.
		pickAndEditAgain(1);
	}

	@Test
	public void previewMakesTheVideoAndTheSecondRunPassesTheUpload() throws Exception {
		loadMaterials();
		pickAndEditAgain(2);
		((EditText) row(0).getChildAt(0)).setText("祝你天天快乐");
		activity.findViewById(R.id.preview_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Preview asks for confirmation, then makes the video and opens the completion screen for
		// a result.
		confirm();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent complete = shadowOf(activity).getNextStartedActivityForResult().intent;
		String video = complete.getStringExtra("name_genvideo_path");
		// The preview file must carry watermark=true, and the completion intent has no upload URL
		// yet.
		assertTrue(new String(Files.readAllBytes(new File(video).toPath()), "ISO-8859-1").startsWith(
				"STUBVIDEO duration=3200 watermark=true"));
		assertFalse(complete.hasExtra("name_upload_video_url"));
		ActivityController<VideoSynthCompleteActivity> done = Robolectric.buildActivity(VideoSynthCompleteActivity.class,
				complete).setup();
		waitFor(() -> shadowOf(done.get()).getResultIntent() != null);
		Intent upload = shadowOf(done.get()).getResultIntent();
		// The completion screen's result holds the upload URL and is fed back as the host would.
		TestHost.answer(controller, complete, Activity.RESULT_OK, upload);
		assertFalse("视频播放失败".equals(toast()));
		activity.findViewById(R.id.preview_btn).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The second preview's completion intent must carry that same upload URL.
		assertEquals(upload.getStringExtra("name_upload_video_url"), again.getStringExtra("name_upload_video_url"));
		shadowOf(activity).clearNextStartedActivities();
		// Publishing opens the works detail with the locally made file.
		publish(done.get());
		waitFor(() -> shadowOf(done.get()).peekNextStartedActivity() != null);
		assertEquals(video, ((com.iflytek.domain.bean.VideoWorks) shadowOf(done.get()).getNextStartedActivity()
				.getSerializableExtra("vodeo_works_detail")).mLocalPath);
		// Publishing paid template t2 without payment must end in the unpaid toast.
		publish(Robolectric.buildActivity(VideoSynthCompleteActivity.class, new Intent(complete).putExtras(upload)
				.putExtra("name_videotemplate", new VideoTemplate("t2"))).setup().get());
		waitFor(() -> "未支付".equals(toast()));
	}

	@Test
	public void cancelPromptConfirmedAfterAPauseAsTheVideoIsMade() throws Exception {
		loadMaterials();
		((EditText) row(0).getChildAt(0)).setText("祝你天天快乐");
		activity.findViewById(R.id.preview_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		// Cancelling the progress dialog mid-synthesis raises the confirm-cancel prompt checked
		// below.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.local_video_synth_cancel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		File videos = new File(PathManager.getInstance().getDir("video"));
		// Polls up to 30 s of real time for the video file without running the looper, so the
		// prompt stays up.
		for (int i = 0; i < 3000 && videos.list().length == 0; i++)
			Thread.sleep(10);
		controller.pause().resume();
		// Confirming the prompt after a pause and resume still starts the completion screen.
		confirm();
		assertEquals(VideoSynthCompleteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private static void publish(Activity screen) {
		// Finds the publish button by its label among the window's touchable views; get() fails
		// the test if none matches.
		screen.findViewById(android.R.id.content).getRootView().getTouchables().stream()
				.filter(v -> v instanceof TextView && "发布作品".contentEquals(((TextView) v).getText()))
				.findFirst().get().performClick();
	}

	@Test
	public void videoPlaysWhenTapped() {
		open("t1");
		waitFor(() -> texts().contains("免费"));
		((View) thumb().getParent()).performClick();
		// The tap starts playback, which hides the thumbnail.
		waitFor(() -> thumb().getVisibility() == View.GONE);
	}

	@Test
	public void generateAsksLoginAndResumesAfterIt() {
		loadMaterials();
		((EditText) row(0).getChildAt(0)).setText("祝你天天快乐");
		activity.findViewById(R.id.generate_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Generating while logged out, as setUp leaves the session, prompts and then opens
		// LoginActivity for a result.
		confirm();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((ViewGroup) loginScreen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Once login returns OK, the pending generate goes on and opens the completion screen.
		TestHost.answer(controller, login.intent, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(VideoSynthCompleteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void backWithEditsAsksToLeaveAndLandscapeHidesTheBars() {
		loadMaterials();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Landscape hides the create bar.
		assertEquals(View.GONE, activity.findViewById(R.id.create_btn_layout).getVisibility());
		((EditText) row(0).getChildAt(0)).setText("祝你天天快乐");
		activity.onBackPressed();
		// With unsaved edits, back only asks; confirming then finishes the screen.
		assertFalse(activity.isFinishing());
		confirm();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsTheTemplateVideo() {
		open("t1");
		waitFor(() -> texts().contains("免费"));
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && "分享".contentEquals(((TextView) v).getText()))
				v.performClick();
		// The share button is found by its label; the chooser wraps the send intent, whose text
		// must end with the template's video link.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertNotNull(chooser);
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("/files/t1.mp4"));
	}
}
