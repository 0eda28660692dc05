package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.io.File;
import java.io.IOException;

/**
 * This class implements the audio planer functionality.
 */
public class MDHAudioProvider implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private WebView webView = null;
    private Context context = null;
    private MediaPlayer mediaPlayer = null;    // Audio player object
    private MediaRecorder mediaRecorder = null;  // Audio recording object
    private String recordingFile = "";           // Actual recording file
    private String currentName = "";             // The name for current playing file
    private int state = MEDIA_NONE;              // State of recording or playback
    private boolean suppressAutoPlay = false;     // Whether auto play is suppressed in the audio file prepare listener
    private long duration = -1;                  // Duration of audio

    // AudioPlayer states
    private static int MEDIA_NONE = 0;
    private static int MEDIA_PREPARED = 1;
    private static int MEDIA_PLAYING = 2;
    private static int MEDIA_PAUSED = 3;
    private static int MEDIA_STOPPED = 4;
    
    public CountDownTimer progressTimer = null; 
    
    private String audioDirectory = "";
    private String fallbackAudioDirectory = "";

    /**
     * AudioPlayer constructor
     */
    public MDHAudioProvider(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;

        // getExternalFilesDir can return null when external storage is unavailable, which would
        // throw here.
        File externalDir = this.context.getExternalFilesDir(null);
        this.audioDirectory = externalDir.getPath() + "/audio";
        File file = new File(this.audioDirectory);
        if (!file.exists()) {
            // If the "audio" subdirectory cannot be created, files go straight into the external
            // files directory.
            if (!file.mkdirs()) {
                this.audioDirectory = externalDir.getPath();
            }
        }

        File fallbackExternalDir = this.context.getExternalFilesDir(null);
        this.fallbackAudioDirectory = fallbackExternalDir.getPath() + "/audio";
        File fallbackFile = new File(this.fallbackAudioDirectory);
        if (!fallbackFile.exists()) {
            if (!fallbackFile.mkdirs()) {
                this.fallbackAudioDirectory = fallbackExternalDir.getPath();
            }
        }
        // Recordings are always written to this fixed temporary file first, then renamed by
        // moveRecordingTo when stopping.
        this.recordingFile = audioDirectory + "/tmprecording.mp3";
    }

    /**
     * Destroy player and stop audio playing or recording.
     */
    public void release() {
        if (this.mediaPlayer != null) {
            this.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.mediaRecorder != null) {
            this.stopRecording();
            // stopRecording normally releases and drops the recorder itself.
            if (this.mediaRecorder != null) {
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
        }
        this.webView = null;
        this.context = null;
    }

    /**
     * Start or resume playing audio file.
     *
     * @param url               The name of the audio file.
     */
    public void play(final String url) {
        try {

        
            if (this.mediaRecorder != null) {
                this.stopRecording();
            }
    
            // A new source is loaded only when there is no player or playback has stopped; a
            // paused or prepared player is resumed instead.
            if ((this.mediaPlayer == null) || (this.state == MEDIA_STOPPED)) {
                try {
                    if (this.mediaPlayer != null) {
                        this.mediaPlayer.reset();
                    }
                    else {
                        this.mediaPlayer = new MediaPlayer();
                    }
                    this.currentName = url;
    
                    if (isHttpUrl(url)) {
                        // Drops the first and last characters, which are expected to be quote
                        // marks around the URL passed from JavaScript.
                        String configuredUrl = url.substring(1, url.length() - 1);
                        this.mediaPlayer.setDataSource(configuredUrl);
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        this.setState(MEDIA_PREPARED);
                        this.mediaPlayer.setOnPreparedListener(this); // will call onPrepared() when ready
                        this.mediaPlayer.prepareAsync();
                    } else {
                        if(url.contains("notsandbox://")){
                            String fileName = url.substring(14, url.length() - 1);
                            // Resolution is limited to the audio directory, so names that lead
                            // outside it throw and playback is abandoned.
                            this.mediaPlayer.setDataSource(resolveInAudioDirectory(fileName).getPath());
                        }else if(url.contains("sandbox://")){
                            String fileName = url.substring(11, url.length() - 1);
                            fileName = "www/" + fileName;
                            AssetFileDescriptor assetFd = context.getAssets().openFd(fileName);
                            this.mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                            
                        }else{
                            // No data source is set in this case, so the prepare call below throws
                            // and is swallowed by the catch.
                            MDHCommon.LOG("file name is incorrect");
                        }
                        this.setState(MEDIA_PREPARED);
                        this.mediaPlayer.setOnPreparedListener(this); // will call onPrepared() when ready
                        // Local files are prepared synchronously, so onPrepared runs before this
                        // call returns; HTTP sources are prepared asynchronously.
                        this.mediaPlayer.prepare();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ((this.state == MEDIA_PAUSED) || (this.state == MEDIA_PREPARED)) {
                // Resume a paused or prepared player
                this.mediaPlayer.start();
                this.setState(MEDIA_PLAYING);
            }
    
            this.progressTimer = null;
            // An HTTP source is still preparing and its duration is unknown; onPrepared calls play
            // again to start the timer.
            if (isHttpUrl(url) && (this.state == MEDIA_PREPARED)) {
                return;
            }
            // The timer lasts for the track duration and posts the current position in whole
            // seconds once per second.
            this.progressTimer = new CountDownTimer(mediaPlayer.getDuration(), 1000) { // adjust the milli seconds here
                public void onTick(long millisUntilFinished) {
                    // Static accessors are used here because this anonymous timer reads the
                    // provider's private fields.
                    if (getState(MDHAudioProvider.this) != getStoppedState()
                            && getState(MDHAudioProvider.this) != getPausedState()) {
                        if (MDHAudioProvider.getMediaPlayer(MDHAudioProvider.this) != null) {
                            int position = MDHAudioProvider.getMediaPlayer(MDHAudioProvider.this).getCurrentPosition();
                            ((MDHybridActivity.MDHWebView)MDHAudioProvider.getWebView(MDHAudioProvider.this)).postLoadUrl("javascript:MDHDevice.MediaMgr._onStatus(" 
                    	    + url + ", " + MDHCommon.ADD_QUOTATION("currentTime") + ", " + MDHCommon.ADD_QUOTATION(Integer.toString(position / 1000)) + ")");
                        }
                    } else {
                        progressTimer.cancel();
                    }
                }
    
                public void onFinish() {
                    ((MDHybridActivity.MDHWebView)MDHAudioProvider.getWebView(MDHAudioProvider.this)).postLoadUrl("javascript:MDHDevice.MediaMgr._onStatus(" 
                    + url + ", " + MDHCommon.ADD_QUOTATION("currentTime") + ", " + MDHCommon.ADD_QUOTATION(Integer.toString(MDHAudioProvider.getMediaPlayer(MDHAudioProvider.this).getCurrentPosition() / 1000)) + ")");
                }
            };
            this.progressTimer.start();
        } catch (Exception e) {
        }
    }
    
    private final void clearState(){
        
    }

    /**
     * Pause playing.
     */
    public void pause() {
        if ((this.mediaPlayer != null) && (this.state == MEDIA_PLAYING)) {
            this.mediaPlayer.pause();
            // pause and stop act only on a player, since startRecording also sets PLAYING; the
            // player's play call created progressTimer.
            this.progressTimer.cancel();
            this.setState(MEDIA_PAUSED);
        }
    }

    /**
     * Stop playing.
     */
    public void stop() {
        // Recording also sets MEDIA_PLAYING, so the player is checked too.
        if ((this.mediaPlayer != null) && ((this.state == MEDIA_PLAYING) || (this.state == MEDIA_PAUSED))) {
            this.mediaPlayer.stop();
            this.progressTimer.cancel();
            this.setState(MEDIA_STOPPED);

        }
    }

    /**
     * Determine if URL is external.
     *
     * @param url               The URL to check
     * @return                  T=external, F=local
     */
    private final boolean isHttpUrl(String url) {
        return (url.contains("http://") || url.contains("https://"));
    }

    /**
     * Start recording to file specified.
     *
     * @param url               The name of the file
     */
    @SuppressLint("NewApi")
    public void startRecording(String url) {
        if(url.contains("notsandbox://")){
                String fileName = url.substring(14, url.length() - 1);
                // If already playing, then stop it
                if (this.mediaPlayer != null) {
                    // Sends the final position to the page before the player is stopped and
                    // released; a player still preparing or failed to load has no timer.
                    if (this.progressTimer != null) {
                        this.progressTimer.onFinish();
                    }
                    this.stop();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }

            // Make sure we're not already recording
            if (this.mediaRecorder == null) {
                this.currentName = fileName;
                this.mediaRecorder = new MediaRecorder();
                this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                this.mediaRecorder.setOutputFile(this.recordingFile);

                try {
                    // Start recording
                    this.mediaRecorder.prepare();
                    this.mediaRecorder.start();
                    this.setState(MEDIA_PLAYING);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                MDHCommon.LOG("AudioPlayer Error: Already recording.");
            }
        }else {
            MDHCommon.LOG("Can't save in this place.");
        }
    }

    /**
     * Stop recording and save to the file specified when recording started.
     */
    @SuppressLint("NewApi")
    public void stopRecording() throws IllegalStateException {
        try {
            if (this.mediaRecorder != null) {
                // The recorder is stopped only while in the recording state; it is moved and
                // released in either case.
                if (this.state == MEDIA_PLAYING) {
                    try {
                        this.mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        // Thrown when no valid data was recorded (too short); the recorder is
                        // still released below.
                        e.printStackTrace();
                    }
                    this.setState(MEDIA_STOPPED);
                }
                // currentName holds the target name stored by startRecording with its prefix and
                // quotes removed.
                this.moveRecordingTo(this.currentName);
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Move recorded file to location specified in startRecording().
     *
     * @param file              The target file name in the audio directory
     */
    private final void moveRecordingTo(String file) {
        File target;
        try {
            target = resolveInAudioDirectory(file);
        } catch (IOException e) {
            MDHCommon.LOG("Can't save in this place.");
            return;
        }
        File fp = new File(this.recordingFile);
        // The result of renameTo is ignored, so a failed move leaves the data in the temporary
        // file.
        fp.renameTo(target);
    }

    /**
     * Resolve a file name against the audio directory, rejecting names that lead outside of it.
     */
    private File resolveInAudioDirectory(String name) throws IOException {
        File base = new File(this.audioDirectory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // Comparing canonical paths with the separator appended rejects "..", absolute names, and
        // sibling folders whose names share the prefix, such as "audio2".
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Path is outside the audio directory: " + name);
        }
        return target;
    }

    /**
     * Set the state.
     *
     * @param state
     */
    private final void setState(int state) {
        // Assigns only on change; it has no other effect.
        if (this.state != state) {
            this.state = state;
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.setState(MEDIA_STOPPED);
    }
    
    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2)
            throws IllegalStateException {
        // The field is left pointing at the released player after an error, and returning false
        // lets MediaPlayer also call onCompletion.
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
        return false;
    }
    @Override
    public void onPrepared(MediaPlayer mp) throws IllegalStateException {
        // Listen for playback completion
        this.mediaPlayer.setOnCompletionListener(this);
        // Start playing unless auto play is suppressed
        if (!this.suppressAutoPlay) {
            this.mediaPlayer.start();
            this.setState(MEDIA_PLAYING);
        }
        this.duration = this.mediaPlayer.getDuration();
        // The suppressAutoPlay flag applies to a single prepare and is cleared here.
        this.suppressAutoPlay = false;
        ((MDHybridActivity.MDHWebView)this.webView).postLoadUrl("javascript:MDHDevice.MediaMgr._onStatus(" 
        + currentName + ", " + MDHCommon.ADD_QUOTATION("duration") + ", " + MDHCommon.ADD_QUOTATION(Integer.toString(this.mediaPlayer.getDuration() / 1000)) + ")");
        // An HTTP source was prepared asynchronously; play, now playing, starts its progress timer.
        if (isHttpUrl(this.currentName) && (this.state == MEDIA_PLAYING)) {
            this.play(this.currentName);
        }
    }
    public static int getState(MDHAudioProvider provider) {
        return provider.state;
        
    }
    public static int getStoppedState(){
        return MEDIA_STOPPED;
    }
    public static int getPausedState(){
        return MEDIA_PAUSED;
    }
    public static MediaPlayer getMediaPlayer(MDHAudioProvider provider) {
        return provider.mediaPlayer;
        
    }
    public static WebView getWebView(MDHAudioProvider provider) {
        return provider.webView;
        
    }

}
