package com.mineza.tms.app.mobile.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, outside the normal test run: Robolectric plays Android, the host. It starts the
 * launcher activity, makes the web page's bridge call with -Dtoken, -DscanType and -DterminalCode,
 * and prints what the scanner screen shows. README has the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        System.out.println("MainActivity shows " + shadowOf(webView).getLastLoadedUrl());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((MainActivity) shadowOf(webView).getJavascriptInterface("Android")).openScanner(
                System.getProperty("token"), System.getProperty("scanType"), System.getProperty("terminalCode"));
        CameraPreviewActivity scanner = Robolectric.buildActivity(CameraPreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        System.out.println("CameraPreviewActivity shows:");
        print(scanner.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
