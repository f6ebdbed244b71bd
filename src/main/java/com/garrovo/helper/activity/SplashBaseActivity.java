/*
 * Base splash screen that starts a countdown in onCreate and, after splashDuration seconds, calls
 * the subclass's onCompleted and then finishes itself.
 */
package com.garrovo.helper.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SplashBaseActivity extends AppCompatActivity {

    /**
     * Read only when initTimer builds the timer, so setSplashDuration must run before onCreate to
     * take effect; 3 gives 3000 ms.
     */
    protected int splashDuration = 3; //second

    private CountDownTimer countDownTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTimer();
    }

    protected void initTimer(){
        // Ticks every second, but onTick does nothing; only onFinish matters.
        countDownTimer = new CountDownTimer(this.splashDuration * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // not to use
            }

            @Override
            public void onFinish() {
                // onCompleted runs before finish, so a subclass can start the next activity from
                // it.
                onCompleted();
                SplashBaseActivity.this.finish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the countdown ends opens nothing.
        countDownTimer.cancel();
        super.onDestroy();
    }

    public void setSplashDuration(int splashDuration) {
        this.splashDuration = splashDuration;
    }

    protected abstract void onCompleted();
}
