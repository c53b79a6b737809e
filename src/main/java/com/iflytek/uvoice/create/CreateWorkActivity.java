/*
 * Opens an editor screen from the synthesis text, speaker, background music and scene passed as
 * extras, and names the cache file for synthesized audio. createIntent builds the intent that
 * starts it. onCreate reads four of those extras back and shows them as one block of text.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.base.app.AppStorage;
import com.iflytek.base.util.DigestUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.model.SpeakerInfo;

/**
 * The editor a works is made in. It shows the text, speaker and background music it was given.
 */
public class CreateWorkActivity extends AnimationActivity {
	public static Intent createIntent(Context context, SynthInfo synthInfo, SpeakerInfo speaker, BgMusic bgMusic,
			int rate, String worksId, String worksName, String draftId, String draftPath, Scene scene) {
		return new Intent(context, CreateWorkActivity.class).putExtra("synthinfo", synthInfo)
				.putExtra("speaker", speaker).putExtra("bgmusic", bgMusic).putExtra("rate", rate)
				.putExtra("works_id", worksId).putExtra("works_name", worksName).putExtra("draft_id", draftId)
				.putExtra("draft_path", draftPath).putExtra("scene", scene);
	}

	/**
	 * Where the synthesized audio of a text, speaker and rate is kept.
	 */
	public static String getSynthAudioPath(String text, String speaker, String rate) {
		// The name hashes text, speaker and rate joined by "|", so the same three values always
		// map to one file and changing any one gives another.
		return AppStorage.getInstance().getAudioDir() + "synth_" + DigestUtil.digest(text + "|" + speaker + "|" + rate)
				+ ".wav";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		// synthinfo and speaker are used without a null check, so callers must pass both; bgmusic
		// and scene may be null.
		SynthInfo info = (SynthInfo) in.getSerializableExtra("synthinfo");
		SpeakerInfo speaker = (SpeakerInfo) in.getSerializableExtra("speaker");
		BgMusic bgm = (BgMusic) in.getSerializableExtra("bgmusic");
		Scene scene = (Scene) in.getSerializableExtra("scene");
		TextView view = new TextView(this);
		view.setPadding(32, 32, 32, 32);
		view.setText(info.speaking_text + "\n主播：" + speaker.speakerName + "\n背景音乐："
				+ (bgm == null ? "无" : bgm.music_name) + (scene == null ? "" : "\n场景：" + scene.scene_name));
		setContentView(view);
	}
}
