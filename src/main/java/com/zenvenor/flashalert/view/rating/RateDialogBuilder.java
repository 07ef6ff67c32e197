/*
 * The setters only store options and return the builder, and showAfter reads them all when it
 * builds the dialog, so they must be called first. The launch count lives in Pref_FlashAlerts
 * under rate_launch_count.
 */
package com.zenvenor.flashalert.view.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * A five-star rating dialog. A rating below the threshold goes to the feedback listener; one at or
 * above it goes to the rating listener and opens the app's store page.
 */
public class RateDialogBuilder {

    public interface OnFeedbackListener {
        void onFeedback(int rating);
    }

    public interface OnRatingListener {
        void onRating(int rating);
    }

    private final Context context;
    private String title;
    private String negativeButtonText;
    private boolean cancelable = true;
    /**
     * When true, showAfter neither counts nor waits.
     */
    private boolean forceShow;
    private int primaryColor;
    /**
     * Ratings with fewer stars than this go to feedback. With the default 0, every rating goes to
     * the rating listener and the store page.
     */
    private int threshold;
    private OnFeedbackListener feedbackListener;
    private OnRatingListener ratingListener;

    /**
     * The feedback address is the app's own: its feedback listener writes to it.
     */
    public RateDialogBuilder(Context context, String feedbackEmail) {
        this.context = context;
    }

    public RateDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RateDialogBuilder setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    public RateDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RateDialogBuilder setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
        return this;
    }

    public RateDialogBuilder setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public RateDialogBuilder setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public RateDialogBuilder setOnFeedbackListener(OnFeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
        return this;
    }

    public RateDialogBuilder setOnRatingListener(OnRatingListener ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    /**
     * A forced dialog shows at once. Otherwise each call counts a launch, and the dialog shows from
     * the given launch on.
     */
    public void showAfter(int launches) {
        if (!forceShow) {
            SharedPreferences prefs = context.getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE);
            // Example with showAfter(3): the first two calls store 1 and 2 and return. The third
            // stores 3 and shows the dialog, and so does every later call, as the count keeps
            // growing.
            int count = prefs.getInt("rate_launch_count", 0) + 1;
            prefs.edit().putInt("rate_launch_count", count).apply();
            if (count < launches) {
                return;
            }
        }
        RatingBar ratingBar = new RatingBar(context);
        // With whole steps from 0 to 5, Math.round below only turns the float into an int, e.g.
        // 4.0 into 4.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(primaryColor));
        FrameLayout frame = new FrameLayout(context);
        // The bar is wrapped in a frame so it can be centred at its own size.
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(frame)
                .setNegativeButton(negativeButtonText, null)
                .setCancelable(cancelable)
                .create();
        // The listener is attached after create() because it dismisses the dialog it belongs to.
        // The dialog closes before either listener runs.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            dialog.dismiss();
            int stars = Math.round(rating);
            // Example with threshold 4: 3 stars go to onFeedback, while 4 or 5 go to onRating and
            // then open the store page.
            if (stars < threshold) {
                feedbackListener.onFeedback(stars);
            } else {
                ratingListener.onRating(stars);
                // The page is chosen by this app's own package name.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        });
        dialog.show();
    }
}
