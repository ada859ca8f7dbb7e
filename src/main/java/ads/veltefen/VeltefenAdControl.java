/*
 * Routes rewarded-video requests to the cn.veltefen SDK and turns its load and play state
 * callbacks into numbered Messages for myHandler. initSdk registers the listener before calling
 * init. showVideoAd records the request in curVideoAdDataObj and asks VeltefenAd to show the ad
 * keyed by shareType. While curVideoAdDataObj is set, further showVideoAd calls are ignored and a
 * CACHED state retries the show. A load failure, an unknown id, a play failure or a successful
 * play clears it. Banner requests only reach the base class.
 */
package ads.veltefen;

import ads.AdCfgObj;
import ads.AdControl;
import ads.AdDataObj;
import ads.AdsUtil;

import android.os.Message;

import cn.veltefen.sdk.AdConstants.RewardLoadState;
import cn.veltefen.sdk.AdConstants.RewardPlayState;
import cn.veltefen.sdk.Veltefen;
import cn.veltefen.sdk.listener.IVeltefenListener;
import cn.veltefen.sdk.plugin.VeltefenAd;

import main.APPAplication;
import main.MainActivity;

import utils.EgretExternalInterface;

public class VeltefenAdControl extends AdControl{

    /**
     * Marks the request currently in flight, and is null when none is. It blocks repeat
     * showVideoAd calls and supplies the shareType for the retry after caching.
     */
    AdDataObj curVideoAdDataObj;

    boolean playCompleted=false;
    //region;公共方法
    @Override
    public void initSdk(MainActivity context, EgretExternalInterface extInfc, AdCfgObj cfg, boolean frontLoadVideoAd, int orientation, AdsUtil myHandler) {
        super.initSdk(context, extInfc, cfg, frontLoadVideoAd,  orientation, myHandler);

        // The listener is registered before init, so it is in place before the SDK starts
        // delivering callbacks.
        Veltefen.getInstance().setListener(listener);
        Veltefen.getInstance().setDebug(false);
        Veltefen.getInstance().init(mainContext, adCfgObj.appId, adCfgObj.appKey, APPAplication.getOaid(), false);

		if(frontLoadVideoAd){
            // loadVideoAd is not overridden in this class, so this call goes to the base AdControl
            // implementation.
            loadVideoAd(new AdDataObj(), this.orientation);
        }
    }





    @Override
	public void showVideoAd(AdDataObj adDataObj) {
        super.showVideoAd(adDataObj);

        // Code 13 is sent before the in-flight check, so a repeated request still sends it while
        // its show is dropped.
        Message message = new Message();
        message.what = 13;
        message.obj="veltefen";
        myHandler.sendMessage(message);

		if (this.curVideoAdDataObj != null) {
			return;
		}
		this.curVideoAdDataObj = adDataObj;
        // shareType is converted to a String by concatenation and used as the ad key.
        VeltefenAd.getInstance().showAd(""+adDataObj.shareType, mainContext);
    }





    @Override
    public void showBannerAd(AdDataObj bannerAdDataObj) {
        super.showBannerAd(bannerAdDataObj);
    }

    //endregion

    private IVeltefenListener listener=new IVeltefenListener() {
        @Override
        public void onInit(int code, String variation, String tagVersion, String resVersion) {
        }

        @Override
        public void onAccountListener(String qqID) {
        }

        @Override
        public void onRewardAdLoadStateChanged(String adId, RewardLoadState state) {
            // A CACHED state re-issues the show for the pending request; with no pending request
            // the cached ad is left unused.
            if (state == RewardLoadState.CACHED) {
                //缓存完成 展示广告
                if(curVideoAdDataObj!=null)
                    VeltefenAd.getInstance().showAd(curVideoAdDataObj.shareType + "", mainContext);
            }else if (state == RewardLoadState.PLAYING) {
                //正在播放
            } else if (state == RewardLoadState.LOAD_FAILED) {
                //本次加载失败
                curVideoAdDataObj =null;


                // Clearing the marker lets the next showVideoAd through; code 2 tagged "veltefen"
                // reports the failure.
                Message message = new Message();
                message.what =2;
                message.obj="veltefen";
                myHandler.sendMessage(message);


            } else if (state == RewardLoadState.UNKNOWN_ID) {
                //广告ID未知
                curVideoAdDataObj =null;

                Message message = new Message();
                message.what =2;
                message.obj="veltefen";
                myHandler.sendMessage(message);

            }
        }

        @Override
        public void onRewardAdPlayStateChanged(String adId, RewardPlayState state, boolean rewardVerify, int rewardAmount, String rewardName) {
            if (state == RewardPlayState.PLAY_REWARD_VERIFY) {
                //奖励验证，不处理

            } else if (state == RewardPlayState.PLAY_CLOSE) {
                //播放关闭
                Message message = new Message();
                // Every close sends code 4; rewardVerify is not checked.
                message.what = 4;
                myHandler.sendMessage(message);


            } else if (state == RewardPlayState.PLAY_CLICK) {
                //点击

                Message message = new Message();
                message.what = 3;
                myHandler.sendMessage(message);

            } else if (state == RewardPlayState.PLAY_FAILED) {
                //播放失败或者取消
                curVideoAdDataObj =null;

                Message message = new Message();
                message.what =2;
                message.obj="veltefen";
                myHandler.sendMessage(message);



            } else if (state == RewardPlayState.PLAY_END) {
                //播放完成
                playCompleted=true;

            }else if(state == RewardPlayState.PLAY_SUCCESS){

                // Success clears the marker and sends code 1, then code 6.
                curVideoAdDataObj =null;
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
                playCompleted=false;
                Message message1 = new Message();
                message1.what=6;
                myHandler.sendMessage(message1);

            }else if (state == RewardPlayState.TRY_PLAY_GAME_VERIFY){
                //游戏试玩完成
                Message message = new Message();
                // This code goes to mainContext.mainHandler, not myHandler.
                message.what = 21;
                mainContext.mainHandler.sendMessage(message);
            }
        }
    };
    
}
