/*
 * Reads barcodes from the rear camera preview with the Firebase ML barcode detector, or from typed
 * text, and passes them to methods on the MainActivity instance held in MainActivity.mContext. The
 * intent extra "scanType" fixes one of four scan types for the activity's lifetime, and that type
 * decides which MainActivity call btn_pickup and auto-detection make. this_barcode is shared: both
 * the text watcher and the detector write it, and every button handler reads it. The public
 * success methods take a BarcodeInfoDto and then update the text views, play a sound, bump scanCnt
 * and append a row to the result list. The sound pool, views and adapter are all built in
 * onCreate, so none of these methods work before it runs, and playRingtone must not be used after
 * onDestroy.
 */
package com.mineza.tms.app.mobile.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mineza.tms.app.mobile.driver.dto.BarcodeInfoDto;
import com.mineza.tms.app.mobile.driver.utils.StringUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The three booleans come from the same "scanType" extra compared against three different strings,
 * so at most one is true; none true is the normal scan type, where the two NormalScanMode values
 * apply instead.
 */
public class CameraPreviewActivity extends AppCompatActivity implements Serializable {

    private Camera mCamera;
    private CameraView camView;
    private CustomPreviewCallback callback;
    private OverlayView overlay;
    /**
     * A value of -1 means the scale is not computed yet; fitOverlayRect computes it on the first
     * detection, after layout. If the overlay width is still 0 the scale stays 0, and the check
     * runs again on the next call.
     */
    private double overlayScale = -1.0D;
    private SoundPool soundPool;
    /**
     * sound1 to sound11 hold the sample ids returned by soundPool.load in onCreate;
     * playRingtone(n) plays soundN.
     */
    private int sound1;
    private int sound2;
    private int sound3;
    private int sound4;
    private int sound5;
    private int sound6;
    private int sound7;
    private int sound8;
    private int sound9;
    private int sound10;
    private int sound11;
    ListView listViewResult;
    TextView textTop;
    TextView textView;
    EditText editText;
    TextView textRoute;
    LinearLayout activeModeLayout;
    TextView textActiveScanMode;
    Button btnGetAssign;
    Button btnPreview;
    Button btnPickUp;
    SimpleAdapter resultListAdapter;
    /**
     * This list is the adapter's backing data, so it is changed in place and followed by
     * notifyDataSetChanged; each map has the keys barcode, resultText and resultType.
     */
    ArrayList<HashMap<String, String>> scanResults;

    boolean trunkLoad = false;  // POST상차
    boolean terminalIn = false;
    boolean terminalFinalIn = false;

    String terminalCode;    // 센터 입고/출고 시 인텐트로 전달됨

    /**
     * Holds the most recent barcode; the text watcher overwrites it on every edit and the detector
     * overwrites it for every detected barcode, so the last writer wins.
     */
    String this_barcode;
    /**
     * Holds the last barcode handled by onSuccess in an auto-dispatch mode; a detection equal to
     * it is not dispatched, so a code that stays in view across frames triggers once.
     */
    String pre_barcode = "";
    List<String> successBarcodes = new ArrayList<>();  // 중복 스캔 방지용


    /**
     * Set to this activity in onCreate; viewToast builds its toasts from it.
     */
    public static Context mContext;

    /**
     * Only in the normal scan type, an active mode makes camera detections trigger the matching
     * button action automatically; the description is shown in textActiveScanMode.
     */
    enum NormalScanMode {
        GET_ASSIGN("배차 가져오기"),
        DLV_START("배송출발");

        private final String description;

