/*
 * Shows the splash screen and, when the network is available, waits two seconds and then sends the
 * user to the product list or to login, depending on whether the stored session for the current
 * email is still valid. With no network it shows a no-internet view whose retry button tries
 * again. showLoginView starts a circular hide animation on the splash image, then at once starts
 * the next activity and finishes this one.
 */
package com.sydetec.sydetec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;

import com.sydetec.model.SydeTecSession;

/**
 * Activity that hold splash view
 */
public class SplashActivity extends BaseActivity {

    /* UI Variables */
    private View mSplashStartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View mNoInternetView = findViewById(R.id.splash_view_noInternet);
        Button retryButton = findViewById(R.id.splash_button_retry);
        mSplashStartView = findViewById(R.id.splash_view_start);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline, retry does nothing and the no-internet view stays on
                // screen.
                if (isNetworkAvailable()) {
                    showLoginView();
                }
            }
        });

        if (isNetworkAvailable()) {
            // Delayed through the view's message queue by 2000 ms before routing.
            mSplashStartView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoginView();
                }
            }, 2000);
        } else {
            mNoInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show appropriate Login View
     */
    private void showLoginView() {
        circularAnimateOnSplashImage();
        // A stored current-user email means someone has logged in before; its session is then
        // checked.
        if (!TextUtils.isEmpty(sessionManager.getCurrentUserEmail())) {
            SydeTecSession session = databaseHelper.getSession(sessionManager.getCurrentUserEmail());
            // A session counts only if its validTill time in milliseconds is strictly later than
            // now, so a session ending exactly now goes to login.
            if (session != null && session.getValidTill().getTime() > System.currentTimeMillis()) {
                // Existing user with valid session cookie
                Intent intent = new Intent(SplashActivity.this, ProductListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish() takes the splash out of the back stack, so Back from the next screen
                // does not return here.
                finish();
            } else {
                // Existing user with undefined / invalid session token id
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } else {
            // New user
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Circular hide animation on the splash view
     */
    private void circularAnimateOnSplashImage() {
        // The centre point and half the diagonal; a 1080 by 1920 view gives cx 540, cy 960 and
        // finalRadius of about 1101.5, a circle wide enough to cover the corners, which then
        // shrinks to 0.
        int cx = (mSplashStartView.getWidth()) / 2;
        int cy = (mSplashStartView.getHeight()) / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        // A circular reveal cannot run on a view that is not attached to a window, so the
        // animation is skipped then.
        if (mSplashStartView.isAttachedToWindow()) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mSplashStartView, cx, cy, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Set invisible at the end so that the view stays hidden once the circle has
                    // shrunk to nothing.
                    mSplashStartView.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }
}
