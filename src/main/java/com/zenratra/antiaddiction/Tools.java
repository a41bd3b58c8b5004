/*
 * A process-wide client that registers a user by name and ID card, logs in, and enforces play-time
 * and payment limits sent back by the server. Each request is a protobuf body posted through
 * HttpUtils, and results return through the Listener. Registration caches the user id and then
 * logs in. Login stores the limits and, for any non-empty user type other than "0", schedules a
 * timer that calls exit when leftTime seconds pass. onResume logs in again from the cached id, and
 * onPause stops the timer and reports the seconds played since the last resume. init must run
 * first.
 */
package com.zenratra.antiaddiction;

import android.content.Context;
import android.text.TextUtils;

import biz.AntiAddiction;

import com.common.utils.CacheUtils;
import com.common.utils.DLog;
import com.common.utils.http.Callback;
import com.common.utils.http.HttpUtils;
import com.common.utils.http.Request;
import com.common.utils.http.Response;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏内防沉迷系统接口类
 */
public class Tools {


    /**
     * Created on the first getInstane call and reused afterwards.
     */
    private static Tools tools;
    private String userId = null;
    private String userType = "";
    /**
     * Seconds left as reported by login, raised to 0 if negative; also used as the exit timer
     * delay.
     */
    private int leftTime = -1;
    private int maxAmount = -1;
    /**
     * Seconds between the last resume and the pause, sent by timeReport.
     */
    private int leftTimeNum;
    private int leftAmount = -1;
    /**
     * Sum of payments passed to pay since the last login response; it is reset to 0 there and
     * subtracted from leftAmount.
     */
    private int amount = 0;
    private Listener listener = null;
    /**
     * Set on the first login response and never cleared; once true, onResume restarts time
     * counting.
     */
    private boolean isFirstTime = false;
    private CacheUtils cacheUtils = null;
    private String pkgname = null;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Epoch seconds at which play-time counting last started.
     */
    private long resumeTime = 0;


    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Context activity) {
        // reg, isReg and onResume all use this cache, so they fail if init has not run.
        cacheUtils = CacheUtils.get(activity);
        pkgname = activity.getPackageName();
    }

    public static Tools getInstane() {
        if (tools == null) {
            tools = new Tools();
        }
        return tools;
    }


    /**
     * 设置监听器
     *
     * @param observer
     */
    public void setListener(Listener observer){
        this.listener = observer;
    }


    /**
     * 防沉迷注册
     */
    public void reg(final String username, final String idCard, String pkgname) {

        // The pkgname parameter, not the field set in init, becomes the bundle ID.
        AntiAddiction.RegReq regReq = AntiAddiction.RegReq.newBuilder().setUserName(username).setIDCard(idCard).setBundleID(pkgname).build();

        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/x-protobuff");

        HttpUtils.post(Constant.URL_REG, headers, regReq.toByteArray(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                if (listener != null) {
                    listener.regError();
                }
                DLog.d("注册失败！不能登录.... 错误信息: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                AntiAddiction.RegResp regResp = null;
                try {
                    DLog.d("注册成功!");
                    regResp = AntiAddiction.RegResp.parseFrom(response.responseContent);
                    userType = regResp.getUserType();
                    userId = regResp.getUserID();
                    // Stored under this key so that isReg and onResume can find the id later.
                    cacheUtils.put("zenratra_user_id", userId);


                    if (listener != null) {
                        listener.regSuccess(userId);
                    }
                    DLog.d("注册获得的数据: userType: " + userType + " userId: " + userId);

                    // Registration leads straight into login, so limits and the exit timer are set
                    // without another call.
                    login(userId);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.regError();
                    }
                }
            }
        });
    }


    public void login(String userId) {

        DLog.d("userId: " + userId);

        AntiAddiction.LoginReq loginReq = AntiAddiction.LoginReq.newBuilder().setUserID(userId).build();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-protobuff");
        HttpUtils.post(Constant.URL_LOGIN, headers, loginReq.toByteArray(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                System.out.println("onFailure");

                if (listener != null) {
                    listener.loginError();
                }

            }

            @Override
            public void onResponse(Response response) {
                System.out.println("onResponse");
                AntiAddiction.LoginResp loginResp = null;

                // Because the flag is set just before the check, every login response resets
                // resumeTime.
                isFirstTime = true;

                try {

                    if (isFirstTime) {
                        resumeTime = System.currentTimeMillis() / 1000;
                    }

                    loginResp = AntiAddiction.LoginResp.parseFrom(response.responseContent);

                    userType = loginResp.getUserType();


                    leftTime = loginResp.getLeftTime();
                    maxAmount = loginResp.getMaxAmount();
                    leftAmount = loginResp.getLeftAmount();

                    DLog.d("登录获得的数据: userType: " + userType + " leftTime: " + leftTime + " maxAmount: " + maxAmount +
                            " leftAmount: " + leftAmount);


                    // Resetting local spending makes getAmount and canPay count from the fresh
                    // leftAmount.
                    amount = 0;
                    // Keeps the timer delay non-negative, since Timer.schedule rejects a negative
                    // delay.
                    if (leftTime < 0) {
                        leftTime = 0;
                    }
                    if (listener != null) {
                        listener.loginSuccess();
                    }

                    if (!TextUtils.isEmpty(userType)) {
                        // User type "0" gets no timer, and an empty type skips this block too;
                        // every other type is timed.
                        if ("0".equals(userType)) {
                        } else {
                            mTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        DLog.d("剩余时间已到启动强制下线！！ ");
                                        listener.exit();
                                    }
                                }
                            };
                            // Each onResume logs in again, so the old timer is cancelled to keep
                            // only one pending exit task.
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            // For example, a leftTime of 90 calls exit after 90000 ms.
                            mTimer.schedule(mTimerTask, leftTime * 1000);
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.loginError();
                    }
                }

            }
        });
    }


    /**
     * 使用时长上报
     *
     * @param time
     */
    private void timeReport(int time) {

        DLog.d("使用时长上报timeReport！！ numTime= " + time);
        // userId comes from the last registration or from the cache in onResume.
        AntiAddiction.TimeReportReq timeReportReq = AntiAddiction.TimeReportReq.newBuilder().setUserID(userId).setTime(time).build();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-protobuff");
        HttpUtils.post(Constant.URL_TIMEREPORT, headers, timeReportReq.toByteArray(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) {
            }
        });

    }


    /**
     * 支付上报
     *
     * @param money
     */
    public void pay(int money) {

        // Every payment is counted locally, but only types other than "0" send a report.
        amount += money;

        // Before any login userType is empty, so no report is sent.
        if (!TextUtils.isEmpty(userType)) {
            if ("0".equals(userType)) {
            } else {
                payReport(money);

            }
        }
    }


    private void payReport(int money) {

        DLog.d("未成年人,开始支付数据上报...");

        AntiAddiction.PayReportReq payReportReq = AntiAddiction.PayReportReq.newBuilder().setUserID(userId).setPay(money).build();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-protobuff");
        HttpUtils.post(Constant.URL_PAYREPORT, headers, payReportReq.toByteArray(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) {

            }
        });

    }


    /**
     * 获取单次支付最大额度
     *
     * @return maxAmount
     */
    public int maxAmount() {


        // Stays -1 until a login response arrives.
        return maxAmount;
    }


    /**
     * 获取当月支付剩余额度
     *
     * @return (leftAmount - amount)
     */
    public int getAmount() {
        // Type "0" has no spending limit.
        if ("0".equals(userType)) {
            return Integer.MAX_VALUE;
        }
        // For example, leftAmount 500 and amount 120 give 380, while a leftAmount of 0 or -1 gives
        // 0. The result can go negative if amount exceeds leftAmount.
        if (leftAmount > 0) {
            return leftAmount - amount;
        } else {
            return 0;
        }
    }


    /**
     * 判断是否可以支付充值
     *
     * @param money 金额
     */
    public boolean canPay(int money) {

        if ("0".equals(userType)) {
            return true;
        } else {

            // For example, with maxAmount 100, leftAmount 300 and amount 250, a payment of 80
            // passes this check but fails the next, since 50 < 80. Before login maxAmount is -1,
            // so any positive amount is refused.
            if (money > maxAmount) {
                //超过最大额度
                return false;
            } else if ((leftAmount - amount) < money) {
                //没有足够支付额度
                return false;
            }
            return true;
        }
    }

    public boolean isReg() {
        // This local variable hides the field: the cache is read and the field is left unchanged.
        String userId = cacheUtils.getString("zenratra_user_id");
        if(userId != null && !TextUtils.isEmpty(userId)) {
            return true;
        }
        return false;
    }


    public void onResume() {

        // Reloads the id from the cache and logs in again, which schedules the exit timer with a
        // fresh leftTime.
        userId = cacheUtils.getString("zenratra_user_id");
        if(!TextUtils.isEmpty(userId)) {
            login(userId);
        }

        // Counting restarts here at once, and the login response arriving later resets it again.
        if (isFirstTime) {
            resumeTime = System.currentTimeMillis() / 1000;
        }

    }


    public void onPause() {
        if (!TextUtils.isEmpty(userType)) {
            if ("0".equals(userType)) {
            } else {
                if (mTimer != null) {
                    // Stops a forced exit from firing while the game is paused.
                    mTimer.cancel();
                }
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }

                // For example, a resume at 1000 s and a pause at 1600 s reports 600.
                leftTimeNum = (int) (System.currentTimeMillis() / 1000 - resumeTime);
                timeReport(leftTimeNum);
            }
        }

    }


}