        NormalScanMode(final String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * null means no active mode: camera detections then only set this_barcode and draw the
     * overlay.
     */
    private NormalScanMode normalScanActiveMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String type = intent.getStringExtra("scanType");
        // This local shadows the field; the field is assigned only when the extra has text, and
        // otherwise stays null.
        String terminalCode = intent.getStringExtra("terminalCode");

        if (StringUtils.hasText(type)) {
            if ("TrunkLoad".equals(type)) {
                trunkLoad = true;
            }
            if ("TerminalIn".equals(type)) {
                terminalIn = true;
            }
            if ("TerminalFinalIn".equals(type)) {
                terminalFinalIn = true;
            }
        }

        if (StringUtils.hasText(terminalCode)) {
            this.terminalCode = terminalCode;
        }

        mContext = this;

        // requestWindowFeature has to come before setContentView, which is why the window setup
        // comes before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_camera_preview);

        listViewResult = findViewById(R.id.listResult);
        textTop = findViewById(R.id.text_top);
        textView = findViewById(R.id.text_info);
        textRoute = findViewById(R.id.text_route);
        activeModeLayout = findViewById(R.id.active_mode_layout);
        textActiveScanMode = findViewById(R.id.active_scan_mode);

        btnPreview = findViewById(R.id.btn_preview);
        btnPickUp = findViewById(R.id.btn_pickup);
        btnGetAssign = findViewById(R.id.btn_get_assign);

        // Only one of these three labels can apply, because at most one flag is set.
        if (trunkLoad) {
            btnPickUp.setText("POST상차");
        }

        if (terminalIn) {
            btnPickUp.setText("센터입고");
        }

        if (terminalFinalIn) {
            btnPickUp.setText("센터출고");
        }

        // In the non-normal types the get-assign button and mode display stay hidden;
        // resetVisibility and the close button check the same flags, so they never show them
        // again.
        if (trunkLoad || terminalIn || terminalFinalIn) {
            btnGetAssign.setVisibility(View.INVISIBLE);
            activeModeLayout.setVisibility(View.INVISIBLE);
            textActiveScanMode.setVisibility(View.INVISIBLE);
        }

        // normalScanActiveMode is still null here, so the label starts as the "none" text.
        setActiveScanModeTxt();

        editText = findViewById(R.id.text_input);

        // Shows the result list over the preview and hides the other widgets; the close button
        // handler below restores the preview and buttons.
        textTop.setOnClickListener(v -> {
            if (scanResults.size() == 0) {
                viewToast("스캔된 바코드가 없습니다.", Toast.LENGTH_SHORT);
            } else {
                viewToast("스캔된 내역을 조회합니다.", Toast.LENGTH_SHORT);
                listViewResult.setVisibility(View.VISIBLE);
                listViewResult.bringToFront();
                findViewById(R.id.frm_preview).setVisibility(View.INVISIBLE);
                findViewById(R.id.button_layout).setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                editText.setVisibility(View.INVISIBLE);
                textRoute.setVisibility(View.INVISIBLE);
                activeModeLayout.setVisibility(View.INVISIBLE);
                textActiveScanMode.setVisibility(View.INVISIBLE);
            }
        });

        btnPreview.setOnClickListener(v -> {
            btnPreviewClick();
        });

        // btn_pickup is one button whose action depends on the scan type; the volume-down key
        // reaches the same branch through performClick.
        btnPickUp.setOnClickListener(v -> {

            if (trunkLoad) {
                btnTrunkLoadClick();
            } else if (terminalIn) {
                btnTerminalInClick();
            } else if (terminalFinalIn) {
                btnTerminalFinalInClick();
            } else {
                btnPickUpClick();
            }

        });

        btnGetAssign.setOnClickListener(v -> {
            btnGetAssignClick();
        });

        // When there is no back camera, or it fails to open, no preview, overlay or detector is
        // created; barcodes can then only come from typed text, and onDestroy skips closing the
        // detector.
        if ((mCamera = getCameraInstance()) != null) {
            overlay   = new OverlayView(this);
            // 1280 and 720 become the width and height in the NV21 metadata attached to every
            // frame passed to the detector.
            callback = new CustomPreviewCallback(1280,720);
            // For every detected barcode, the overlay draws its bounding box scaled to view
            // coordinates, labelled with the raw value.
            callback.setBarcodeDetectedListener(barcode -> {
                this.overlay.setOverlay(fitOverlayRect(barcode.getBoundingBox()), barcode.getRawValue());
                this.overlay.invalidate();
            });

            camView = new CameraView(this, mCamera);
            camView.setPreviewCallback(callback);
            FrameLayout frm = findViewById(R.id.frm_preview);
            frm.addView(camView);
            frm.addView(overlay);
        }

        // SoundPool.Builder only exists from API 21; older devices use the constructor instead.
        // Both allow at most 6 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(6)
                    .build();
        } else {
            this.soundPool = new SoundPool(6, AudioManager.STREAM_NOTIFICATION, 0);
        }
        // load is asynchronous, so a sound played before its sample finishes loading may not be
        // heard.
        this.sound1 = this.soundPool.load(mContext, R.raw.success, 1);
        this.sound2 = this.soundPool.load(mContext, R.raw.pickuped_fail, 1);
        this.sound3 = this.soundPool.load(mContext, R.raw.pickuped, 1);
        this.sound4 = this.soundPool.load(mContext, R.raw.you, 1);
        this.sound5 = this.soundPool.load(mContext, R.raw.info_success, 1);
        this.sound6 = this.soundPool.load(mContext, R.raw.info_fail, 1);
        this.sound7 = this.soundPool.load(mContext, R.raw.trunk_load, 1);
        this.sound8 = this.soundPool.load(mContext, R.raw.trunk_load_fail, 1);
        this.sound9 = this.soundPool.load(mContext, R.raw.pickup_start, 1);
        this.sound10 = this.soundPool.load(mContext, R.raw.terminal_in, 1);
        this.sound11 = this.soundPool.load(mContext, R.raw.terminal_in_fail, 1);

