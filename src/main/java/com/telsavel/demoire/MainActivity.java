/*
 * Runs a photo clean-up screen: on first launch it shows a consent dialog, and once consent is on
 * record it builds the main views and loads a model on a background thread. A picture comes back
 * through onActivityResult, with request code 1 carrying a data Uri and request code 2 meaning the
 * camera wrote to the file at photoPath. Each path locks input and calls startProcessing, which
 * records memory figures and starts a worker thread. processIntent decodes and orients the bitmap,
 * turns portrait inputs to landscape for runStyleTransfer, turns both outputs back, scales them so
 * the long side is 1920 pixels and posts them to the image view. The bitmap fields and the rotated
 * flag are written by processIntent and read by the tasks it posts, so a run should finish before
 * the next one starts.
 */
package com.telsavel.demoire;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.BaseActivity;
import permissions.PermissionRequests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends BaseActivity {
    public ImageView imageView;
    /**
     * Starts as the decoded, upright input, and becomes a copy turned by 90 degrees when that
     * input is portrait, so it holds exactly what the model receives.
     */
    public Bitmap sourceBitmap = null;
    /**
     * The first model output, turned back to the input orientation and scaled to a 1920-pixel long
     * side before it is shown.
     */
    public Bitmap resultBitmap;
    /**
     * The second model output, rotated and scaled by the same rules as resultBitmap but using its
     * own dimensions.
     */
    public Bitmap secondaryResultBitmap;
    /**
     * The absolute path of the latest camera capture file; createImageFile sets it, and it
     * survives activity recreation through the saved-state bundle.
     */
    public String photoPath;
    /**
     * Cleared to null after each successful processIntent run.
     */
    public Uri pendingUri = null;

    public ModelHolder modelHolder;

    public Button bottomButton;
    public TextView watermarkView;

    public Switch vipSwitch;
    public GradientDrawable bottomButtonBackground;
    public CameraPermissionHelper permissionHelper;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * Set by processIntent when the input was portrait, so the outputs are turned by -90 degrees
     * to undo the 90-degree turn applied before the model.
     */
    public boolean rotated = false;
    /**
     * startProcessing resets this to false just before it starts a worker thread.
     */
    public boolean isProcessing = false;

    /**
     * Assigned only in initViews, so every method that logs through this field depends on
     * initViews having run first.
     */
    public AppLogger logger;

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Either shows the consent dialog or calls initViews, depending on the stored
     * "privacy_accepted" flag. The window is untouchable while this runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The camera may outlive this instance, so its capture file is restored here.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        // Initialize preferences
        preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // One editor is shared by the consent helper and initViews, and both write preferences
        // through it.
        editor = preferences.edit();

        // Blocks touches while the views and dialog are built. The clearFlags call at the end of
        // onCreate lifts this on both branches.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

        // Display privacy policy dialog if not accepted
        if (!preferences.getBoolean("privacy_accepted", false)) {
            // Create PolicyHelper to manage policies
            PolicyDialogHelper policyHelper = new PolicyDialogHelper(this, editor);

            // The same holder goes to both the accept listener and the reject listener.
            ModelHolder holder = new ModelHolder(this);

            // Build and display privacy policy dialog
            try {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(20, 20, 20, 20);
                ScrollView scrollView = new ScrollView(this);
                TextView textView = new TextView(this);
                textView.setTextSize(16);
                textView.setPadding(0, 0, 0, 20);
                scrollView.addView(textView);

                // Add privacy policy text
                TextView privacyText = new TextView(this);
                privacyText.setTextSize(13);
                privacyText.setText("欢迎您使用去摩尔纹App！我们非常重视您的个人信息和隐私保护。在您使用去摩尔纹服务之前，请仔细阅读以下协议，我们将按照您同意的条款使用您的个人信息，以便为您提供服务。如果您同意此政策，请点击\"同意\"并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");
                privacyText.setPadding(0, 40, 0, 10);

                // Add clickable policy links
                TextView policyLinksText = new TextView(this);
                policyLinksText.setTextSize(16);
                // The dialog is created before the links because every PolicyTextLoader needs a
                // reference to it. Because it is not cancelable, back presses and outside taps do
                // not close it.
                AlertDialog policyDialog = new AlertDialog.Builder(this)
                        .setTitle("《隐私政策》")
                        .setView(layout)
                        .setCancelable(false)
                        .create();
                // Load initial content (privacy policy) into textView
                String initialContent = policyHelper.loadHtmlAsset("privacy_policy.html");
                // When loadHtmlAsset returns null, a fallback message is shown instead of passing
                // null to Html.fromHtml.
                if (initialContent != null) {
                    textView.setText(Html.fromHtml(initialContent, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView.setText("无法加载隐私政策内容，请检查 assets 文件。");
                }

                // Add clickable links for the policies
                SpannableString links = new SpannableString("《隐私政策》 《儿童隐私保护声明》 《服务协议》");
                // Each loader gets the same text view and dialog plus an index of 0, 1 or 2, in
                // the order the three titles appear in links.
                policyHelper.addPolicyLink(links, "《隐私政策》", new PolicyTextLoader(policyHelper, textView, policyDialog, 0));
                policyHelper.addPolicyLink(links, "《儿童隐私保护声明》", new PolicyTextLoader(policyHelper, textView, policyDialog, 1));
                policyHelper.addPolicyLink(links, "《服务协议》", new PolicyTextLoader(policyHelper, textView, policyDialog, 2));

                policyLinksText.setText(links);
                // Clickable spans only react to taps when LinkMovementMethod is set on the
                // TextView.
                policyLinksText.setMovementMethod(LinkMovementMethod.getInstance());

                layout.addView(scrollView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                layout.addView(privacyText, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(policyLinksText, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // Set dialog buttons
                policyDialog.setButton(AlertDialog.BUTTON_POSITIVE, "同意", new PrivacyAcceptListener(policyHelper, policyDialog, holder));
                policyDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "拒绝", new DialogClickListener(2, policyHelper));

                policyDialog.show();
                Button btnReject = policyDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnReject.setOnClickListener(new ImageClickListener(policyHelper, 1, holder));
            } catch (Exception e) {
                // When building the dialog fails, the error is logged and a toast is shown, and
                // initViews is not called on this branch.
                AppLogger.getInstance(this).logError("E042: Failed to show privacy policy dialog", e);
                Toast.makeText(this, "无法显示隐私政策，请重试", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Initialize UI components
            initViews();
        }

        // Clear temporary flags
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    /**
     * createTempFile puts a random part between the prefix and the suffix, so each call makes a
     * new file. The path is kept in photoPath so the camera result with request code 2 can be read
     * back.
     */
    public final File createImageFile() throws IOException {
        File imageFile = File.createTempFile(
                "JPEG_tmp_",
                ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "demoire")

        );
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Opens the Uri twice, because decoding uses up the first stream and the EXIF reader needs its
     * own. Only ROTATE_90, ROTATE_180 and ROTATE_270 change the angle; any other orientation,
     * mirrored ones included, leaves it at 0. For example, a 4000x3000 image tagged ROTATE_90
     * comes back as 3000x4000. Errors are logged and rethrown.
     */
    public final Bitmap decodeUri(Uri uri) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bm;
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                bm = BitmapFactory.decodeStream(inputStream, null, options);
            }

            int rotationAngle = 0;
            try (InputStream exifInputStream = getContentResolver().openInputStream(uri)) {
                ExifInterface exifInterface = new ExifInterface(exifInputStream);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }
            } catch (IOException e) {
                // An unreadable EXIF block does not stop the decode; the image is simply used
                // without rotation.
                logger.logError("E024: Failed to read EXIF data", e);
            }

            // With an angle of 0 the matrix is the identity, and createBitmap returns an unrotated
            // bitmap of the same size.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return rotatedBitmap;
        } catch (Exception e) {
            logger.logError("E058: Failed to decode URI", e);
            throw e;
        }
    }

    /**
     * Starts the camera only when some activity can handle the capture intent, and it creates the
     * target file first. The FileProvider Uri lets the camera app write into this app's private
     * pictures folder. Request code 2 matches the branch of onActivityResult that reads photoPath.
     * Failures are only logged.
     */
    public final void dispatchTakePicture() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = createImageFile();
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2);
            }
        } catch (Exception e) {
            logger.logError("E022: Failed to dispatch take picture intent", e);
        }
    }

    /**
     * Calls super first so other request codes keep their default handling. A granted camera
     * permission goes straight to dispatchTakePicture; a denied one shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionRequests.REQUEST_CODE is the code this activity handles for the camera
        // permission. Other codes are left to the superclass.
        if (requestCode == PermissionRequests.REQUEST_CODE) {
            try {
                if (CameraPermissionHelper.handlePermissionResult(requestCode, grantResults)) {
                    dispatchTakePicture();
                } else {
                    Toast.makeText(this, "需要相机权限才能使用此功能", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.logError("E010: Failed to handle permission result", e);
            }
        }
    }

    /**
     * Builds the main screen. It must run before anything that uses logger, permissionHelper, the
     * views or modelHolder.
     */
    public final void initViews() {
        // Initialize logger
        logger = AppLogger.getInstance(this);
        logger.logDeviceInfo();

        // Copy support contact and user account to clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("WeChat ID", "客服微信：support_example \n 用户账号：" + logger.androidId + " \n 有问题请联系我");
        clipboard.setPrimaryClip(clip);

        // Update app usage count
        int currentCount = ++logger.countApp;
        // The counter is incremented on the logger's field and then saved under "count_app", so
        // the stored value and the in-memory value stay equal.
        editor.putInt("count_app", currentCount);
        editor.apply();

        // Initialize PermissionHelper
        permissionHelper = new CameraPermissionHelper(this);

        // Initialize bottom button
        bottomButton = findViewById(R.id.button_bottom);
        // The cast assumes the button's background is a GradientDrawable. The color #E5E9B4 is
        // also applied while an image is processing, and the failure path of onActivityResult
        // restores #70EDD8.
        bottomButtonBackground = (GradientDrawable) bottomButton.getBackground();
        bottomButtonBackground.setColor(Color.parseColor("#E5E9B4"));

        // Initialize settings button
        Button settingsButton = findViewById(R.id.button_settings);

        // Purchase confirmation dialog used by the image view
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The builder itself, not a built dialog, goes to the image view's listener, and its
        // buttons send codes 0 and 1 to DialogClickListener.
        builder.setTitle("提示");
        builder.setMessage("购买？");
        builder.setPositiveButton("确认", new DialogClickListener(0,this));
        builder.setNegativeButton("取消", new DialogClickListener(1,this));

        bottomButton.setOnClickListener(new MainClickListener(this,0));
        // The bottom button and the image view start out not clickable. In the code shown, only
        // the error path of onActivityResult turns the image view back on.
        bottomButton.setClickable(false);
        settingsButton.setOnClickListener(new MainClickListener(this,1));

        // Initialize image view
        imageView = findViewById(R.id.imageView);
        // MainClickListener codes on this screen are 0 for the bottom button, 1 for settings and 2
        // for the switch. Codes 3 to 6 are used by the settings sheet.
        imageView.setOnClickListener(new ImageClickListener(this,0,builder));
        imageView.setClickable(false);

        // Initialize VIP switch
        vipSwitch = findViewById(R.id.switch_button);
        // The switch is hidden, but its checked state and label still come from the stored
        // "Switch" preference.
        vipSwitch.setVisibility(View.GONE);
        vipSwitch.setChecked(preferences.getBoolean("Switch", false));
        vipSwitch.setText(vipSwitch.isChecked() ? "VIP" : "免费");
        vipSwitch.setOnClickListener(new MainClickListener(this,2));

        // Initialize watermark view
        watermarkView = findViewById(R.id.watermark);

        // Initialize the model in the background
        if (modelHolder == null) {
            // The null check keeps the model from being loaded more than once per activity
            // instance. The holder starts empty, and InitTask with code 0 runs on a new thread.
            modelHolder = new ModelHolder();
            new Thread(new InitTask(this,0)).start();
        }
    }

    public final void startProcessing(Intent data, String photoPath) {
        // Record memory state before running the model
        try {
            // Dividing by 1E06F converts bytes to decimal megabytes; for example, 3,500,000,000
            // bytes available logs as 3500.0 MB. Used heap is the total heap minus its free part.
            // A failure here is logged and does not stop processing.
            ActivityManager activityManager = (ActivityManager) logger.context.getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Runtime runtime = Runtime.getRuntime();
            logger.availableMb = memoryInfo.availMem / 1E06F;
            logger.totalMb = memoryInfo.totalMem / 1E06F;
            logger.isLowMemory = memoryInfo.lowMemory;
            float usedHeap = runtime.totalMemory() - runtime.freeMemory();
            float maxHeap = runtime.maxMemory();
            logger.usedHeapMb = usedHeap / 1E06F;
            logger.maxHeapMb = maxHeap / 1E06F;
            logger.log(String.format("Available Memory: %.1f MB, Total Memory: %.1f MB, Low Memory: %bHeap Memory: Used=%.1f MB, Max=%.1f MB",
                    logger.availableMb, logger.totalMb, logger.isLowMemory,
                    logger.usedHeapMb, logger.maxHeapMb));
        } catch (Exception e) {
            logger.logError("E026: Failed to log memory before AI", e);
        }
        isProcessing = false;
        // Hands data and photoPath to a ProcessIntentTask on a new thread, so the UI thread
        // returns at once.
        new Thread(new ProcessIntentTask(this, data, photoPath,1)).start();
    }

    /**
     * Takes one of two sources. A non-null data uses the intent's Uri through decodeUri; otherwise
     * the camera file at photoPath is decoded and turned by its EXIF angle. Any exception is
     * logged, and InitTask code 1 is posted to the UI thread.
     */
    public static void processIntent(MainActivity activity, Intent data, String photoPath) {
        try {
            Bitmap inputImage;
            if (data != null) {
                inputImage = activity.decodeUri(data.getData());
            } else {
                if (photoPath != null) {
                    activity.logger.log("Processing camera image: " + photoPath);
                }
                inputImage = BitmapFactory.decodeFile(photoPath);
                int rotationAngle = 0;
                try {
                    ExifInterface exifInterface = new ExifInterface(photoPath);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotationAngle = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotationAngle = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotationAngle = 270;
                            break;
                    }
                } catch (IOException e) {
                    AppLogger.getInstance(activity).logError("E050: Failed to get EXIF orientation", e);
                }
                inputImage = BitmapUtils.rotateBitmap(activity,inputImage, rotationAngle);
            }
            activity.sourceBitmap = inputImage;
            // The preview is posted with the upright input before sourceBitmap is replaced by its
            // landscape copy. inputImage still points at the upright bitmap afterwards.
            activity.imageView.post(new ShowPreviewTask(activity,inputImage));
            // The model works on landscape images
            if (activity.sourceBitmap.getWidth() < activity.sourceBitmap.getHeight()) {
                // A 3000x4000 input becomes 4000x3000 here. A square input counts as landscape and
                // is not turned.
                activity.sourceBitmap = BitmapUtils.rotateBitmap(activity,activity.sourceBitmap, 90);
                activity.rotated = true;
            } else {
                activity.rotated = false;
            }
            long startTime = System.currentTimeMillis();
            Pair<Bitmap, Bitmap> result = activity.runStyleTransfer(activity.sourceBitmap);
            long endTime = System.currentTimeMillis();
            // The measured time covers only runStyleTransfer, not decoding, rotation or scaling.
            activity.logger.timeModel = endTime - startTime;
            activity.logger.logMemoryUsage();
            // LoggerTask runs on the logger's executor with the upright input image, away from
            // this thread.
            activity.logger.executor.execute(new LoggerTask(activity.logger, inputImage, 1));
            if (activity.rotated) {
                activity.resultBitmap = BitmapUtils.rotateBitmap(activity,result.first, -90);
                activity.secondaryResultBitmap = BitmapUtils.rotateBitmap(activity,result.second, -90);
            } else {
                activity.resultBitmap = result.first;
                activity.secondaryResultBitmap = result.second;
            }

            // Scale the longer side to 1920 pixels
            if (activity.resultBitmap.getHeight() > activity.resultBitmap.getWidth()) {
                // Portrait example: a 3000x4000 result gets width (int)(1920.0 / 4000 * 3000) =
                // 1440, giving 1440x1920. Each output is scaled using its own dimensions.
                activity.resultBitmap = Bitmap.createScaledBitmap(activity.resultBitmap, (int) (1920.0 / activity.resultBitmap.getHeight() * activity.resultBitmap.getWidth()), 1920, false);
                activity.secondaryResultBitmap = Bitmap.createScaledBitmap(activity.secondaryResultBitmap, (int) (1920.0 / activity.secondaryResultBitmap.getHeight() * activity.secondaryResultBitmap.getWidth()), 1920, false);
            } else {
                // Landscape and square results get a width of 1920; for example, 4000x3000 becomes
                // 1920x1440 and 2000x2000 becomes 1920x1920.
                activity.resultBitmap = Bitmap.createScaledBitmap(activity.resultBitmap, 1920, (int) (1920.0 / activity.resultBitmap.getWidth() * activity.resultBitmap.getHeight()), false);
                activity.secondaryResultBitmap = Bitmap.createScaledBitmap(activity.secondaryResultBitmap, 1920, (int) (1920.0 / activity.secondaryResultBitmap.getWidth() * activity.secondaryResultBitmap.getHeight()), false);
            }

            activity.pendingUri = null;
            // The bitmaps are passed secondary first, then the main result, along with code 5;
            // post runs the task on the UI thread.
            activity.imageView.post(new task.ShowResultTask(activity, activity.secondaryResultBitmap, activity.resultBitmap,5));
        } catch (Exception e) {
            activity.logger.logError("E020: Failed to process image inference", e);
            activity.imageView.post(new InitTask(activity,1));
        }
    }

    /**
     * Passes two mutable ARGB_8888 copies of the source to m1, which returns an int status as
     * described below. Any exception is logged and rethrown, so the caller's catch block handles
     * it.
     */
    public final Pair<Bitmap, Bitmap> runStyleTransfer(Bitmap sourceBitmap) {
        try {
            Bitmap styledImage = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap rawImage = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            int result = modelHolder.model.m1(styledImage, rawImage, this, logger);
            logger.log("StyledImage Width: " + styledImage.getWidth() + ", Height: " + styledImage.getHeight());
            // A return of -1 throws, and 0 only logs. A return of 1 retries only when gpu is 1,
            // and a retry that does not return 0 throws. In every other case the first pair of
            // copies is returned.
            if (result == -1) {
                throw new RuntimeException("E057: StyleTransfer failed: invalid input");
            } else if (result == 0) {
                logger.log("StyleTransfer completed successfully");
            } else if (result == 1) {
                // Retry once without GPU
                if(logger.gpu==1){
                    // gpu is set to 0 before m0 is called, so a second result of 1 cannot
                    // trigger a third attempt.
                    logger.gpu = 0;
                    // m0 is called with 0 before the retry, and the retry gets fresh copies of the
                    // source instead of reusing the first pair.
                    modelHolder.model.m0(0,this,logger);
                    Bitmap retryStyledImage = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap retryRawImage = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (modelHolder.model.m1(retryStyledImage, retryRawImage, this, logger) != 0) {
                        throw new RuntimeException("StyleTransfer failed again without GPU");
                    }
                    return new Pair<>(retryStyledImage, retryRawImage);
                }
            }

            // The model's input width and height are recorded only on the first-attempt path,
            // because the retry path returns before reaching this line.
            int[] inputShape = modelHolder.model.m2();
            logger.inputWidth = inputShape[0];
            logger.inputHeight = inputShape[1];

            return new Pair<>(styledImage, rawImage);
        } catch (Exception e) {
            logger.logError("E021: Failed to run style transfer", e);
            throw e;
        }
    }

    /**
     * Opens a chooser to view the image, and the read and write grant flags let the chosen app
     * access the content Uri. The log line runs only when startActivity did not throw.
     */
    public final void openGallery(Uri photoURI) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(photoURI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "请选择一个应用"));
            logger.log("Opening gallery with URI: " + photoURI);
        } catch (Exception e) {
            logger.logError("E007: Failed to open gallery", e);
        }
    }

    /**
     * Both handled cases lock the screen and grey the bottom button before startProcessing. Code 1
     * needs a non-null data intent; code 2 depends on photoPath, which may have been restored in
     * onCreate. Other codes and cancelled results are ignored, and the catch block unlocks the UI.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
                imageView.setClickable(false);
                bottomButtonBackground.setColor(Color.parseColor("#E5E9B4"));
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
                startProcessing(data, null);
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                imageView.setClickable(false);
                bottomButtonBackground.setColor(Color.parseColor("#E5E9B4"));
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
                startProcessing(null, photoPath);
            }
        } catch (Exception e) {
            logger.logError("E011: Failed to handle activity result", e);
            imageView.setClickable(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            bottomButtonBackground.setColor(Color.parseColor("#70EDD8"));
        }
    }

    /**
     * Saving photoPath lets a camera result with request code 2 find its file even when the
     * activity is recreated while the camera is open.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /**
     * Only defers to the superclass; no worker thread is stopped here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    public final void showSettingsSheet() {
        // Create bottom sheet
        final sheet.BottomSheet dialog = new sheet.BottomSheet(this);
        // The sheet's view lookups require this layout to be set first.
        dialog.setContentView(R.layout.bottom_sheet_layout_setting);

        // Initialize buttons
        Button buttonPay = dialog.findViewById(R.id.button_pay);
        // The pay, contact and device-id buttons are used without null checks, so the layout must
        // contain them. The two sheet listeners receive the sheet along with codes 0 and 1.
        Button buttonWeixin = dialog.findViewById(R.id.button_weixin);
        Button buttonAndroidID = dialog.findViewById(R.id.button_androidID);
        TextView textViewPrivacy = dialog.findViewById(R.id.textView_privacy);
        TextView textViewService = dialog.findViewById(R.id.textView_service);
        TextView textViewChild = dialog.findViewById(R.id.textView_child);

        // Set button listeners
        buttonPay.setOnClickListener(new SheetClickListener(this,dialog,0));
        buttonWeixin.setOnClickListener(new SheetClickListener(this,dialog,1));
        buttonAndroidID.setOnClickListener(new MainClickListener(this,3));

        // Add clickable policy links
        if (textViewPrivacy != null) {
            // The three policy links are null-checked, so the layout may leave any of them out.
            // They map to MainClickListener codes 4, 5 and 6.
            textViewPrivacy.setOnClickListener(new MainClickListener(this,4));
        }
        if (textViewService != null) {
            textViewService.setOnClickListener(new MainClickListener(this,5));
        }
        if (textViewChild != null) {
            textViewChild.setOnClickListener(new MainClickListener(this,6));
        }

        // Show dialog
        dialog.show();
    }

}
