package com.mineza.tms.app.mobile.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.mineza.tms.app.mobile.driver.api.ApiResponse;
import com.mineza.tms.app.mobile.driver.api.ApiService;
import com.mineza.tms.app.mobile.driver.dto.BarcodeInfoDto;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Start of the app: shows the transport web app, whose page opens the scanner through the
 * "Android" JavaScript interface. The scanner hands its server jobs to this activity through the
 * static mContext, and the replies go back to the scanner through its own static mContext.
 */
public class MainActivity extends AppCompatActivity {

    public static Context mContext;

    private static final int CAMERA_REQUEST = 1;

    private final Gson gson = new Gson();
    private WebView webView;
    ApiService apiService;
    private String authToken;
    private Intent scanIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);

        String serverUrl = getString(R.string.server_url);
        apiService = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "Android");
        webView.loadUrl(serverUrl);
    }

    /**
     * Called by the web page: opens the scanner for the driver's token in the given scan type,
     * once the camera permission has been asked for.
     */
    @JavascriptInterface
    public void openScanner(String authToken, String scanType, String terminalCode) {
        runOnUiThread(() -> {
            this.authToken = authToken;
            scanIntent = new Intent(this, CameraPreviewActivity.class)
                    .putExtra("scanType", scanType)
                    .putExtra("terminalCode", terminalCode);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivity(scanIntent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            }
        });
    }

    /**
     * Without the permission the scanner opens all the same, for typed barcodes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST) {
            startActivity(scanIntent);
        }
    }

    public void webViewReload() {
        webView.reload();
    }

    public void getBarcodeInfo(String barcode) {
        send(apiService.getBarcodeInfo(authToken, barcode), 6, dto -> scanner().successBarcodeInfo(dto));
    }

    public void sendBarcodeResult(String barcode) {
        send(apiService.barcode(authToken, barcode), 2, dto -> scanner().successPickuped(dto));
    }

    public void sendChangeAssignDriver(String barcode) {
        send(apiService.changeDriver(authToken, barcode), 6, dto -> scanner().successBarcodeInfo(dto));
    }

    public void sendTrunkLoadResult(String barcode) {
        send(apiService.dpTrunkLoad(authToken, barcode), 8, dto -> scanner().successTrunkLoad(dto));
    }

    public void sendTerminalInResult(String barcode, String terminalCode) {
        send(apiService.terminalIn(authToken, barcode, terminalCode), 11, dto -> scanner().successTerminalIn(dto));
    }

    public void sendTerminalFinalInResult(String barcode) {
        send(apiService.terminalFinalIn(authToken, barcode), 11, dto -> scanner().successTerminalFinalIn(dto));
    }

    private interface OnBarcodeInfo {
        void accept(BarcodeInfoDto barcodeInfoDto);
    }

    private static CameraPreviewActivity scanner() {
        return (CameraPreviewActivity) CameraPreviewActivity.mContext;
    }

    /**
     * A 2xx body is a BarcodeInfoDto; an error body is an ApiResponse, whose message shows in red
     * on the scanner with the fail sound, as does the error of a call that got no answer.
     */
    private void send(Call<String> call, int failSound, OnBarcodeInfo onSuccess) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    onSuccess.accept(gson.fromJson(response.body(), BarcodeInfoDto.class));
                    return;
                }
                try {
                    fail(gson.fromJson(response.errorBody().string(), ApiResponse.class).getMessage(), failSound);
                } catch (IOException e) {
                    fail(e.toString(), failSound);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                fail(t.toString(), failSound);
            }
        });
    }

    private static void fail(String message, int failSound) {
        CameraPreviewActivity scanner = scanner();
        scanner.textView.setVisibility(View.VISIBLE);
        scanner.textView.setTextColor(Color.RED);
        scanner.textView.setText(message);
        scanner.playRingtone(failSound);
    }
}