        // The close button has two roles: while the list is shown it returns to the scanning view,
        // and otherwise it ends the activity.
        findViewById(R.id.btn_barcode_close).setOnClickListener( v -> {
            if (listViewResult.getVisibility() == View.VISIBLE) {
                listViewResult.setVisibility(View.INVISIBLE);
                findViewById(R.id.frm_preview).setVisibility(View.VISIBLE);
                findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                if (!trunkLoad && !terminalIn && !terminalFinalIn) {

                    activeModeLayout.setVisibility(View.VISIBLE);
                    textActiveScanMode.setVisibility(View.VISIBLE);
                }

            } else {
                viewToast("바코드 스캔 종료", Toast.LENGTH_SHORT);
                finish();
            }
        });

        // This list is created after the textTop listener that reads its size; that is fine
        // because clicks can only arrive after onCreate returns.
        this.scanResults = new ArrayList<>();

        this.resultListAdapter = new SimpleAdapter(this, this.scanResults, android.R.layout.simple_list_item_2,
                new String[]{"resultText", "resultType"}, new int[]{android.R.id.text1, android.R.id.text2}) {
            // Each row shows resultText in white at 18sp and the timestamp in resultType in light
            // gray.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = view.findViewById(android.R.id.text1);

                text1.setTextSize(18.0f);
                text1.setTextColor(Color.WHITE);
                TextView text2 = view.findViewById(android.R.id.text2);
                text2.setTextColor(Color.LTGRAY);
                return view;
            }
        };


