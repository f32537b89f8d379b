/*
 * Singleton that polls a cart's payment result on a Timer. start replaces any running poll. The
 * timer task sends one GET per tick, and the shared innerHttpListener decides whether to retry,
 * report the result, or stop and send the user to login. The querying flag, shared by the task and
 * the listener, keeps at most one request outstanding; a tick that arrives while it is true does
 * nothing. A response is passed on only if the task that sent it is still the current task.
 */
package com.priberix.outergopos;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.outergopos.bean.pay.PaymentResultVo;
import com.priberix.outergopos.net.listener.ObjectHttpListener;
import com.priberix.outergopos.util.GHttpUtil;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.ToastUitls;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付结果探查task
 */
public class QueryPayResultTask {
    private Timer timer;

    /**
     * Written by start and stop, and read in the response callbacks to compare against the task
     * that sent the request.
     */
    private volatile TimerTask task;
    /**
     * Set when a request goes out. onError and a non-login onFail clear it, so the next tick
     * retries. onSuccess leaves it true, so no further request is sent until stop or start.
     */
    private boolean querying = false;

    public static final String RE_LOGIN_CODE = "0001";

    /**
     * 探查结果监听
     */
    private PayResultListener payResultListener;

    private static QueryPayResultTask queryPayResultTask = new QueryPayResultTask();

    public static QueryPayResultTask getInstance() {
        return queryPayResultTask;
    }

    private QueryPayResultTask() {
    }

    public void setPayResultListener(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * 启动支付结果探查
     *
     * @param cartId 购物车ID
     */
    public synchronized void start(String cartId, PayResultListener payResultListener) {
        setPayResultListener(payResultListener);
        L.d("开始支付反查：" + cartId);
        // stop cancels and nulls both timer and task, so both null checks below pass. Each start
        // therefore gets a fresh Timer, which matters because a cancelled Timer cannot schedule
        // again.
        stop();
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new QueryPayResultTimerTask(cartId);
            // The first tick runs 10 s after start and then every 5 s. For example, a start at t=0
            // gives ticks at 10, 15 and 20 s, and any tick that finds a request outstanding is
            // skipped.
            timer.schedule(task, 10000, 5000);
        }
    }

    /**
     * 停止支付结果探查
     */
    public void stop() {
        // Clearing querying lets a new start poll even if a request is in flight. That request's
        // reply is then dropped, because task no longer matches.
        querying = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        L.d("支付反查停止");
    }

    /**
     * 定时任务
     */
    public class QueryPayResultTimerTask extends TimerTask {
        private String cartId;

        public QueryPayResultTimerTask(String cartId) {
            this.cartId = cartId;
        }

        @Override
        public void run() {
            if (!querying) {
                querying = true;
                try {
                    if (cartId != null) {
                        L.d("支付反查中：" + cartId);
                        // Captured so each callback can check whether this task is still current.
                        // After stop or a new start the reply is ignored and the new poll's state
                        // is left alone.
                        final QueryPayResultTimerTask current = this;
                        GHttpUtil.get("cart/pay/result?cartId=" + cartId, new ObjectHttpListener<PaymentResultVo>() {
                            @Override
                            public void onError(String errorCode, String tips) {
                                if (task == current) {
                                    innerHttpListener.onError(errorCode, tips);
                                }
                            }

                            @Override
                            public void onSuccess(PaymentResultVo paymentResultVo) {
                                if (task == current) {
                                    innerHttpListener.onSuccess(paymentResultVo);
                                }
                            }

                            @Override
                            public void onFail(String errorCode, String tips) {
                                if (task == current) {
                                    innerHttpListener.onFail(errorCode, tips);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    L.d("反查支付查询结果发生异常" + e.getMessage());
                    //网络错误
                    innerHttpListener.onError("-1", e.getMessage());
                    return;
                }
            } else {
                //querying值为true时，表示此次查询未完成
            }
        }
    }

    private ObjectHttpListener<PaymentResultVo> innerHttpListener = new ObjectHttpListener<PaymentResultVo>() {
        @Override
        public void onError(String errorCode, String tips) {
            querying = false;
            L.d("【" + errorCode + "】" + tips);//网络错误
            //重新开始探查
        }

        @Override
        public void onSuccess(PaymentResultVo paymentResultVo) {
            //支付成功
            L.d("支付成功了");
            // The listener is replaced on every start. If it is null, the result is only logged.
            if (payResultListener != null) {
                payResultListener.onPayResult(paymentResultVo);
            }
        }

        @Override
        public void onFail(String errorCode, String tips) {
            L.d("【" + errorCode + "】" + tips);
            //返回状态码为0001，去返回登录页
            if (RE_LOGIN_CODE.equals(errorCode)) {
                //跳转到登录页
                GANavigator.getInstance().forward("app://OSLoginPage?@animate=fadein&@jump=true");
                ToastUitls.showShortToast("请重新登录");
                // stop clears querying, cancels the timer and drops the task, so no more ticks
                // run.
                stop();
            } else {
                querying = false;
            }
        }
    };

    /**
     * 支付结果回调接口
     */
    public interface PayResultListener {
        void onPayResult(PaymentResultVo paymentResultVo);
    }
}
