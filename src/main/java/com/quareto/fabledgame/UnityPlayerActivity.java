/*
 * Hosts the Unity player in an Android activity and bridges the game to native services. Lifecycle
 * and input events are passed to the UnityPlayer and SDKAgent, and public methods called from the
 * game run cloud saves, billing, analytics and device queries. Results go back as colon-separated
 * "PL_" strings that CallUnity sends to the "SDKCallback" method of the "SDKHelper" object. The
 * cloud methods share the allCloudSave field, so an upload made before any download first fetches
 * the save set and then retries through PendingUpload. InitBilling must run before any query,
 * purchase or consume, because those use the googleBillingUtil and verifyPurchaseUtil objects it
 * builds.
 */
package com.quareto.fabledgame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvodex.cardgame.SDKAgent;
import com.pelvodex.cardgame.data.firebase.FirebaseSdkAgent;
import com.pelvodex.cardgame.data.firebase.RealtimeDBQueryListener;
import com.pelvodex.cardgame.data.firebase.RealtimeDBSaveListener;
import com.pelvodex.cardgame.data.firebase.SignCallBack;
import com.pelvodex.cardgame.data.modle.CurrentUser;
import com.quareto.Bean.AllCloudSave;
import com.quareto.Bean.CloudSave;
import com.quareto.Utils.MyThread;
import com.quareto.Utils.Utils_Common;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity registers itself as every billing and verification listener, so all purchase
 * results arrive in the override methods further down this class.
 */
