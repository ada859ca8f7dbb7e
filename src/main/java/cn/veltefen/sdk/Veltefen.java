/*
 * Coordinates the SDK as a lazily created singleton. It holds the app parameters, listener lists,
 * a five-thread worker pool and a main-looper handler. attachBaseContext stores the Application
 * and starts the watcher, and init then stores the Activity, loads or creates a persisted device
 * id, checks the network and builds the parameters. initRemote then fetches the remote config on
 * the pool and handles the result on the main thread: it initializes the event, ad and account
 * plugins, runs the real-name check, starts the key-behavior task and notifies listeners, retrying
 * on failure. Most public methods run one VeltefenApi call on the pool and post its result back
 * through the handler to a listener, and every preference helper reads the "veltefenSDK" file
 * through the Activity that init stored.
 */
package cn.veltefen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.veltefen.sdk.entity.BannerConfig;
import cn.veltefen.sdk.entity.NativeConfig;
import cn.veltefen.sdk.entity.response.BaseResponse;
import cn.veltefen.sdk.entity.response.CheckResponse;
import cn.veltefen.sdk.entity.response.InitResponse;
import cn.veltefen.sdk.entity.response.LoginResponse;
import cn.veltefen.sdk.entity.response.RealNameLisenter;
import cn.veltefen.sdk.entity.response.ResponseWrapper;
import cn.veltefen.sdk.entity.response.TAdsResponse;
import cn.veltefen.sdk.listener.CheckRealListener;
import cn.veltefen.sdk.listener.IVeltefenAdListener;
import cn.veltefen.sdk.listener.IVeltefenBaseListener;
import cn.veltefen.sdk.listener.IVeltefenListener;
import cn.veltefen.sdk.listener.IVeltefenLoginListener;
import cn.veltefen.sdk.listener.IVeltefenRecommendListener;
import cn.veltefen.sdk.listener.IVeltefenRegisterListener;
import cn.veltefen.sdk.plugin.VeltefenAccount;
import cn.veltefen.sdk.plugin.VeltefenAd;
import cn.veltefen.sdk.plugin.VeltefenEvent;
import cn.veltefen.sdk.policy.RetryPolicy;
import cn.veltefen.sdk.utils.DeviceUtils;
import cn.veltefen.sdk.utils.ForegroundWatcher;
import cn.veltefen.sdk.utils.Logger;
import cn.veltefen.sdk.utils.NetUtils;
import cn.veltefen.sdk.utils.RSAUtil;
import cn.veltefen.sdk.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK总调度
 */
public final class Veltefen {
    /**
     * Created by init. Every remote call reads the app id from it, so those calls rely on init
     * having got past SDKParams.create.
     */
    private SDKParams sdkParams;
    /**
     * Supplies the event, ad and account plugin settings that initRemote hands to each plugin. It
     * is created once and kept across later init attempts.
     */
    private PluginParams pluginParams;
    /**
     * Passed to the ad plugin only when initRemote succeeds, so it has to be set before the remote
     * result arrives to have any effect.
     */
    private NativeConfig nativeConfig;
    private BannerConfig bannerConfig;

    /**
     * Preference key under which buildVeltefenDeviceId persists the generated id, keeping it
     * stable across launches.
     */
    private static final String VELTEFEN_DEVICE_ID = "veltefen_device_id";
    /**
     * Set on every init call. When true, checkRealName does not show the real-name dialog for a
     * status 1 result and does not start online-time counting from that branch.
     */
    private boolean hasLogin = false;
    /**
     * Receives init results, reward ad state changes and account info. Every loop over it and
     * every add synchronizes on the list itself.
     */
    private final List<IVeltefenListener> veltefenListeners = new ArrayList<>();

    /**
     * Notified only from login, and only on a success code with a non-null body.
     */
    private final List<IVeltefenLoginListener> veltefenLoginListeners = new ArrayList<>();
    private final List<IVeltefenRegisterListener> veltefenRegisterListeners = new ArrayList<>();

    /**
     * Runs every network call in this class. Only execute is used, so nothing here uses the
     * scheduling ability. initRemote shuts it down when plugin init fails.
     */
    private ExecutorService pool = Executors.newScheduledThreadPool(5);

    /**
     * startRetryInitialization reads getInterval from this and treats the value as seconds before
     * re-running initRemote.
     */
    private RetryPolicy retryPolicy = new RetryPolicy(10, 60);

