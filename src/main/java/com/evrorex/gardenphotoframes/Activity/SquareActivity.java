/*
 * Builds a square photo composition: the user places a photo in photoView, picks a frame image for
 * backgroundImage, adds sticker and text StickerViews to stickerLayer, then renders stickerLayer
 * to a JPEG and opens ShareActivity with it. Button taps arrive in onClick, which toggles the two
 * grid panels, starts TextActivity, or opens a dialog whose choices go through
 * checkPermissionsThen to the camera or gallery. Results return in onActivityResult under request
 * codes 1 (camera), 2 (gallery) and 3 (text). The unlock button saves directly when no rewarded ad
 * is held, and otherwise routes through the ad callbacks before saveAndShare. The static views and
 * screen sizes are assigned in onCreate and are read by resetStickers and both adapters, so
 * onCreate must run before either is used.
 */
package com.evrorex.gardenphotoframes.Activity;

import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.LoadAdError;
import ads.OnUserEarnedRewardListener;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.gardenphotoframes.R;
import com.evrorex.gardenphotoframes.Utility.PhotoSortrView;
import com.bumptech.glide.Glide;

import model.StickerItem;

import fragment.AdDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.AppConfig;
import common.StickerView;

public class SquareActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SquareActivity";

    /**
     * Holds the action waiting for a permission answer. onRequestPermissionsResult runs it and
     * clears it only when every result is granted. After a denial it stays stored until the next
     * request replaces it.
     */
    private Runnable pendingPermissionAction;
    /**
     * Last decoded photo from the camera or gallery, which onActivityResult hands to
     * photoView.loadImage.
     */
    private Bitmap pendingBitmap;
    /**
     * onClick tells these buttons apart by comparing the view reference.
     */
    RelativeLayout topBar, addPhotoButton, frameButton, textButton, stickerButton, unlockButton;
    /**
     * Static so that the static resetStickers and the inner adapters can reach them. They point at
     * the views of the instance whose onCreate ran most recently.
     */
    public static RelativeLayout stickerLayer, stickerPanel,framePanel;

    PhotoSortrView photoView;

    RecyclerView stickerList;
    StickerAdapter stickerAdapter;

    RecyclerView frameList;
    FrameAdapter frameAdapter;


    ImageView backgroundImage;
    /**
     * Display size in pixels, read in onCreate. Width sets the square stickerLayer (width by
     * width), the grid cell sizes, the dialog widths and the photo decode target.
     */
    public static int screenWidth, screenHeight;
    /**
     * Sticker resources shown in the three-column sticker grid. An adapter position indexes
     * straight into this array, which has 59 entries.
     */
    int[] stickerResIds = new int[]{
            R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6,
            R.drawable.frame_7, R.drawable.frame_8, R.drawable.frame_9,
            R.drawable.frame_10, R.drawable.frame_11, R.drawable.frame_12,
            R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15,
            R.drawable.frame_16, R.drawable.frame_17, R.drawable.frame_18,
            R.drawable.frame_19, R.drawable.frame_20, R.drawable.frame_21,
            R.drawable.frame_22, R.drawable.frame_23, R.drawable.frame_24,
            R.drawable.frame_25, R.drawable.frame_26, R.drawable.frame_27,
            R.drawable.frame_28, R.drawable.frame_29, R.drawable.frame_30,
            R.drawable.frame_31, R.drawable.frame_32, R.drawable.frame_33,
            R.drawable.frame_34, R.drawable.frame_35, R.drawable.frame_36,
            R.drawable.frame_37, R.drawable.frame_38, R.drawable.frame_39,
            R.drawable.frame_40, R.drawable.frame_41, R.drawable.frame_42,
            R.drawable.frame_43, R.drawable.frame_44, R.drawable.frame_45,
            R.drawable.frame_46, R.drawable.frame_47, R.drawable.frame_48,
            R.drawable.frame_49, R.drawable.frame_50, R.drawable.frame_51,
            R.drawable.frame_52, R.drawable.frame_53, R.drawable.frame_54,
            R.drawable.frame_55, R.drawable.frame_56, R.drawable.frame_57,
            R.drawable.frame_58, R.drawable.frame_59
    };
    /**
     * StickerItem list from loadFrameItems that backs the frame grid.
     */
    List frameItems;
    /**
     * Next id given to a new StickerView. It starts at 0 and rises by one for each sticker or text
     * added.
     */
    int viewIdCounter = 0;
    /**
     * These flags mirror the panels' visibility so that frameButton and stickerButton can toggle
     * their panel. Every path that hides a panel also clears its flag.
     */
    boolean framePanelVisible = false, stickerPanelVisible = false;
    /**
     * Target of the camera capture, or the URI the gallery returned. It is saved in
     * onSaveInstanceState so a camera result that arrives after recreation still finds it.
     */
    private Uri imageUri;
    /**
     * Null when no ad has loaded, a load failed, ads are disabled, or the last ad was shown. A
     * null value makes unlock save without an ad.
     */
    private rewarded.RewardedInterstitialAd rewardedAd;
    /**
     * Shows AdDialogFragment with the ad's reward amount and type. Starting the ad calls
     * showRewardAd. A skip only logs, so nothing is saved on that path.
     */
    private void showRewardedInterstitial(int rewardAmount, String rewardType) {
        // Create the dialog fragment instance.
        AdDialogFragment dialogFragment = AdDialogFragment.newInstance(rewardAmount, rewardType);

        // Pass an ad listener for when the ad starts.
        dialogFragment.setCallback(
                new AdDialogFragment.Callback() {
                    @Override
                    public void onAdStart() {
                        Log.d(TAG, "The rewarded interstitial ad is starting.");
                        showRewardAd();
                    }
                    @Override
                    public void onAdSkipped() {
                        Log.d(TAG, "The rewarded interstitial ad was skipped before it starts.");
                    }
                });

        // Show the dialog.
        dialogFragment.show(getSupportFragmentManager(), "AdDialogFragment");
    }
    /**
     * Set by the reward listener during the ad; the dismiss callback reads it and clears it.
     */
    boolean rewardEarned;
    /**
     * Starts an asynchronous load only while no ad is held. The callbacks later store the loaded
     * ad or leave the field null, so the field stays null until the load completes.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            rewarded.RewardedInterstitialAd.load(
                    this,
                    getString(R.string.admob_rewarded_interstitial_ad_unit_id),
                    adRequest,
                    new rewarded.RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Leaving rewardedAd null means the next unlock tap saves straight
                            // away.
                            Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull rewarded.RewardedInterstitialAd ad) {
                            Log.d(TAG, "onAdLoaded");
                            rewardedAd = ad;
                        }
                    });
        }
    }
    /**
     * Only the camera permission is checked here; the media permission was requested earlier
     * through checkPermissionsThen. Builds the destination URI, then starts the capture under
     * request code 1, and onActivityResult reads the image back from imageUri.
     */
    private void launchCamera() {
        // 1) Check camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this,"Camera permission is required",Toast.LENGTH_SHORT).show();
            return;
        }

        // 2) Create imageUri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Use MediaStore for public pictures directory
            ContentValues values = new ContentValues();
            // The millisecond timestamp keeps each capture's display name distinct.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Stores the capture under a MyApp folder inside the shared Pictures collection.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp");

            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else {
            // Save in app-specific external directory
            File photoFile;
            try {
                // Before Android 10 the capture goes to an app-specific file exposed through
                // FileProvider.
                photoFile = createImageFile();
                // The authority must match a FileProvider declared for this package with the
                // .provider suffix, or getUriForFile throws.
                imageUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", photoFile);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to create image file", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 3) Start camera intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to imageUri and returns no image data
        // in the result, which is why onActivityResult reads imageUri rather than data.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Lets the camera app write to a URI that this app owns.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, 1);
    }
    /**
     * Opens the image picker under request code 2. The chosen image's URI comes back in the
     * result's data.
     */
    private void launchGalleryPicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, 2);
    }

    /**
     * Codes 1 and 2 decode a photo and replace whatever photoView showed. Code 3 turns returned
     * text into a sticker. Any other code only reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            try {
                if (requestCode == 1) { // Camera
                    if (imageUri == null) {
                        Toast.makeText(this, "Image capture failed or canceled", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The decode target is half the screen width in both dimensions. For a 1080 px
                    // screen that is 540 by 540, and calculateInSampleSize picks the power-of-two
                    // reduction.
                    pendingBitmap = decodeSampledBitmap(imageUri,screenWidth/2, screenWidth/2);

                } else if (requestCode == 2) { // Gallery
                    if (data == null || data.getData() == null) {
                        Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picked URI replaces imageUri, so the gallery image is read from the same
                    // field the camera uses.
                    imageUri = data.getData();
                    pendingBitmap = decodeSampledBitmap(imageUri, screenWidth/2, screenWidth/2);
                }
                // The previous photo is unloaded first, so only one photo is shown at a time. The
                // new one is laid out in a screenWidth square.
                photoView.unloadImages();
                photoView.loadImage(this,pendingBitmap,screenWidth,screenWidth);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && imageUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A cancelled capture leaves the empty entry that launchCamera inserted, so it is removed.
            getContentResolver().delete(imageUri, null, null);
        }

        // TextActivity returns its text under the key TADA. An empty string adds nothing, and the
        // comparison ignores case.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String text = data.getExtras().getString("TADA");
            if (!text.equalsIgnoreCase("")) {
                // Text is rasterised with the colour and typeface currently held in AppConfig.
                Bitmap textBitmap = renderTextBitmap(text, AppConfig.textColor,AppConfig.textTypeface);
                // Deselects every existing sticker and hides both panels before the new sticker is
                // added on top.
                resetStickers();
                // Text stickers start at a third of the screen width square; picture stickers
                // start at half.
                StickerView stickerView = new StickerView(getApplicationContext(), textBitmap, screenWidth/3, screenWidth/3);
                stickerLayer.addView(stickerView);
                stickerView.setId(viewIdCounter++);
                // Clicking any sticker runs resetStickers, deselecting all stickers and closing
                // both panels.
                stickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetStickers();
                    }
                });
            }
        }

    }



    /**
     * Finishes immediately, even while a panel is open.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Opening a panel always hides the other one, and the photo and text actions hide both, so at
     * most one panel is visible at a time.
     */
    @Override
    public void onClick(View v) {
        if (v == addPhotoButton) {
            framePanelVisible = false;
            stickerPanelVisible = false;
            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            // Built anew on each tap. setCancelable(false) means only layoutClose or a successful
            // choice closes it.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.pop_photo_select);

            RelativeLayout layoutBox1 = dialog.findViewById(R.id.layoutTest);
            // Width is five sixths of the screen. For a 1080 px width that is 1080 - 180 = 900 px.
            layoutBox1.getLayoutParams().width = screenWidth - (screenWidth / 6);
            layoutBox1.getLayoutParams().height = screenHeight / 2;

            RelativeLayout layoutBox2 = dialog.findViewById(R.id.layoutBox2);
            layoutBox2.getLayoutParams().width = screenWidth - (screenWidth / 6);
            layoutBox2.getLayoutParams().height = screenHeight / 10;

            RelativeLayout layoutClose = dialog.findViewById(R.id.layoutClose);
            layoutClose.getLayoutParams().width = screenHeight / 12;
            layoutClose.getLayoutParams().height = screenHeight / 12;
            layoutClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            RelativeLayout layoutParent = dialog.findViewById(R.id.layoutOptions);
            layoutParent.getLayoutParams().width = screenWidth - (screenWidth / 6);
            // The options area takes half the screen height minus the tenth used by layoutBox2. On
            // a 2400 px screen that is 1200 - 240 = 960 px.
            layoutParent.getLayoutParams().height = (screenHeight / 2) - (screenHeight / 10);

            // The camera asks for the camera and media read permissions, and the gallery only for
            // media read. The dialog is dismissed inside the action, so it stays open when
            // permission is denied.
            dialog.findViewById(R.id.layoutTakePhoto).setOnClickListener(v1 -> {
                        checkPermissionsThen(true, () -> {
                            dialog.dismiss();
                            launchCamera();
                        });
                    });

            dialog.findViewById(R.id.layoutGallery).setOnClickListener(v12 -> {
                        checkPermissionsThen(false, () -> {
                            dialog.dismiss();
                            launchGalleryPicker();
                        });
                    });

            dialog.show();

        } else if (v == frameButton) {
            stickerPanelVisible = false;
            stickerPanel.setVisibility(View.GONE);
            if (framePanelVisible) {
                framePanel.setVisibility(View.GONE);
                framePanelVisible = false;
            }else {
                framePanel.setVisibility(View.VISIBLE);
                framePanelVisible = true;
            }
        } else if (v == textButton) {
            stickerPanelVisible = false;
            framePanelVisible = false;
            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            Intent intent = new Intent(this, TextActivity.class);
            startActivityForResult(intent ,3);
        } else if (v == stickerButton) {
            framePanelVisible = false;
            framePanel.setVisibility(View.GONE);
            if (stickerPanelVisible) {
                stickerPanel.setVisibility(View.GONE);
                stickerPanelVisible = false;
            }else {
                stickerPanel.setVisibility(View.VISIBLE);
                stickerPanelVisible = true;
            }
        } else if (v == unlockButton) {
            // With no ad loaded, which includes the case where ads are disabled, the image is
            // saved at once.
            if (rewardedAd == null) {
                saveAndShare();
                return;
            }
            // The reward amount and type are read from the loaded ad only so the dialog can show
            // them.
            reward.RewardItem rewardItem = rewardedAd.getRewardItem();
            int rewardAmount = rewardItem.getAmount();
            String rewardType = rewardItem.getType();
            Log.d(TAG, "The rewarded interstitial ad is ready.");
            showRewardedInterstitial(rewardAmount, rewardType);
        }
    }
    /**
     * Registers the full-screen callbacks, then shows the ad. A dismissal after a reward saves the
     * image and loads the next ad. A dismissal without a reward only loads the next ad. If the ad
     * fails to show, the image is saved anyway.
     */
    private void showRewardAd(){
        if (rewardedAd == null) {
            Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
            saveAndShare();
            return;
        }
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (rewardEarned) {
                            rewardEarned = false;
                            rewardedAd = null;
                            loadRewardedAd();
                            Log.d(TAG, "onAdDismissedFullScreenContent");
                            saveAndShare();
                        }else {
                            rewardedAd = null;
                            // Reload the next ad right away
                            loadRewardedAd();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull ads.AdError adError) {
                        Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        rewardedAd = null;
                        saveAndShare();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }
                });
        // The reward callback only sets rewardEarned, and the dismiss handler above reads it. So
        // the reward has to arrive before the ad is dismissed for the image to be saved, and each
        // reward is used up by that save.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull reward.RewardItem rewardItem) {
                Log.d(TAG, "The user earned the reward." + rewardItem);
                rewardEarned = true;
            }
        });
    }
    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For a 4000x3000 image with a 540x540 request: halves 2000 and 1500 pass at 1 and 2, giving
     * 4; at 4 the halves are 500 and 375, which fail, so 4 is returned and the decoded image is
     * 1000x750.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the request in both dimensions decodes at full size with a
        // sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    /**
     * Runs the action at once when every needed permission is already granted, or before Android 6
     * where none are asked at runtime. Otherwise it stores the action and requests only the
     * missing permissions under code 100.
     */
    private void checkPermissionsThen(boolean needsCamera, @NonNull Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Prepare the list of permissions you need
            List<String> required = new ArrayList<>();
            if (needsCamera) {
                required.add(Manifest.permission.CAMERA);
            }
            // Android 13 and later split media access, so the required permission depends on the
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ uses READ_MEDIA_IMAGES for gallery
                required.add(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                required.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Check which permissions are missing
            List<String> missing = new ArrayList<>();
            for (String permission : required) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }

            if (!missing.isEmpty()) {
                // Only one action can wait for the permission result; a second request before the
                // answer replaces the first. Camera and gallery both ask for the media read
                // permission, and the camera also for the camera.
                pendingPermissionAction = action;
                requestPermissions(missing.toArray(new String[0]), 100);
            } else {
                // Already granted
                action.run();
            }
        } else {
            // Pre-M, permissions are granted at install time
            action.run();
        }
    }

    /**
     * Names the file by the current time to the second, inside the app-specific external folder
     * Captured. Only launchCamera uses it, and only before Android 10.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = new File(getExternalFilesDir("Captured"), "");
        // Creates the folder on first use; new File does not create anything on disk.
        if (!storageDir.exists()) storageDir.mkdirs();
        return new File(storageDir, imageFileName);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with the
     * computed sample size. The stream is opened again because the first pass has already consumed
     * it.
     */
    private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) throws IOException {
        InputStream input = getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        // inJustDecodeBounds left outWidth and outHeight filled without allocating pixels, and the
        // sample size is computed from them.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        input = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }
    /**
     * Captures stickerLayer as it is drawn on screen and writes it as a quality-100 JPEG to the
     * app-specific SavedImages folder, named by millisecond time. It then passes a FileProvider
     * URI string to ShareActivity with read access granted.
     */
    private void saveAndShare() {
        stickerLayer.setDrawingCacheEnabled(true);
        // The cached bitmap belongs to the view and is destroyed when the cache is disabled on the
        // next line, so a mutable ARGB_8888 copy is taken first.
        Bitmap bitmap = stickerLayer.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
        stickerLayer.setDrawingCacheEnabled(false);
        if (bitmap != null) {
            File myDir = new File(getExternalFilesDir("SavedImages"), "");
            if (!myDir.exists()) myDir.mkdirs();
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File(myDir, fileName);
            // try-with-resources closes the stream on both the success and the failure paths.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Compress the bitmap and write to the file
                // compress reports a failed write, such as a full storage, only by its result.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException("The image could not be written");
                }
                fos.flush();

                // Get a content URI for the file using FileProvider
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        file);

                Intent intent = new Intent(this, ShareActivity.class);
                // The URI travels as a string extra; FLAG_GRANT_READ_URI_PERMISSION lets
                // ShareActivity open the file.
                intent.putExtra("imageUri", photoURI.toString());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The screen size must be read before any view is sized, and frameItems must be loaded before
     * FrameAdapter is created from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        // The camera may outlive this instance, so its output URI is carried over.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // When ads are disabled, rewardedAd stays null and unlock saves directly.
        if (AppConfig.canShowAds(this)) {
            loadRewardedAd();
        } else {
            rewardedAd = null;
        }

        frameItems = loadFrameItems();

        topBar = findViewById(R.id.topBar);
        topBar.getLayoutParams().width = screenWidth;
        topBar.getLayoutParams().height = screenHeight / 9;

        stickerLayer = findViewById(R.id.layoutTest);
        // The composition area is a square as wide as the screen, which is also the size of the
        // saved image.
        stickerLayer.getLayoutParams().width = screenWidth;
        stickerLayer.getLayoutParams().height = screenWidth;

        photoView = findViewById(R.id.photoView);

        backgroundImage = findViewById(R.id.backgroundImage);
        // selectedFrame must be a valid index into frameImages, or this throws before the
        // rest of the layout is set up.
        Glide.with(getApplicationContext()).load(AppConfig.frameImages[AppConfig.selectedFrame]).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(backgroundImage);

        addPhotoButton = findViewById(R.id.layoutImageAddPhoto);
        addPhotoButton.setOnClickListener(this);

        frameButton = findViewById(R.id.layoutImageFrames);
        frameButton.setOnClickListener(this);

        textButton = findViewById(R.id.layoutImageText);
        textButton.setOnClickListener(this);

        stickerButton = findViewById(R.id.layoutImageSticker);
        stickerButton.setOnClickListener(this);

        unlockButton = findViewById(R.id.layoutImageUnlock);
        unlockButton.setOnClickListener(this);

        stickerPanel = findViewById(R.id.layoutStickers);
        stickerPanel.setVisibility(View.GONE);

        stickerList = findViewById(R.id.listFrames);
        // The sticker grid has three columns to match the third-of-width cells set in bindSticker.
        GridLayoutManager mLayoutStickerManager = new GridLayoutManager(getApplicationContext(),3);
        mLayoutStickerManager.setOrientation(RecyclerView.VERTICAL);
        stickerList.setLayoutManager(mLayoutStickerManager);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerResIds);
        stickerList.setAdapter(stickerAdapter);

        framePanel = findViewById(R.id.layoutList);
        framePanel.setVisibility(View.GONE);

        frameList = findViewById(R.id.listStickers);
        // The frame grid has two columns to match the half-width cells set in bindFrame.
        GridLayoutManager mLayoutFrameManager = new GridLayoutManager(getApplicationContext(),2);
        mLayoutFrameManager.setOrientation(RecyclerView.VERTICAL);
        frameList.setLayoutManager(mLayoutFrameManager);
        frameList.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(), frameItems);
        frameList.setAdapter(frameAdapter);

    }

    /**
     * Hides both panels and calls deselect on every StickerView child of stickerLayer, skipping
     * other children. It is static and relies on views assigned in onCreate. It does not clear the
     * visibility flags.
     */
    public static void resetStickers() {
        framePanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            if (stickerLayer.getChildAt(i) instanceof StickerView) {
                ((StickerView) stickerLayer.getChildAt(i)).deselect();
            }
        }
    }
    /**
     * Draws the text on a transparent bitmap sized to the measured text. For example, with a text
     * width of 300, an ascent of -74 and a descent of 20, the baseline is 74, the height is 94,
     * and the bitmap is 350 by 124.
     */
    public Bitmap renderTextBitmap(String text, int textColor, Typeface typeface) {
        // Paint setup
        Paint paint = new Paint();
        float textSize = 80; // adjust this or compute from view size
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        // A one-pixel black shadow offset by one pixel keeps light text visible on light
        // backgrounds.
        paint.setShadowLayer(1, 1, 1, Color.BLACK);
        paint.setAntiAlias(true);

        // Measure text
        float baseline = -paint.ascent(); // Y coordinate for baseline
        float width = paint.measureText(text);
        float height = baseline + paint.descent();

        // Add padding
        int padding = 25;
        // Adds 25 px of padding on each side to the width, and 30 px to the height.
        int bitmapWidth = (int) (width + padding * 2);
        int bitmapHeight = (int) (height + 30);

        // Create transparent bitmap
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw text
        canvas.drawText(text, 0, baseline, paint);

        return bitmap;
    }

    /**
     * Stores imageUri so that onCreate can restore it if the activity is recreated while the
     * camera is open.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the images held by photoView when the activity is destroyed.
        photoView.unloadImages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The d-pad centre key goes to photoView and is consumed; other keys follow default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoView.onCenterKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 belongs to checkPermissionsThen. The action runs only when no result is a
        // denial, and it is cleared after it runs so that it runs once.
        if (requestCode == 100) {
            boolean allGranted = true;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted && pendingPermissionAction != null) {
                pendingPermissionAction.run();
                pendingPermissionAction = null;
            } else {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * List order is grid order; position in the frame grid indexes straight into this list.
     */
    private List loadFrameItems() {
        // Twenty frames in a fixed order. Each StickerItem gets the drawable id and 0 as its
        // second argument.
        List frames = new ArrayList<>();

        frames.add(new StickerItem(R.drawable.fram_0001, 0));
        frames.add(new StickerItem(R.drawable.fram_0002, 0));
        frames.add(new StickerItem(R.drawable.fram_0003, 0));
        frames.add(new StickerItem(R.drawable.fram_0004, 0));
        frames.add(new StickerItem(R.drawable.fram_0005, 0));
        frames.add(new StickerItem(R.drawable.fram_0006, 0));
        frames.add(new StickerItem(R.drawable.fram_0007, 0));
        frames.add(new StickerItem(R.drawable.fram_0008, 0));
        frames.add(new StickerItem(R.drawable.fram_0009, 0));
        frames.add(new StickerItem(R.drawable.fram_0011, 0));
        frames.add(new StickerItem(R.drawable.fram_0012, 0));
        frames.add(new StickerItem(R.drawable.fram_0013, 0));
        frames.add(new StickerItem(R.drawable.fram_0014, 0));
        frames.add(new StickerItem(R.drawable.fram_0015, 0));
        frames.add(new StickerItem(R.drawable.fram_0016, 0));
        frames.add(new StickerItem(R.drawable.fram_0017, 0));
        frames.add(new StickerItem(R.drawable.fram_0018, 0));
        frames.add(new StickerItem(R.drawable.fram_0019, 0));
        frames.add(new StickerItem(R.drawable.fram_0021, 0));
        frames.add(new StickerItem(R.drawable.fram_0023, 0));

        return frames;
    }

    /**
     * Feeds the three-column sticker grid from an int array of drawable ids. A tap decodes the
     * full resource and adds it to stickerLayer as a new StickerView.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        Context context;
        int[] stickerIds;

        public StickerAdapter(Context context, int[] stickerIds) {
            this.context = context;
            this.stickerIds = stickerIds;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            RelativeLayout container;

            public StickerViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.layoutParent);
                imageView = itemView.findViewById(R.id.frame);
            }
        }

        /**
         * Sets each cell to a third of the screen width square. The click listener captures the
         * bound position, so it reads the entry for that cell.
         */
        public void bindSticker(StickerViewHolder holder, final int position) {
            holder.container.getLayoutParams().width = screenWidth / 3;
            holder.container.getLayoutParams().height = screenWidth / 3;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext())
                    .load(stickerIds[position])
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full sticker resource is decoded on each tap and added as a new sticker
                    // half the screen width across. Each tap adds another sticker on top.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), stickerIds[position]);
                    // Existing stickers are deselected before the new one is added on top of them.
                    resetStickers();
                    StickerView stickerView = new StickerView(getApplicationContext(), bitmap, screenWidth/2, screenWidth/2);
                    stickerLayer.addView(stickerView);
                    stickerView.setId(viewIdCounter++);
                    stickerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetStickers();
                        }
                    });
                    // The panel closes after each pick, so adding another sticker means reopening
                    // it.
                    stickerPanelVisible = false;
                    stickerPanel.setVisibility(View.GONE);
                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_frame, parent, false);
            return new StickerViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // One cell for each entry in the sticker array.
            return stickerIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSticker((StickerViewHolder) holder, position);
        }
    }

    /**
     * Feeds the two-column frame grid from the StickerItem list. A tap replaces the frame image in
     * backgroundImage.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        private List frames;

        public FrameAdapter(Context context, List frames) {
            this.context = context;
            this.frames = frames;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public ImageView imageView;
            RelativeLayout container;

            public FrameViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.layoutParent);
                imageView = itemView.findViewById(R.id.frame);
                // The holder listens once for its whole life, so the click reads the holder's
                // position at click time instead of a captured one.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tapping a frame loads its resource into backgroundImage, replacing the current
                // frame, rather than adding a StickerView.
                resetStickers();
                // The frame loads asynchronously, with ic_launcher as the placeholder and the
                // error image.
                Glide.with(getApplicationContext())
                        .load(((StickerItem) frames.get(getPosition())).getImageId())
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(backgroundImage);
                framePanelVisible = false;
                framePanel.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }

        /**
         * Sets each cell to half the screen width square and loads the thumbnail. Clicks are
         * handled by the holder, so no listener is set here.
         */
        public void bindFrame(FrameViewHolder holder, final int position) {
            holder.container.getLayoutParams().width = screenWidth / 2;
            holder.container.getLayoutParams().height = screenWidth / 2;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext())
                    .load(((StickerItem) frames.get(position)).getImageId())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.imageView);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_frame, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // One cell for each loaded frame item.
            return frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameViewHolder) holder, position);
        }
    }

}