public class UnityPlayerActivity extends Activity implements
        GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnConsumeFinishedListener,
        GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        VerifyPurchaseUtil.OnVerifyPurchaseListener {
    /**
     * Cleared by CloseLog and tested only in the two product query callbacks.
     */
    private boolean CanPost=true;
    /**
     * Chooses whether InitSetting sends PL_Anti:1 or PL_Anti:0 to the game.
     */
    private boolean NeedAnti=false;
    protected UnityPlayer mUnityPlayer;
    protected AssetManager assetManager ;
    /**
     * Gates every LogInfo call; the direct Log.i calls in this class log whatever its value.
     */
    private static boolean OpenLog = false;
    /**
     * The save set from the most recent download, or a fresh empty set when the cloud had no data;
     * it stays null until a download callback assigns it, which is what makes CloudUpload defer.
     */
    private AllCloudSave allCloudSave=null;
    /**
     * True after a fetch finds no cloud data, so that AllCloudDownload queries again instead of
     * replaying the cached set.
     */
    private boolean LastDownloadCloudIsEmpty=true;
    /**
     * Holds a key and data pair while CloudUpload waits for a download; UploadPending takes it and
     * clears it.
     */
    private String[] PendingUpload=null;
    final String TAG="YiFans_TestActivity";
    private String[] subsSKUS=new String[]{};
    /**
     * Default product lists; InitBilling replaces both with the lists the game passes in.
     */
    private String[] inAppSKUS=new String[]{SKU_COIN1,SKU_COIN2,SKU_COIN3,SKU_PACK1,SKU_PACK2};
    private String[] ConsumeProductIDs=new String[]{SKU_COIN1,SKU_COIN2,SKU_COIN3};
    /**
     * Purchases handed to consumeAsync; onConsumeSuccess matches their tokens to find the SKU to
     * report.
     */
    private List<Purchase> NeedConsumeItems= new ArrayList<>();
    /**
     * Passed to setAutoConsumeAsync; with false, consumption is started only by the calls in this
     * class.
     */
    boolean mAutoRenewEnabled = false;
    GoogleBillingUtil googleBillingUtil=null;
    VerifyPurchaseUtil verifyPurchaseUtil=null;
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // unity
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // The possibly rewritten arguments are stored back under the same "unity" extra before the
        // UnityPlayer is created.
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        assetManager=this.getAssets();

        // InitSetting runs after the player exists, because its messages go through
        // UnitySendMessage.
        InitSetting();
        SetUmeng();

        SDKAgent.onCreate(this);
    }
    /**
     * Hook that returns the arguments unchanged; a subclass can override it to alter them.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
    @Override protected void onNewIntent(Intent intent)
    {
        // Replaces the activity's intent, so later getIntent calls see the newest one instead of
        // the launch intent.
        setIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        // SDKAgent is told first, then the player quits, and only then does the activity finish
        // its own teardown.
        SDKAgent.onDestroy(this);
        mUnityPlayer.quit();

        super.onDestroy();
    }
    @Override protected void onPause()
    {
        // The SDK is paused before the activity and the player, and onResume below resumes in the
        // mirror order.
        SDKAgent.onPause(this);
        super.onPause();
        mUnityPlayer.pause();
    }
    @Override protected void onResume()
    {
        SDKAgent.onResume(this);
        super.onResume();
        mUnityPlayer.resume();
    }
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Of the trim levels, only the critical running level is forwarded to the player as low
        // memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE key events go straight to Unity; the others pass through normal
        // dispatch, which reaches the onKeyDown and onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    /**
     * Key, touch and generic motion events are all injected into the player, and its return value
     * says whether the event was handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    /**
     * Every game-bound result in this class passes through here and reaches the method named
     * FuncName on the "SDKHelper" object.
     */
    public void CallUnity(String FuncName,String message) {
        LogInfo(this.TAG,FuncName+"---"+message);
        UnityPlayer.UnitySendMessage("SDKHelper",FuncName,message);
    }
    /**
     * Splits long text into 4000-character pieces, each tagged with the tag plus its offset; a
     * 9000-character text logs under tag0, tag4000 and tag8000, the last piece holding 1000
     * characters.
     */
    private static void LogInfo(String tag,String content){
        if (OpenLog) {
            if (content.length() > 4000) {
                for (int i = 0; i < content.length(); i += 4000) {
                    if (i + 4000 < content.length())
                        Log.i(tag+i, content.substring(i, i + 4000));
                    else
                        Log.i(tag+i, content.substring(i, content.length()));
                }
            } else
                Log.i(tag, content);
        }
    }
    private void SetUmeng() {
        // Initialises Umeng analytics for a phone device with the channel "Google".
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Google",
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }
    /**
     * Only clears CanPost; it does not touch OpenLog.
     */
    public void CloseLog() {
        CanPost = false;
    }
    /**
     * Sends four fixed start-up flags to the game, one message each, and only the PL_Anti value
     * depends on a field.
     */
    public void InitSetting() {
        CallUnity("SDKCallback", "PL_SetCloudState:"+1);
        CallUnity("SDKCallback", "PL_SetShowLog:"+0);
        CallUnity("SDKCallback", "PL_Test:"+0);
        if(NeedAnti)
            CallUnity("SDKCallback", "PL_Anti:"+1);
        else
            CallUnity("SDKCallback", "PL_Anti:"+0);
    }
    /**
     * Delegates the rating prompt to Utils_Common.
     */
    public void Rate() { Utils_Common.Rate(this); }
    public void SetAdjust(String instoken, String secret) { }
    public void GetDeviceInfo() {
        // The device model is sent under two tags, so PL_DeviceInfo and PL_UserInfo carry the same
        // text.
        String info = Build.MODEL;
        CallUnity("SDKCallback", "PL_DeviceInfo:"+info);
        CallUnity("SDKCallback", "PL_UserInfo:"+info);
    }
    /**
     * Returns the versionName as bytes; if the package lookup fails, the empty default gives an
     * empty array.
     */
    public byte[] GetVerName() {
        String version = "";
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version.getBytes();
    }

    public byte[] loadFile(String path) {
        InputStream inputStream = null;
        try {
            // If opening the asset throws, the exception is ignored and inputStream is still null
            // when it reaches readtextbytes.
            inputStream = this.assetManager.open(path);
        } catch (IOException e) {

        }
        return Utils_Common.readtextbytes(inputStream);
    }
    /**
     * Starts a new MyThread and returns at once, without sending any message here.
     */
    public void GetOnlineVerName(){ new MyThread().start(); }
    public String GetSHA1() {
        return Utils_Common.getSHA1(this);
    }
    /**
     * Unlike CallUnity, messages go to the "AntiView" object's Anti_ReceiveMessages method.
     */
    private void Anti_CallUnity( String message) {
        LogInfo(this.TAG, "Anti_CallUnity:" + message);
        UnityPlayer.UnitySendMessage("AntiView","Anti_ReceiveMessages",message);
    }
    public void AdjustEvent(String token){
        // Tracks one Adjust event per call, with the token passed by the game.
        AdjustEvent adjustEvent = new AdjustEvent(token);
        Adjust.trackEvent(adjustEvent);
        Log.i(TAG, "AdjustEvent:" + token);
    }

    /**
     * The key argument is not used; Google sign-in is started on a new background thread and the
     * outcome is sent as PL_CloudInit.
     */
    public void CloudLogin(String key){
        Log.i(TAG, "CloudLogin:");
        new Thread(new Runnable() {
            public void run() {
                FirebaseSdkAgent.signInWithGoogle(UnityPlayerActivity.this, new SignCallBack() {
                    @Override
                    public void signSuccessed() {
                        CurrentUser fu = FirebaseSdkAgent.getCurrentUser();
                        // The user details are logged only when OpenLog is set.
                        LogInfo(TAG, "FireBaseLoginInfo "+fu.uid+"--"+fu.email+"--"+fu.displayName+"--"+fu.phoneNumber);
                        CallUnity("SDKCallback", "PL_CloudInit:success");
                    }
                    @Override
                    public void signFailed(String errorCode) {
                        Log.i(TAG, "FireBaseLoginFail "+errorCode);
                        // Error codes are matched by substring and in this order: "7" gives Fail7,
                        // "12501" is handled as a cancel, and any other code, such as "10", gives
                        // Fail.
                        if(errorCode.contains("7"))
                            CallUnity("SDKCallback", "PL_CloudInit:Fail7");
                        else if(errorCode.contains("12501")){
                            Log.i(TAG, "FireBaseLoginFail CancelLogin:");
                            CallUnity("SDKCallback", "PL_CloudInit:CancelLogin");
                        }
                        else
                            CallUnity("SDKCallback", "PL_CloudInit:Fail");
                    }
                });
            }
        }).start();
    }
    public void CloudUpload(String key,String data){
        Log.i(TAG, "CloudUpload:");
        // With a save set loaded, the new entry is appended to it and the whole set is written
        // back; the result is PL_CloudUpload:1 or PL_CloudUpload:0.
        if(allCloudSave!=null) {
            // The key fills the first three CloudSave constructor arguments.
            CloudSave cloudSave=new CloudSave(key,key,key,data);
            allCloudSave.AddSave(cloudSave);
            FirebaseSdkAgent.writeCurrentUserConfigs(allCloudSave, new RealtimeDBSaveListener() {
                @Override
                public void onComplete() {
                    Log.i(TAG, "FireBaseUploadComplete ");
                    CallUnity("SDKCallback", "PL_CloudUpload:1");
                }

                @Override
                public void onFailed() {
                    Log.i(TAG, "FireBaseUploadFailed ");
                    CallUnity("SDKCallback", "PL_CloudUpload:0");
                }
            });
        }else{
            // With nothing loaded, the pair is parked and a download starts; its callback calls
            // UploadPending, which repeats this call.
            PendingUpload=new String[]{key,data};
            CloudDownload();
        }
    }
    /**
     * The field is cleared before retrying, so each parked pair is tried only once, and a download
     * that left allCloudSave null reports PL_CloudUpload:0 instead of starting another download.
     */
    private void UploadPending(){
        String[] pending=PendingUpload;
        PendingUpload=null;
        if(pending!=null) {
            if(allCloudSave!=null)
                CloudUpload(pending[0],pending[1]);
            else
                CallUnity("SDKCallback", "PL_CloudUpload:0");
        }
    }
    /**
     * Fetches the user's save set and tells the game with PL_CloudFetch: the newest entry's data,
     * 2 for an empty cloud, or Fail.
     */
    public void CloudDownload(){
        Log.i(TAG, "CloudDownload:");
        FirebaseSdkAgent.getCurrentUserConfigs(AllCloudSave.class, new RealtimeDBQueryListener() {
            @Override
            public void queryComplete(Object obj) {
                try {
                    // When obj is null, obj.toString() throws before the cast, and the catch
                    // leaves allCloudSave with its earlier value.
                    LogInfo(TAG, "FireBaseDownload Success " + obj.toString());
                    allCloudSave= (AllCloudSave)obj;
                }catch (Exception e){
                    if(obj!=null) {
                        Log.i(TAG, "FireBaseDownloadConvertFail " + obj.toString());
                    }
                }
                // A null result becomes a fresh empty set, so later uploads append to it instead
                // of deferring.
                if(allCloudSave==null) {
                    allCloudSave = new AllCloudSave();
                    LastDownloadCloudIsEmpty=true;
                    CallUnity("SDKCallback", "PL_CloudFetch:2");
                }else{
                    LastDownloadCloudIsEmpty=false;
                    // Only the last entry in the list, the newest save, is sent to the game.
                    CallUnity("SDKCallback", "PL_CloudFetch:"+allCloudSave.allCloudSaveFile.get(allCloudSave.allCloudSaveFile.size()-1).data);
                }
                UploadPending();
            }
            @Override
            public void queryFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "FireBaseDownload Fail:" +errorCode+"---"+errorMsg);
                // Error 204 is handled like an empty cloud; any other error sends Fail and leaves
                // allCloudSave as it was.
                if(errorCode==204){
                    allCloudSave=new AllCloudSave();
                    LastDownloadCloudIsEmpty=true;
                    CallUnity("SDKCallback", "PL_CloudFetch:2");
                }else
                    CallUnity("SDKCallback", "PL_CloudFetch:Fail");
                // Both outcomes run UploadPending, so a parked upload is either sent or reported
                // as failed.
                UploadPending();
                }
            });
    }
    /**
     * Sends the newest SaveMax entries, oldest first, as separate PL_CloudFetchAll messages, and
     * queries the cloud only when nothing is cached or the last fetch found it empty.
     */
    public void AllCloudDownload(){
        LogInfo(TAG, "AllCloudDownload:");
        if(allCloudSave==null ||LastDownloadCloudIsEmpty) {
            FirebaseSdkAgent.getCurrentUserConfigs(AllCloudSave.class, new RealtimeDBQueryListener() {
                @Override
                public void queryComplete(Object obj) {
                    try {
                        LogInfo(TAG, "FireBaseAllDownload Success " + obj);
                        allCloudSave= (AllCloudSave)obj;
                    }catch (Exception e){
                        if(obj!=null) {
                            Log.i(TAG, "FireBaseAllDownloadConvertFail " + obj.toString());
                        }
                    }
                    if(allCloudSave==null) {
                        allCloudSave = new AllCloudSave();
                        CallUnity("SDKCallback", "PL_CloudFetch:2");
                    }else{
                        int StartPos=0;
                        // The start index skips older entries; with 7 entries and SaveMax 5,
                        // StartPos is 2 and indexes 2 to 6 are sent.
                        if(allCloudSave.allCloudSaveFile.size()> allCloudSave.SaveMax)
                            StartPos=allCloudSave.allCloudSaveFile.size()- allCloudSave.SaveMax;
                        for(int i=StartPos;i<allCloudSave.allCloudSaveFile.size();i++)
                            CallUnity("SDKCallback", "PL_CloudFetchAll:"+ allCloudSave.allCloudSaveFile.get(i).data);
                        LastDownloadCloudIsEmpty=false;
                    }
                }
                @Override
                public void queryFailed(int errorCode, String errorMsg) {
                    // A failed query is only logged, and the game gets no message.
                    Log.i(TAG, "FireBaseDownloadFail:" +errorCode+"---"+errorMsg);
                }
            });
        }else{
            int StartPos=0;
            if(allCloudSave.allCloudSaveFile.size()>allCloudSave.SaveMax)
                StartPos=allCloudSave.allCloudSaveFile.size()-allCloudSave.SaveMax;
            for(int i=StartPos;i<allCloudSave.allCloudSaveFile.size();i++)
                CallUnity("SDKCallback", "PL_CloudFetchAll:"+allCloudSave.allCloudSaveFile.get(i).data);
        }
    }
    /**
     * Like AllCloudDownload, but it always queries the cloud, which replaces the cached set before
     * the entries are replayed.
     */
    public void ReDownloadAllCloud(){
        LogInfo(TAG, "RefreshAllCloudDownload:");
        FirebaseSdkAgent.getCurrentUserConfigs(AllCloudSave.class, new RealtimeDBQueryListener() {
            @Override
            public void queryComplete(Object obj) {
                try {
                    LogInfo(TAG, "FireBaseAllDownload Success "+obj);
                    allCloudSave= (AllCloudSave)obj;
                }catch (Exception e){
                    if(obj!=null) {
                        Log.i(TAG, "FireBaseAllDownloadConvertFail " + obj.toString());
                    }
                }
                if(allCloudSave==null) {
                    allCloudSave = new AllCloudSave();
                    CallUnity("SDKCallback", "PL_CloudFetch:2");
                }else{
                    int StartPos=0;
                    if(allCloudSave.allCloudSaveFile.size()> allCloudSave.SaveMax)
                        StartPos=allCloudSave.allCloudSaveFile.size()- allCloudSave.SaveMax;
                    for(int i=StartPos;i<allCloudSave.allCloudSaveFile.size();i++)
                        CallUnity("SDKCallback", "PL_CloudFetchAll:"+ allCloudSave.allCloudSaveFile.get(i).data);
                    LastDownloadCloudIsEmpty=false;
                }
            }
            @Override
            public void queryFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "FireBaseDownloadFail:" +errorCode+"---"+errorMsg);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to both the Google and the Facebook sign-in handlers of
        // FirebaseSdkAgent.
        FirebaseSdkAgent.signInWithGoogleOnActivityResult(requestCode, resultCode, data);
        FirebaseSdkAgent.signInWithFacebookOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Product IDs used in the default lists above.
     */
    static final String SKU_PACK1 = "com.quareto.fabledgame.1";
    static final String SKU_PACK2 = "com.quareto.fabledgame.2";
    static final String SKU_COIN1 = "com.quareto.fabledgame.11";
    static final String SKU_COIN2 = "com.quareto.fabledgame.4";
    static final String SKU_COIN3 = "com.quareto.fabledgame.3";


    public void InitBilling(String iaplist, String subslist) {



        LogInfo(TAG, "onSetupFail responseCode= " + iaplist);
        // Both arguments are split on commas, so "a,b" becomes {"a","b"}; the second list becomes
        // ConsumeProductIDs, and subsSKUS stays empty.
        inAppSKUS=iaplist.split(",");
        ConsumeProductIDs=subslist.split(",");
        googleBillingUtil = GoogleBillingUtil.getInstance()
                //设置是否是 测试模式
                .setDebugAble(true)
                //设置商品id
                .setInAppSKUS(inAppSKUS)
                .setSubsSKUS(subsSKUS)
                //自动消耗模式
                .setAutoConsumeAsync(mAutoRenewEnabled)
                //设置初始化回调
                .setOnStartSetupFinishedListener(this)
                //设置查询商品、订阅信息的回调
                .setOnQueryFinishedListener(this)
                //设置查询待消耗商品的回调
                .setOnQueryUnConsumeOrderListener(this)
                //设置购买回调
                .setOnPurchaseFinishedListener(this)
                //设置消耗接口结果回调
                .setOnConsumeFinishedListener(this)
                //初始化
                .build(this);


        // The verifier retries server verification up to 15 times and reports to onVerifyFinish or
        // onVerifyError.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                //设置后台验单次数
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(this)
                //初始化
                .build(this);

    }

    public void QueryAllProduct(){
        // The result arrives in onQuerySuccess, onQueryFail or onQueryError.
        googleBillingUtil.queryInventoryInApp();
    }
    public void QueryAllPurchase(){
        // Owned non-consumable SKUs are appended to the message, and owned consumables are sent
        // for consumption; owning only non-consumable A gives "PL_IAP:PL_Restore:0:A".
        String msg="PL_IAP:PL_Restore:0";
        final List<Purchase>  purchases=googleBillingUtil.queryPurchasesInApp();
        for (Purchase purchase : purchases) {
            if(!CheckPurchaseisConsume(purchase))
                msg+=":"+purchase.getSku();
            else
            ConsumePurchase(purchase.getSku());
        }
        CallUnity("SDKCallback", msg);
    }
    /**
     * Sends every owned consumable for consumption; PL_UnFinish:0 is sent only when at least one
     * purchase is owned, and any exception ends the method with no message.
     */
    public void QueryUnFinish() {
        Log.i(TAG, "QueryUnFinish:");
        final List<Purchase>  purchases=googleBillingUtil.queryPurchasesInApp();
        try {
                if(purchases!=null&&purchases.size()>0){
                    for (Purchase purchase : purchases) {
                        if(!CheckPurchaseisConsume(purchase))
                            continue;
                        ConsumePurchase(purchase.getSku());
                    }
                    LogInfo(TAG, "PL_IAP:PL_UnFinish:0");
                    CallUnity("SDKCallback", "PL_IAP:PL_UnFinish:0");
                }
            } catch (Exception e) {
        }
    }

    public boolean CheckGoogleServerAvailable() {
        // Always true, so BuyProduct always starts the purchase flow.
        return true;
    }
    public void CheckUnFinishPurchase() { }
    public void BuyProduct(String sku) {

        if(CheckGoogleServerAvailable())
            googleBillingUtil.purchaseInApp(this, sku);
    }

    public void ConsumePurchase(String sku){
        Log.i(TAG, "Consume:"+sku);
        // Each owned purchase with this SKU is recorded in NeedConsumeItems, but only the token of
        // the last match is consumed; when nothing matches, no consume call is made and the game
        // gets no message.
        final List<Purchase>  purchases=googleBillingUtil.queryPurchasesInApp();
        String purchaseToken="";
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                purchaseToken=purchase.getPurchaseToken();
                NeedConsumeItems.add(purchase);
            }
        }
        if(purchaseToken!=null&&purchaseToken.length()>0){
            Log.i(TAG, "ConsumeToken:"+purchaseToken);
            googleBillingUtil.consumeAsync(purchaseToken);
        }
    }

    @Override
    public void onSetupSuccess() {
// 初始化完成，可以拉起商品、订阅信息查询
        Log.i(TAG, "onSetupSuccess ");
        // Setup success sends PL_IAPINIT:0; both setup failure and setup error send PL_IAPINIT:1.
        CallUnity("SDKCallback", "PL_IAP:PL_IAPINIT:0");
    }
    @Override
    public void onSetupFail(int responseCode) {
// 初始化失败
        Log.i(TAG, "onSetupFail responseCode= " + responseCode);
        CallUnity("SDKCallback", "PL_IAP:PL_IAPINIT:1");
    }
    @Override
    public void onSetupError() {
// 初始化错误
        Log.i(TAG, "onSetupError ");
        CallUnity("SDKCallback", "PL_IAP:PL_IAPINIT:1");
    }


    //------------------------------------查询------------------------------------//
    private List<SkuDetails> list;
    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) {
// 查询商品、订阅信息成功 skuType 类型，list 信息列表
        LogInfo(TAG, "onQuerySuccess skuType= " + skuType);
        // The details list is stored in the list field; the message then lists SKU and price
        // pairs, as "PL_IAP:PL_GetInfo:0:skuA:priceA:skuB:priceB".
        list = skuDetailsList;
        String msg="PL_IAP:PL_GetInfo:0";
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            // An empty or null result still reports success, with no products listed.
            CallUnity("SDKCallback", "PL_IAP:PL_GetInfo:0");
            if(CanPost){

            }
        } else {
            //查询到了 skuDetailsList 对象就是商品


            for (SkuDetails skuDetails : skuDetailsList) {
                LogInfo(TAG, "onQuerySuccess details: sku= "+skuDetails.getSku() +
                        "; type= "+skuDetails.getType() +
                        "; price= "+skuDetails.getPrice());
                msg+=":"+skuDetails.getSku()+":"+skuDetails.getPrice();


            }
            CallUnity("SDKCallback", msg);
        }
    }
    @Override
    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList) {
// 查询商品、订阅信息失败 responseCode code 信息
        LogInfo(TAG, "onQueryFail skuType= " + skuType +
                "; responseCode= " + responseCode);
        // A failed query is only logged, and the game gets no message.
        if(CanPost){

        }
    }
    @Override
    public void onQueryError() {
// 查询商品、订阅信息错误
        LogInfo(TAG, "onQueryError");
        // A query error is reported with status 2.
        CallUnity("SDKCallback", "PL_IAP:PL_GetInfo:2");
    }
    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        // A single completed purchase is wrapped in a list so it goes through the same path as
        // onPurchaseSuccess.
        List<Purchase> purchases=new LinkedList<>();
        purchases.add(purchase);
        onPurchaseSuccess(responseCode,purchases);
    }
    //------------------------------------购买------------------------------------//

    public void onPurchaseSuccess(int responseCode, List<Purchase> items) {
//购买成功
        LogInfo(TAG, "onPurchaseSuccess responseCode: " + responseCode );
        // Consumable purchases are reported only after onConsumeSuccess, while the others are
        // granted at once; every item is then passed to the verifier.
        for (Purchase purchase : items) {

            if (CheckPurchaseisConsume(purchase)) {
                NeedConsumeItems.add(purchase);
                googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
            } else {
                // 不需要消耗，购买成功发放奖励
                CallUnity("SDKCallback", "PL_IAP:PL_BuyItem:0:" + purchase.getSku());
            }
        }
        verifyPurchaseUtil.verifyPurchase(responseCode,items);
    }
    /**
     * Checks the SKU against ConsumeProductIDs by exact string match; an empty ID list means no
     * purchase is consumable.
     */
    public boolean CheckPurchaseisConsume(Purchase purchase) {
        boolean Need=false;
        for (String ConsumeProductID : ConsumeProductIDs) {
            if (ConsumeProductID.equals(purchase.getSku())) {
                Need= true;
            }
        }
        return Need;
    }
    @Override
    public void onPurchaseFailed(int responseCode) {
        // The failure has no purchase list, so null is passed on.
        onPurchaseFail(responseCode,null);
    }
    public void onPurchaseFail(int responseCode,List<Purchase> items){
        Log.i(TAG, "onPurchaseFail responseCode: " + responseCode);
        // Code 7 runs QueryAllPurchase, which reports owned non-consumables and consumes owned
        // consumables; any other code reports PL_BuyItem:1.
        if(responseCode==7) {
            QueryAllPurchase();
        }else
        CallUnity("SDKCallback", "PL_IAP:PL_BuyItem:1");
    }

    @Override
    public void onPurchaseError(String message) {
// 请求商品的时候发生异常
        Log.i(TAG, "onPurchaseError " + message);
        onPurchaseError();
    }
    public void onPurchaseError(){
        // Purchase errors report PL_BuyItem:2, while cancels and failures report PL_BuyItem:1.
        CallUnity("SDKCallback", "PL_IAP:PL_BuyItem:2");
    }
    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
