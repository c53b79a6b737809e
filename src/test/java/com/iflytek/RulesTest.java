/*
 * Robolectric tests for three rules of the video-template flow: which materials count as modified,
 * how a package config turns into materials, and what a failed download leaves in the cache. Each
 * test first brings up the stub server and resets shared state through TestHost. The config and
 * download tests read data under stubs/data.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.commonbizhelper.download.DownloadErrorCode;
import com.iflytek.commonbizhelper.download.DownloadItem;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadRunner;
import com.iflytek.commonbizhelper.download.task.FileDownloadTask;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.create.video.VideoTemplateDetailPage;
import com.iflytek.uvoice.create.video.synth.ConfigFileReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		// Starts the server if needed and resets the session, storage and media state before each
		// test.
		TestHost.setUp();
	}

	@Test
	public void modifiedMaterialsCountEditedTextsAndReplacedImagesOnly() {
		TextMaterial edited = new TextMaterial(), same = new TextMaterial();
		edited.original = same.original = "生日快乐";
		edited.destinate = "天天快乐";
		same.destinate = "生日快乐";
		ImageMaterial replaced = new ImageMaterial(), kept = new ImageMaterial();
		replaced.mDesImgPath = "/x.jpg";
		List<Material> list = Arrays.asList(edited, same, replaced, kept, new Material());
		// Only the edited text and the replaced image count. A text whose destinate equals its
		// original, an image with no destination path and a plain Material add nothing, so the
		// result is 2; an empty list gives 0.
		assertEquals(2, VideoTemplateDetailPage.countModifiedMaterials(list));
		assertEquals(0, VideoTemplateDetailPage.countModifiedMaterials(new ArrayList<Material>()));
	}

	@Test
	public void configTurnsIntoMaterialsWithPathsAndPoisAndBrokenConfigIntoNone() {
		// The trailing slash matters: material paths come out as dir plus file name, as the
		// pic1.png assertion checks.
		String dir = new File("stubs/data/packages/t1").getAbsolutePath() + "/";
		VideotmpConfig config = new VideotmpConfig(ConfigFileReader.read(dir + "config.txt"), dir);
		assertEquals(4, config.materialSize());
		assertEquals("xiaofeng", ((TextMaterial) config.materials.get(2)).anchor);
		ImageMaterial image = (ImageMaterial) config.materials.get(3);
		assertEquals(dir + "pic1.png", image.edit_ref);
		assertEquals(dir + "deco1.png", image.decoration);
		// poi_data is a key into the config's poiMap, whose entry here must be 100 wide.
		assertEquals(100, config.poiData.poiMap.get(image.poi_data).width);
		// A truncated JSON yields zero materials instead of throwing, and a missing file reads as
		// null.
		assertEquals(0, new VideotmpConfig("{\"materials\":[", dir).materialSize());
		assertNull(ConfigFileReader.read(dir + "missing.txt"));
	}

	@Test
	public void downloadOfAMissingFileFailsWithHttpErrorAndLeavesNoFile() {
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
		// A one-element array lets the anonymous listener hand the failure code back to the test.
		int[] error = new int[1];
		new DownloadRunner(new FileDownloadTask("x", RuntimeEnvironment.getApplication().getString(R.string.server_url) + "files/none.bin", "none.bin", dir),
				new DownloadListener() {
					@Override
					public void onDownloadStart(DownloadItem item, DownloadRunner runner) {
					}

					@Override
					public void onDownloadProgress(DownloadItem item, long complete, long total, DownloadRunner runner) {
					}

					@Override
					public void onDownloadComplete(DownloadItem item, DownloadRunner runner) {
					}

					@Override
					public void onDownloadFailed(DownloadItem item, int errorCode, DownloadRunner runner) {
						error[0] = errorCode;
					}
				}).run();
		// run() is called on this thread, so the failure callback has fired before the assertions.
		assertEquals(DownloadErrorCode.HTTP, error[0]);
		// No file whose name starts with none, partial or final, may remain in the cache dir after
		// the failure.
		assertEquals(0, new File(dir).list((d, n) -> n.startsWith("none")).length);
	}
}
