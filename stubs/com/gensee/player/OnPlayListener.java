// Stands in for the Gensee SDK's OnPlayListener (the live player's callbacks).
package com.gensee.player;

import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

public interface OnPlayListener {
    void onJoin(int result);

    void onLeave(int reason);

    void onReconnecting();

    void onErr(int errCode);

    void onVideoBegin();

    void onVideoSize(int width, int height, boolean isLandscape);

    void onMicNotify(int mic);

    void onCaching(boolean start);

    void onAudioLevel(int level);

    void onPublicMsg(long time, String msg);

    void onUserJoin(UserInfo userInfo);

    void onUserLeave(UserInfo userInfo);

    void onUserUpdate(UserInfo userInfo);

    void onRosterTotal(int total);

    void onCameraNotify(int notify);

    void onRollcall(int state);

    void onVideoEnd();

    void onVideoDataNotify();

    void onPublish(boolean publish);

    void onSubject(String subject);

    void onDocSwitch(int docid, String pageid);

    void onPageSize(int docid, int pageid, int pageStep);

    void onLottery(int userId, String userName);

    void onFileShare(int errCode, String filepath, String filetitle);

    void onFileShareDl(int errCode, String filepath, String filetitle);

    void onLiveText(String pic, String content);

    void onInvite(int pwd, boolean showCode);

    void onScreenStatus(boolean isOn);

    void onModuleFocus(int module);

    void onIdcList(List<PingEntity> list);

    void onThirdVote(String voteUrl);

    void onRewordEnable(boolean isEnable, boolean isReward);

    void onRedBagTip(RewardResult result);

    void onGotoPay(PayInfo info);

    void onGetUserInfo(UserInfo[] infos);

    void onLiveInfo(LiveInfo liveInfo);
}
