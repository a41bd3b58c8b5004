/*
 * Static facade that gates every Firebase sign-in and Realtime Database call behind flags set by
 * init(). It turns failures into logged errors and callback results instead of thrown exceptions.
 * init() reads a comma-separated list from SystemUtils.getMetaDataInApp("FIREBASE_FUNCTION") and
 * sets initialized, plus one flag for each recognised entry. Email calls need only initialized,
 * while Google, Facebook and database calls also need their own flag. Every other method checks
 * its flags, then forwards to EmailSignIn, GoogleSign, FacebookSignIn or RealtimeDB inside a
 * try/catch, so init() must run first or each call fails or does nothing.
 */
package com.pelvodex.cardgame.data.firebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvodex.cardgame.data.modle.CurrentUser;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;

public class FirebaseSdkAgent {

    /**
     * Set only when the FIREBASE_FUNCTION value is non-empty; while it is false, every method
     * except init() rejects its call.
     */
    private static boolean initialized = false;
    /**
     * The feature flags are only ever set to true, never reset, so calling init() again can enable
     * more features but never fewer; each flag is checked together with initialized.
     */
    private static boolean googleEnabled;
    private static boolean facebookEnabled;
    private static boolean realtimeDbEnabled;

    /**
     * SDK初始化，所有方法调用前必须执行
     */
    public static void init() {
        String functionList = SystemUtils.getMetaDataInApp("FIREBASE_FUNCTION");
        // A missing or empty value leaves all flags false, so the whole SDK stays off.
        if (TextUtils.isEmpty(functionList)){
            return;
        }
        // Set even if no entry matches: the value "foo" enables the email calls but no Google,
        // Facebook or database call.
        initialized = true;
        // Entries are compared exactly and split does not trim, so "google, facebook" enables
        // google but not " facebook".
        String[] functions = functionList.split(",");
        for (String function : functions) {
            if ("google".equals(function)){
                googleEnabled = true;
            }
            if ("facebook".equals(function)){
                facebookEnabled = true;
            }
            if ("realtimedb".equals(function)){
                realtimeDbEnabled = true;
            }
        }
    }