        listViewResult.setAdapter(this.resultListAdapter);

        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each keystroke replaces this_barcode with the whole field text, so typing overrides
            // any earlier camera detection until the next one.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                this_barcode = s.toString();

            }
        });

    }

    /**
     * Clears the previous result display before each dispatch. In the normal type it also shows
     * the mode controls again, which the list view may have hidden.
     */
    private void resetVisibility() {
        textRoute.setVisibility(View.INVISIBLE);
        textRoute.setText("");
        textView.setVisibility(View.INVISIBLE);
        textView.setText("");
        if (!trunkLoad && !terminalIn && !terminalFinalIn) {
            btnGetAssign.setVisibility(View.VISIBLE);
            activeModeLayout.setVisibility(View.VISIBLE);
            textActiveScanMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Volume-up runs this as well; it asks MainActivity for barcode info. With no barcode it
     * vibrates for 500 ms and shows a toast.
     */
    public void btnPreviewClick() {
        resetVisibility();
        if (StringUtils.hasText(this_barcode)) {
            ((MainActivity)MainActivity.mContext).getBarcodeInfo(this_barcode);
        } else {
            ((Vibrator)this.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
            viewToast("스캔된 바코드가 없습니다.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * With no barcode, this toggles DLV_START: null becomes DLV_START, DLV_START becomes null, and
     * GET_ASSIGN becomes DLV_START. With a barcode it sends the barcode and leaves DLV_START
     * active.
     */
    public void btnPickUpClick() {
        resetVisibility();
        if (!StringUtils.hasText(this_barcode)) {
            normalScanActiveMode = (normalScanActiveMode == NormalScanMode.DLV_START) ? null : NormalScanMode.DLV_START;
        } else {
            ((MainActivity)MainActivity.mContext).sendBarcodeResult(this_barcode);
            normalScanActiveMode = NormalScanMode.DLV_START;
        }
        setActiveScanModeTxt();
    }

    /**
     * With no barcode it shows a toast and vibrates for 500 ms; otherwise it sends this_barcode.
     * The terminal handlers below follow the same pattern.
     */
    public void btnTrunkLoadClick() {
        resetVisibility();
        if (StringUtils.hasText(this_barcode)) {
            ((MainActivity)MainActivity.mContext).sendTrunkLoadResult(this_barcode);
        } else {
            viewToast("스캔된 바코드가 없습니다.", Toast.LENGTH_SHORT);
            ((Vibrator)this.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
        }
    }

    /**
     * terminalCode is passed as it came from the intent, which means null when the extra was
     * missing or empty.
     */
    public void btnTerminalInClick() {
        resetVisibility();
        if (StringUtils.hasText(this_barcode)) {
            ((MainActivity)MainActivity.mContext).sendTerminalInResult(this_barcode, terminalCode);
        } else {
            viewToast("스캔된 바코드가 없습니다.", Toast.LENGTH_SHORT);
            ((Vibrator)this.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
        }
    }

    public void btnTerminalFinalInClick() {
        resetVisibility();
        if (StringUtils.hasText(this_barcode)) {
            ((MainActivity)MainActivity.mContext).sendTerminalFinalInResult(this_barcode);
        } else {
            viewToast("스캔된 바코드가 없습니다.", Toast.LENGTH_SHORT);
            ((Vibrator)this.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
        }
    }


    /**
     * This mirrors btnPickUpClick for GET_ASSIGN: an empty press toggles the mode, and a press
     * with a barcode sends it and keeps the mode active.
     */
    public void btnGetAssignClick() {
        resetVisibility();
        if (!StringUtils.hasText(this_barcode)) {
            normalScanActiveMode = (normalScanActiveMode == NormalScanMode.GET_ASSIGN) ? null : NormalScanMode.GET_ASSIGN;
        } else {
            // 배차 가져오기 - 바코드 스캔시 해당 기사로 배차 이전
            ((MainActivity)MainActivity.mContext).sendChangeAssignDriver(this_barcode);
            normalScanActiveMode = NormalScanMode.GET_ASSIGN;
        }
        setActiveScanModeTxt();
    }

    /**
     * Shows the toast centered on the screen, using the static context.
     */
    public void viewToast(String comment, int showTime) {

        Toast toast = Toast.makeText(CameraPreviewActivity.mContext, comment, showTime);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * The camera and then the barcode detector are released before super.onDestroy and the sound
     * pool after it. soundPool is nulled, so it must not be played after this point.
     */
    @Override
    protected void onDestroy() {
        // Exceptions from releasing the camera or closing the detector are printed and then
        // ignored, so super.onDestroy and the sound pool release still run.
        try {
            if (this.mCamera != null) {
                this.mCamera.release();
                this.callback.detector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        this.soundPool.release();
        this.soundPool = null;
        ((MainActivity)MainActivity.mContext).webViewReload();
    }

    /**
     * Picks the first camera facing back. It returns null when there is none, and also when
     * Camera.open throws, because the exception is caught and mCamera stays null.
     */
    public static Camera getCameraInstance() {
        int cnt = Camera.getNumberOfCameras();
        Camera mCamera = null;
        int rearIdx = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int i = 0;
        while (i < cnt) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                i++;
            } else {
                rearIdx = i;
                break;
            }
        }
        if (rearIdx == -1) {
            return null;
        }
        try {
            mCamera = Camera.open(rearIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCamera;
    }

    /**
     * The preview is portrait and the frames are sent with rotation 1 (90 degrees), so the frame
     * height runs across the screen width. The ratio of overlay width to preview height scales
     * both axes. Example: an overlay 1080 wide with a preview height of 720 gives 1.5, so left=100
     * maps to 150.
     */
    private Rect fitOverlayRect(Rect rect) {
        if (this.overlayScale <= 0.0d) {
            Camera.Size previewSize = this.camView.getPreviewSize();
            this.overlayScale = (double) this.overlay.getWidth() / previewSize.height;
        }
        return new Rect((int) (rect.left * this.overlayScale),
                (int) (rect.top * this.overlayScale),
                (int) (rect.right * this.overlayScale),
                (int) (rect.bottom * this.overlayScale));
    }

    /**
     * The route order is shown only when it is positive. The trunk-load message is used in the
     * TrunkLoad and TerminalIn types, and the barcode message in the others. In the normal type, a
     * false getScanningDriver shows red text with sound 4; every other case gets white text with
     * sound 5.
     */
    public void successBarcodeInfo(BarcodeInfoDto barcodeInfoDto) {
        if (barcodeInfoDto.getRouteOrd() > 0) {
            textRoute.setVisibility(View.VISIBLE);
            textRoute.setText(String.valueOf(barcodeInfoDto.getRouteOrd()));
            textRoute.clearAnimation();
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(!trunkLoad && !terminalIn ? barcodeInfoDto.getBarcodeMessage() : barcodeInfoDto.getTrunkLoadMessage());
        textView.clearAnimation();

        if (!barcodeInfoDto.getScanningDriver() && !trunkLoad && !terminalIn && !terminalFinalIn) {
            textView.setTextColor(Color.RED);
            playRingtone(4);
        } else {
            playRingtone(5);
            textView.setTextColor(Color.WHITE);
        }
    }

    public void successPickuped(BarcodeInfoDto barcodeInfoDto) {
        // PICK_UP orders play sound 9; all other order types play sound 3.
        playRingtone("PICK_UP".equals(barcodeInfoDto.getOrderType()) ? 9 : 3);
        if (barcodeInfoDto.getRouteOrd() > 0) {
            textRoute.setVisibility(View.VISIBLE);
            textRoute.setText(String.valueOf(barcodeInfoDto.getRouteOrd()));
            textRoute.clearAnimation();
        }
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(barcodeInfoDto.getBarcodeMessage());
        textView.clearAnimation();

        // The toast shows this_barcode, not a value from the dto, with a label picked by order
        // type.
        viewToast (this_barcode + " [" + ("PICK_UP".equals(barcodeInfoDto.getOrderType()) ? "픽업출발" : "배송출발") + "] 되었습니다", Toast.LENGTH_LONG);

        scanCnt ++;
        textTop.setText("운송장스캔(" + scanCnt+ ")");

        createResultItem(barcodeInfoDto);
    }

    /**
     * One counter is shared by the four success methods and nothing in this class resets it;
     * clearResult leaves it as it is.
     */
    int scanCnt = 0;

    /**
     * Shows the trunk-load message and plays sound 7, then counts the scan and adds a list row.
     */
    public void successTrunkLoad(BarcodeInfoDto barcodeInfoDto) {
        playRingtone(7);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(barcodeInfoDto.getTrunkLoadMessage());
        textView.clearAnimation();

        viewToast (this_barcode + " [POST상차] 되었습니다.", Toast.LENGTH_LONG);

        scanCnt ++;
        textTop.setText("POST상차(" + scanCnt+ ")");

        createResultItem(barcodeInfoDto);
    }

    /**
     * This sets no text, so textView keeps whatever resetVisibility left, which is empty after a
     * dispatch from this screen.
     */
    public void successTerminalIn(BarcodeInfoDto barcodeInfoDto) {
        playRingtone(10);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.VISIBLE);
        textView.clearAnimation();

        viewToast (this_barcode + " [센터입고] 되었습니다.", Toast.LENGTH_LONG);

        scanCnt ++;
        textTop.setText("센터입고 입고(" + scanCnt+ ")");

        createResultItem(barcodeInfoDto);
    }

    /**
     * Rebuilds the label from the current mode; the handlers that change normalScanActiveMode call
     * this afterwards.
     */
    private void setActiveScanModeTxt() {
        String mode = normalScanActiveMode == null ? "활성 모드: " + "없음" : "활성 모드: " + normalScanActiveMode.getDescription();
        textActiveScanMode.setText(mode);
    }

    /**
     * This uses the same sound 10 as successTerminalIn; only the toast and counter labels differ.
     */
    public void successTerminalFinalIn(BarcodeInfoDto barcodeInfoDto) {
        playRingtone(10);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.VISIBLE);
        textView.clearAnimation();

        viewToast (this_barcode + " [센터출고] 되었습니다.", Toast.LENGTH_LONG);

        scanCnt ++;
        textTop.setText("센터출고(" + scanCnt+ ")");

        createResultItem(barcodeInfoDto);
    }

    /**
     * Any number outside 1 to 11 does nothing. Each sound plays at full left and right volume,
     * priority 0, no loop and normal rate.
     */
    public void playRingtone(int ringtone) {
        if (ringtone == 1) {
            this.soundPool.play(this.sound1, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 2) {
            this.soundPool.play(this.sound2, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 3) {
            this.soundPool.play(this.sound3, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 4) {
            this.soundPool.play(this.sound4, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 5) {
            this.soundPool.play(this.sound5, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 6) {
            this.soundPool.play(this.sound6, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 7) {
            this.soundPool.play(this.sound7, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 8) {
            this.soundPool.play(this.sound8, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 9) {
            this.soundPool.play(this.sound9, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 10) {
            this.soundPool.play(this.sound10, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (ringtone == 11) {
            this.soundPool.play(this.sound11, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * The bracketed label is the terminal code in both terminal types, getLogisPostName in
     * TrunkLoad, and getFinishArea3 otherwise. Example: this_barcode "A1" with terminalCode "T9"
     * gives "A1[T9]". The timestamp uses the device's default time zone.
     */
    public void createResultItem(BarcodeInfoDto barcodeInfoDto) {

        HashMap<String, String> map = new HashMap<>();
        map.put("barcode", this_barcode);
        if (terminalIn || terminalFinalIn) {
            map.put ("resultText", this_barcode+ "[" + terminalCode +"]");
        } else {
            map.put ("resultText", this_barcode+ "["+(trunkLoad ? barcodeInfoDto.getLogisPostName() : barcodeInfoDto.getFinishArea3())+"]");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        map.put("resultType", dateFormat.format(new Date()));
        this.scanResults.add(map);
        this.resultListAdapter.notifyDataSetChanged();
    }

    /**
     * This empties only the displayed list; scanCnt, successBarcodes and pre_barcode are kept.
     */
    public void clearResult() {
        this.scanResults.clear();
        this.resultListAdapter.notifyDataSetChanged();
    }


    /**
     * Receives each camera preview frame, wraps it as an NV21 FirebaseVisionImage and starts an
     * asynchronous detection; the same object then receives the success or failure result.
     */
    private class CustomPreviewCallback implements Camera.PreviewCallback, OnSuccessListener<List<FirebaseVisionBarcode>>, OnFailureListener {
        private OnBarcodeListener mBarcodeDetectedListener = null;
        private int mImageHeight;
        private int mImageWidth;
        private FirebaseVisionBarcodeDetectorOptions options;
        private FirebaseVisionBarcodeDetector detector;
        private FirebaseVisionImageMetadata metadata;

        public void setBarcodeDetectedListener(OnBarcodeListener onBarcodeListener) {
            this.mBarcodeDetectedListener = onBarcodeListener;
        }

        CustomPreviewCallback(int imageWidth, int imageHeight) {
            this.mImageWidth = imageWidth;
            this.mImageHeight = imageHeight;
            // Only Code 128, EAN-13 and ITF barcodes are detected; other formats are ignored.
            this.options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                    .setBarcodeFormats(
                            FirebaseVisionBarcode.FORMAT_CODE_128,
                            FirebaseVisionBarcode.FORMAT_EAN_13,
                            FirebaseVisionBarcode.FORMAT_ITF
                    )
                    .build();
            this.detector = FirebaseVision.getInstance().getVisionBarcodeDetector(this.options);
            // The metadata is built once and reused for every frame. Rotation 1 means 90 degrees,
            // which matches the portrait orientation set in onCreate.
            this.metadata = new FirebaseVisionImageMetadata.Builder().setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21).setWidth(this.mImageWidth).setHeight(this.mImageHeight).setRotation(1).build();

        }

        /**
         * Each frame starts its own detection task, so results may arrive for several frames
         * showing the same barcode. A frame that cannot be wrapped is logged and dropped.
         */
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(data, this.metadata);
                this.detector.detectInImage(image)
                        .addOnSuccessListener(this).addOnFailureListener(this);
            } catch (Exception e) {
                Log.d("CameraView", "parse error");
            }
        }

        /**
         * Example with auto-dispatch on and frames reading A, A, B, A: the first A is dispatched,
         * the second is skipped because it equals pre_barcode, B is dispatched, and the last A is
         * skipped because it is already in successBarcodes.
         */
        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
            for (FirebaseVisionBarcode barcode : barcodes) {
                // This is written for every detection, even with no mode active, so a later manual
                // button press uses the last detected code.
                this_barcode = barcode.getRawValue();

                // Auto-dispatch runs in any non-normal type, or in the normal type while a mode is
                // active.
                if (trunkLoad || terminalIn || terminalFinalIn || normalScanActiveMode == NormalScanMode.GET_ASSIGN || normalScanActiveMode == NormalScanMode.DLV_START ) {

                    if (!pre_barcode.equals(this_barcode)) {

                        if (!successBarcodes.contains(this_barcode)) {
                            successBarcodes.add(this_barcode);

                            // The flag checks here follow a different order from the btn_pickup
                            // listener, but only one flag can be set, so the chosen handler is the
                            // same.
                            if (trunkLoad) {
                                btnTrunkLoadClick();
                            } else if (terminalFinalIn) {
                                btnTerminalFinalInClick();
                            } else if (terminalIn) {
                                btnTerminalInClick();
                            } else {

                                if (normalScanActiveMode == NormalScanMode.GET_ASSIGN) {
                                    btnGetAssignClick();
                                } else if (normalScanActiveMode == NormalScanMode.DLV_START) {
                                    btnPickUpClick();
                                }

                            }
                        }
                    }
                    // This updates only while auto-dispatch is on; without a mode, pre_barcode
                    // keeps its earlier value.
                    pre_barcode = this_barcode;

                }
                // The overlay listener is set in onCreate before any frames arrive, and it draws
                // every barcode whatever the mode.
                mBarcodeDetectedListener.onBarcodeDetected(barcode);
            }
        }

        /**
         * Failed detections are only logged, and the next frame starts a new attempt.
         */
        public void onFailure(Exception e) {
            Log.d("onFailure", "바코드인식실패");
        }
    }

    /**
     * Callback used by CustomPreviewCallback.onSuccess to pass each detected barcode to the
     * overlay drawing code set in onCreate.
     */
    private interface OnBarcodeListener {
        void onBarcodeDetected(FirebaseVisionBarcode firebaseVisionBarcode);
    }

    /**
     * Only the volume keys are consumed: volume up calls preview, and volume down does what
     * btn_pickup does in the current scan type. Other keys, back among them, go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                btnPreviewClick();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                btnPickUp.performClick();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
