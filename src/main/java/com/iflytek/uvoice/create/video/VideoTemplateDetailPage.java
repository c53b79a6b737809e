/*
 * Shows a video-template detail page and turns its material package into an edited video: the
 * template's preview, price and description are shown, the package is fetched and unpacked, the
 * user edits its text and image materials, and a synth helper renders the result. Template details
 * are read from the cache on a background thread and then refreshed over the network. The price
 * list must be loaded before a synth starts, so a synth request sets a waiting flag and is resumed
 * from the price callback. The package is found locally, copied from an older zip folder, or
 * downloaded, then unzipped and its config.txt parsed, with outcomes passed back to the UI thread
 * as handler messages. Fields such as the template, the parsed config, the playing item and the
 * upload paths are shared by the network, download, player, dialog and broadcast callbacks.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.base.system.NetworkUtil;
import com.iflytek.base.system.PathManager;
import com.iflytek.base.system.SdCardUtil;
import com.iflytek.base.util.DensityUtil;
import com.iflytek.base.util.DigestUtil;
import com.iflytek.base.util.FileNameUtil;
import com.iflytek.base.util.FileUtil;
import com.iflytek.base.util.NumberFormatUtil;
import com.iflytek.base.util.ScreenUtil;
import com.iflytek.base.util.StringUtil;
import com.iflytek.base.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.download.DownloadErrorCode;
import com.iflytek.commonbizhelper.download.DownloadItem;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadRunner;
import com.iflytek.commonbizhelper.download.task.FileDownloadTask;
import com.iflytek.commonbizhelper.image.ImageZoomHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.WaitDialog;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.domain.account.UserSession;
import com.iflytek.musicplayer.AudioPlayItem;
import com.iflytek.musicplayer.LocalPlayItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TextSegment;
import com.iflytek.musicplayer.TtsPlayItem;
import com.iflytek.net.http.HttpResult;
import com.iflytek.net.http.HttpListener;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.SynthProgressDialog;
import com.iflytek.uvoice.create.video.synth.ConfigFileReader;
import com.iflytek.uvoice.create.video.synth.FontManager;
import com.iflytek.uvoice.create.video.synth.VideoSynthHelper;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.ImageCropHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.PoiImageEditor;
import com.iflytek.uvoice.helper.StatsHelper;
import com.iflytek.uvoice.helper.SynthStatInfo;
import com.iflytek.uvoice.helper.ZipHelper;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.SynthServerConfigRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.BaseVideoDetailPage;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoTemplateDetailPage extends BaseVideoDetailPage
        implements HttpListener, DownloadListener, VideoCreateAdapter.OnMaterialClickListener,
        FontManager.FontDownloadListener, VideoSynthHelper.SynthListener, VideoPublishHelper.PublishListener,
        PoiImageEditor.OnImageEditListener, ImageCropHelper.OnImageCropListener {
    /**
     * Only the request held here is answered by onResponse, so a replaced or cancelled request's
     * late reply is dropped.
     */
    private VideoTemplateDetailRequest templateRequest;
    /**
     * Set by the preview button (false) or the generate button (true); startSynth reads it to
     * decide whether a login screen must come first.
     */
    private boolean needLogin;
    /**
     * True while a synth is on hold until the price list arrives; handlePriceResult clears it and
     * resumes prepareSynth.
     */
    private boolean waitingForPrice;
    private SynthProgressDialog synthDialog;
    private ConfirmDialog cancelDialog;
    private long enterTime;
    /**
     * Path of the last rendered video; once set, prepareSynth skips the partial-edit prompt and
     * onResume plays this file instead of the template preview.
     */
    private String genVideoPath;
    private VideoPriceListRequest priceRequest;
    private Video_price_listResult priceResult;
    private String worksId;
    /**
     * The video last uploaded and its remote URL, returned by the complete screen or the publish
     * callback; needsReupload compares them with genVideoPath.
     */
    private String uploadVideoPath, uploadVideoUrl;
    private FileDownloadTask materialDownloadTask;
    /**
     * progressTick throttles progress redraws; progressOffset is 0 for a package-only download and
     * 50 when fonts were fetched first, so the package fills the upper half of the bar.
     */
    private int progressTick, progressOffset = 0;
    /**
     * Parsed config.txt of the unpacked package; null until loadMaterialConfig succeeds, and its
     * materials list is merged in place by setupMaterialAdapter.
     */
    private VideotmpConfig videoConfig;
    private VideoSynthHelper materialHelper;
    private ImageCropHelper imageReplacer;
    private PoiImageEditor poiReplacer;
    private ImageMaterial currentImageMaterial;
    /**
     * Adapter row of the material being edited or played and the one before it; -1 means none,
     * which refreshItem ignores.
     */
    private int currentIndex = -1, previousIndex = -1;
    /**
     * Blocks a second re-edit of an image until onActivityResult reports that the picker or editor
     * has returned.
     */
    private boolean replacingImage = false;
    /**
     * Speech request built by the last text edit, kept so handleSynthConfigResponse can play it
     * after the server list arrives.
     */
    private SynthInfo synthInfo;
    private App_cfg_synth_serverResult synthServerConfig;
    /**
     * The item this page handed to the player service; the broadcast receiver ignores any playback
     * that is not this exact object.
     */
    private PlayableItem playingMusic;
    /**
     * Final and temporary cache paths of an audio stream being played; set only for streamed
     * speech and cleared once the temporary file is renamed.
     */
    private String audioPath, audioTmpPath;
    private SynthServerConfigRequest synthRequest;
    /**
     * When false, requestTemplateDetail never sends a request, so the page relies on the passed
     * template and the cache.
     */
    private boolean enableRemoteLoad = true;
    // false while the synth dialog is closed by code, so no cancel prompt is shown
    private boolean promptOnDismiss = true;
    private ImageZoomHelper imageZoomHelper;
    private SimpleDraweeView zoomImageView;
    private MusicStateReceiver musicReceiver;
    private View descLayout, createBtnLayout;
    private TextView createBtn, descText;
    private RelativeLayout playerLayout;
    private ProgressBar progressBar;
    private View editLayout, previewBtn, generateBtn;
    private LinearLayoutManager layoutManager;
    private XRecyclerView listView;
    private View lineView;
    private VideoCreateAdapter adapter;
    private Tag tag;
    private VideoTemplate template;
    private RelativeLayout previewContainer;
    private Video_template_detailResult templateDetail;

    /**
     * loadRemoteTemplate is stored as enableRemoteLoad; the other arguments are kept as given and
     * read by the page's later callbacks.
     */
    public VideoTemplateDetailPage(AnimationActivity context, Tag tag, VideoTemplate template,
            RelativeLayout previewContainer, boolean loadRemoteTemplate) {
        super(context);
        this.tag = tag;
        this.template = template;
        this.previewContainer = previewContainer;
        this.enableRemoteLoad = loadRemoteTemplate;
    }

    /**
     * Used to stay quiet about failed detail requests when a preview video can already be shown.
     */
    private boolean hasVideoUrl() {
        return template != null && StringUtil.isNotEmpty(template.video_url);
    }

    /**
     * A null template hides the whole description block and its divider. The pre-discount price is
     * filled in only when it differs from the current price text, so an undiscounted template
     * leaves that view unchanged.
     */
    private void showTemplateInfo() {
        if (template != null) {
            if (StringUtil.isNotEmpty(template.price_desc)) {
                priceText.setText(template.price_desc);
                if (!template.price_desc.equals(template.price_desc_prediscount)) {
                    originalPriceText.setText(template.price_desc_prediscount);
                }
            }
            // Count is formatted by NumberFormatUtil before being inserted into the label.
            usedTimesText.setText(String.format("%s次 使用", NumberFormatUtil.formatCount(template.used_times)));
            setThumbUrl(template.thumb_url);
            if (StringUtil.isNotEmpty(template.description)) {
                descText.setText(template.description);
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }
        } else {
            // The divider is hidden together with the description so no stray line is left.
            descLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the field after cancel means any reply that still arrives no longer matches in
     * onResponse.
     */
    private void cancelTemplateRequest() {
        if (templateRequest != null) {
            templateRequest.cancel();
            templateRequest = null;
        }
    }

    /**
     * Gatekeeper for both the preview and generate buttons. Without a price list it waits and asks
     * for one, since the watermark choice needs it. With a config, text is normalized first so the
     * modified count is accurate. Example: 3 materials, 1 modified, no earlier video, so 1 < 3
     * shows the partial-edit prompt; 0 modified shows a toast; after one render genVideoPath is
     * set and a partial edit goes straight to startSynth.
     */
    private void prepareSynth() {
        pauseVideo();
        if (priceResult == null) {
            waitingForPrice = true;
            // The loading dialog gets id 4, which onCancel maps back to cancelPriceRequest.
            requestPriceList(true);
        } else if (template != null && videoConfig != null) {
            normalizeTextMaterials(videoConfig.materials);
            int modifyCount = countModifiedMaterials(videoConfig.materials);
            int num = videoConfig.materialSize();
            // A config with no materials gives num 0, so this check and the next both fail and the
            // synth starts directly.
            if (modifyCount <= 0 && num > 0) {
                showToast(R.string.video_create_nomodify);
            } else if (modifyCount < num && StringUtil.isBlank(genVideoPath)) {
                showAddParamDialog();
            } else {
                startSynth();
            }
        }
    }

    /**
     * Confirming renders with the unmodified materials left as they are; cancelling does nothing.
     */
    private void showAddParamDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.video_create_addparam), "",
                true);
        dialog.setListener(new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                startSynth();
            }

            @Override
            public void onCancel() {
            }

        });
        dialog.show();
    }

    /**
     * A generate request from a logged-out user opens the login screen with request code 2;
     * onActivityResult calls startSynth again on success. Otherwise the progress dialog is shown
     * before synth starts so progress updates have a target, and a stats event records the seconds
     * since the last onResume.
     */
    private void startSynth() {
        if (needLogin && !UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("fromtype", 6);
            activity.startActivityForResultAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            if (materialHelper != null) {
                showSynthProgressDialog();
                // The watermark flag is computed now, so it reflects the price list loaded at this
                // moment.
                materialHelper.synth(videoConfig, needsWatermark());
            }
            HashMap<String, String> map = new HashMap<String, String>();
            fillStatParams(map);
            // Example: enterTime 10000 ms and now 75500 ms gives (65500)/1000 = 65 seconds.
            map.put("dur", String.valueOf((System.currentTimeMillis() - enterTime) / 1000));
            StatsHelper.onEvent(activity, "0602004_01", map);
        }
    }

    /**
     * Each call makes a new dialog. A dismiss the page did not ask for opens a cancel prompt whose
     * confirm stops the helper and whose cancel reopens the same progress dialog; a dismiss made
     * by dismissSynthDialog only resets the prompt flag.
     */
    private void showSynthProgressDialog() {
        synthDialog = new SynthProgressDialog(activity);
        synthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface di) {
                // A null helper means no config was loaded, so there is nothing to cancel.
                if (materialHelper == null) {
                    return;
                }
                if (promptOnDismiss) {
                    cancelDialog = new ConfirmDialog(activity,
                            activity.getString(R.string.local_video_synth_cancel), "", "确认", "取消", false);
                    cancelDialog.setListener(new ConfirmDialog.OnConfirmListener() {

                        @Override
                        public void onConfirm() {
                            // Cancelling the helper leaves the progress dialog closed; no further
                            // dialog is reopened here.
                            materialHelper.cancel();
                        }

                        @Override
                        public void onCancel() {
                            if (synthDialog != null) {
                                synthDialog.show();
                            }
                        }

                    });
                    cancelDialog.show();
                } else {
                    // Re-arms the prompt so the next user dismiss asks again.
                    promptOnDismiss = true;
                }
            }

        });
        synthDialog.show();
    }

    /**
     * The flag must be cleared before dismiss, because the dismiss listener reads it to decide
     * whether to prompt.
     */
    private void dismissSynthDialog() {
        promptOnDismiss = false;
        if (synthDialog != null) {
            synthDialog.dismiss();
            synthDialog = null;
        }
    }

    /**
     * True when either stored upload value is empty or the upload belongs to a different file.
     * Example: upload path a.mp4 with URL set and genVideoPath a.mp4 gives false, so the complete
     * screen gets the existing upload.
     */
    private boolean needsReupload() {
        return !StringUtil.isNotEmpty(uploadVideoPath) || !StringUtil.isNotEmpty(uploadVideoUrl)
                || !uploadVideoPath.equals(genVideoPath);
    }

    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    /**
     * Without a package URL or id the details are fetched again and the user is asked to retry. If
     * the manager is busy with this template's own task, tapping cancels it, so the button toggles
     * download on and off; any other state starts or resumes the local lookup.
     */
    private void ensureMaterials() {
        if (template == null || !StringUtil.isNotEmpty(template.material_package_url)
                || !StringUtil.isNotEmpty(template.id)) {
            requestTemplateDetail(true);
            showToast("正在请求视频，请稍后重试");
            return;
        }
        if (DownloadManager.getInstance()
                .isDownloading()) {
            if (materialDownloadTask != null) {
                if (template.id.equals(materialDownloadTask.getId())) {
                    cancelDownload();
                } else {
                    downloadMaterialPackage();
                }
            } else {
                downloadMaterialPackage();
            }
        } else {
            downloadMaterialPackage();
        }
    }

    /**
     * Tries sources in order: an already unpacked folder holding config.txt, a non-empty zip in
     * the material folder, a zip left in the shared zip folder, and finally the network. Zip name
     * is template name + digest of the URL + ".zip"; the unpack folder is that name without the
     * extension plus a separator. Paths are stored on the template so onMessage can delete them
     * after a failure.
     */
    private void downloadMaterialPackage() {
        if (template != null && StringUtil.isNotEmpty(template.material_package_url)) {
            String fileName = buildZipName(template.name,
                    template.material_package_url);
            String downloadPath = PathManager.getInstance()
                    .getMaterialDir(activity);
            template.mMaterialZipFilePath = downloadPath + fileName;
            template.mMaterialFilePath = downloadPath + FileNameUtil.getNameWithoutExtension(fileName)
                    + File.separator;
            if (FileUtil.isDirExists(template.mMaterialFilePath)
                    && FileUtil.isFileExists(template.mMaterialFilePath + "config.txt")) {
                loadMaterialConfig();
            } else {
                // A zero-length zip is treated as absent and falls through to the other sources.
                File downloadedZip = new File(downloadPath + fileName);
                if (downloadedZip.exists() && downloadedZip.length() > 0) {
                    extractMaterials(downloadPath + fileName);
                } else {
                    String uvoiceZipDirPath = PathManager.getInstance().getZipDir();
                    String uvoiceZipFilePath = uvoiceZipDirPath + fileName;
                    // Moves an older copy into the material folder, unpacks it, and removes the
                    // old zip and its unpacked folder; an IOException on copy falls through to the
                    // network branch instead.
                    if (FileUtil.isFileExists(uvoiceZipFilePath)) {
                        try {
                            FileUtil.copyFile(uvoiceZipFilePath, template.mMaterialZipFilePath);
                            extractMaterials(template.mMaterialZipFilePath);
                            // 删除旧文件
                            String unzipedDirPath = uvoiceZipDirPath + FileNameUtil.getNameWithoutExtension(fileName)
                                    + File.separator;
                            FileUtil.deleteFile(uvoiceZipFilePath);
                            FileUtil.deleteDir(unzipedDirPath);
                            // Return stops the network download once the copied zip has been
                            // handed to extraction.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!NetworkUtil.isAvailable(activity)) {
                        showToast(R.string.network_exception_retry_later);
                    } else if (StringUtil.isNotEmpty(template.material_package_url)) {
                        // The task id is the template id, which ensureMaterials compares to
                        // recognise this template's running download.
                        materialDownloadTask = new FileDownloadTask(template.id, template.material_package_url,
                                fileName, downloadPath);
                        DownloadManager.getInstance()
                                .start(activity, materialDownloadTask, this, null);
                    } else {
                        requestTemplateDetail(true);
                        showToast("正在请求视频，请稍后重试");
                    }

                }
            }
        }
    }

    /**
     * Does nothing when no task is held; otherwise also resets the create button to its idle look.
     * Called from onPause, so leaving the page stops the download.
     */
    private void cancelDownload() {
        if (materialDownloadTask != null) {
            DownloadManager.getInstance()
                    .cancel(materialDownloadTask);
            materialDownloadTask = null;
            updateDownloadUi(false);
        }
    }

    /**
     * Reads config.txt from the unpack folder and builds the config with that folder as its base.
     * A config with at least one material switches the page into edit mode, builds the list, and
     * creates the synth helper. An empty file or an empty material list posts message 1520, which
     * deletes the unpacked folder and zip so the next attempt starts over.
     */
    private void loadMaterialConfig() {
        final String content = ConfigFileReader.read(template.mMaterialFilePath
                + "/config.txt");
        if (StringUtil.isNotEmpty(content)) {
            videoConfig = new VideotmpConfig(content,
                    template.mMaterialFilePath);
            if (videoConfig.materialSize() > 0) {
                descLayout.setVisibility(View.GONE);
                enterEditMode();
                editLayout.setVisibility(View.VISIBLE);
                setupMaterialAdapter();
                materialHelper = new VideoSynthHelper(activity, template,
                        this);
                materialHelper.setConfig(videoConfig);
                // Only the pay types tested below get the current playback info passed at this
                // point; onPlayerReady passes it again for any type once a player is ready.
                int type = getPayType();
                if (type == 3 || type == 4 || type == 5 || type == 7) {
                    materialHelper.setPlaybackInfo(getPlaybackInfo());
                }
            } else {
                handler.obtainMessage(1520)
                        .sendToTarget();
            }
        } else {
            handler.obtainMessage(1520)
                    .sendToTarget();
        }
    }

    /**
     * Runs after every config load and feeds the merged list to the adapter, creating it once and
     * reusing it after. mSameMaterials is cleared first so duplicates from an earlier load are not
     * kept.
     */
    private void setupMaterialAdapter() {
        List<Material> list = null;
        if (template != null && videoConfig != null) {
            list = videoConfig.materials;
        }
        // 同一组文本
        if (list != null && !list.isEmpty()) {
            if (template.mSameMaterials != null) {
                template.mSameMaterials.clear();
            }
            // Materials that share a non-empty source are merged so the list shows one row per
            // source, and the others move to template.mSameMaterials. This changes
            // videoConfig.materials in place. For type 3 every later duplicate is removed, j
            // stepping back past each, so [A(type 3, x), B(x), C(x)] becomes [A]. For other types
            // the earlier one is removed and i is stepped back so the row that shifted into slot i
            // is checked again, so [A(x), B(x)] becomes [B].
            for (int i = 0; i < list.size(); i++) {
                Material mi = list.get(i);
                if (StringUtil.isNotEmpty(mi.source)) {
                    for (int j = i + 1; j < list.size(); j++) {
                        Material mj = list.get(j);
                        if (mi.source.equals(mj.source)) {
                            if (template.mSameMaterials == null) {
                                template.mSameMaterials = new ArrayList<Material>();
                            }
                            if (mi.type == 3) {
                                template.mSameMaterials.add(mj);
                                list.remove(mj);
                                j--;
                            } else {
                                template.mSameMaterials.add(mi);
                                list.remove(mi);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // With no template or config the list stays null and the adapter is given null.
        if (adapter == null) {
            adapter = new VideoCreateAdapter(activity, list,
                    this, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setMaterials(list);
        }
    }

    private void cancelSynthRequest() {
        if (synthRequest != null) {
            synthRequest.cancel();
            synthRequest = null;
        }
    }

    /**
     * Needs both the price list and the template; without either no watermark is added. Rules by
     * watermark_type: "0" never, "3" always, "1" only when the price list is free, "2" only when
     * it is not. Any other value gives no watermark.
     */
    private boolean needsWatermark() {
        boolean needsWatermark = false;
        if (priceResult != null && template != null
                && !"0".equals(template.watermark_type)) {
            if ("3".equals(template.watermark_type)) {
                needsWatermark = true;
            } else if (priceResult.isFree()) {
                if ("1".equals(template.watermark_type)) {
                    needsWatermark = true;
                }
            } else {
                if ("2".equals(template.watermark_type)) {
                    needsWatermark = true;
                }
            }
        }
        return needsWatermark;
    }

    /**
     * Listens on the app-local broadcast bus only; registered from onFirstShow and removed in
     * onDestroy.
     */
    private void registerMusicReceiver() {
        musicReceiver = new MusicStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("com.iflytek.woting.phone");
        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(musicReceiver, filter);
    }

    /**
     * The receiver field is left set after unregistering.
     */
    private void unregisterMusicReceiver() {
        if (musicReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(musicReceiver);
        }
    }

    /**
     * Clears the adapter's playing marker and redraws the current row.
     */
    private void resetPlayState() {
        if (adapter != null) {
            adapter.setPlayingMusic(null);
            refreshItem(currentIndex);
        }
    }

    private void onPlaying() {
        if (adapter != null) {
            refreshItem(currentIndex);
        }
    }

    /**
     * Clears the playing marker like resetPlayState and also tells the user playback failed.
     */
    private void onPlaybackError() {
        if (adapter != null) {
            adapter.setPlayingMusic(null);
            refreshItem(currentIndex);
        }
        ToastUtil.show(activity, activity.getString(R.string.playback_error));
    }

    /**
     * Counts text materials whose hasModify is true and image materials with a non-empty edited
     * path; any other material type is ignored. Null or empty input gives 0. Example: two edited
     * texts, one untouched text and one replaced image give 3. Public and static so other screens
     * can apply the same rule.
     */
    public static int countModifiedMaterials(List<Material> materials) {
        int modifyCount = 0;
        if (materials != null && !materials.isEmpty()) {
            int len = materials.size();
            for (int i = 0; i < len; i++) {
                Material mat = materials.get(i);
                if (mat instanceof TextMaterial) {
                    TextMaterial tm = (TextMaterial) mat;
                    if (tm.hasModify()) {
                        modifyCount++;
                    }
                } else if (mat instanceof ImageMaterial) {
                    ImageMaterial im = (ImageMaterial) mat;
                    if (StringUtil.isNotEmpty(im.mDesImgPath)) {
                        modifyCount++;
                    }
                }
            }
        }
        return modifyCount;
    }

    /**
     * Uses the synth helper's image folder when one exists, otherwise the shared one. The current
     * time is part of the digest input, so each edit of the same material gets a new file name.
     */
    private String buildImageSavePath(Material mat) {
        String editedImgPath = materialHelper != null ? materialHelper.getImageDir()
                : PathManager.getInstance()
                        .getImageDir();
        editedImgPath += DigestUtil.digest(mat.source + mat.edit_ref + System.currentTimeMillis()) + ".jpg";
        return editedImgPath;
    }

    /**
     * errorType 1 and 2 only show a toast. A successful price result is kept and resumes
     * prepareSynth if a synth was waiting for it. Any answer ends the wait, so a later quiet price
     * result starts nothing.
     */
    private void handlePriceResult(Video_price_listResult result, int errorType) {
        // The wait flag is read and cleared before any branch, so every outcome, including an
        // error, ends the wait.
        dismissWaitDialog();
        boolean waiting = waitingForPrice;
        waitingForPrice = false;
        if (errorType == 1) {
            showToast(R.string.network_exception_retry_later);
        } else if (errorType == 2) {
            showToast(R.string.network_timeout);
        } else if (result.requestSuccess()) {
            priceResult = result;
            if (waiting) {
                prepareSynth();
            }
        } else if (waiting) {
            showToast(result.getMessage());
        }
    }

    /**
     * A null map is ignored; category and template keys are added only when those objects exist.
     */
    private void fillStatParams(HashMap<String, String> map) {
        if (map != null) {
            if (tag != null) {
                map.put("c_n", tag.getTagName());
            }
            if (template != null) {
                map.put("vd_tp_n", template.name);
                map.put("vd_tp_id", template.id);
            }
        }
    }

    /**
     * Replaces any detail request already in flight. The optional loading dialog uses id 1, which
     * onCancel maps to cancelTemplateRequest.
     */
    private void requestTemplateDetail(boolean showLoading) {
        if (template != null && enableRemoteLoad) {
            cancelTemplateRequest();
            templateRequest = new VideoTemplateDetailRequest(this, template.id);
            templateRequest.start(activity);
            if (showLoading) {
                showWaitDialog(-1, true, 1);
            }
        }
    }

    /**
     * Plays the speech for one text edit and reports whether playback was started. A non-empty
     * cached file is played locally; otherwise the text is streamed from the speaker's server as a
     * single segment. Calling again for the same item while it is opening, preparing or playing
     * stops it and returns false, so a second tap toggles playback off. A stream is cached to a
     * .tmp file that the receiver renames when the stream ends.
     */
    private boolean playSynthAudio(SynthInfo synthInfo) {
        String url = getSynthServerUrl(synthInfo.speaker_no);
        PlayerService service = PlayerServiceHelper.getService();
        boolean startPlay = false;
        if (service != null) {
            String fileName = CreateWorkActivity.getSynthAudioPath(synthInfo.speaking_text,
                    synthInfo.speaker_no, synthInfo.speaking_rate);
            File f = new File(fileName);
            ArrayList<TextSegment> segments = new ArrayList<TextSegment>();
            TextSegment segment = new TextSegment();
            segment.text = synthInfo.speaking_text;
            segments.add(segment);
            boolean existsLocalAudio = f.exists() && f.length() > 0;
            AudioPlayItem info;
            if (existsLocalAudio) {
                info = new LocalPlayItem(fileName, activity,
                        synthInfo.mBgMusicUrl, null, null);
            } else {
                info = new TtsPlayItem(url, activity,
                        synthInfo.mBgMusicUrl, null, null);
                ((TtsPlayItem) info).setTextSegments(segments);
                SynthStatInfo baseStatInfo = new SynthStatInfo(activity);
                baseStatInfo.setSynthInfo(synthInfo);
                ((TtsPlayItem) info).setStatInfo(baseStatInfo);
            }
            //Music play state
            MusicPlayer.PlayState state = service.getState();
            PlayableItem currentInfo = service.getSource();
            // Both the new item and the page's remembered item must match the service's current
            // source, so audio started elsewhere is never stopped here.
            if (info.isSameAs(currentInfo) && playingMusic != null
                    && playingMusic.isSameAs(currentInfo)
                    && (state == MusicPlayer.PlayState.OPENING
                            || state == MusicPlayer.PlayState.PREPARE
                            || state == MusicPlayer.PlayState.PLAYING)) {
                service.stop();
            } else {
                startPlay = true;
                if (!existsLocalAudio) {
                    audioPath = fileName;
                    audioTmpPath = fileName + ".tmp";
                    File tmpFile = new File(audioTmpPath);
                    // A leftover temporary file from an earlier cut-off stream is deleted so the
                    // new stream starts from an empty file.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    info.setCachePath(audioTmpPath);
                }
                playingMusic = info;
                service.play(playingMusic);
            }
        }
        return startPlay;
    }

    /**
     * Example: name "Spring" and a URL digest "ab12" give "Springab12.zip"; a new URL for the same
     * template gives a new file.
     */
    public static String buildZipName(String templateName, String materialUrl) {
        return templateName + DigestUtil.digest(materialUrl) + ".zip";
    }

    /**
     * Network errors and server errors are shown only when there is no preview video, since the
     * page already shows a cached one otherwise. A successful reply with a template replaces the
     * current one, refreshes title, video and info, saves it to the cache, and loads the price
     * list without a dialog.
     */
    private void handleTemplateResponse(HttpResult response, int errorType) {
        dismissWaitDialog();
        if (errorType == 1) {
            if (!hasVideoUrl()) {
                showToast(R.string.network_exception_retry_later);
            }
        } else if (errorType == 2) {
            if (!hasVideoUrl()) {
                showToast(R.string.network_timeout);
            }
        } else {
            Video_template_detailResult result = (Video_template_detailResult) response;
            if (result.requestSuccess()) {
                if (result.template != null) {
                    templateDetail = result;
                    template = templateDetail.template;
                    ((BaseTitleActivity) activity).refreshTitle();
                    setVideoUrl(template.video_url);
                    showTemplateInfo();

                    CacheHelper.saveTemplateDetail(templateDetail,
                            template.id);

                    requestPriceList(false);
                }
            } else if (!hasVideoUrl()) {
                showToast(result.getMessage());
            }
        }
    }

    /**
     * Runs only on text materials with a non-empty destinate. Both the full text and the
     * replaceable part are normalized; if the replaceable part becomes blank the destinate is
     * cleared, so the material counts as unmodified. Rows whose replaceable text changed are
     * redrawn.
     */
    private void normalizeTextMaterials(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            int len = materials.size();
            for (int i = 0; i < len; i++) {
                Material mat = materials.get(i);
                if (mat instanceof TextMaterial
                        && StringUtil.isNotEmpty(((TextMaterial) mat).destinate)) {
                    TextMaterial tm = (TextMaterial) mat;
                    tm.destinate = TextReplaceHelper.normalize(tm.destinate);
                    String prevStr = tm.mDesReplaceable;
                    tm.mDesReplaceable = TextReplaceHelper.normalize(tm.mDesReplaceable);
                    // 替换字符为空时我们需要判断替换符列表是否也为空,如果为空则清除替换内容
                    if (StringUtil.isBlank(tm.mDesReplaceable)) {
                        tm.destinate = null;
                    }
                    if (prevStr != null
                            && !prevStr.equals(tm.mDesReplaceable)) {
                        refreshItem(i);
                    }
                }
            }
        }
    }

    /**
     * Replaces any price request in flight; the template id selects the prices.
     */
    private void requestPriceList(boolean showLoading) {
        if (template != null) {
            cancelPriceRequest();
            priceRequest = new VideoPriceListRequest(this,
                    template.id);
            priceRequest.start(activity);
            if (showLoading) {
                showWaitDialog(-1, true, 4);
            }
        }
    }

    /**
     * The request field is cleared here as well as in the error branches, so a stale reply cannot
     * be handled twice. A good reply is cached and then used right away to play the speech saved
     * in synthInfo, marking the current row and redrawing the previous one.
     */
    private void handleSynthConfigResponse(HttpResult response, int errorType) {
        dismissWaitDialog();
        cancelSynthRequest();
        if (errorType == 1) {
            showToast(R.string.network_exception_retry_later);
        } else if (errorType == 2) {
            showToast(R.string.network_timeout);
        } else {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
            if (result.requestSuccess()) {
                CacheHelper.saveSynthServerConfig(result);
                synthServerConfig = result;
                if (playSynthAudio(synthInfo)) {
                    adapter.setPlayingIndex(currentIndex);
                    adapter.setPlayingMusic(playingMusic);
                    refreshItem(previousIndex);
                    refreshItem(currentIndex);
                }
            } else {
                showToast(result.getMessage());
            }
        }
    }

    /**
     * Closes the synth dialog without the cancel prompt. The toast is shown only for a new output
     * path, so reopening the same result is silent. The merged material list is copied onto the
     * template before it is sent, and the existing upload is included only when it still matches
     * this video. Request code 6 returns the upload pair to onActivityResult.
     */
    private void openCompleteScreen(String savePath) {
        dismissSynthDialog();
        if (genVideoPath == null || !genVideoPath.equals(savePath)) {
            showToast("视频合成完毕");
        }
        genVideoPath = savePath;
        Intent intent = new Intent(activity,
                VideoSynthCompleteActivity.class);
        if (videoConfig != null) {
            template.materials = videoConfig.materials;
        }
        intent.putExtra("name_videoprog", tag);
        intent.putExtra(
                "name_videotemplate",
                template);
        intent.putExtra(
                "name_genvideo_path", genVideoPath);
        intent.putExtra("name_video_price_result", priceResult);
        if (!needsReupload()) {
            intent.putExtra("name_upload_video_path", uploadVideoPath);
            intent.putExtra("name_upload_video_url", uploadVideoUrl);
        }
        activity.startActivityForResultAnim(intent, 6,
                R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Switches the create button between its downloading look (highlight color, 0% text, visible
     * bar) and its idle look.
     */
    private void updateDownloadUi(boolean isDownloading) {
        if (isDownloading) {
            createBtnLayout.setBackgroundResource(R.drawable.play_video_create_bg);
            createBtn.setTextColor(activity.getResources()
                    .getColor(R.color.highlight_client_color));
            createBtn.setText(String
                    .format(activity.getString(R.string.videotmp_download_progress), 0) + "%");
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            createBtnLayout.setBackgroundResource(R.drawable.play_create_bg);
            createBtn.setTextColor(activity.getResources()
                    .getColor(R.color.white));
            createBtn.setText(R.string.videocreate_title);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter positions include the list's header rows, so the header count is added; negative
     * indices such as the initial -1 are skipped.
     */
    private void refreshItem(int index) {
        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(listView.getHeadersCount() + index);
        }
    }

    /**
     * 解压相关
     */
    private void extractMaterials(final String zipFile) {
        // Unzipping runs on the calling thread. An IOException posts 1520 and returns, so the load
        // message 1530 is never sent for a failed unzip.
        try {
            if (StringUtil.isNotEmpty(template.mMaterialFilePath)) {
                ZipHelper.unzip(zipFile,
                        template.mMaterialFilePath);
            } else {
                handler.obtainMessage(1520)
                        .sendToTarget();
            }
        } catch (IOException e) {
            handler.obtainMessage(1520)
                    .sendToTarget();
            return;
        }
        handler.obtainMessage(1530)
                .sendToTarget();
    }

    /**
     * Looks up the server for a speaker, loading the cached config if the in-memory one is empty.
     * A blank speaker or a missing entry falls back to the default server URL resource.
     */
    private String getSynthServerUrl(String name) {
        String url = null;
        if (StringUtil.isNotEmpty(name)) {
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                synthServerConfig = CacheHelper.loadSynthServerConfig();
            }
            if (synthServerConfig != null && synthServerConfig.size() > 0) {
                url = synthServerConfig.getServer(name);
            }
        }
        if (StringUtil.isBlank(url)) {
            url = activity.getString(R.string.default_synth_serverurl);
        }
        return url;
    }

    /**
     * Dialog id 3 is not handled in onCancel, so cancelling it leaves the request running.
     */
    private void requestSynthServer(String checkVersion) {
        cancelSynthRequest();
        synthRequest = new SynthServerConfigRequest(this, checkVersion);
        synthRequest.start(activity);
        showWaitDialog(-1, true, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from another screen ends the image-edit guard. The crop helper is checked
        // first, so the POI editor only sees results when no crop helper was ever created.
        replacingImage = false;
        if (imageReplacer != null) {
            imageReplacer.onActivityResult(requestCode, resultCode, data);
        } else if (poiReplacer != null) {
            poiReplacer.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                startSynth();
            } else if (requestCode == 6) {
                if (data != null) {
                    // The complete screen reports any upload it made so the next visit can skip
                    // re-uploading the same file.
                    uploadVideoPath = data.getStringExtra("name_upload_video_path");
                    uploadVideoUrl = data.getStringExtra("name_upload_video_url");
                }
            }
        }
    }

    @Override
    public void onSynthProgress(long complete, long total) {
        // Maps progress onto 0–50. Example: 30 of 60 gives 50/2 = 25%. The package download then
        // fills 50–100 through progressOffset.
        int percent = (int) (complete * 100 / total) / 2;
        progressBar.setProgress(percent);
        createBtn.setTextColor(activity.getResources()
                .getColor(R.color.highlight_client_color));
        createBtn.setText(String
                .format(activity.getString(R.string.videotmp_download_progress), percent)
                + "%");
    }

    /**
     * Landscape hides the back and create buttons for full-screen viewing; portrait shows them
     * again. The base handler runs after the buttons are set.
     */
    public void adjustForOrientation(Configuration newConfig, View backbtn) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backbtn.setVisibility(View.GONE);
            createBtnLayout.setVisibility(View.GONE);
        } else {
            backbtn.setVisibility(View.VISIBLE);
            createBtnLayout.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onImageReplaced(Bitmap decorationBmp, String srcImgPath, String desImgPath) {
        if (currentImageMaterial != null) {
            currentImageMaterial.mSrcImgPath = srcImgPath;
            currentImageMaterial.mDesImgPath = desImgPath;
            if (currentImageMaterial.replaced_img != null) {
                currentImageMaterial.replaced_img = null;
            }
            if (adapter != null) {
                refreshItem(currentIndex);
            }
        }
    }

    @Override
    public void onPlayerReady(MediaPlayer player) {
        // Gives the synth helper the ready player's playback info, whatever the pay type.
        super.onPlayerReady(player);
        if (materialHelper != null) {
            materialHelper.setPlaybackInfo(getPlaybackInfo());
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1530:
                loadMaterialConfig();
                break;
            case 1520:
                updateDownloadUi(false);
                showToast(R.string.download_failed);
                // Removing both the unpack folder and the zip makes the next attempt fetch the
                // package again instead of reusing a broken copy.
                FileUtil.deleteDir(template.mMaterialFilePath);
                FileUtil.removeFile(template.mMaterialZipFilePath);
                break;
            case 1510:
                // A cached detail replaces the passed template before anything is shown.
                if (templateDetail != null && templateDetail.template != null) {
                    template = templateDetail.template;
                    ((BaseTitleActivity) activity).refreshTitle();
                }
                if (template != null) {
                    showTemplateInfo();
                }
                // With a video already playable the refresh runs silently; otherwise a loading
                // dialog is shown.
                if (hasVideoUrl()) {
                    setVideoUrl(template.video_url);
                    requestTemplateDetail(false);
                } else {
                    requestTemplateDetail(true);
                }
                break;
        }
    }

    @Override
    public void onResponse(HttpResult response, int errorType) {
        if (response != null) {
            if (response.getHttpRequest() == templateRequest) {
                handleTemplateResponse(response, errorType);
            } else if (response.getHttpRequest() == synthRequest) {
                handleSynthConfigResponse(response, errorType);
            } else if (response.getHttpRequest() == priceRequest) {
                handlePriceResult((Video_price_listResult) response, errorType);
            }
        }
    }

    @Override
    public void onDownloadFailed(final DownloadItem task, final int errorCode, DownloadRunner runner) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateDownloadUi(false);
                    showToast(R.string.download_failed);
                    HashMap<String, String> map = new HashMap<String, String>();
                    fillStatParams(map);
                    map.put("err_c", String.valueOf(errorCode));
                    map.put("err_des", DownloadErrorCode.getDescription(errorCode));
                    StatsHelper.onEvent(activity, "0602003_09", map);
                }

            });
        }
    }

    @Override
    public void onDownloadProgress(final DownloadItem item, final long complete, final long total,
            DownloadRunner runner) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Redraws only on every sixth callback. Example with progressOffset 50 and 40%
                    // done: 50 + 40/2 = 70%.
                    if (++progressTick > 5) {
                        progressTick = 0;
                        int percent = (int) (complete * 100 / total);
                        if (progressOffset > 0) {
                            percent = progressOffset + percent / 2;
                        }
                        progressBar.setProgress(percent);
                        createBtn.setTextColor(activity.getResources()
                                .getColor(R.color.highlight_client_color));
                        createBtn.setText(String
                                .format(activity.getString(R.string.videotmp_download_progress), percent)
                                + "%");
                    }
                }

            });
        }
    }

    @Override
    public void onDownloadStart(DownloadItem task, DownloadRunner runner) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateDownloadUi(true);
                }

            });
        }
    }

    @Override
    public void onImageMaterialSelected(ImageMaterial imgMat, int position) {
        if (imgMat != null) {
            currentImageMaterial = imgMat;
            currentIndex = position;
            if (materialHelper == null || materialHelper.poiData == null
                    || materialHelper.poiData.poiMap == null) {
                imageReplacer = new ImageCropHelper(this);
                imageReplacer.pickImage(activity, 0, 0,
                        buildImageSavePath(imgMat));
            } else {
                if (materialHelper.poiData.poiMap.containsKey(imgMat.poi_data)) {
                    poiReplacer = new PoiImageEditor(this);
                    Poi_data.Poi poi = materialHelper.poiData.poiMap.get(imgMat.poi_data);
                    poiReplacer.pickImage(activity, imgMat.decoration, poi,
                            buildImageSavePath(imgMat));
                }
            }
        }
    }

    @Override
    public void showZoomImage(Material imgMat, SimpleDraweeView targetImg) {
        if (imgMat != null && StringUtil.isNotEmpty(imgMat.edit_ref) && targetImg != null) {
            if (imageZoomHelper == null) {
                imageZoomHelper = new ImageZoomHelper();
            }
            if (zoomImageView == null) {
                LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
                zoomImageView = (SimpleDraweeView) inflater.inflate(
                        R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                previewContainer.addView(zoomImageView, params);
                zoomImageView.setBackgroundColor(Color.BLACK);
                zoomImageView.setVisibility(View.GONE);
            }
            // The Uri stored on the target view's tag is passed as the current image path; without
            // one the path stays null.
            Uri uri = (Uri) targetImg.getTag(R.id.ic__uri);
            String path = null;
            if (uri != null) {
                path = uri.toString();
            }
            imageZoomHelper.show(previewContainer, targetImg, zoomImageView, path, imgMat.edit_ref,
                    true);
        }
    }

    @Override
    public void onTextMaterialEdited(final TextMaterial txtMat, final int index) {
        if (txtMat != null && template != null) {
            if (StringUtil.isNotEmpty(txtMat.mDesReplaceable)) {
                String prevStr = txtMat.mDesReplaceable;
                txtMat.mDesReplaceable = TextReplaceHelper.normalize(txtMat.mDesReplaceable);
                txtMat.destinate = TextReplaceHelper.normalize(txtMat.destinate);
                if (StringUtil.isBlank(txtMat.mDesReplaceable)) {
                    txtMat.destinate = null;
                }
                if (txtMat.mDesReplaceable != null
                        && !txtMat.mDesReplaceable.equals(prevStr)) {
                    refreshItem(index);
                }
            }
            if (txtMat.mDesReplaceable != null
                    && StringUtil.isBlank(txtMat.mDesReplaceable)
                    && txtMat.mDesReplaceable.length() > 0) {
                showToast(R.string.video_create_emptytext_tip);
            } else {
                pauseVideo();
                previousIndex = currentIndex;
                currentIndex = index;
                synthInfo = new SynthInfo();
                synthInfo.speaker_no = txtMat.anchor;
                synthInfo.speaking_text = StringUtil.isNotEmpty(txtMat.destinate) ? txtMat.destinate
                        : txtMat.original;
                synthInfo.speaking_rate = String.valueOf(txtMat.speed);
                synthInfo.speaking_volumn = String.valueOf(txtMat.volumn);
                if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                    synthServerConfig = CacheHelper.loadSynthServerConfig();
                }
                if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                    requestSynthServer(null);
                } else {
                    if (playSynthAudio(synthInfo)) {
                        adapter.setPlayingIndex(index);
                        adapter.setPlayingMusic(playingMusic);
                        refreshItem(previousIndex);
                        refreshItem(currentIndex);
                    }
                }
            }
        }
    }

    @Override
    public void openWorksDetail(Pay_order_genResult result) {
        dismissWaitDialog();
        Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
        VideoWorks works = new VideoWorks();
        works.id = worksId;
        if (template != null) {
            works.name = template.name;
            works.thumb_url = template.thumb_url;
            works.mLocalPath = genVideoPath;
        }
        intent.putExtra(
                "vodeo_works_detail", works);
        activity.startActivityAnim(intent, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    @Override
    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }

    @Override
    public void onUploadComplete(String genVideoPath, String uploadUrl) {
        uploadVideoPath = genVideoPath;
        uploadVideoUrl = uploadUrl;
        showWaitDialog(-1, false, 5);
    }

    @Override
    public void onDownloadComplete(DownloadItem item, DownloadRunner runner) {
        if (materialDownloadTask != null) {
            extractMaterials(materialDownloadTask.getFilePath());
            HashMap<String, String> map = new HashMap<String, String>();
            fillStatParams(map);
            StatsHelper.onEvent(activity, "0602003_08", map);
        }
    }

    @Override
    public void onImageMaterialReplace(ImageMaterial imgMat, int index) {
        if (!replacingImage && imgMat != null && StringUtil.isNotEmpty(imgMat.mDesImgPath)) {
            replacingImage = true;
            currentImageMaterial = imgMat;
            currentIndex = index;
            if (materialHelper == null || materialHelper.poiData == null
                    || materialHelper.poiData.poiMap == null) {
                imageReplacer.cropImage(activity, 0, 0, imgMat.mSrcImgPath,
                        buildImageSavePath(imgMat));
            } else {
                if (materialHelper.poiData.poiMap.containsKey(imgMat.poi_data)) {
                    Poi_data.Poi poi = materialHelper.poiData.poiMap.get(imgMat.poi_data);
                    poiReplacer.editImage(activity, imgMat.decoration, poi,
                            imgMat.mSrcImgPath, buildImageSavePath(imgMat));
                }
            }
        }
    }

    @Override
    public void onSynthFinished(String savePath) {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
        if (StringUtil.isNotEmpty(savePath)) {
            openCompleteScreen(savePath);
        }
    }

    @Override
    protected void loadWorkData() {
        CacheHelper.runInBackground(new Runnable() {

            @Override
            public void run() {
                templateDetail = CacheHelper.loadTemplateDetail(template.id);
                handler.obtainMessage(1510)
                        .sendToTarget();
            }

        });
    }

    @Override
    public void updateSynthDialog(int progress) {
        if (synthDialog != null) {
            synthDialog.setProgress(progress);
        }
    }

    @Override
    public void clearImageMaterial(final ImageMaterial img, int index) {
        if (img != null && StringUtil.isNotEmpty(img.mDesImgPath)) {
            img.mDesImgPath = null;
            if (img.replaced_img != null) {
                img.replaced_img = null;
            }
            if (adapter != null) {
                refreshItem(index);
            }
        }
    }

    /**
     * Tracks playback of the speech this page started. Any broadcast while the service is playing
     * another item clears the playing marker. A playing state redraws the row, completion clears
     * it, an error clears it with a toast, and stream end renames the temporary cache file into
     * the final audio path so the next play uses the local copy.
     */
    private class MusicStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService service = PlayerServiceHelper.getService();
            if (action != null && service != null) {
                PlayableItem info = service.getSource();
                if (playingMusic == null || info == null || info != playingMusic) {
                    resetPlayState();
                    return;
                }
                if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    MusicPlayer.PlayState playstate = MusicPlayer.PlayState.valueOf(intent.getStringExtra("playstate"));
                    if (playstate == null) {
                        resetPlayState();
                        return;
                    }
                    switch (playstate) {
                        case PLAYING:
                            onPlaying();
                            break;
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    resetPlayState();
                } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

                } else if ("com.iflytek.woting.phone".equals(action)) {

                } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                    // Runs once per stream: both paths are nulled after the rename, so later
                    // stream-end broadcasts do nothing.
                    if (audioPath != null && audioTmpPath != null) {
                        File audioFile = new File(audioPath);
                        if (audioFile.exists()) {
                            audioFile.delete();
                        }
                        File audioTmpFile = new File(audioTmpPath);
                        if (audioTmpFile.exists()) {
                            audioTmpFile.renameTo(audioFile);
                        }
                        audioPath = null;
                        audioTmpPath = null;
                    }
                }

            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return template != null ? template.name : "";
    }

    @Override
    public void hideLoading() {
        dismissWaitDialog();
    }

    @Override
    public void onUploadFailed() {
        showToast(activity.getResources()
                .getString(R.string.video_upload_failed));
    }

    @Override
    protected boolean onBackIntercept() {
        boolean handled = false;
        if (closeZoomIfOpen()) {
            handled = true;
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            fillStatParams(map);
            StatsHelper.onEvent(activity, "0602007_01", map);
            if (videoConfig != null
                    && countModifiedMaterials(videoConfig.materials) > 0) {
                ConfirmDialog dialog = new ConfirmDialog(activity,
                        "确认退出编辑？", "", "确认", "暂不退出", false);
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        HashMap<String, String> map = new HashMap<String, String>();
                        fillStatParams(map);
                        StatsHelper.onEvent(activity, "0602008_01", map);
                        activity.finish();
                        onExit();
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                dialog.show();
                handled = true;
            } else {
                handled = super.onBackIntercept();
            }
        }
        return handled;
    }

    @Override
    public void shareTemplate() {
        if (template != null) {
            ShareDialog s = new ShareDialog(activity, template.thumb_url,
                    template.name, template.description,
                    template.id, template.video_url, 6, 6);
            s.show();
            // 分享按钮id
            HashMap<String, String> map = new HashMap<String, String>();
            fillStatParams(map);
            StatsHelper.onEvent(activity, "0602006_01", map);
        }
    }

    @Override
    public void onRetry() {
        requestTemplateDetail(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (((WaitDialog) dialog).getDialogId()) {
            case 1:
                cancelTemplateRequest();
                break;
            case 4:
                cancelPriceRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == createBtnLayout) {
            if (SdCardUtil.isAvailable()) {
                FontManager helper = FontManager.getInstance();
                if (helper.isReady()) {
                    ensureMaterials();
                } else {
                    progressOffset = 50;
                    helper.download(activity, this);
                }
            } else {
                showToast("请检查SD卡");
            }
            HashMap<String, String> map = new HashMap<String, String>();
            fillStatParams(map);
            StatsHelper.onEvent(activity, "0602002_01", map);
        } else if (v == previewBtn) {
            needLogin = false;
            prepareSynth();
        } else if (v == generateBtn) {
            needLogin = true;
            prepareSynth();
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        HashMap<String, String> map = new HashMap<String, String>();
        fillStatParams(map);
        StatsHelper.onEvent(activity, "0602001_03", map);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        HashMap<String, String> map = new HashMap<String, String>();
        fillStatParams(map);
        StatsHelper.onEvent(activity, "0602001_04", map);
    }

    /**
     * Returns whether a shown zoom view was hidden, so the back handler knows the press was used.
     */
    public boolean closeZoomIfOpen() {
        boolean closed = false;
        if (imageZoomHelper != null && imageZoomHelper.getState() == ImageZoomHelper.SHOWN) {
            imageZoomHelper.hide();
            closed = true;
        }
        return closed;
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
        registerMusicReceiver();
    }

    @Override
    public void onSynthFailed() {
        dismissSynthDialog();
        showToast("合成失败");
    }

    @Override
    public void onPreparing() {
        updateDownloadUi(true);
    }

    @Override
    public void onFontReady() {
        ensureMaterials();
    }

    @Override
    public void onFontDownloadFailed() {
        updateDownloadUi(false);
        showToast("ttf文件下载失败");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (StringUtil.isNotEmpty(genVideoPath) && !genVideoPath.equals(currentVideoPath)) {
            resetPlayer();
            playVideo(genVideoPath, false);
        }
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelDownload();
    }

    /**
     * The helper and the music receiver last while the page does: a screen opened over it keeps
     * them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMusicReceiver();
        if (materialHelper != null) {
            materialHelper.release();
            materialHelper = null;
        }
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                R.layout.videodetail_locallayout, null);
        playerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
        descLayout = view.findViewById(R.id.desc_layout);
        createBtnLayout = view.findViewById(R.id.create_btn_layout);
        createBtn = (TextView) view.findViewById(R.id.create_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        descText = (TextView) view.findViewById(R.id.desc);
        createBtnLayout.setOnClickListener(this);
        editLayout = view.findViewById(R.id.edit_layout);
        previewBtn = view.findViewById(R.id.preview_btn);
        generateBtn = view.findViewById(R.id.generate_btn);
        previewBtn.setOnClickListener(this);
        generateBtn.setOnClickListener(this);
        lineView = view.findViewById(R.id.line);
        ((RelativeLayout.LayoutParams) lineView.getLayoutParams()).leftMargin = ScreenUtil.getScreenWidth(activity) / 3
                + DensityUtil.dip2px(11.0F, activity);
        listView = (XRecyclerView) view.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(layoutManager);
        // 不支持往上拉加载更多
        listView.setLoadingMoreEnabled(false);
        listView.c();
        playerLayout.addView(createPlayerView(inflater));
        HashMap<String, String> map = new HashMap<String, String>();
        fillStatParams(map);
        StatsHelper.onEvent(activity, "0602000_06", map);
        return view;
    }
}
