/*
 * Plays a video from the "url" extra, either as live (landscape locked, live controller, 16:9
 * scale) or looping. Before playback starts, ensureAudioTrack probes the file. If it has fewer
 * than two streams, it looks for an mp3 in the download directory named after the cleaned videoId.
 * When that mp3 is present and has a valid duration, it is copied into the video, and the merged
 * file replaces the original. Otherwise it resumes or queues an audio download through
 * DownloadManager2. The static downloadTag and downloadId link this video to its download records.
 */
package com.sd.messageui.activity;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import lib.media.MediaCommand;
import lib.media.MediaProbe;
import lib.media.MediaInformation;
import lib.downloader.ProgressListener;
import lib.downloader.DownloadProgress;
import lib.downloader.model.DownloadItem;
import lib.downloader.utils.DownloadRepository;
import com.gyf.immersionbar.ImmersionBar;
import app.download.ui.DownloadManager2;
import app.update.ToastUtils;
import app.update.DownloadConfig;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.dueeeke.videoplayer.util.L;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import java.io.File;

/**
 * 具体播放demo
 */

public class PlayerActivity extends BaseActivity {
    private VideoView videoView;
    private boolean isLive = false;//是否是直播

    /**
     * Paired with videoId as the lookup key for an existing audio download record.
     */
    private static String downloadTag="140";
    /**
     * Static, and overwritten on every onCreate from the "downloadId" extra (default 0);
     * ensureAudioTrack reads it to find the video's own download record.
     */
    private static int downloadId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isLive = intent.getBooleanExtra("isLive", false);
        if (isLive) {
            //直播则禁止横竖屏切换
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_player);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar().statusBarDarkFont(true).navigationBarColorInt(android.graphics.Color.WHITE).init();

