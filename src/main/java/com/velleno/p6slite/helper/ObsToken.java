/*
 * Fetches a login token on a worker thread and hands it to a callback on the given Handler's
 * thread. A 10-second fallback hands over ObsOkhttpManager's current token if the fetch has not
 * reported by then. Without a handler, no result is delivered.
 */
package com.velleno.p6slite.helper;

import android.os.Handler;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;

public class ObsToken {

    private Handler mHandler;

    public ObsToken(Handler handler){
        this.mHandler = handler;
    }

    public interface ObsTokenCallback{
        void onResult(String token);
    }


    public void getToken(ObsTokenCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {

                if(null != mHandler) {
                    // Posted before the blocking fetch so the 10 s countdown runs during it;
                    // whichever runnable runs first removes every pending callback and message on
                    // this handler, including the other one.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.removeCallbacksAndMessages(null);
                            callback.onResult(ObsOkhttpManager.token);
                        }
                    },10000);
                }

                // Blocks the worker thread on the login request, which is why this runs off the
                // handler's thread.
                final String token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);


                if(callback != null && null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(token);
                            mHandler.removeCallbacksAndMessages(null);
                        }
                    });
                }

            }
        }).start();
    }
}
