/*
 * Builds a template video in one background task. make walks the config's materials plus the
 * template's shared ones, downloading a narration wav for each text material and picking a picture
 * file for each image. It then runs VideoEncoder and moves the output into the video dir. Progress
 * and the final path or failure are posted to the listener on the UI thread, and cancel drops any
 * not yet delivered. Call setPlaybackInfo before synth for the duration to apply.
 */
package com.iflytek.uvoice.create.video.synth;

import android.app.Activity;

import com.iflytek.base.system.PathManager;
import com.iflytek.base.util.DigestUtil;
import com.iflytek.base.util.FileUtil;
import com.iflytek.base.util.StringUtil;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.musicplayer.TextSegment;
import com.iflytek.musicplayer.TtsPlayItem;
import com.iflytek.peiyin.R;
import com.iflytek.stub.VideoEncoder;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.SynthStatInfo;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes a template's video: each text material's final text spoken by the synth server for its
 * speaker, each image material's replacement or original picture, then the encoder. The video is
 * named after its content, so the same edits give the same file. Progress and the outcome reach the
 * listener on the main thread.
 */
public class VideoSynthHelper {
	public interface SynthListener {
		void onSynthProgress(long complete, long total);

		void updateSynthDialog(int progress);

		void onSynthFinished(String savePath);

		void onSynthFailed();
	}

	public Poi_data poiData;
	private final Activity activity;
	private final VideoTemplate template;
	private final SynthListener listener;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private VideotmpConfig config;
	private int playbackDuration;
	private volatile boolean cancelled;

	public VideoSynthHelper(Activity activity, VideoTemplate template, SynthListener listener) {
		this.activity = activity;
		this.template = template;
		this.listener = listener;
	}

	public void setConfig(VideotmpConfig config) {
		this.config = config;
		poiData = config.poiData;
	}

	/**
	 * The template video's duration in ms: the made video lasts at least as long.
	 */
	public void setPlaybackInfo(int durationMs) {
		playbackDuration = durationMs;
	}

	public String getImageDir() {
		return PathManager.getInstance().getDir("edit");
	}

	public void synth(final VideotmpConfig config, final boolean watermark) {
		// Clears a previous cancel, so the helper can run again after cancel but not after
		// release.
		cancelled = false;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String out = make(config, watermark);
					post(new Runnable() {
						@Override
						public void run() {
							listener.onSynthFinished(out);
						}
					});
				} catch (Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							listener.onSynthFailed();
						}
					});
				}
			}
		});
	}

	private String make(VideotmpConfig config, boolean watermark) throws Exception {
		// A copy, so adding the shared materials leaves config.materials as the shown rows that
		// twin matches against.
		List<Material> all = new ArrayList<Material>(config.materials);
		if (template.mSameMaterials != null)
			all.addAll(template.mSameMaterials);
		List<File> narrations = new ArrayList<File>(), pictures = new ArrayList<File>();
		String work = PathManager.getInstance().getDir("synth");
		for (int i = 0; i < all.size(); i++) {
			// Cancellation is seen only between materials; a running download or encode finishes
			// first. The exception ends in onSynthFailed, which post then drops.
			if (cancelled)
				throw new InterruptedException();
			Material m = twin(all.get(i), config.materials);
			if (m instanceof TextMaterial) {
				// Files are named by position in the merged list, and each run overwrites the
				// previous run's files.
				File f = new File(work + i + ".wav");
				FileUtil.download(ttsUrl((TextMaterial) m), f.getPath());
				narrations.add(f);
			} else if (m instanceof ImageMaterial) {
				String des = ((ImageMaterial) m).mDesImgPath;
				pictures.add(new File(StringUtil.isNotEmpty(des) ? des : m.edit_ref));
			}
			// The total counts one extra step for encoding. With 4 materials it reports 1/5 to
			// 4/5, that is 20, 40, 60 and 80 percent, before the finish.
			final int done = i + 1, total = all.size() + 1;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onSynthProgress(done, total);
					listener.updateSynthDialog(done * 100 / total);
				}
			});
		}
		File made = new File(work + "video.tmp");
		VideoEncoder.encode(narrations, pictures, watermark, playbackDuration, made);
		// ISO-8859-1 maps each byte to one char, so the digest covers the exact encoded bytes.
		// Identical output gets the same name, and REPLACE_EXISTING overwrites it.
		File out = new File(PathManager.getInstance().getDir("video") + template.id + "_"
				+ DigestUtil.digest(new String(Files.readAllBytes(made.toPath()), "ISO-8859-1")) + ".mp4");
		Files.move(made.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return out.getPath();
	}

	/**
	 * A material merged into another row of the list takes that row's edits.
	 */
	private static Material twin(Material m, List<Material> shown) {
		// Only materials outside the shown list are matched, by equal source, taking the first
		// shown row that matches; with no match or a null source, the material is used as is.
		if (!shown.contains(m))
			for (Material s : shown)
				if (m.source != null && m.source.equals(s.source))
					return s;
		return m;
	}

	private String ttsUrl(TextMaterial m) {
		SynthInfo info = new SynthInfo();
		info.speaker_no = m.anchor;
		info.speaking_rate = String.valueOf(m.speed);
		info.speaking_text = StringUtil.isNotEmpty(m.destinate) ? m.destinate : m.original;
		App_cfg_synth_serverResult servers = CacheHelper.loadSynthServerConfig();
		// The server is chosen per speaker from cached config; with no config or no entry, the
		// default synth URL is used.
		String url = servers == null ? null : servers.getServer(m.anchor);
		TtsPlayItem item = new TtsPlayItem(url != null ? url : activity.getString(R.string.default_synth_serverurl),
				activity, null, null, null);
		TextSegment segment = new TextSegment();
		segment.text = info.speaking_text;
		item.setTextSegments(Collections.singletonList(segment));
		SynthStatInfo stat = new SynthStatInfo(activity);
		stat.setSynthInfo(info);
		item.setStatInfo(stat);
		return item.getPath();
	}

	/**
	 * Runs on the main thread unless the run is cancelled by then.
	 */
	private void post(final Runnable r) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!cancelled)
					r.run();
			}
		});
	}

	public void cancel() {
		cancelled = true;
	}

	public void release() {
		cancel();
		// After shutdown the executor rejects new tasks, so synth must not be called again.
		executor.shutdown();
	}
}
