/*
 * Writes server results to the app cache's results folder with Java serialization and reads them
 * back. Each file is named by the result class's simple name. When an id is given, "_" and
 * DigestUtil.digest(id) are appended, so one class keeps one file per id and id-less configs keep
 * a single file. The typed getters go through load and cast its answer. The savers go through
 * saveResult, which names the file by the result's runtime class, so a value is found only when
 * save and load use the same class and id. Reads and writes run on the caller's thread, and
 * runInBackground is the one queue callers can use to move them off it.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.base.util.DigestUtil;
import com.iflytek.net.http.HttpResult;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the last server results on disk, one file per result class and id, and runs cache work
 * off the main thread.
 */
public class CacheHelper {
	/**
	 * One worker thread, so tasks given to runInBackground run one at a time in the order they
	 * were queued, and two queued cache jobs never overlap.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public static void runInBackground(Runnable task) {
		EXECUTOR.execute(task);
	}

	/**
	 * Null when nothing is cached for this id or the file can't be read back.
	 */
	public static WorksQryResult getWorksResult(String worksId) {
		return (WorksQryResult) load(WorksQryResult.class, worksId);
	}

	public static User_works_qry_singleResult getUserWorksResult(String worksId) {
		return (User_works_qry_singleResult) load(User_works_qry_singleResult.class, worksId);
	}

	public static AppBaseConfigResult getBaseConfig() {
		return (AppBaseConfigResult) load(AppBaseConfigResult.class, null);
	}

	public static Video_template_detailResult loadTemplateDetail(String id) {
		return (Video_template_detailResult) load(Video_template_detailResult.class, id);
	}

	public static void saveTemplateDetail(Video_template_detailResult result, String id) {
		saveResult(result, id);
	}

	public static App_cfg_synth_serverResult loadSynthServerConfig() {
		return (App_cfg_synth_serverResult) load(App_cfg_synth_serverResult.class, null);
	}

	public static void saveSynthServerConfig(App_cfg_synth_serverResult result) {
		saveResult(result, null);
	}

	/**
	 * The file is named after result.getClass(), so a subclass instance lands in a file the typed
	 * getters never read. The stream has already truncated any earlier copy. On failure the file
	 * is deleted after try-with-resources has closed it, and that key then has no cache at all.
	 */
	public static void saveResult(HttpResult result, String id) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(result.getClass(), id)))) {
			out.writeObject(result);
		} catch (Exception e) {
			file(result.getClass(), id).delete();
		}
	}

	/**
	 * Any read failure, such as a truncated file or a class that no longer deserializes, gives
	 * null just like a missing file.
	 */
	private static Object load(Class<?> type, String id) {
		File f = file(type, id);
		if (!f.exists())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	private static File file(Class<?> type, String id) {
		File dir = new File(UVoiceApplication.getInstance().getCacheDir(), "results");
		// Made on every call, so the folder comes back if the cache directory was cleared.
		dir.mkdirs();
		// Example: saveTemplateDetail(r, "42") and loadTemplateDetail("42") both use
		// "Video_template_detailResult_" followed by digest("42"), while the synth config uses the
		// bare name App_cfg_synth_serverResult.
		return new File(dir, type.getSimpleName() + (id == null ? "" : "_" + DigestUtil.digest(id)));
	}
}
