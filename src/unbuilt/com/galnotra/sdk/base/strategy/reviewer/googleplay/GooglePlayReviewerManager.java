/*
 * Shows the Google Play in-app review prompt when invoked with "appReviewer" and an Activity. It
 * broadcasts a close event once the prompt ends or cannot be shown. The review request starts on
 * the shared executor: a successful request launches the flow, and both the flow's completion and
 * a failed request send the same broadcast. Other method names fall through to the base manager.
 */
package com.galnotra.sdk.base.strategy.reviewer.googleplay;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

public class GooglePlayReviewerManager extends BaseManager {
	/**
	 * Assigned anew on each request inside the executor task, and read by launchReviewFlow, which
	 * runs only after that assignment.
	 */
	private ReviewManager reviewManager;

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public Object invoke(String methodName, Object... params) {
		// Only the first parameter is used, and it is cast directly, so a non-Activity value
		// throws ClassCastException.
		if ("appReviewer".equals(methodName) && params.length > 0) {
			Activity activity = (Activity) params[0];
			if (activity != null) {
				appReviewer(activity);
			} else {
				LLog.d("GooglePlayReviewerManager", "activity is null");
			}
			return null;
		}

		return super.invoke(methodName, params);
	}

	private void appReviewer(final Activity activity) {
		// This catch covers only the hand-off to the executor; exceptions thrown later inside run
		// or the listeners do not reach it.
		try {
			ThreadManager.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					reviewManager = ReviewManagerFactory.create(activity);
					Task<ReviewInfo> request = reviewManager.requestReviewFlow();
					request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
						@Override
						public void onComplete(Task<ReviewInfo> task) {
							if (task.isSuccessful()) {
								// We got the ReviewInfo object
								ReviewInfo reviewInfo = task.getResult();
								LLog.d("GooglePlayReviewerHelper", "task >>> " + reviewInfo.toString());
								launchReviewFlow(activity, reviewInfo);
							} else {
								// The request failed; notify that the reviewer is closed
								sendCloseCallback(activity);
							}
						}
					});
				}
			});

		} catch (Exception e) {
			sendCloseCallback(activity);
			LLog.e("GooglePlayReviewerHelper", " >>> " + e.toString());
		}

	}

	private void launchReviewFlow(final Activity activity, ReviewInfo reviewInfo) {
		Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
		// onComplete does not inspect the task, so the close broadcast goes out on every
		// completion of the launched flow.
		flow.addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				sendCloseCallback(activity);
				LLog.d("GooglePlayReviewerHelper", "launchReviewFlow >>> onComplete");
			}
		});
	}

	private void sendCloseCallback(Activity activity) {
		// The action comes from the application context, and the fixed type extra marks this as
		// the reviewer-closed event for receivers.
		Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(activity.getApplicationContext()));
		intent.putExtra("type", 34);
		activity.sendBroadcast(intent);
	}

}
