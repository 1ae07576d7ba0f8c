/*
 * A video-on-demand player view built on the Gensee SDK: it inflates the control layout around a
 * GSVideoView and drives a VODPlayer. requestPlay fetches a login token through CourseApi,
 * joinVodSession opens a VodSite with it, the site's onVodObject callback passes a play URL
 * through vodHandler to playUrl, and VODPlayer callbacks post numbered messages to playHandler,
 * which updates the seek bar, time labels, play/pause icon and loading bar. The view is itself the
 * Runnable that hides the controls; it is posted to playHandler with a 4-second delay after each
 * interaction, and any pending post is removed first so the countdown restarts. lastPosition is
 * shared by the position callback, the duration message that seeks to it, and releasePlayer, which
 * clears it.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodSite;
import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.util.RsaUtil;
import com.pelrezo.framework.util.SharedPreferencesUtils;

import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.TockenModel;

public class PlayerLayout extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VODPlayer.OnVodPlayListener, VodSite.OnVodListener,
        Runnable {

    /**
     * Values for setPlayerType; only TYPE_VIDEO lets a tap on the video container show or hide the
     * controls.
     */
    public static int TYPE_DOCUMENT = 17;
    public static int TYPE_VIDEO = 34;
    LinearLayout playerContainer;
    public ImageView shareButton;
    public ImageView backButton;
    public GSVideoView videoView;
    private VODPlayer vodPlayer;
    private ImageView playPauseButton;
    private TextView playNowTimeView;
    private TextView playAllTimeView;
    private SeekBar seekBar;
    private int duration;
    /**
     * 0 while playing (pause icon shown), 1 while paused; set from the player's pause and resume
     * callbacks and read by the play/pause button and by seek release.
     */
    public int playState = 0;
    /**
     * When false, a play URL delivered by the VOD site is dropped instead of played.
     */
    public boolean isActive = true;
    /**
     * True while the user drags the seek bar, so position reports don't move the thumb; cleared by
     * the seek-finished message.
     */
    private boolean isSeeking = false;
    /**
     * Resume point in milliseconds: loaded from preferences at startup, updated on each position
     * report, and applied once the duration is known.
     */
    private int lastPosition = 0;
    private String prefsName = "LASTPOSITION";
    private ServiceType serviceType = ServiceType.WEBCAST;
    private ImageView volumeButton;
    private AudioManager audioManager;
    private boolean isVolumeOn = true;
    private int playerType = TYPE_VIDEO;
    public ImageView fullScreenButton;
    public ViewGroup bottomLayout;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private ProgressBar loadingBar;
    private TockenModel tokenModel;
    private String vodNumber;
    /**
     * Handler() binds to the looper of the thread that builds the view, so the URL from the site
     * callback is played on that thread.
     */
    private Handler vodHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (isActive) {
                        String url = (String) msg.obj;
                        playUrl(url);
                    }
                    break;
            }
        }
    };
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 duration known, 3 position report, 6 seek finished, 9 paused, 10
            // resumed, 11 audio level.
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    duration = bundle.getInt("DURATION");
                    seekBar.setMax(duration);
                    int totalSeconds = duration / 1000;
                    playAllTimeView.setText(formatTime(totalSeconds));
                    // The seek waits until the duration is known, so the seek bar range is set
                    // before the thumb moves.
                    if (vodPlayer != null) vodPlayer.seekTo(lastPosition);
                    break;
                // A position report is ignored during a drag; otherwise it falls through to the
                // seek-finished branch, which shares the thumb and label update.
                case 3:
                    if (isSeeking) {
                        return;
                    }
                case 6:
                    isSeeking = false;
                    int progress = (Integer) msg.obj;
                    seekBar.setProgress(progress);
                    // Progress is in milliseconds; e.g. 125000 becomes 125 seconds, shown as
                    // 00:02:05.
                    progress /= 1000;
                    playNowTimeView.setText(formatTime(progress));
                    break;
                case 9:
                    playState = 1;
                    playPauseButton.setImageResource(R.mipmap.course_littlevideoplay_icon_defa);
                    break;
                case 10:
                    playState = 0;
                    playPauseButton.setImageResource(R.mipmap.course_pause_icon_def);
                    break;
                case 11:
                    // Hides the bar now and again one second later, removing any earlier pending
                    // hide so only one stays queued.
                    loadingBar.setVisibility(GONE);
                    playHandler.removeCallbacks(hideLoadingTask);
                    playHandler.postDelayed(hideLoadingTask, 1000);
                    break;
            }
        }
    };
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            loadingBar.setVisibility(GONE);
        }
    };

    public PlayerLayout(Context context) {
        super(context);
        initView(context);
    }

    public PlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public PlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setPlayerType(int type) {
        this.playerType = type;
    }

    private void initView(Context context) {
        videoView = new GSVideoView(context);
        ViewGroup playerLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_coure_play_layout, null);
        playerContainer = (LinearLayout) playerLayout.findViewById(R.id.player_layout);
        playerContainer.addView(videoView, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(playerLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playPauseButton = (ImageView) playerLayout.findViewById(R.id.play_pause);
        playAllTimeView = (TextView) findViewById(R.id.playall_time);
        playNowTimeView = (TextView) findViewById(R.id.playnow_time);
        seekBar = (SeekBar) findViewById(R.id.play_seekbar);
        volumeButton = (ImageView) findViewById(R.id.volume_button);
        topBar = (RelativeLayout) findViewById(R.id.black_top);
        bottomBar = (RelativeLayout) findViewById(R.id.black_bottom);
        backButton = (ImageView) findViewById(R.id.iv_back);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        fullScreenButton = (ImageView) findViewById(R.id.image_show_full_screen);
        bottomLayout = (ViewGroup) findViewById(R.id.lcs_play_bottomlayout);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        lastPosition = prefs.getInt("lastPos", 0);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        loadingBar = (ProgressBar) findViewById(R.id.loading_layout);
        setListeners();
        setVod();

    }

    /**
     * Sets the volume icon and isVolumeOn from the current music-stream volume: any level above 0
     * counts as on.
     */
    public void setVod() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            volumeButton.setImageResource(R.mipmap.course_novoice_icon_defa);
            isVolumeOn = true;
        } else {
            volumeButton.setImageResource(R.mipmap.course_voice_icon_defa);
            isVolumeOn = false;
        }
    }

    private void setListeners() {
        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playerContainer.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
    }

    /**
     * Posts this view's run(), which hides the controls; callers remove the pending post first, so
     * repeated calls restart the countdown instead of stacking.
     */
    private void hideDelayed(long delay) {
        playHandler.postDelayed(this, delay);
    }

    private void toggleBottomBar() {
        // Visible controls hide at once; hidden ones appear with the show animation, bring up the
        // top bar if enabled, and hide again after 4 seconds.
        if (bottomLayout.isShown()) {
            hideDelayed(0);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            showTopBar();
            showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.player_bottomlayout_show);
            showAnimation.setFillAfter(true);
            bottomLayout.startAnimation(showAnimation);
            playHandler.removeCallbacks(this);
            hideDelayed(4000);
        }
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        super.setOnHierarchyChangeListener(listener);
    }

    /**
     * The player instance is reused across calls until releasePlayer, and is always reset to normal
     * speed before playing.
     */
    public void playUrl(String videoUrl) {
        if (vodPlayer == null) {
            vodPlayer = new VODPlayer();
        }
        vodPlayer.setSpeed(PlaySpeed.SPEED_NORMAL, null);
        vodPlayer.setGSVideoView(videoView);
        vodPlayer.play(videoUrl, this, "", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_layout:
                if (playerType == TYPE_VIDEO) {
                    toggleBottomBar();
                }
                break;
            case R.id.play_pause:
                // Taps while the controls are hidden are ignored. playState 0 means playing, so
                // the tap pauses; the icon changes only when onPlayPause or onPlayResume reports
                // back.
                if (bottomLayout.isShown()) {
                    if (playState == 0) {
                        if (vodPlayer != null) {
                            vodPlayer.pause();
                        }
                    } else if (playState == 1) {
                        if (vodPlayer != null) {
                            vodPlayer.resume();
                        }
                    }
                    playHandler.removeCallbacks(this);
                    hideDelayed(4000);
                }
                break;
            case R.id.volume_button:
                if (bottomLayout.isShown()) {
                    // Passing the current state makes setVolume toggle it.
                    setVolume(isVolumeOn);
                }
                break;
        }
    }

    @Override
    public void onInit(int flag, boolean isDocumentVod, int duration, List<DocInfo> docs) {
        // A saved position within the last second restarts from 0: with duration 60000, a saved
        // 59500 meets 59500 >= 59000 and is reset.
        if (lastPosition >= duration - 1000) {
            lastPosition = 0;
        }
        // The duration is handed to playHandler, which sets the seek bar range and then seeks to
        // lastPosition.
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("DURATION", duration);
        msg.setData(bundle);
        playHandler.sendMessage(msg);
    }

    @Override
    public void onCaching(boolean b) {

    }

    @Override
    public void onPlayPause() {
        // Code 9 marks the paused state; the second argument becomes msg.obj and is not read for
        // this code.
        playHandler.sendMessage(playHandler.obtainMessage(9, 0));
    }

    @Override
    public void onPlayResume() {
        playHandler.sendMessage(playHandler.obtainMessage(10, 0));
    }

    /**
     * When playback stops, the player is released and the session is joined again with the token
     * from the last requestPlay, on playHandler's thread like the other callbacks. releasePlayer
     * resets lastPosition, so the replay starts from 0. If no token was stored yet, the resulting
     * exception is caught and printed inside joinVodSession.
     */
    @Override
    public void onPlayStop() {
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
                joinVodSession(tokenModel, vodNumber);
                playHandler.removeCallbacks(hideLoadingTask);
                loadingBar.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onPosition(int nowPos) {
        // Stored before posting, so a release or duration message sees the newest position.
        lastPosition = nowPos;
        playHandler.sendMessage(playHandler.obtainMessage(3, nowPos));
    }

    @Override
    public void onVideoSize(int width, int height, int status) {
        System.out.println("onVideoSize====" + width + ":" + height + ":" + status);
    }

    @Override
    public void onPageSize(int width, int height, int showType) {
        System.out.println("onPageSize====" + width + ":" + height + ":" + showType);
    }

    @Override
    public void onSeek(int time) {
        playHandler.sendMessage(playHandler.obtainMessage(6, time));
    }

    @Override
    public void onAudioLevel(int level) {
        Message msg = new Message();
        msg.what = 11;
        playHandler.sendMessage(msg);
    }

    @Override
    public void onChat(List<ChatMsg> chatMsgs) {

    }

    @Override
    public void onDocInfo(List<DocInfo> docInfos) {

    }

    @Override
    public void onError(int flag) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        playHandler.removeCallbacks(this);
        hideDelayed(4000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to where the thumb was released; isSeeking stays true until the player's onSeek
        // message clears it.
        if (vodPlayer != null) {
            int progress = seekBar.getProgress();
            vodPlayer.seekTo(progress);
            // A paused player is resumed after the seek, so releasing the thumb leaves playback
            // running.
            if (playState == 1) {
                if (vodPlayer != null) {
                    vodPlayer.resume();
                }
            }
            playHandler.removeCallbacks(this);
            hideDelayed(4000);
        }
    }

    @Override
    public void onChatCensor(String s, String s1) {

    }

    @Override
    public void onChatHistory(String s, List<ChatMsg> list, int i, boolean b) {

    }

    @Override
    public void onQaHistory(String s, List<QAMsg> list, int i, boolean b) {

    }

    @Override
    public void onVodDetail(VodObject vodObject) {

    }

    @Override
    public void onVodErr(int err) {

    }

    @Override
    public void onVodObject(String data) {
        // The site may call back off the view's thread, so the URL goes through vodHandler, which
        // plays it only while isActive.
        vodHandler.sendMessage(vodHandler.obtainMessage(100, data));
    }

    // Hides the playback controls
    @Override
    public void run() {
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.player_bottomlayout_hide);
        hideAnimation.setFillAfter(true);
        bottomLayout.startAnimation(hideAnimation);
        bottomLayout.setVisibility(View.GONE);
        hideTopBar();
    }

    private String formatTime(int time) {
        // Splits whole seconds into hours, minutes and seconds, each zero-padded to two digits;
        // e.g. 3725 gives 3725 % 3600 = 125, so 01:02:05.
        int sec = time % 3600;
        int hh = time / 3600;
        int mm = sec / 60;
        int ss = sec % 60;
        return String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss);
    }

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Stores vodNumber and, once the token arrives, stores it too, so onPlayStop can join the same
     * session again. A failed token request leaves the view unchanged.
     */
    public void requestPlay(final String vodNumber) {
        this.vodNumber = vodNumber;
        CourseApi.getCourseEncryptToken(PlayerLayout.class.getSimpleName(), new ApiCallback<TockenModel>() {

            @Override
            public void onSuccess(TockenModel tockenModel) {
                tokenModel = tockenModel;
                joinVodSession(tockenModel, vodNumber);
            }

            @Override
            public void onFailure(int errCode, String err) {

            }
        });
    }

    private void joinVodSession(TockenModel tockenModel, String vodNumber) {
        try {
            // Login name and password are RSA-encrypted before being set on InitParam; any
            // exception from here on, such as a null token, is caught and printed.
            String account = RsaUtil.encrypt("YOUR_RSA_PRIVATE_KEY", tockenModel.getLoginName());
            String pwd = RsaUtil.encrypt("YOUR_RSA_PRIVATE_KEY", tockenModel.getLoginPassword());
            InitParam initParam = new InitParam();
            initParam.setDomain(tockenModel.getDomain());
            initParam.setNumber(vodNumber);
            initParam.setLoginAccount(account);
            initParam.setLoginPwd(pwd);
            initParam.setNickName("振华区");

            initParam.setServiceType(serviceType);

            VodSite vodSite = new VodSite(getContext());
            vodSite.setVodListener(this);
            // The VOD object request answers through onVodObject on this view, which leads to
            // playUrl.
            vodSite.getVodObject(initParam);
            // The play state and icon are reset to playing before the site answers.
            playState = 0;
            playPauseButton.setImageResource(R.mipmap.course_pause_icon_def);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Does nothing before the first playUrl or after releasePlayer, since vodPlayer is null then.
     */
    public void stopPlayback() {
        if (vodPlayer != null) {
            vodPlayer.stop();
        }
    }

    /**
     * Stops the player before releasing it and drops it, so the next playUrl makes a new one. The
     * resume position is cleared, so the next play starts from 0.
     */
    public void releasePlayer() {
        lastPosition = 0;
        stopPlayback();
        if (vodPlayer != null) {
            vodPlayer.release();
            vodPlayer = null;
        }
    }

    /**
     * Muting saves the current music volume in preferences under "volume" before setting it to 0;
     * unmuting reads it back. FLAG_SHOW_UI shows the system volume panel.
     */
    public void setVolume(boolean isOn) {
        if (isOn) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            SharedPreferencesUtils.put(getContext(), "volume", curVolume);
            audioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                            AudioManager.FLAG_SHOW_UI);
            volumeButton.setImageResource(R.mipmap.course_voice_icon_defa);
            isVolumeOn = false;
        } else {
            // If no volume was saved, the default 0 keeps the stream silent.
            int volume = (Integer) SharedPreferencesUtils.get(getContext(), "volume", 0);
            audioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                            AudioManager.FLAG_SHOW_UI);
            volumeButton.setImageResource(R.mipmap.course_novoice_icon_defa);
            isVolumeOn = true;
        }
    }

    private boolean isTopVisible = false;

    /**
     * Only enables the top bar; passing false leaves an earlier true in place.
     */
    public void setShowTop(boolean isShow) {
        if (isShow) {
            isTopVisible = true;
            showTopBar();
        }
    }

    private void showTopBar() {
        if (isTopVisible) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showTopBar, hides the bars regardless of isTopVisible.
     */
    private void hideTopBar() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * Sets the play icon directly rather than waiting for onPlayPause, and restarts the hide
     * countdown; playState itself changes only when the callback arrives.
     */
    public void setStop() {
        if (vodPlayer != null) {
            vodPlayer.pause();
            playPauseButton.setImageResource(R.mipmap.course_littlevideoplay_icon_defa);
            playHandler.removeCallbacks(this);
            hideDelayed(4000);

        }
    }

    /**
     * The pause icon and playState follow once onPlayResume reports back.
     */
    public void setResume() {
        if (vodPlayer != null) {
            vodPlayer.resume();
            playHandler.removeCallbacks(this);
            hideDelayed(4000);
        }
    }
}