    /**
     * 获取当前登录的用户
     *
     * @return 如果用户还没有登录，则返回null
     */
    public static CurrentUser getCurrentUser() {
        // Email sign-in has no flag of its own, so the user is read from EmailSignIn whenever
        // init() found any entry; a thrown exception also yields null.
        if (!initialized) {
            DLog.e("未集Firebase Auth相關SDK");
            return null;
        }
        try {
            return EmailSignIn.getCurrentUser();
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    /**
     * Email sign-out runs first, then Facebook and Google only if enabled; one try block wraps all
     * three, so an exception in an earlier step skips the later ones.
     */
    public static void signOut() {
        if (!initialized) {
            DLog.e("未集Firebase相關SDK");
            return;
        }
        try {
            if (initialized) {
                EmailSignIn.signOut();
            }
            if (facebookEnabled) {
                FacebookSignIn.signOut();
            }
            if (googleEnabled) {
                GoogleSign.signOut();
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 注册用户，使用email和密码注册
     */
    public static void createUserWithEmailAndPassword(@NonNull String email, @NonNull String password, @NonNull SignCallBack callBack) {
        // Failures reach the caller through callBack.signFailed rather than as exceptions; the
        // null checks keep this path from throwing if a caller passes null despite @NonNull.
        if (!initialized) {
            DLog.e("未集Firebase Auth相關SDK");
            if (callBack != null) {
                callBack.signFailed("未集Firebase Auth相關SDK");
            }
            return;
        }
        // Only exceptions thrown during the call itself are caught here; any later result is
        // delivered by EmailSignIn through the callback.
        try {
            EmailSignIn.createUserWithEmailAndPassword(email, password, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.signFailed(e.getMessage());
            }
        }
    }

    /**
     * 登录，使用email和密码登录
     */
    public static void signInWithEmailAndPassword(@NonNull String email, @NonNull String password, @NonNull SignCallBack callBack) {

        if (!initialized) {
            DLog.e("未集Firebase Auth相關SDK");
            if (callBack != null) {
                callBack.signFailed("未集Firebase Auth相關SDK");
            }
            return;
        }
        try {
            EmailSignIn.signInWithEmailAndPassword(email, password, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.signFailed(e.getMessage());
            }
        }
    }

    /**
     * 使用email找回密码
     */
    public static void findBackPassword(String email) {
        // Nothing is returned or called back, so a skipped or failed request shows only in the
        // DLog output.
        if (!initialized) {
            DLog.e("未集Firebase Auth相關SDK");
            return;
        }
        try {
            EmailSignIn.findBackPassword(email);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Firebase实时数据库，向 指定目录节点 写入当前用户的数据
     *
     * @return 是否成功发起写入操作
     */
    public static boolean writeCurrentUserConfigs(@NonNull Object value, @NonNull RealtimeDBSaveListener listener) {
        // Returns false with onFailed when the database flag is off; true only means RealtimeDB
        // issued the write, whose outcome arrives later on the listener.
        if (!initialized || !realtimeDbEnabled) {
            DLog.e("未集成实时数据库相關SDK");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        try {
            return RealtimeDB.writeCurrentUserConfigs(value, listener);
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
    }

    /**
     * Firebase实时数据库，获取当前用户的信息，适用于存放在 /users目录 下数据的获取
     */
    public static <T> void getCurrentUserConfigs(@NonNull Class<T> configsEntity, @NonNull RealtimeDBQueryListener listener) {
        // Query failures use fixed codes: 400 when the SDK or database flag is off, 401 when the
        // call throws. RealtimeDB adds 202 and 204 and passes DatabaseError codes through.
        if (!initialized || !realtimeDbEnabled) {
            if (listener != null) {
                listener.queryFailed(400, "未集实时数据库成相關SDK");
            }
            return;
        }
        try {
            RealtimeDB.getCurrentUserConfigs(configsEntity, listener);
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.queryFailed(401, e.getMessage());
            }
        }
    }

    /**
     * Firebase实时数据库，获取当前用户的信息，适用于存放在 /users目录 下数据的获取
     */
    public static void getCurrentUserConfigs(@NonNull RealtimeDBQueryListener listener) {
        // Untyped variant: the listener receives the raw DataSnapshot.getValue() result instead of
        // an instance of a given class.
        if (!initialized || !realtimeDbEnabled) {
            if (listener != null) {
                listener.queryFailed(400, "未集实时数据库成相關SDK");
            }
            return;
        }
        try {
            RealtimeDB.getCurrentUserConfigs(listener);
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.queryFailed(401, e.getMessage());
            }
        }
    }

    /**
     * Firebase实时数据库，向 创建目录 写入数据
     *
     * @param fatherPath 父目录，将在数据库中创建此目录
     * @param childPath  子目录，将在数据库中创建此目录
     * @param value      data 一般是key-value
     */
    public static boolean writeConfigs(@NonNull String fatherPath, @NonNull String childPath, @NonNull Object value, @NonNull RealtimeDBSaveListener listener) {
        // Same gating as writeCurrentUserConfigs, but the caller chooses both path segments and
        // the data lands at fatherPath/childPath.
        if (!initialized || !realtimeDbEnabled) {
            DLog.e("未集成实时数据库相關SDK");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        try {
            return RealtimeDB.writeConfigs(fatherPath, childPath, value, listener);
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
    }

    /**
     * Firebase实时数据库，获取数据
     */
    public static <T> void getConfigs(@NonNull String fatherPath, @NonNull String childPath, @NonNull Class<T> configsEntity, @NonNull RealtimeDBQueryListener listener) {
        // Typed read of fatherPath/childPath, with the same 400 and 401 codes as
        // getCurrentUserConfigs.
        if (!initialized || !realtimeDbEnabled) {
            if (listener != null) {
                listener.queryFailed(400, "未集成实时数据库相關SDK");
            }
            return;
        }
        try {
            RealtimeDB.getConfigs(fatherPath, childPath, configsEntity, listener);
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.queryFailed(401, e.getMessage());
            }
        }
    }

    /**
     * Firebase实时数据库，获取数据
     */
    public static void getConfigs(@NonNull String fatherPath, @NonNull String childPath, @NonNull RealtimeDBQueryListener listener) {
        if (!initialized || !realtimeDbEnabled) {
            if (listener != null) {
                listener.queryFailed(400, "未集成实时数据库相關SDK");
            }
            return;
        }
        try {
            // Untyped read of fatherPath/childPath; the listener gets the raw snapshot value.
            RealtimeDB.getConfigs(fatherPath, childPath,listener);
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.queryFailed(401, e.getMessage());
            }
        }
    }

    /***************************** Google登录**************************************/
    public static void signInWithGoogle(@NonNull Activity currentActivity, @NonNull SignCallBack callBack) {
        // Needs initialized and the google entry; GoogleSign keeps callBack in a static field
        // until the result returns through signInWithGoogleOnActivityResult.
        if (!initialized || !googleEnabled) {
            DLog.e("未集成Google 登录相關SDK");
            if (callBack != null) {
                callBack.signFailed("未集成Google 登录相關SDK");
            }
            return;
        }
        try {
            GoogleSign.signInWithGoogle(currentActivity, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.signFailed(e.getMessage());
            }
        }

    }

    /**
     * Must be called from the host Activity's onActivityResult; GoogleSign ignores other request
     * codes, so every result can be passed through. With the flag off, the result is dropped after
     * logging.
     */
    public static void signInWithGoogleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (!initialized || !googleEnabled) {
            DLog.e("未集成Google 登录相關SDK");
            return;
        }
        try {
            GoogleSign.signInWithGoogleOnActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            DLog.e(e);
        }
    }
    /************************* Facebook登录****************************/

    /**
     * 使用Facebook登录
     */
    public static void signInWithFacebook(@NonNull Activity currentActivity, @NonNull SignCallBack callBack) {
        // Same gating as Google sign-in, but keyed on the facebook entry.
        if (!initialized || !facebookEnabled) {
            DLog.e("未集成Facebook 登录相關SDK");
            if (callBack != null) {
                callBack.signFailed("未集成Facebook 登录相關SDK");
            }
            return;
        }
        try {
            FacebookSignIn.signInWithFacebook(currentActivity, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.signFailed(e.getMessage());
            }
        }
    }

    /**
     * Forwards Activity results to FacebookSignIn; with the flag off, the result is dropped after
     * logging and the callback never fires.
     */
    public static void signInWithFacebookOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (!initialized || !facebookEnabled) {
            DLog.e("未集成Facebook 登录相關SDK");
            return;
        }
        try {
            FacebookSignIn.signInWithFacebookOnActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

}