    /**
     * The shared instance. getInstance creates it on demand, and initRemote sets it back to null
     * after a plugin init failure so that the next getInstance starts from an empty object.
     */
    @SuppressLint("StaticFieldLeak")
    private static Veltefen instance;
    /**
     * Stored by init. All SharedPreferences helpers and the dialogs dereference it, so they depend
     * on init having been called with a non-null activity.
     */
    private Activity activity;
    /**
     * Gates online-time counting and, in the 90-minute recheck, whether the indulgence dialog is
     * shown at all. Set it before the remote init completes so that checkRealName sees the
     * intended value.
     */
    private boolean antiIndulgence = false;
    /**
     * Null until init runs buildVeltefenDeviceId. It is then the persisted or newly generated
     * hash.
     */
    private String veltefenDeviceId;
    /**
     * Seconds, taken from the remote init response. startKeyBehaviorTask multiplies it by 1000
     * before passing it to the watcher.
     */
    private long keyBehaviorDuration;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private Veltefen() {
    }

    /**
     * Fills the oaid only when init has already created the params and the current oaid is empty,
     * so an existing value is never overwritten here. Before init it does nothing. A repeated init
     * call, by contrast, always replaces the oaid.
     */
    public void setOaid(String oaid) {
        if(sdkParams!=null){
            if(TextUtils.isEmpty(sdkParams.getOaid())){
                sdkParams.setOaid(oaid);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public synchronized static Veltefen getInstance() {
        if (instance == null) {
            instance = new Veltefen();
        }
        return instance;
    }

    /**
     * Returns whatever was last set, or null.
     */
    public BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    /**
     * Read only inside initRemote's success path, when it is passed to the ad plugin.
     */
    public void setBannerConfig(BannerConfig bannerConfig) {
        this.bannerConfig = bannerConfig;
    }

    /**
     * Returns whatever was last set, or null.
     */
    public NativeConfig getNativeConfig() {
        return nativeConfig;
    }

    /**
     * Like the banner config, it only reaches the ad plugin if it is set before the remote init
     * result is handled.
     */
    public void setNativeConfig(NativeConfig nativeConfig) {
        this.nativeConfig = nativeConfig;
    }

    /**
     * Forwards to Logger, which holds the flag for the whole SDK.
     */
    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    /**
     * Consulted by checkRealName and by the online-time task each time they run, not captured
     * once.
     */
    public void setAntIndulgence(boolean b){
        this.antiIndulgence = b;
    }

    /**
     * Set by attachBaseContext and cleared when plugin init fails. init passes it to NetUtils,
     * SDKParams, PluginParams and the plugins, so attachBaseContext is expected to run before
     * init.
     */
    private Application application;

    /**
     * Stores the Application and registers the watcher with it. The watcher must be initialized
     * here before startKeyBehaviorTask calls watch after the remote init.
     */
    public void attachBaseContext(Application application) {
        this.application = application;
        //关键行为采集
        foregroundWatcher.init(application);
    }

    /**
     * Starts an activity of the given class from the given Activity with a plain explicit intent
     * and no extras.
     */
    public void startModule(Activity activity,Class clazz) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }
    /**
     * Reads the stored id and generates one only when it is missing or empty, persisting it right
     * away. The hash input includes the current time, so clearing the preference file leads to a
     * different id the next time this runs. It must run after the activity field is set, because
     * getData and saveData use it.
     */
    private String buildVeltefenDeviceId() {
        veltefenDeviceId = getData(VELTEFEN_DEVICE_ID);
        if(TextUtils.isEmpty(veltefenDeviceId)){
            veltefenDeviceId = RSAUtil.stringToMD5(
                    "ANDROID"
                            + System.currentTimeMillis()
                            + DeviceUtils.getMac(activity)
                            + DeviceUtils.getAndroidId(activity)

            );
            saveData(VELTEFEN_DEVICE_ID, veltefenDeviceId);
        }
        return veltefenDeviceId;
    }

    /**
     * Returns null before the first init, because only buildVeltefenDeviceId assigns the field.
     */
    public String getVeltefenDeviceId(){
        return veltefenDeviceId;
    }
    /**
     * hasLogin, the activity and the device id are updated before the initialized check, so a
     * repeat call after success still refreshes them but does nothing else. Each early failure
     * notifies listeners with an error code and empty version and url, and returns without setting
     * initialized, so init can be called again. If no id number is stored locally, a server-side
     * delete is queued on the pool. The remote init is then started.
     */
    public synchronized void init(Activity activity, String appId, String appKey,String oaid, boolean hasLogin) {
        // A null activity only logs; listeners are not notified and no state changes.
        if (activity == null) {
            Logger.d("上下文不能为空");
            return;
        }

        this.hasLogin = hasLogin;
        this.activity = activity;
        buildVeltefenDeviceId();

        // initialized becomes true only after a successful remote result. A second init while the
        // first request is still pending therefore passes here and starts another request, but
        // initRemote's own check discards whichever result arrives second.
        if (initialized) {
            Logger.w("Veltefen init should be called only once");
            return;
        }
        // No network means NETWORK_ERROR goes to every listener and no retry is scheduled; the
        // caller has to call init again.
        if (!NetUtils.isNetworkConnected(application)) {
            ResponseWrapper responseWrapper = new ResponseWrapper();
            responseWrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            responseWrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            synchronized (veltefenListeners) {
                for (int i = 0; i < veltefenListeners.size(); i++) {
                    veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),"","");
                }
            }
            return;
        }

        // The first attempt creates the params. A later attempt after a failure reuses the object
        // and overwrites the app id, key and oaid.
        if (sdkParams == null) {
            sdkParams = SDKParams.create(application, appId, appKey,oaid);
            if (sdkParams == null) {
                ResponseWrapper responseWrapper = new ResponseWrapper();
                responseWrapper.setCode(ErrorCode.Sdk.INIT_UNKNOWN_SDK_PARAMS.code);
                responseWrapper.setMsg(ErrorCode.Sdk.INIT_UNKNOWN_SDK_PARAMS.msg);
                synchronized (veltefenListeners) {
                    for (int i = 0; i < veltefenListeners.size(); i++) {
                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),"","");
                    }
                }
                return;
            }
            Logger.d(sdkParams.toString());
        } else {
            sdkParams.setAppId(appId);
            sdkParams.setAppKey(appKey);
            sdkParams.setOaid(oaid);
        }
        // Created only once. A non-null value from an earlier attempt is reused without calling
        // create again.
        if (pluginParams == null) {
            pluginParams = PluginParams.create(application);
            if (pluginParams == null) {
                ResponseWrapper responseWrapper = new ResponseWrapper();
                responseWrapper.setCode(ErrorCode.Sdk.INIT_UNKNOWN_PLUGIN.code);
                responseWrapper.setMsg(ErrorCode.Sdk.INIT_UNKNOWN_PLUGIN.msg);
                synchronized (veltefenListeners) {
                    for (int i = 0; i < veltefenListeners.size(); i++) {
                        // The failure event is sent inside the listener loop, once per registered
                        // listener, so with no listeners no event is sent.
                        Map<String, String>params =new HashMap<>();
                        params.put("result","失败");
                        VeltefenEvent.getInstance().sendEvent("gt_init_info",params);

                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),"","");
                    }
                }
                return;
            }
            Logger.d(pluginParams.toString());
        }
        // getData returns "" for a missing key, so a never-stored id number and an empty one both
        // lead to the delete request. The request uses the appId parameter, not the params object.
        if(TextUtils.isEmpty(getData("idNumber"))){
            Logger.d("本地实名认证信息为空");
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    VeltefenApi.deleteIdNumber(appId);
                }
            });
        }


        initRemote();
    }

    /**
     * Performs the network request on the pool and hands the result to the main thread. A success
     * code with a body initializes the plugins and notifies listeners. A success code with no body
     * retries silently. Any other code notifies listeners and retries. A plugin failure notifies
     * listeners, shuts down the pool and resets the singleton. Retries continue with no cap until
     * one request succeeds or a plugin fails.
     */
    private void initRemote() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper<InitResponse> responseWrapper = VeltefenApi.appInit(sdkParams.getAppId());

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results that arrive after a successful init, for example from a
                        // retry or a duplicate init that was already in flight.
                        if (initialized) {
                            return;
                        }
                        int code = responseWrapper.getCode();
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            if(responseWrapper.getObject()==null){
                                Logger.i("初始化失败！！！！");
                                startRetryInitialization();
                                return;
                            }

                            // Read before the plugins start, because startKeyBehaviorTask uses it
                            // further down this path.
                            keyBehaviorDuration = responseWrapper.getObject().getKeyBehaviorDuration();

                            // Uses short-circuit ||, so if the event plugin returns false, the ad
                            // and account plugins are not initialized; if the ad plugin fails, the
                            // account plugin is skipped.
                            if (
                                    !VeltefenEvent.getInstance().init(responseWrapper.getObject(),
                                            pluginParams.getEvent(), application, activity, null, null)

                                            ||
                                            !VeltefenAd.getInstance().init(responseWrapper.getObject(),
                                                    pluginParams.getAd(), application, activity, nativeConfig, bannerConfig)

                                            ||
                                            !VeltefenAccount.getInstance().init(responseWrapper.getObject(),
                                                    pluginParams.getAccountPlugin(), application, activity, null, null)


                            ) {

                                // Shadows the outer response so that listeners receive
                                // INIT_UNKNOWN_PLUGIN instead of the server's success code.
                                ResponseWrapper<InitResponse> responseWrapper = new ResponseWrapper();
                                responseWrapper.setCode(ErrorCode.Sdk.INIT_UNKNOWN_PLUGIN.code);
                                responseWrapper.setMsg(ErrorCode.Sdk.INIT_UNKNOWN_PLUGIN.msg);

                                synchronized (veltefenListeners) {
                                    for (int i = 0; i < veltefenListeners.size(); i++) {
                                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),"","");
                                        Map<String, String>params =new HashMap<>();
                                        params.put("result","失败");
                                        VeltefenEvent.getInstance().sendEvent("gt_init_info",params);
                                    }
                                }

                                // Clearing the singleton means the next getInstance call builds a
                                // fresh object with no params, listeners or application.
                                // attachBaseContext and init must then be called again. The old
                                // pool is shut down so its threads end once their tasks finish.
                                pool.shutdown();
                                application = null;
                                instance = null;
                                return;
                            }
                            // Plugins must be initialized first, because checkRealName and the
                            // online-time task call into VeltefenAccount.
                            checkRealName();

                            //采集关键行为
                            startKeyBehaviorTask();
                            // Set after the tasks start but before listeners are told, so a
                            // listener that calls init from onInit gets the once-only warning
                            // rather than a second init.
                            initialized = true;

                            synchronized (veltefenListeners) {
                                for (int i = 0; i < veltefenListeners.size(); i++) {
                                    if(responseWrapper.getObject()==null){
                                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),"","");
                                    }else {
                                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),
                                                responseWrapper.getObject().getVersionCode(),
                                                responseWrapper.getObject().getUpdateUrl()
                                        );
                                    }

                                }
                            }
                        } else {
                            // This branch runs on every failed attempt, so listeners can receive
                            // onInit several times, once per retry, before the final result.
                            synchronized (veltefenListeners) {
                                for (int i = 0; i < veltefenListeners.size(); i++) {
                                    if(responseWrapper.getObject()!=null){
                                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),
                                                responseWrapper.getObject().getVersionCode(),
                                                responseWrapper.getObject().getUpdateUrl()
                                        );
                                    }else {
                                        veltefenListeners.get(i).onInit(responseWrapper.getCode(), responseWrapper.getMsg(),"","");
                                    }
                                }
                            }
                            startRetryInitialization();
                        }
                    }
                });

            }
        });
    }

    /**
     * Checks the current user with an empty user id. A status of 1 shows the real-name dialog
     * unless hasLogin is set. Any other status with an age under 18 may show the indulgence
     * dialog. Online-time counting starts in either branch only when antiIndulgence is on. If
     * checkReal gets a non-success code, it never calls back, and nothing here happens.
     */
    private void checkRealName(){
        checkReal("", new CheckRealListener() {
            @Override
            public void check(int status, CheckResponse checkResponse) {
                if(status==1){
                    if(!hasLogin){
                        VeltefenAccount.getInstance().showRealName(activity);
                        if(antiIndulgence)startRetryOnlineTimeTask();
                    }
                }else {
                    if(checkResponse!=null){
                        // For a verified user under 18, the indulgence dialog appears only inside
                        // the night window, but online-time counting starts whenever antiIndulgence is on.
                        if(checkResponse.getAge()<18){
                            if(checkTimeInClose())
                            VeltefenAccount.getInstance().showIndulgeDialog(activity);
                            if(antiIndulgence)startRetryOnlineTimeTask();
                        }
                    }
                }
            }
        });
    }

    /**
     * Volatile because init reads it on the caller's thread while initRemote writes it on the main
     * thread.
     */
    private volatile boolean initialized;// 是否已初始化

    /**
     * The interval is read once and captured, so the log shows the delay actually used. For
     * example, 10 becomes a 10000 ms post on the main handler, after which the whole initRemote
     * request runs again.
     */
    private void startRetryInitialization() {
        int interval = retryPolicy.getInterval();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i("retry initPluginParams remote, after " + interval + " seconds");
                initRemote();
            }
        }, interval * 1000);
    }

    /**
     * The first tick runs after 60000 ms. After that the task reposts itself every five minutes
     * until it reaches the 90-minute limit.
     */
    private void startRetryOnlineTimeTask(){
        Logger.d("开始统计在线时长");
        mHandler.postDelayed(task,60 * 1000);
    }

    /**
     * The watcher is given keyBehaviorDuration in milliseconds; for example, a value of 30 becomes
     * 30000. Its callback unregisters the watcher from the Application before reporting on the
     * pool, so the report is sent at most once for each watch.
     */
    private void startKeyBehaviorTask() {
        foregroundWatcher.watch(keyBehaviorDuration * 1000, new ForegroundWatcher.Callback() {
            @Override
            public void callback() {
                //执行关键行为方法
                foregroundWatcher.destroy(application);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        VeltefenApi.keyBehaviorEvent(getSdkParams().getAppId(), keyBehaviorDuration);
                    }
                });
            }
        });
    }

    /**
     * 对上次在线时长的统计计算 并在身份认证处理中 判断是否提示 VeltefenAccount.getInstance().showIndulgeDialog(activity);
     */
     private Runnable task = new Runnable() {
        // Reposts itself first, so the next five-minute tick is queued whatever branch runs below.
        // Each tick adds 300000 ms to "online". When first_time is 0 (never stored) or lies on
        // another day, both values restart with one tick. Both are stored in preferences, so a
        // relaunch on the same day continues from the stored total.
        @Override
        public void run() {
            mHandler.postDelayed(this,5*60*1000);
            long oldTime =getTime("first_time");
            Logger.d("当前已累计在线时长为："+getTime("online"));
            if(oldTime==0){
                Logger.d("记录当日第一次登录的时间");
                saveFirstTime();
                saveTime("online",5*60*1000L);
            }else {
                //记录的时间减去当前时间
                boolean isToday = isSameDay(oldTime,System.currentTimeMillis(), TimeZone.getDefault());
                Logger.d("是不是同一天"+isToday);
                Logger.d("当前已累计在线时长为："+getTime("online"));
                if(!isToday){
                    saveFirstTime();
                    saveTime("online",5*60*1000L);
                }else {
                    // 5*60*1000 is 300000 in int arithmetic and is then added to the unboxed long
                    // total.
                    saveTime("online",getTime("online")+5*60*1000);
                    //保存当前在线时长
                    //判断当前在线时长
                    //切换到主线程进行实名认证
                    if(getTime("online")>90*60*1000){
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                checkReal("", new CheckRealListener() {
                                    @Override
                                    public void check(int status, CheckResponse checkResponse) {
                                        // Unlike checkRealName, a status of 1 here shows the
                                        // indulgence dialog rather than the real-name dialog, and
                                        // only when antiIndulgence is on.
                                        if(status==1){
                                            if(antiIndulgence){
                                                VeltefenAccount.getInstance().showIndulgeDialog(activity);
                                            }
                                        }else {
                                            if(checkResponse!=null){
                                                if(checkResponse.getAge()<18){
                                                    if(antiIndulgence)VeltefenAccount.getInstance().showIndulgeDialog(activity);
                                                }
                                            }
                                        }
                                    }
                                });
                                // Removes the repost queued at the start of this tick, which ends
                                // the five-minute chain. The real-name check above has only been
                                // queued on the pool at this point.
                                mHandler.removeCallbacks(task);
                            }
                        });
                    }


                }
            }

        }
    };

    /**
     * First rejects any pair a full day or more apart in either direction, then compares local day
     * numbers. For example, in a zone eight hours ahead of UTC, 23:30 and 00:30 the next day are
     * one hour apart but have different day numbers, so the result is false.
     */
    public static boolean isSameDay(long currentTime, long startTime, TimeZone timeZone) {
        long time = currentTime - startTime;
        if (time < 24*60*60*1000L && time > -24*60*60*1000L) {
            if (millis2Days(currentTime, timeZone) - millis2Days(startTime, timeZone) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * For example, at epoch 0 with an offset of 28800000 ms, (0 + 28800000) / 86400000 gives day
     * 0. Integer division rounds toward zero, which matters only for instances before the epoch.
     */
    private static long millis2Days(long time, TimeZone timeZone) {
        // This converts to a local day number by adding the zone offset at that instant before
        // dividing by 86400000.
        return (time + timeZone.getOffset(time)) / (1000*60 * 60 * 24L);
    }

    /**
     * Returns the stored Application typed as Context. It is null before attachBaseContext and
     * after a plugin init failure.
     */
    public Context getApplication() {
        return application;
    }

    /**
     * Null until init gets past SDKParams.create.
     */
    public SDKParams getSdkParams() {
        return sdkParams;
    }

    /**
     * Bound to the main looper, so every posted result, init retry and online-time tick runs on
     * the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores null and listeners already present, compared with equals.
     */
    public void setListener(IVeltefenListener veltefenListener) {
        synchronized (veltefenListeners) {
            if (veltefenListener != null && !veltefenListeners.contains(veltefenListener)) {
                veltefenListeners.add(veltefenListener);
            }
        }
    }

    /**
     * Returns the live list itself, not a copy. The loops in this class synchronize on this same
     * list.
     */
    public List<IVeltefenListener> getVeltefenListeners() {
        return veltefenListeners;
    }

    /**
     * Ignores null and duplicates, guarded by the list's own lock.
     */
    public void setLoginListener(IVeltefenLoginListener veltefenLoginListener) {
        synchronized (veltefenLoginListeners) {
            if (veltefenLoginListener != null && !veltefenLoginListeners.contains(veltefenLoginListener)) {
                veltefenLoginListeners.add(veltefenLoginListener);
            }
        }
    }

    /**
     * Ignores null and duplicates, guarded by the list's own lock.
     */
    public void setRegisterListener(IVeltefenRegisterListener veltefenRegisterListener) {
        synchronized (veltefenRegisterListeners) {
            if (veltefenRegisterListener != null && !veltefenRegisterListeners.contains(veltefenRegisterListener)) {
                veltefenRegisterListeners.add(veltefenRegisterListener);
            }
        }
    }

    /**
     * Initialized in attachBaseContext, armed by startKeyBehaviorTask and destroyed in its own
     * callback.
     */
    private ForegroundWatcher foregroundWatcher = new ForegroundWatcher();

    /**
     * Formats the current time to HH:mm and parses it back, so that the current time and the
     * bounds are all parsed from the same pattern and can be compared by TimeUtil.belongCalendar.
     * It then tests two ranges, 22:00 to 23:59 and 00:00 to 08:00. The non-short-circuit | means
     * both checks run.
     */
    private boolean checkTimeInClose() {
        Date nowTime = null;
        Date endTime = null;
        Date beginTime = null;
        Date beginTime2 = null;
        Date endTime2 = null;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        try {
            nowTime = df.parse(df.format(new Date()));
           beginTime = df.parse("22:00");
            endTime =  df.parse("23:59");
            beginTime2 = df.parse("00:00");
            endTime2 = df.parse("08:00");

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean belongCalendar = TimeUtil.belongCalendar(nowTime, beginTime, endTime);

        if (belongCalendar|TimeUtil.belongCalendar(nowTime, beginTime2, endTime2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the current time as the start of today's counting, and isSameDay compares later
     * ticks against it.
     */
    private void saveFirstTime(){
        saveTime("first_time");
    }

    /**
     * commit writes synchronously and its boolean result is not checked. Like every helper here,
     * it needs the activity field.
     */
    private void saveTime(String key){
        SharedPreferences preferences = activity.getSharedPreferences("veltefenSDK",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key,System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Writes an explicit value, which the online-time task uses for its running total in
     * milliseconds.
     */
    private void saveTime(String key,long time){
        SharedPreferences preferences = activity.getSharedPreferences("veltefenSDK",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key,time);
        editor.commit();
    }

    /**
     * Public so that other code can write into the same preference file. commit writes
     * synchronously.
     */
    public void saveData(String key,String value) {
        SharedPreferences preferences = activity.getSharedPreferences("veltefenSDK",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Returns "" for a missing key, so TextUtils.isEmpty checks treat missing and empty values
     * alike.
     */
    private String getData(String key) {
        SharedPreferences preferences = activity.getSharedPreferences("veltefenSDK",Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Returns 0 for a missing key. The online-time task reads a first_time of 0 as "not recorded
     * yet".
     */
    private Long getTime(String key) {
        SharedPreferences preferences = activity.getSharedPreferences("veltefenSDK",Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs on a later pass of
     * the loop and never inline.
     */
    public void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }


    /**
     * Sends the report on the pool and gives no result or callback to the caller.
     */
    public void adEvent(final String pangolinSlotId,final String adEventType,final int failErrorCode,final String failErrorMsg) {

        pool.execute(new Runnable() {
            @Override
            public void run() {
                VeltefenApi.adEvent(sdkParams.getAppId(), pangolinSlotId, adEventType, failErrorCode, failErrorMsg);
            }
        });

    }



    /**
     * Calls the listeners on the caller's thread; unlike the network results, nothing is posted to
     * the handler.
     */
    public void onRewardAdLoadStateChanged(String pangolinSlotId, AdConstants.RewardLoadState state) {

        Logger.i("onRewardAdLoadStateChanged: gameSlotId="+pangolinSlotId+", state="+state);

        synchronized (veltefenListeners) {
            for (int i = 0; i < veltefenListeners.size(); i++) {
                veltefenListeners.get(i).onRewardAdLoadStateChanged(pangolinSlotId, state);
            }
        }
    }

    /**
     * Relays every argument unchanged, on the caller's thread, to each registered listener.
     */
    public void onRewardAdPlayStateChanged(String pangolinSlotId, AdConstants.RewardPlayState state,
                                            boolean rewardVerify, int rewardAmount, String rewardName) {

        Logger.i("onRewardAdPlayStateChanged: gameSlotId="+pangolinSlotId+", state="+state
        +",rewardVerify="+rewardVerify+",rewardAmount="+rewardAmount+",rewardName"+rewardName);

        synchronized (veltefenListeners) {
            for (int i = 0; i < veltefenListeners.size(); i++) {
                veltefenListeners.get(i).onRewardAdPlayStateChanged(pangolinSlotId, state,
                        rewardVerify, rewardAmount, rewardName
                );
            }
        }

    }


    /**
     * Passes the string to each listener's onAccountListener on the caller's thread.
     */
    public void notifyIVeltefenListener(String info){
        synchronized (veltefenListeners) {
            for (int i = 0; i < veltefenListeners.size(); i++) {
                veltefenListeners.get(i).onAccountListener(info);
            }
        }
    }

//    --------------------------------登入与注册---------------------------------------------

    public void login(String userName,String password){
        // Only a success code with a non-null body reaches the login listeners. A null body only
        // logs, and any other code produces no callback at all.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<LoginResponse> responseWrapper = VeltefenApi.login(sdkParams.getAppId(), userName, password);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = responseWrapper.getCode();
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            if(responseWrapper.getObject()==null){
                                Logger.i("登录失败！！！！");
                                return;
                            }
                            synchronized (veltefenLoginListeners) {
                                for (int i = 0; i < veltefenLoginListeners.size(); i++) {
                                    veltefenLoginListeners.get(i).login(responseWrapper.getObject());
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    public void register(String userName,String password){
        // Listeners hear only about success codes. Any other code from the server gives no
        // callback.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<LoginResponse> responseWrapper = VeltefenApi.register(sdkParams.getAppId(), userName, password);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = responseWrapper.getCode();
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            if(responseWrapper.getObject()==null){
                                Logger.i("注册失败！！！！");
                                responseWrapper.setCode(ErrorCode.Sdk.REGISTER_UNKNOWN_PLUGIN.code);
                                responseWrapper.setMsg(ErrorCode.Sdk.REGISTER_UNKNOWN_PLUGIN.msg);
                                synchronized (veltefenRegisterListeners) {
                                    for (int i = 0; i < veltefenRegisterListeners.size(); i++) {
                                        veltefenRegisterListeners.get(i).register(responseWrapper.getObject());
                                    }
                                }
                                return;
                            }
                            synchronized (veltefenRegisterListeners) {
                                for (int i = 0; i < veltefenRegisterListeners.size(); i++) {
                                    veltefenRegisterListeners.get(i).register(responseWrapper.getObject());
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    public void loadCustomAds(String channelCode,int gameIndex, IVeltefenAdListener listener) {
        // When the listener is non-null it gets exactly one call: the data string on success, or
        // "" when that string is empty or the code is not success.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<TAdsResponse> responseWrapper = VeltefenApi.loadCustomAds(sdkParams.getAppId(), gameIndex,channelCode);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = responseWrapper.getCode();
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            if (TextUtils.isEmpty(responseWrapper.getDataStr())){
                                if (listener!=null){
                                    listener.onVeltefenAds("");
                                }
                                return;
                            }
                            if (listener!=null){
                                listener.onVeltefenAds(responseWrapper.getDataStr());
                            }

                        }else if (listener!=null){
                            listener.onVeltefenAds("");
                        }
                    }
                });

            }
        });

    }

    public void loadRecommendGames(String channelCode,int gameIndex, IVeltefenRecommendListener listener) {
        // Ignores the response code. The listener is called only when a body was parsed, and
        // otherwise receives nothing.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<TAdsResponse> responseWrapper = VeltefenApi.loadRecommendGames(sdkParams.getAppId(), gameIndex,channelCode);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (responseWrapper.getObject() != null) {
                                listener.recommendGames(responseWrapper.getObject());
                            }
                        }
                    }
                });

            }
        });

    }

    /**
     *提交分享量
     * @param taskType
     * @param listener
     */
    public void submitShareNum(String taskType, IVeltefenBaseListener listener) {
        // Reports the code and message taken from the body, not from the wrapper. No callback
        // occurs when the body is null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.submitShareNum(sdkParams.getAppId(), taskType);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (responseWrapper.getObject() != null) {
                                listener.baseCallBack(responseWrapper.getObject().getCode(),responseWrapper.getObject().getMsg(),null);
                            }
                        }
                    }
                });

            }
        });

    }





    public void loadUserInfo( IVeltefenBaseListener listener) {
        // Always calls back, passing the wrapper's code and message and a body that can be null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper responseWrapper = VeltefenApi.getUserInfo(sdkParams.getAppId());
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                        }
                    }
                });

            }
        });

    }

    public void checkReal(String userId, CheckRealListener listener) {
        // Calls back only on a success code: with status 0 and null when the body is missing,
        // otherwise with the body's status. Any other code produces no callback, which also leaves
        // checkRealName and the online recheck without a result.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<CheckResponse> responseWrapper = VeltefenApi.checkAuth(sdkParams.getAppId(), userId);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = responseWrapper.getCode();
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            if(responseWrapper.getObject()==null){
                                Logger.d("验证失败");
                                if(listener!=null)listener.check(0,null);
                                return;
                            }

                            if(listener!=null)listener.check(responseWrapper.getObject().getStatus(),responseWrapper.getObject());
                        }
                    }
                });

            }
        });

    }

    public void getWxAcctoken(String appId,String code,String secret,IVeltefenBaseListener listener){
        // Uses the appId argument instead of the params object, so it does not rely on init. The
        // callback always carries 0 and "", so the body is the only sign of the outcome.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.getWxToken(appId,code, secret);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(0,"",responseWrapper.getObject());
                    }
                });

            }
        });
    }

    public void getWxUserInfo(String accessToken,String openId,IVeltefenBaseListener listener){
        // Does not read the params object. The callback always carries 0 and "" with whatever body
        // came back, possibly null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.getWxUserInfo(accessToken,openId);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(0,"",responseWrapper.getObject());
                    }
                });

            }
        });
    }

    public void realName(String userId, String name, String idNumber, RealNameLisenter listener) {
        // On success the listener gets the body together with the inputs echoed back. When the
        // body is null it gets empty strings in their place, and a non-success code gives no
        // callback.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<LoginResponse> responseWrapper = VeltefenApi.certification(sdkParams.getAppId(), userId, name, idNumber);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = responseWrapper.getCode();
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            if(responseWrapper.getObject()==null){
                                Logger.d("验证失败");
                                if(listener!=null)listener.realName(responseWrapper.getObject(),"","","");
                                return;
                            }

                            if(listener!=null)listener.realName(responseWrapper.getObject(),userId,name,idNumber);
                        }
                    }
                });

            }
        });

    }

    public void bindWeChat(String userID, String userName, String headUrl, IVeltefenBaseListener listener) {
        // The callback always carries 0 and "", whatever the server returned, so the body is the
        // only result to inspect.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.bindWechat(sdkParams.getAppId(), userID, userName, headUrl);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(0,"",responseWrapper.getObject());
                    }
                });
            }
        });

    }

    public void loadPostTranSet(IVeltefenBaseListener listener) {
        // The callback always carries 0 and "" with the body, which can be null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper responseWrapper = VeltefenApi.loadTransferSet(sdkParams.getAppId());
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(0,"",responseWrapper.getObject());
                    }
                });
            }
        });

    }

    public void cachOut(String price, String account, String accountName, IVeltefenBaseListener listener) {
        // The callback always carries 0 and "", whatever the server returned, so only the body
        // reflects the outcome.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.cashOut(sdkParams.getAppId(), price, account, accountName);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(0,"",responseWrapper.getObject());
                    }
                });
            }
        });
    }

    public void getShareTask(IVeltefenBaseListener listener) {
        // The callback always carries 0 and "" with the body, which can be null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper responseWrapper = VeltefenApi.getShareTask(sdkParams.getAppId());
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(0,"",responseWrapper.getObject());
                    }
                });
            }
        });
    }

    public void finishTask(String taskType, IVeltefenBaseListener listener) {
        // Passes the wrapper's own code and message along with the body.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.finishTask(sdkParams.getAppId(), taskType);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                    }
                });
            }
        });
    }

    public void rewardCash(int type,String taskId, IVeltefenBaseListener listener) {
        // Passes the wrapper's code, message and body unchanged.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.rewardCash(sdkParams.getAppId(), type, taskId);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                    }
                });
            }
        });
    }

    public void getUserTask(IVeltefenBaseListener listener) {
        // Passes the wrapper's code, message and body unchanged, even when the body is null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper responseWrapper = VeltefenApi.getUserTask(sdkParams.getAppId());
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                    }
                });
            }
        });
    }

    public void getRecommendCaseOne(IVeltefenBaseListener listener) {
        // Calls back only when a body exists. A response with no body gives the listener no call.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper responseWrapper = VeltefenApi.getReCommendCaseOne(sdkParams.getAppId());
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null){
                            if(responseWrapper.getObject()!=null){
                                listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                            }

                        }

                    }
                });
            }
        });

    }

    public void finishTryPlay(String recommendId, IVeltefenBaseListener listener) {
        // Calls back only when a body exists, with the wrapper's code and message.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.finishTryPlayTask(sdkParams.getAppId(), recommendId);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null){
                            if(responseWrapper.getObject()!=null){
                                listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                            }

                        }
                    }
                });
            }
        });
    }

    public void appearRecommendClick(String recommendId){
        // Reports the click on the pool and gives no result to the caller.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                VeltefenApi.appearRecommendClick(sdkParams.getAppId(), recommendId);
            }
        });
    }

    public void takeSign(IVeltefenBaseListener listener) {
        // Calls back only when a body exists, passing the wrapper's code and message.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWrapper<BaseResponse> responseWrapper = VeltefenApi.takeSign(sdkParams.getAppId());
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null){
                            if(responseWrapper.getObject()!=null){
                                listener.baseCallBack(responseWrapper.getCode(),responseWrapper.getMsg(),responseWrapper.getObject());
                            }

                        }
                    }
                });
            }
        });
    }
}
