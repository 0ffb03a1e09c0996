/*
 * Runs its own single test through JUnit from main. That test calls SystemProviders.register on
 * the application, builds MainActivity through full setup, and prints the title in brackets and
 * then every visible non-empty text under the content view.
 */
package com.letv.euitransfer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.euitransfer.stubs.SystemProviders;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its host would, under Robolectric: creates the application from its manifest,
 * registers the system stand-ins from stubs/, launches MainActivity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the test passed, and failure traces are printed before
        // exiting.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Registering before the activity is built means whatever MainActivity does during setup
        // already sees it.
        SystemProviders.register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("[" + activity.getTitle() + "]");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with all its children, so text inside hidden or
        // gone groups never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews, Buttons included as a subclass, print nothing, but groups still have
        // their children walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
