/*
 * Plays a live webcast inside a plugin-hosted fragment and lets the viewer adjust volume,
 * brightness and screen orientation while watching. onStart builds a Player with its listener and
 * wires the views; a tap on the play icon fills an InitParam from the fragment arguments and
 * joins, and the join, leave and reconnect callbacks are posted to the UI thread to update the
 * views. Vertical drags on the video view change the music-stream volume on the right half of the
 * screen and the window brightness on the left half, and a main-looper Handler hides those
 * overlays and the audio and fullscreen buttons after delays. onResume registers a settings
 * observer that keeps the audio icon in sync, and onPause removes it and releases the player.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSVideoView;
import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.network.net.util.NetworkUtils;
import com.pelrezo.framework.util.SharedPreferencesUtils;

import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.tools.CoursePlayHelper;

/**
 * 直播片段
 */
public class LiveFragment extends Fragment {

    /**
     * Replaced by a new instance on every initPlayer call, including after a reconnect, so callers
     * always act on the most recent one.
     */
    private Player player;
    private TextView netTieIcon;
    /**
     * True when the music stream was above zero at the last check. The audio button passes it
     * straight to setVolumeMuted, so a tap mutes when it is true and restores when it is false.
     */
    private boolean audioOn = true;
    private int pendingState = 0;
    private long clickTime;
    private TextView volumeText;
    private ImageView volumeIcon;
    private TextView speedText;
    private TextView bufferText;
    private AudioManager audioManager;
    /**
     * Highest index of the music stream, read once in initViews; adjustVolume uses it both as the
     * drag scale and as the upper clamp.
     */
    private int maxVolume;
    /**
     * -1 means no volume drag is in progress. adjustVolume takes the stream volume as the drag's
     * starting point on its first call, and hideControlsDelayed resets it on finger-up.
     */
    private int savedVolume = -1;
    /**
     * Any negative value means no brightness drag is in progress; it works the same way as
     * savedVolume, but for the window brightness.
     */
    private float savedBrightness = -1f;
    private GSVideoView videoView;
    private LinearLayout loadingLayout;
    private View rootView;
    private ImageView thumbnail;
    private ImageView audioButton;
    private RelativeLayout background;
    private ImageView playIcon;
    private ImageView fullscreenButton;
    private LinearLayout netTieLayout;
    private OnPlayListener playListener;
    private InitParam initParam;
    private LinearLayout brightnessBox;
    private LinearLayout volumeBox;
    private TextView brightnessText;
    /**
     * Created anew in every onResume and unregistered in onPause, so at most one observer is
     * registered while the fragment is resumed.
     */
    private VolumeObserver volumeObserver;
    /**
     * These five strings are filled from the fragment arguments in initViews, with "" for a
     * missing key. mediaHost, mediaCode and videoCode become the InitParam domain, live id and
     * join password, and imgUrl is the thumbnail.
     */
    private String circleId;
    private String mediaCode;
    private String imgUrl;
    private String videoCode;
    private String mediaHost;

