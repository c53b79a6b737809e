package com.iflytek.stub;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * A stand-in for the video encoder: it writes a plain container of its inputs, a header line
 * (duration from the WAV narrations, or the template video's when longer; the watermark flag), then
 * each narration and picture as "name size" and its bytes.
 */
public class VideoEncoder {
	public static void encode(List<File> narrations, List<File> pictures, boolean watermark, int minDurationMs,
			File out) throws IOException {
		long ms = 0;
		for (File f : narrations)
			ms += (f.length() - 44) * 1000 / 16000;
		out.getParentFile().mkdirs();
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
			o.write(("STUBVIDEO duration=" + Math.max(ms, minDurationMs) + " watermark=" + watermark + "\n")
					.getBytes("UTF-8"));
			for (File f : narrations)
				part(o, "audio", f);
			for (File f : pictures)
				part(o, "image", f);
		}
	}

	private static void part(DataOutputStream o, String kind, File f) throws IOException {
		o.write((kind + " " + f.getName() + " " + f.length() + "\n").getBytes("UTF-8"));
		o.write(Files.readAllBytes(f.toPath()));
	}
}