// 购买中
        Log.i(TAG, "onPurchasePending " + responseCode);
    }
    @Override
    public void onPurchaseCanceled() {
// 购买取消
        Log.i(TAG, "onPurchaseCanceled ");
        CallUnity("SDKCallback", "PL_IAP:PL_BuyItem:1");
    }

//------------------------------------消耗------------------------------------//
    @Override
    public void onConsumeSuccess(String purchaseToken) {
// 消耗成功
        Log.i(TAG, "onConsumeSuccess purchaseToken: " + purchaseToken);
        // Each recorded purchase whose token matches is reported to the game as bought.
        for (Purchase NeedConsumeItem : NeedConsumeItems) {
            if(NeedConsumeItem.getPurchaseToken().equals(purchaseToken)) {
                CallUnity("SDKCallback", "PL_IAP:PL_BuyItem:0:"+NeedConsumeItem.getSku());
            }
        }

    }
    @Override
    public void onConsumeFail(int responseCode, String purchaseToken) {
// 消耗失败
        Log.i(TAG, "onConsumeFail purchaseToken: " + purchaseToken +
                "; responseCode= " + responseCode);
        // A failed consume reports PL_BuyItem:1 with an empty SKU after the last colon.
        CallUnity("SDKCallback", "PL_IAP:PL_BuyItem:1:");
    }
    @Override
    public void onRepeatConsume(String purchaseToken) {
// 重复消耗
        Log.i(TAG, "onRepeatConsume purchaseToken " + purchaseToken);
    }
    //---------------------------后台验单---------------------------------------------------//
    @Override
    public void onVerifyFinish(GooglePurchase purchase) {
// 验单成功
        Log.i(TAG, "onVerifyFinish 订单号：" + purchase.getOrderId());
        // The callback's only visible action is the order-id log above.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
// 在此处理UI刷新, UI相关操作放在此处进行
            }
        });
    }
    @Override
    public void onVerifyError(int responseCode, GooglePurchase purchase) {
// 验单失败
        Log.i(TAG, "onVerifyError 订单号：" + purchase.getOrderId() +
                "; responseCode: " + responseCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
// 在此处理UI刷新, UI相关操作放在此处进行
            }
        });
    }
    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases) {
// 查询待消耗的内购订单成功
        Log.i(TAG, "onQueryUnConsumeSuccess responseCode：" + responseCode);
        // Only the first pending purchase's product and token are logged.
        if (purchases != null && !purchases.isEmpty()) {
// 此处获取到待消耗的内购订单
            try{
                Log.i(TAG, "onQueryUnConsumeSuccess responseCode：" + responseCode +
                        "; var2: "+purchases.size());
                GooglePurchase gp=purchases.get(0);
                Log.i(TAG, "onQueryUnConsumeSuccess responseCode：" + responseCode +
                        "; var2: "+gp.getProductId());

                Log.i(TAG, "onQueryUnConsumeSuccess responseCode：" + responseCode +
                        "; var2: "+gp.getPurchaseToken());

            }catch (Exception e){
                Log.i(TAG, "onQueryUnConsumeSuccess Error：" + e);
            }


        }
        // Status "3:0" is sent whether or not any pending purchases were found; a failed query
        // sends "3:1".
        CallUnity("SDKCallback", "3:0");
    }
    @Override
    public void onQueryUnConsumeFail(int responseCode, String message) {
// 查询待消耗的内购订单失败
        Log.i(TAG, "onQueryUnConsumeFail responseCode：" + responseCode + "; " + message);
        CallUnity("SDKCallback", "3:1");
    }
}