        videoView = findViewById(R.id.player);
        StandardVideoController controller = new StandardVideoController(this);
        if (isLive) {
            controller.setLive();
        } else {
            videoView.setLooping(true);
        }
        videoView.setVideoController(controller);
        videoView.setBackgroundColor(Color.WHITE);
        videoView.setAutoRotate(false);
        String videoId = intent.getStringExtra("videoId");
        String url = intent.getStringExtra("url");
        downloadId=intent.getIntExtra("downloadId",0);
        videoView.setUrl(url);
        // A url without an "http" prefix is treated as a local file path.
        if(!url.startsWith("http")){
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
        }
        // This runs synchronously before start(), so a successful merge has already replaced the
        // file at url when the player opens it.
        ensureAudioTrack(videoId,url);
        videoView.addOnVideoViewStateChangeListener(videoStateListener);
        videoView.setPlayerFactory(AndroidMediaPlayerFactory.create(this));
        if (isLive) {
            videoView.setScreenScale(VideoView.SCREEN_SCALE_16_9);
        }
        videoView.start();
    }

    private OnVideoViewStateChangeListener videoStateListener = new OnVideoViewStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {

        }

        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == VideoView.STATE_PREPARED) {
                // Index 0 is width and 1 is height; the values are only logged.
                int[] videoSize = videoView.getVideoSize();
                L.d("视频宽：" + videoSize[0]);
                L.d("视频高：" + videoSize[1]);
            }
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    /**
     * Returns without action when either argument is null, videoId has 30 or more characters,
     * probing fails, or probeInfo.getStreams() already has two or more entries.
     */
    public void ensureAudioTrack(String videoId,String url) {
        if (videoId == null||url==null) {
            return;
        }
        if(videoId.length()>=30){
            return;
        }
        // Used only to check that the video exists before merging and as the rename target that
        // the merged output replaces.
        File file=new File(url);
        MediaInformation probeInfo=probeMediaInfo(url);
        if(probeInfo==null){
            return;
        }

        // A stream count of two or more ends the method with the file untouched.
        if(probeInfo.getStreams().size()>=2){
            return;
        }
        // Removes '-', '|', '#' and '*'; for example, "a-b#c" becomes "abc", giving the audio path
        // downloadDir/abc.mp3.
        String sanitizedVideoId =sanitizeFileName(videoId);
        String audioDownloadFile = getDownloadDir() + "/" + sanitizedVideoId + ".mp3";
        File audioFile = new File(audioDownloadFile);
        if (audioFile.exists()) {
            // An mp3 whose duration is missing, unparsable or not positive is deleted, so it is
            // neither merged nor counted as already present below.
            float audioDuration=parseDuration(probeMediaInfo(audioDownloadFile));
            if(audioDuration<=0){
                audioFile.delete();
            }
        }

        if (audioFile.exists()&&file.exists()) {
            //视频与音频都存在时，合成后替换原视频
            String mergingVideFilePath=url+".marge.mp4";
            File mergingVideoFile=new File(mergingVideFilePath);
            mergeAudioAndVideo(url,audioDownloadFile,mergingVideFilePath);
            MediaInformation mergeVideoProbeInfo=probeMediaInfo(mergingVideFilePath);
            float mergeVideoDuration=parseDuration(mergeVideoProbeInfo);
            // Success is judged only by probing the output for a positive duration; the merge
            // command's own result is not checked.
            if(mergeVideoDuration<=0){
                mergingVideoFile.delete();
                ToastUtils.show("音频合成失败！");
            }else {
                mergingVideoFile.renameTo(file);
                audioFile.delete();
            }
        }

        // Probed again because a successful merge may have raised the stream count to two, in
        // which case nothing more is needed.
        probeInfo=probeMediaInfo(url);
        if (probeInfo == null) {
            return;
        }
        if(probeInfo.getStreams().size()>=2){
            return;
        }
        // An mp3 still here means the merge failed or the video file is missing; returning avoids
        // starting a second download for audio that already exists.
        if(audioFile.exists()){
            return;
        }
        String tempPath=audioDownloadFile+".temp";
        File tempAudioFile=new File(tempPath);
        ToastUtils.show("音频下载中，稍后播放就有声音了！");
        DownloadItem dbTask=null;
        try {
            // An existing audio record for videoId and tag is resumed by its id; otherwise the
            // video's record, found by downloadId, supplies the url, videoId and formatId for a
            // new audio download.
            dbTask=DownloadRepository.findDownload(videoId,downloadTag);//下载流：视频流、音频流。视频流已经来源于当前downloadId，则音频流需要查看下载库内有无记录。
            if(dbTask!=null) {
                int audioDownloadId=dbTask.getId();
                Log.e("mamz","downloadId:"+audioDownloadId+" 声音下载中");
                DownloadManager2.getInstance().resumeDownload(audioDownloadId);
            }else {
                DownloadItem dbVideoTask=DownloadRepository.getDownload(downloadId);
                // With no record for downloadId there is nothing to derive an audio download from,
                // so the method stops after the toast has shown.
                if(dbVideoTask==null)
                    return;
                Log.e("mamz","重新下载音频:"+dbVideoTask.getUrl());
                DownloadManager2.getInstance().downloadAudio(dbVideoTask.getUrl(),dbVideoTask.getVideoId(),dbVideoTask.getFormatId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return;
    }

    /**
     * Downloads url into the download directory under the name targetPath and logs byte progress;
     * the error, completion and queued callbacks take no action.
     */
    public void startAudioDownload(String url,String targetPath) {
        lib.downloader.Downloader.download(url, getDownloadDir() + "/", targetPath)
                .build()
                .setOnProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(int id, DownloadProgress progress) {
                        //progress callback
                        long currentBytes = progress.currentBytes; //当前下载了多少数据,long类型
                        long totalBytes = progress.totalBytes;  //总的数据量，long类型
                        Log.e("mamz","音频下载进度, currentBytes:"+currentBytes+" totalBytes:"+totalBytes);
                    }
                })
                .start(new lib.downloader.DownloadListener() {
                    @Override
                    public void onError(int id, lib.downloader.DownloadError task) {
                    }

                    @Override
                    public void onDownloadComplete(int id) {
                    }

                    @Override
                    public void onQueued(int id) {
                    }
                });
    }



    private String sanitizeFileName(String videoId){
        return videoId.replace("-", "").replace("|", "").replace("#","").replace("*","");
    }
    private float parseDuration(MediaInformation probeInfo){
        if(probeInfo==null){
            return 0f;
        }
        try {
            // The duration is parsed as a string; null or non-numeric text gives 0, which every
            // caller treats as a failed or empty file.
            return Float.parseFloat(probeInfo.getDuration());
        }catch (Exception e){
            e.printStackTrace();
            return 0f;
        }
    }
    /**
     * Both a thrown exception and a null result become null, so callers only need a null check.
     */
    private MediaInformation probeMediaInfo(String path){
        MediaInformation probeInfo=null;
        try {
             probeInfo = MediaProbe.getMediaInformation(path);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        if (probeInfo == null) {
            return null;
        }
        return probeInfo;
    }

    private void mergeAudioAndVideo(String videoInputPath1,String audioInputPath2,String videoOutputPath){
        // Argument list in ffmpeg command-line form: two inputs, with video and audio both
        // stream-copied rather than re-encoded.
        String[] cmd = new String[]{
                "-i",
                videoInputPath1,
                "-i",
                audioInputPath2,
                "-c:v",
                "copy",
                "-c:a",
                "copy",
                videoOutputPath
        };
        MediaCommand.execute(cmd);
    }

    private String getDownloadDir(){
        // Shared by the mp3 path in ensureAudioTrack and the target directory in
        // startAudioDownload.
        return DownloadConfig.downloadDir;
    }


}