    /**
     * 用于消息处理，隐藏控制条。
     * messageHandler.sendEmptyMessageDelayed
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides both drag overlays, scheduled 500 ms after a finger-up.
                case FADE_OUT_BRIGHTNESS_VOLUME:
                    brightnessBox.setVisibility(View.GONE);
                    volumeBox.setVisibility(View.GONE);
                    break;
                // Hides the audio and fullscreen buttons, scheduled 5000 ms after a join result or
                // a finger-up.
                case FADE_OUT:
                    audioButton.setVisibility(View.GONE);
                    fullscreenButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Message codes for messageHandler; they only need to differ from each other.
     */
    private static final int FADE_OUT = 0x06;
    private static final int FADE_OUT_BRIGHTNESS_VOLUME = 0x4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView is kept because initViews finds every view through it, so this must run before
     * onStart.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //使用插件的上下文加载插件的布局文件
        rootView = LayoutInflater.from(RePlugin.getPluginContext()).inflate(R.layout.activity_simple, container, false);
        return rootView;
    }

    /**
     * Every start builds a fresh player and listener and re-binds the views. rootView already
     * exists at this point because onCreateView runs first.
     */
    @Override
    public void onStart() {
        super.onStart();
        initPlayer();
    }

    /**
     * Only prepares the player and listener; no join happens here. Joining waits for the play-icon
     * tap set up in showPlayPrompt, and onReconnecting calls this method again.
     */
    public void initPlayer() {
        player = new Player();
        playListener = new OnPlayListener() {
            @Override
            public void onJoin(int result) {
                // The result handling and UI changes are posted to the UI thread. A result that
                // arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result 6 hides the loading view, shows the two control buttons and
                        // schedules their hiding in 5000 ms. Results 7, 8 and 10 to 12 change
                        // nothing, and any other value falls to the error branch.
                        switch (result) {
                            case 6:
                                loadingLayout.setVisibility(View.GONE);
                                audioButton.setVisibility(View.VISIBLE);
                                fullscreenButton.setVisibility(View.VISIBLE);
                                // The earlier pending hide is cleared first. For example, a touch
                                // at 0 ms schedules a hide at 5000 ms; a join result at 3000 ms
                                // moves it to 8000 ms, so the buttons don't vanish early.
                                messageHandler.removeMessages(FADE_OUT);
                                messageHandler.sendEmptyMessageDelayed(FADE_OUT, 5000);
                                break;
                            case 7:
                                break;
                            case 8:
                                break;
                            case 10:
                                break;
                            case 11:
                                break;
                            case 12:
                                break;
                            // A failed join ends the loading and says why.
                            default:
                                String why = "加入返回错误" + result;
                                loadingLayout.setVisibility(View.GONE);
                                // The activity is checked again because the runnable runs later
                                // than the outer check and the fragment may have left by then.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), why, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
            }

            @Override
            public void onLeave(int reason) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only reason 4 acts: it shows a toast and releases the player, leaving
                        // the views as they were. Other reasons are ignored.
                        switch (reason) {
                            case 4:
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "直播已经停止", Toast.LENGTH_SHORT).show();
                                }
                                releasePlayer();
                                break;

                            default:
                                break;
                        }

                    }
                });
            }

            @Override
            public void onReconnecting() {
                // Starts over on the UI thread with a new player; the old one is released first.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The release has to come first because initPlayer overwrites the player
                        // field; after that the old instance could no longer be reached to leave
                        // and release it.
                        releasePlayer();
                        initPlayer();
                    }
                });
            }

            @Override
            public void onErr(final int errCode) {
                // None of the branches changes the views or the fragment's state.
                switch (errCode) {
                    case 0:
                        break;
                    case -100:
                    case -101:
                        break;
                    case -103:
                    case -104:
                        break;
                    case -106:
                        break;
                    case -107:
                        break;
                    case -108:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    default:
                        String str = "错误：" + "errCode = " + errCode;
                        break;
                }
            }

            // This and the remaining callbacks have empty bodies, so those player events have no
            // effect here.
            @Override
            public void onVideoBegin() {

            }

            @Override
            public void onVideoSize(final int width, final int height, final boolean isLandscape) {

            }

            @Override
            public void onMicNotify(int mic) {
            }

            @Override
            public void onCaching(final boolean start) {

            }

            @Override
            public void onAudioLevel(final int level) {
            }

            @Override
            public void onPublicMsg(long time, String msg) {
            }

            @Override
            public void onUserJoin(final UserInfo userInfo) {

            }

            @Override
            public void onUserLeave(final UserInfo userInfo) {

            }

            @Override
            public void onUserUpdate(UserInfo userInfo) {
            }

            @Override
            public void onRosterTotal(int total) {
            }

            @Override
            public void onCameraNotify(int notify) {
            }

            @Override
            public void onRollcall(int state) {
            }

            @Override
            public void onVideoEnd() {

            }

            @Override
            public void onVideoDataNotify() {
            }

            @Override
            public void onPublish(boolean publish) {
            }

            @Override
            public void onSubject(String subject) {
            }

            @Override
            public void onDocSwitch(int docid, String pageid) {
            }

            @Override
            public void onPageSize(int docid, int pageid, int pageStep) {
            }

            @Override
            public void onLottery(int userId, String userName) {
            }

            @Override
            public void onFileShare(int errCode, String filepath, String filetitle) {
            }

            @Override
            public void onFileShareDl(int errCode, String filepath, String filetitle) {
            }

            @Override
            public void onLiveText(String pic, String content) {
            }

            @Override
            public void onInvite(int pwd, boolean showCode) {
            }

            @Override
            public void onScreenStatus(boolean isOn) {
            }

            @Override
            public void onModuleFocus(int module) {
            }

            @Override
            public void onIdcList(List<PingEntity> list) {

            }

            @Override
            public void onThirdVote(String voteUrl) {
            }

            @Override
            public void onRewordEnable(final boolean isEnable, final boolean isReward) {

            }

            @Override
            public void onRedBagTip(final RewardResult result) {
            }

            @Override
            public void onGotoPay(PayInfo info) {

            }

            @Override
            public void onGetUserInfo(UserInfo[] infos) {

            }

            @Override
            public void onLiveInfo(final LiveInfo liveInfo) {

            }
        };
        // Runs after the listener exists, because the play-icon click that showPlayPrompt installs
        // passes playListener to join.
        initViews();
    }

    private void initViews() {
        // Without arguments, the five strings keep their previous values, which are null before
        // the first call.
        if(getArguments() != null){
            // Each key is read twice: once for the null test and once for the value.
            circleId = getArguments().getString("circle_id") == null ? "" : getArguments().getString("circle_id");
            mediaCode = getArguments().getString("media_code") == null ? "" : getArguments().getString("media_code");
            mediaHost = getArguments().getString("media_host") == null ? "" : getArguments().getString("media_host");
            imgUrl = getArguments().getString("img_url") == null ? "" : getArguments().getString("img_url");
            videoCode = getArguments().getString("video_code") == null ? "" : getArguments().getString("video_code");
        }
        videoView = (GSVideoView) rootView.findViewById(R.id.surface_casting_cus);
        thumbnail = (ImageView) rootView.findViewById(R.id.iv_trumb);
        audioButton = (ImageView) rootView.findViewById(R.id.app_video_audio);
        fullscreenButton = (ImageView) rootView.findViewById(R.id.app_video_fullscreen);
        playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
        background = (RelativeLayout) rootView.findViewById(R.id.ll_bg);
        netTieLayout = (LinearLayout) rootView.findViewById(R.id.app_video_netTie);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.app_video_loading);
        netTieIcon = (TextView) rootView.findViewById(R.id.app_video_netTie_icon);
        speedText = (TextView) rootView.findViewById(R.id.app_video_speed);
        bufferText = (TextView) rootView.findViewById(R.id.app_view_bufferpercentage);
        brightnessBox = (LinearLayout) rootView.findViewById(R.id.app_video_brightness_box);
        brightnessText = (TextView) rootView.findViewById(R.id.app_video_brightness);
        volumeBox = (LinearLayout) rootView.findViewById(R.id.app_video_volume_box);
        volumeText = (TextView) rootView.findViewById(R.id.app_video_volume);
        volumeIcon = (ImageView) rootView.findViewById(R.id.app_video_volume_icon);
        // Needs the fragment to be attached, because the service comes from the activity.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // clickListener has no case for the play icon, so tapping it does nothing until
        // showPlayPrompt replaces this listener with its own.
        playIcon.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        fullscreenButton.setOnClickListener(clickListener);
        netTieIcon.setOnClickListener(clickListener);
        // This detector is captured by the touch listener below and lives as long as the video
        // view keeps that listener.
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new PlayerGestureListener());
        // The gesture listener's onDown returns false, so the view itself must consume ACTION_DOWN
        // as a clickable view. Otherwise the later move and up events of the gesture would never
        // reach this touch listener.
        videoView.setClickable(true);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret;
                if (gestureDetector.onTouchEvent(event)) {
                    ret = true;
                } else {
                    // When the detector does not handle a finger-up, it ends the drag: the saved
                    // starting values are reset and the overlays and buttons are scheduled to
                    // hide.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            hideControlsDelayed();
                            break;
                    }
                    ret = false;
                }
                return ret;
            }
        });

        // Type 1 goes straight to the play prompt. Types 2, 3 and 4 show the same overlay with
        // every other control hidden, and its icon calls showPlayPrompt when tapped. Type 0 only
        // shows a toast, and any other value leaves the layout unchanged.
        int networkType = NetworkUtils.getNetworkType(getActivity());
        if (1 == networkType) {
            showPlayPrompt();
        } else if (2 == networkType) {
            netTieLayout.setVisibility(View.VISIBLE);
            background.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else if (3 == networkType) {
            netTieLayout.setVisibility(View.VISIBLE);
            background.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else if (4 == networkType) {
            netTieLayout.setVisibility(View.VISIBLE);
            background.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else if (networkType == 0) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "无网络可用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the thumbnail, the background and the play icon, and defers joining until the icon is
     * tapped. It is reached either from initViews or from the overlay icon in clickListener.
     */
    private void showPlayPrompt() {
        CoursePlayHelper.getInstance(getActivity()).setEnabled(true);

        loadingLayout.setVisibility(View.GONE);
        netTieLayout.setVisibility(View.GONE);
        background.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        LcsImageLoader.loadImage(thumbnail, imgUrl, true);
        // Replaces the shared clickListener on the play icon with a listener that joins.
        playIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                clickTime = System.currentTimeMillis();
                // The loading view stays visible until onJoin hides it, either on result 6 or on
                // an error.
                loadingLayout.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                background.setVisibility(View.GONE);
                updateAudioIcon();

                initParam = new InitParam();
                //服务器域名
                initParam.setDomain(mediaHost);
                //直播房间号
                initParam.setLiveId(mediaCode);
                // Every viewer joins with this fixed nickname.
                initParam.setNickName("示例观众");
                //观看口令
                initParam.setJoinPwd(videoCode);
                // 设置类型
                initParam.setServiceType(ServiceType.WEBCAST);
                player.setGSVideoView(videoView);
                // Joins with the host application's context from RePlugin, not the plugin context
                // used for the layout; releasePlayer uses the same host context.
                player.join(RePlugin.getHostContext(), initParam, playListener);

            }
        });
    }

    /**
     * Paired with onPause: both the observer and the helper registration last only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerVolumeObserver();
        CoursePlayHelper.getInstance(getActivity()).register(getActivity());
    }

    /**
     * The player is released on every pause. To watch again, the viewer has to tap play, which
     * joins with the current player.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterVolumeObserver();
        CoursePlayHelper.getInstance(getActivity()).unregister();
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Repeats the helper unregistration and the player release from onPause, as cleanup at
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CoursePlayHelper.getInstance(getActivity()).unregister();
        releasePlayer();
    }

    /**
     * Dispatches by view id. Because the audio button passes audioOn, a tap while sound is on
     * mutes, and a tap while muted restores.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_video_audio:
                    setVolumeMuted(audioOn);
                    break;
                case R.id.app_video_fullscreen:
                    toggleFullscreen();
                    break;
                case R.id.app_video_netTie_icon:
                    showPlayPrompt();
                    break;
            }
        }
    };

    /**
     * Called on each play tap and on each system-settings change through VolumeObserver. It keeps
     * audioOn and the button image in line with the real stream volume, including changes made by
     * hardware keys or other apps.
     */
    public void updateAudioIcon() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            audioButton.setImageResource(R.mipmap.course_novoice_icon_defa);
            audioOn = true;
        } else {
            audioButton.setImageResource(R.mipmap.course_voice_icon_defa);
            audioOn = false;
        }
    }

    public void toggleFullscreen() {
        // The result of getRotationValue is an ActivityInfo constant. This branch runs exactly when
        // the current orientation is reported as landscape or reverse landscape, and it then
        // requests portrait.
        int orientation = getRotationValue();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The icon is updated right after the request, when the new orientation may not be in
        // effect yet; onConfigurationChanged refreshes it again when a configuration change
        // reaches this fragment.
        updateFullscreenIcon();
    }

    private void updateFullscreenIcon() {
        // This uses the same comparison as toggleFullscreen, so the "hen" icon is shown while the
        // orientation is reported as landscape or reverse landscape.
        int orientation = getRotationValue();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            fullscreenButton.setImageResource(R.mipmap.course_fullscrence_icon_hen);
        } else {
            fullscreenButton.setImageResource(R.mipmap.course_fullscrence_icon_defa);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateFullscreenIcon();
    }

    /**
     * Muting stores the current volume under "volumelive" in shared preferences and sets the
     * stream to 0, and unmuting restores the stored value, which defaults to 0. For example,
     * volume 9 becomes 0 after one tap and 9 again after a second tap. If nothing was ever stored,
     * unmuting stays at 0.
     */
    public void setVolumeMuted(boolean quiet) {
        if (quiet) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            SharedPreferencesUtils.put(getActivity(), "volumelive", currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            audioButton.setImageResource(R.mipmap.course_voice_icon_defa);
            audioOn = false;
        } else {
            int volume = (Integer) SharedPreferencesUtils.get(getActivity(), "volumelive", 0);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
            audioButton.setImageResource(R.mipmap.course_novoice_icon_defa);
            audioOn = true;
        }
    }


    /**
     * Resets both drag starting points, so the next drag reads fresh values. It hides the drag
     * overlays after 500 ms and the buttons after 5000 ms, each time replacing any pending hide of
     * the same kind.
     */
    private void hideControlsDelayed() {
        savedVolume = -1;
        savedBrightness = -1f;
        messageHandler.removeMessages(FADE_OUT_BRIGHTNESS_VOLUME);
        messageHandler.sendEmptyMessageDelayed(FADE_OUT_BRIGHTNESS_VOLUME, 500);
        messageHandler.removeMessages(FADE_OUT);
        messageHandler.sendEmptyMessageDelayed(FADE_OUT, 5000);
    }

    /**
     * percent is the fraction of the view height dragged, positive upward, and is added to the
     * volume at the start of the drag. With maxVolume 15, a start of 6 and percent 0.3: (int)4.5
     * is 4, giving 10, shown as 66%. With percent -0.5: (int)-7.5 is -7, giving -1, which is
     * clamped to 0 and shown as "off".
     */
    private void adjustVolume(float percent) {
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0) savedVolume = 0;
        }
        int volume = (int) (percent * maxVolume) + savedVolume;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The integer percentage decides both the label and the icon; 0 gives "off" and the off
        // icon.
        int v = (int) ((1.0 * volume / maxVolume) * 100);
        String text = v + "%";
        if (v == 0) {
            text = "off";
        }
        if (v == 0) {
            volumeIcon.setImageResource(R.drawable.simple_player_volume_off_white_36dp);
        } else {
            volumeIcon.setImageResource(R.drawable.simple_player_volume_up_white_36dp);
        }
        // Hides the brightness overlay, so only one drag overlay shows at a time.
        brightnessBox.setVisibility(View.GONE);
        volumeBox.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        volumeText.setText(text);
    }

    /**
     * A negative window brightness means the system value applies, so a drag that starts from 0 or
     * below uses 0.5 as its base. Like volume, percent is added to the value at the start of the
     * drag and then clamped to 0.01 to 1. For example, a base of 0.5 and percent 0.25 gives 0.75,
     * shown as "75%"; percent -0.25 gives 0.25.
     */
    private void adjustBrightness(float percent) {
        if (savedBrightness < 0) {
            savedBrightness = getActivity().getWindow().getAttributes().screenBrightness;
            if (savedBrightness <= 0) {
                savedBrightness = 0.50f;
            } else if (savedBrightness < 0.01f) {
                savedBrightness = 0.01f;
            }
        }
        Log.d(getClass().getSimpleName(), "brightness:" + savedBrightness + ",percent:" + percent);
        brightnessBox.setVisibility(View.VISIBLE);
        volumeBox.setVisibility(View.GONE);
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.screenBrightness = savedBrightness + percent;
        if (attributes.screenBrightness > 1f) {
            attributes.screenBrightness = 1f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        brightnessText.setText((int) (attributes.screenBrightness * 100) + "%");
        // The changed attributes take effect on the window only after they are set back on it.
        getActivity().getWindow().setAttributes(attributes);
    }

    /**
     * Decides once per gesture, on the first scroll after a touch-down, whether the drag is
     * horizontal and which half of the screen it started in; that choice then holds for the rest
     * of the gesture.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean isDownTouch;
        private boolean isVolume;
        private boolean isLandscape;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            isDownTouch = true;
            audioButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Deltas are measured from the gesture's first touch (e1), not from the previous
            // scroll. Combined with the saved starting values, each call sets an absolute level
            // relative to where the drag began.
            float mOldX = e1.getX();
            float deltaY = e1.getY() - e2.getY();
            float deltaX = mOldX - e2.getX();
            if (isDownTouch) {
                // The axis comes from the first scroll step only. When |distanceX| >= |distanceY|
                // the gesture counts as horizontal and changes neither volume nor brightness. The
                // side is judged against the display width, not the view width.
                isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
                isVolume = mOldX > getActivity().getResources().getDisplayMetrics().widthPixels * 0.5f;
                isDownTouch = false;
            }

            if (!isLandscape) {
                // Y grows downward, so dragging up gives a positive value. For example, dragging
                // up 150 px in a 600 px view gives 0.25.
                float percent = deltaY / videoView.getHeight();
                // 音量
                if (isVolume) {
                    adjustVolume(percent);
                } else {
                    adjustBrightness(percent);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Watches every Settings.System entry, including descendants, so volume changes from any
     * source refresh the audio icon. The Handler is created on the thread that runs onResume, and
     * onChange runs there.
     */
    private void registerVolumeObserver() {
        volumeObserver = new VolumeObserver(getActivity(), new Handler());
        getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                volumeObserver);
    }

    private void unregisterVolumeObserver() {
        getActivity().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    /**
     * Each change notification only re-runs updateAudioIcon; selfChange is passed on to the
     * superclass and not used otherwise.
     */
    public class VolumeObserver extends ContentObserver {
        Context context;

        public VolumeObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateAudioIcon();
        }
    }

    /**
     * Display rotation is measured from the device's natural orientation, so the current size is
     * used to infer that orientation. A rotation of 0 or 180 on a tall display, or 90 or 270 on a
     * wide one, means the natural orientation is portrait and the first mapping applies. Otherwise
     * the natural orientation is taken as landscape, including for a square display. For example,
     * a phone at rotation 90 with width > height maps to LANDSCAPE, and a wide tablet at rotation
     * 0 also maps to LANDSCAPE.
     */
    public int getRotationValue() {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 1
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;// 0
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;// 9
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;// 8
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;// 0
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 1
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;// 8
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;// 9
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * 释放播放器
     */
    @SuppressLint("NewApi")
    public void releasePlayer() {
        if (player != null) {
            player.leave();
            player.release(RePlugin.getHostContext());
        }
    }
}
