/*
 * Builds a photo-frame editor: the user places one photo from the camera or gallery, adds stickers
 * and text, swaps the background frame, and exports the composed layout as a JPEG that is passed
 * to ShareActivity. onClick routes the toolbar buttons. Camera and gallery go through
 * withStoragePermission, and onActivityResult then decodes a downsampled bitmap into
 * photoSortView. Sticker and text choices become StickerView children of editorLayout, and frame
 * choices reload backgroundImage. Export runs showRewardedAd, then showRewardedInterstitial, then
 * the dismissal callback, then saveAndShareImage when an ad is loaded, and saves directly
 * otherwise. The static layouts and screen sizes are shared with the static clearSelection and the
 * inner adapters, so onCreate must set them before any of those run.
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
import androidx.annotation.Nullable;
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

/**
 * Serves as the one click listener for the five toolbar buttons; onClick tells them apart by
 * comparing view identity with the stored button fields.
 */
public class PortraitActivity extends AppCompatActivity implements View.OnClickListener
{
    StickerAdapter stickerAdapter;
    RelativeLayout headerLayout;
    ImageView backgroundImage;
    PhotoSortrView photoSortView;

    /**
     * Static so that the static clearSelection can walk its children; added stickers and text are
     * appended here, and saveAndShareImage captures this whole layout as the exported image.
     */
    public static RelativeLayout editorLayout;
    /**
     * Shown and hidden by the sticker button, in step with stickerPanelVisible, and hidden by
     * clearSelection.
     */
    public static RelativeLayout stickerPanel;
    /**
     * Shown and hidden by the frame button, in step with frameListVisible, and hidden by
     * clearSelection and after a frame is picked.
     */
    public static RelativeLayout framePanel;
    RelativeLayout cameraButton, frameButton, textButton,stickerButton,adButton;
    RecyclerView stickerRecycler;
    RecyclerView frameRecycler;
    /**
     * Grid order follows this array: StickerAdapter shows and adds stickerIds[position], so
     * reordering entries reorders the panel.
     */
    int[] stickerIds = {R.drawable.icon_0001, R.drawable.icon_0012, R.drawable.icon_0023,
            R.drawable.icon_0034, R.drawable.icon_0045, R.drawable.icon_0056,
            R.drawable.icon_0057, R.drawable.icon_0058, R.drawable.icon_0059,
            R.drawable.icon_0002, R.drawable.icon_0003, R.drawable.icon_0004,
            R.drawable.icon_0005, R.drawable.icon_0006, R.drawable.icon_0007,
            R.drawable.icon_0008, R.drawable.icon_0009, R.drawable.icon_0010,
            R.drawable.icon_0011, R.drawable.icon_0013, R.drawable.icon_0014,
            R.drawable.icon_0015, R.drawable.icon_0016, R.drawable.icon_0017,
            R.drawable.icon_0018, R.drawable.icon_0019, R.drawable.icon_0020,
            R.drawable.icon_0021, R.drawable.icon_0022, R.drawable.icon_0024,
            R.drawable.icon_0025, R.drawable.icon_0026, R.drawable.icon_0027,
            R.drawable.icon_0028, R.drawable.icon_0029, R.drawable.icon_0030,
            R.drawable.icon_0031, R.drawable.icon_0032, R.drawable.icon_0033,
            R.drawable.icon_0035, R.drawable.icon_0036, R.drawable.icon_0037,
            R.drawable.icon_0038, R.drawable.icon_0039, R.drawable.icon_0040,
            R.drawable.icon_0041, R.drawable.icon_0042, R.drawable.icon_0043,
            R.drawable.icon_0044, R.drawable.icon_0046, R.drawable.icon_0047,
            R.drawable.icon_0048, R.drawable.icon_0049, R.drawable.icon_0050,
            R.drawable.icon_0051, R.drawable.icon_0052, R.drawable.icon_0053,
            R.drawable.icon_0054, R.drawable.icon_0055};
    FrameAdapter frameAdapter;
    /**
     * Raw list of StickerItem built by createFrameList; FrameAdapter casts each element back to
     * StickerItem to read its image id.
     */
    List frameList;

    /**
     * Filled once in onCreate from the display metrics and used to size the dialog, grid cells,
     * header and the bitmaps handed to StickerView and photoSortView.
     */
    public static int screenWidth;
    public static int screenHeight;


    /**
     * Builds the frame choices in display order; FrameAdapter loads each item's image id into a
     * grid cell and, on tap, into backgroundImage.
     */
    private List createFrameList()
    {
        ArrayList list = new ArrayList();
        list.add(new StickerItem(R.drawable.fram_0001, 0));
        list.add(new StickerItem(R.drawable.fram_0002, 0));
        list.add(new StickerItem(R.drawable.fram_0003, 0));
        list.add(new StickerItem(R.drawable.fram_0004, 0));
        list.add(new StickerItem(R.drawable.fram_0005, 0));
        list.add(new StickerItem(R.drawable.fram_0006, 0));
        list.add(new StickerItem(R.drawable.fram_0007, 0));
        list.add(new StickerItem(R.drawable.fram_0008, 0));
        list.add(new StickerItem(R.drawable.fram_0009, 0));
        list.add(new StickerItem(R.drawable.fram_0011, 0));
        list.add(new StickerItem(R.drawable.fram_0012, 0));
        list.add(new StickerItem(R.drawable.fram_0013, 0));
        list.add(new StickerItem(R.drawable.fram_0014, 0));
        list.add(new StickerItem(R.drawable.fram_0015, 0));
        list.add(new StickerItem(R.drawable.fram_0016, 0));
        list.add(new StickerItem(R.drawable.fram_0017, 0));
        list.add(new StickerItem(R.drawable.fram_0018, 0));
        list.add(new StickerItem(R.drawable.fram_0019, 0));
        list.add(new StickerItem(R.drawable.fram_0021, 0));
        list.add(new StickerItem(R.drawable.fram_0023, 0));
        return list;
    }

    /**
     * Null means no ad is ready: loadRewardedAd only fetches while it is null, and export saves
     * without an ad while it is null.
     */
    private rewarded.RewardedInterstitialAd rewardedAd;

    /**
     * Shows a dialog offering the ad with the reward amount and type read from the loaded ad. Only
     * onAdStart leads on to showRewardedInterstitial and so to a save; a skip just logs, and the
     * image is not saved.
     */
    private void showRewardedAd(int rewardAmount, String rewardType)
    {
        fragment.AdDialogFragment adDialogFragment = fragment.AdDialogFragment.newInstance(rewardAmount, rewardType);
        adDialogFragment.setCallback(new fragment.AdDialogFragment.Callback()
        {
            @Override
            public void onAdStart()
            {
                Log.d("PortraitActivity", "The rewarded interstitial ad is starting.");

                showRewardedInterstitial();
            }

            @Override
            public void onAdSkipped()
            {
                Log.d("PortraitActivity", "The rewarded interstitial ad was skipped before it starts.");
            }
        });

        adDialogFragment.show(getSupportFragmentManager(), "AdDialogFragment");
    }

    /**
     * Starts an asynchronous load only when no ad is held, so repeated calls do not stack loads.
     * Until onAdLoaded runs, the field stays null and the export button saves directly.
     */
    private void loadRewardedAd()
    {
        if (rewardedAd == null)
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            rewarded.RewardedInterstitialAd.load(
                    this,
                    getString(R.string.admob_rewarded_interstitial_ad_unit_id),
                    adRequest,
                    new rewarded.RewardedInterstitialAdLoadCallback()
                    {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError)
                        {
                            Log.d("PortraitActivity", "onAdFailedToLoad: " + loadAdError.getMessage());
                            // Keeping the field null lets a later loadRewardedAd call try again.
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(rewarded.RewardedInterstitialAd ad)
                        {
                            Log.d("PortraitActivity", "onAdLoaded");
                            rewardedAd = ad;
                        }
                    });
        }
    }

    /**
     * Checks only CAMERA itself; the image-read permission is handled by the withStoragePermission
     * call that leads here. It picks the capture target and keeps it in imageUri, because
     * onActivityResult reads the photo back from that URI for request code 1.
     */
    private void launchCamera()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(this, "Camera permission is required", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // From Android 10 on, the capture target is a new MediaStore entry under
            // Pictures/MyApp, which the camera app writes through the granted URI.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp"); // Specify the app directory

            // If insert returns null, the null check for request code 1 in onActivityResult
            // reports the capture as failed.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
            try
            {
                // Below Android 10, the camera writes to a file in the app-specific Captured
                // folder, exposed through a FileProvider content URI.
                File imageFile = createImageFile();
                // The authority string must match a FileProvider declared in the manifest under
                // the package name plus ".provider"; saveAndShareImage relies on the same
                // authority.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(this, "Failed to create image file", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Add these flags to grant the URI read/write permissions
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Request code 1 marks a camera result in onActivityResult; 2 is a gallery pick and 3 is
        // text entry.
        startActivityForResult(takePictureIntent, 1);
    }

    private void pickImageFromGallery()
    {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image comes back as data.getData() under request code 2.
        startActivityForResult(pickPhoto, 2);
    }

    /**
     * Renders editorLayout through its drawing cache and writes it as a quality-100 JPEG into the
     * app-specific SavedImages folder under a millisecond-based name. It then opens ShareActivity
     * with the FileProvider URI as a string extra. Failures during the write show a toast, and
     * ShareActivity is not started.
     */
    private void saveAndShareImage()
    {
        editorLayout.setDrawingCacheEnabled(true);
        Bitmap capturedBitmap = editorLayout.getDrawingCache(true);
        // The copy is taken before the cache is disabled, because disabling it releases the cached
        // bitmap; the copy is mutable and independent of the view.
        Bitmap copiedBitmap = capturedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editorLayout.setDrawingCacheEnabled(false);

        if (copiedBitmap != null)
        {
            File storageDir = new File(getExternalFilesDir("SavedImages"), "");
            if (!storageDir.exists())
            {
                storageDir.mkdirs();
            }
            String imageFileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File imageFile = null;
            try
            {
                imageFile = new File(storageDir, imageFileName);
                // try-with-resources closes the stream whether the write succeeds or throws; flush
                // pushes the bytes to the file before ShareActivity is started.
                try (FileOutputStream fos = new FileOutputStream(imageFile))
                {
                    // compress reports a failed write, such as a full storage, only by its result.
                    if (!copiedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    {
                        throw new IOException("The image could not be written");
                    }
                    fos.flush();
                    Uri finalUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
                    if (finalUri != null)
                    {
                        Intent shareIntent = new Intent(this, ShareActivity.class);
                        shareIntent.putExtra("imageUri", finalUri.toString());
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    }
                    else
                    {
                        Toast.makeText(this, "Failed to create image URI. Please check storage permissions.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set by the reward listener in showRewardedInterstitial and read when the ad is dismissed;
     * only a true value there leads to a save.
     */
    boolean rewardEarned;

    /**
     * With no ad loaded, this saves at once. Otherwise it installs the callbacks and then shows
     * the ad. The save happens on dismissal only after a reward was earned, or immediately if the
     * ad cannot be shown.
     */
    private void showRewardedInterstitial()
    {
        if (rewardedAd == null)
        {
            Log.d("PortraitActivity", "The rewarded interstitial ad wasn't ready yet.");
            saveAndShareImage();
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                if (rewardEarned)
                {
                    // A shown ad is dropped by nulling the field. loadRewardedAd only loads when
                    // the field is null, so this is what allows another ad to be fetched. The
                    // reward is used up by this save.
                    rewardEarned = false;
                    rewardedAd = null;
                    loadRewardedAd();
                    Log.d("PortraitActivity", "onAdDismissedFullScreenContent");
                    saveAndShareImage();
                }
                else
                {
                    // Dismissed without a reward: the ad is dropped and a new one requested, but
                    // nothing is saved, so the user has to tap export again.
                    rewardedAd = null;
                    loadRewardedAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(ads.AdError adError)
            {
                Log.d("PortraitActivity", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                rewardedAd = null;
                // The save still runs when the ad cannot be shown, so a broken ad does not block
                // export.
                saveAndShareImage();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                Log.d("PortraitActivity", "onAdShowedFullScreenContent");
            }
        });

        // The dismissal callback above reads the flag that this listener sets.
        rewardedAd.show(PortraitActivity.this, new OnUserEarnedRewardListener()
        {
            @Override
            public void onUserEarnedReward(reward.RewardItem rewardItem)
            {
                Log.d("PortraitActivity", "The user earned the reward." + rewardItem);
                rewardEarned = true;
            }
        });
    }

    /**
     * Returns the largest power of two that keeps both sides at least the requested size after
     * halving. Example: a 4000x3000 photo with 540x540 requested gives halves 2000 and 1500. The
     * loop goes 1 to 2 (1000 and 750 still at least 540), 2 to 4 (500 and 375 now fall below 540),
     * and stops at 4, so the decode is 1000x750. A picture no larger than the request on both
     * sides returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling starts if either side is too large, but the loop continues only while both
        // halved sides still reach the target, so neither side drops below it.
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Holds the action parked by withStoragePermission; onRequestPermissionsResult runs it once on
     * a full grant and then clears it.
     */
    private Runnable pendingPermissionAction;
    /**
     * Runs the action at once when the version-specific image-read permission, and CAMERA when
     * needsCamera is set, are already held. Otherwise only the missing ones are requested, and the
     * action is parked until onRequestPermissionsResult for request code 100. Only one action can
     * be pending, so a second request replaces the first. Below API 23, permissions are granted at
     * install, so the action always runs directly.
     */
    private void withStoragePermission(boolean needsCamera, Runnable action)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> neededPermissions = new ArrayList<>();
            if (needsCamera)
            {
                neededPermissions.add(Manifest.permission.CAMERA);
            }
            // Android 13 replaced READ_EXTERNAL_STORAGE with READ_MEDIA_IMAGES for reading images,
            // so the permission depends on the running version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                neededPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            else
            {
                neededPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Filter out already granted
            List<String> toRequest = new ArrayList<>();
            for (String perm : neededPermissions)
            {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
                {
                    toRequest.add(perm);
                }
            }

            if (!toRequest.isEmpty())
            {
                pendingPermissionAction = action;
                requestPermissions(toRequest.toArray(new String[0]), 100);
            }
            else
            {
                action.run();
            }
        }
        else
        {
            action.run();
        }
    }

    /**
     * Holds either the camera output URI or the picked gallery URI; it is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private Uri imageUri;
    /**
     * Names the file by date and time to the second; used only below Android 10. The app-specific
     * external folder is created on demand.
     */
    private File createImageFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = new File(getExternalFilesDir("Captured"), "");

        if (!storageDir.exists())
        {
            storageDir.mkdirs();
        }

        return new File(storageDir, imageFileName);
    }

    private Bitmap selectedBitmap;

    /**
     * Opens the URI twice because the first stream is consumed by the bounds-only pass, which
     * reads dimensions without allocating pixels. The second pass decodes with the sample size
     * chosen from those dimensions.
     */
    private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) throws IOException
    {
        InputStream input = getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        input = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();

        return bitmap;
    }


    /**
     * Fills the static screen sizes and layouts, starts an ad load when AppConfig allows ads, and
     * wires the five buttons. It also builds two hidden grids: stickers in three columns and
     * frames in two.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrate);
        // The camera may outlive this instance, so its output URI is carried over.
        if (savedInstanceState != null)
        {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // With ads turned off, rewardedAd stays null, so the export button always saves directly.
        if (AppConfig.canShowAds(PortraitActivity.this))
        {
            loadRewardedAd();
        }
        else
        {
            rewardedAd = null;
        }


        frameList = createFrameList();

        headerLayout = findViewById(R.id.headerLayout);
        headerLayout.getLayoutParams().width = screenWidth;
        // The header is one ninth of the screen height; for example, 2340 pixels tall gives 260.
        headerLayout.getLayoutParams().height = screenHeight / 9;

        editorLayout = findViewById(R.id.mainLayout);

        photoSortView = findViewById(R.id.polaroid);

        backgroundImage = findViewById(R.id.backgroundImage);
        // The first background is the frame chosen before this screen, through
        // AppConfig.selectedFrame; a pick in FrameAdapter replaces it.
        Glide.with(getApplicationContext())
                .load(AppConfig.frameImages[AppConfig.selectedFrame])
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(backgroundImage);


        cameraButton = findViewById(R.id.mainFunction);
        cameraButton.setOnClickListener(this);

        frameButton = findViewById(R.id.frameFunction);
        frameButton.setOnClickListener(this);

        textButton = findViewById(R.id.textFunction);
        textButton.setOnClickListener(this);

        stickerButton = findViewById(R.id.stickerFunction);
        stickerButton.setOnClickListener(this);

        adButton = findViewById(R.id.ad_function);
        adButton.setOnClickListener(this);

        stickerPanel = findViewById(R.id.stickerView);
        stickerPanel.setVisibility(View.GONE);
        stickerRecycler = findViewById(R.id.stickerRecycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        stickerRecycler.setLayoutManager(gridLayoutManager);
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
        stickerRecycler.setAdapter(stickerAdapter);


        framePanel = findViewById(R.id.frameView);
        framePanel.setVisibility(View.GONE);
        frameRecycler = findViewById(R.id.frameRecycler);
        GridLayoutManager grid = new GridLayoutManager(getApplicationContext(), 2);
        grid.setOrientation(RecyclerView.VERTICAL);
        frameRecycler.setLayoutManager(grid);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(), frameList);
        frameRecycler.setAdapter(frameAdapter);


    }


    /**
     * These mirror panel visibility so that a second tap on the same button hides the panel;
     * opening one panel also hides the other.
     */
    boolean frameListVisible = false;
    boolean stickerPanelVisible = false;

    @Override
    public void onClick(View view)
    {
        if (view == cameraButton)
        {
            stickerPanelVisible = false;
            frameListVisible = false;
            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);

            // The dialog is sized from the screen. On a 1080x2340 screen it is 900 wide and 1170
            // tall, with a 234-pixel top bar, a 936-pixel body and a 195-pixel square close
            // button.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable with back or an outside touch, so the close button or one of the two
            // options is the only way out.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.pop_image_select);

            RelativeLayout mainLayout = dialog.findViewById(R.id.mainLayout);
            mainLayout.getLayoutParams().width = screenWidth - (screenWidth / 6);
            mainLayout.getLayoutParams().height = screenHeight / 2;
            RelativeLayout subLayout = dialog.findViewById(R.id.subLayout);
            subLayout.getLayoutParams().width = screenWidth - (screenWidth / 6);
            subLayout.getLayoutParams().height = screenHeight / 10;
            RelativeLayout dismissButton = dialog.findViewById(R.id.dismissButton);
            dismissButton.getLayoutParams().width = screenHeight / 12;
            dismissButton.getLayoutParams().height = screenHeight / 12;
            dismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            RelativeLayout subLayoutbottom = dialog.findViewById(R.id.subLayoutbottom);
            subLayoutbottom.getLayoutParams().width = screenWidth - (screenWidth / 6);
            subLayoutbottom.getLayoutParams().height = (screenHeight / 2) - (screenHeight / 10);

            // The camera option needs CAMERA and image-read access. The dialog closes only once
            // the action runs, so on a denial it stays open.
            dialog.findViewById(R.id.cameraOption).setOnClickListener(v -> withStoragePermission(true, () ->
            {
                dialog.dismiss();
                launchCamera();
            }));

            dialog.findViewById(R.id.galleryOption).setOnClickListener(v -> withStoragePermission(false, () ->
            {
                dialog.dismiss();
                pickImageFromGallery();
            }));

            dialog.show();
        }
        else if (view == frameButton)
        {
            stickerPanelVisible = false;
            stickerPanel.setVisibility(View.GONE);

            if (frameListVisible)
            {
                framePanel.setVisibility(View.GONE);
                frameListVisible = false;
            }
            else
            {
                framePanel.setVisibility(View.VISIBLE);
                frameListVisible = true;
            }
        }
        else if (view == textButton)
        {
            stickerPanelVisible = false;
            frameListVisible = false;
            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            Intent i = new Intent(PortraitActivity.this, TextActivity.class);
            startActivityForResult(i, 3);
        }
        else if (view == stickerButton)
        {
            frameListVisible = false;
            framePanel.setVisibility(View.GONE);
            if (stickerPanelVisible)
            {
                stickerPanel.setVisibility(View.GONE);
                stickerPanelVisible = false;
            }
            else
            {
                stickerPanel.setVisibility(View.VISIBLE);
                stickerPanelVisible = true;
            }
        }
        else if (view == adButton)
        {
            // Without a loaded ad, export skips the offer dialog entirely.
            if (rewardedAd == null)
            {
                saveAndShareImage();
                return;
            }

            reward.RewardItem rewardItem = rewardedAd.getRewardItem();
            int rewardAmount = rewardItem.getAmount();
            String rewardType = rewardItem.getType();
            Log.d("PortraitActivity", "The rewarded interstitial ad is ready.");

            showRewardedAd(rewardAmount, rewardType);

        }
    }

    /**
     * Codes 1 and 2 decode the photo toward half the screen width and hand it to photoSortView at
     * full screen width. Code 3 turns returned text into a sticker. A cancelled Android 10+
     * capture removes its empty MediaStore entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2))
        {
            try
            {
                if (requestCode == 1)
                {
                    if (imageUri == null)
                    {
                        Toast.makeText(this, "Image capture failed or canceled", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On a 1080-wide screen the target is 540x540; see calculateInSampleSize for
                    // how the sample size follows from it.
                    selectedBitmap = decodeSampledBitmap(imageUri, screenWidth / 2, screenWidth / 2);
                }
                else if (requestCode == 2)
                {
                    if (data == null || data.getData() == null)
                    {
                        Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The gallery URI replaces imageUri, so it is the one kept across recreation.
                    imageUri = data.getData();
                    selectedBitmap = decodeSampledBitmap(imageUri, screenWidth / 2, screenWidth / 2);
                }
                photoSortView.unloadImages();
                photoSortView.loadImage(this, selectedBitmap, screenWidth, screenWidth);

            }
            catch (IOException e)
            {
                // A decode failure throws before unloadImages runs, so the photo already shown
                // stays in place; the failure is only logged.
                e.printStackTrace();
            }
        }
        else if (requestCode == 1 && imageUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // A cancelled capture leaves the empty entry that launchCamera inserted, so it is removed.
            getContentResolver().delete(imageUri, null, null);
        }

        // TextActivity returns the text under "TADA"; an empty string adds nothing. Colour and
        // typeface come from AppConfig, and the text bitmap becomes a StickerView one third of the
        // screen width.
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            if (!data.getExtras().getString("TADA").equalsIgnoreCase(""))
            {
                Bitmap bitmap = createTextBitmap(data.getExtras().getString("TADA"),
                        AppConfig.textColor, AppConfig.textTypeface);
                clearSelection();
                // clearSelection runs first so that only the new sticker can be selected.
                StickerView stickerView = new StickerView(getApplicationContext(), bitmap, screenWidth / 3, screenWidth / 3);
                editorLayout.addView(stickerView);
                // Ids come from one counter shared with the sticker grid, starting at 0 and rising
                // by one per added view.
                stickerView.setId(viewIdCounter++);
                stickerView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        clearSelection();
                    }
                });
            }
        }
    }

    int viewIdCounter = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the camera or gallery URI so a result arriving after the activity is recreated can
        // still find the photo.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        photoSortView.unloadImages();
    }

    /**
     * Static so the adapters and StickerView click listeners can call it. It hides both panels and
     * deselects each StickerView child of editorLayout, leaving other children untouched; the
     * visibility flags are left as they are.
     */
    public static void clearSelection()
    {
        framePanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        for (int i = 0; i < editorLayout.getChildCount(); i++)
        {
            if (editorLayout.getChildAt(i) instanceof StickerView)
            {
                StickerView stickerView = (StickerView) editorLayout.getChildAt(i);
                stickerView.deselect();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes the editor directly, so anything not exported is dropped.
        finish();
    }

    /**
     * Shows one square cell per sticker id, one third of the screen width to fit the three-column
     * grid. A tap adds that sticker to the editor and closes the panel.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>

    {
        Context context;
        int[] stickerIds;

        public StickerAdapter(Context context, int[] stickerIds)
        {
            this.context = context;
            this.stickerIds = stickerIds;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image, parent, false);
            return new StickerViewHolder(view);
        }

        public void bindSticker(StickerViewHolder holder, final int position)
        {
            holder.container.getLayoutParams().width = screenWidth / 3;
            holder.container.getLayoutParams().height = screenWidth / 3;

            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext())
                    .load(stickerIds[position])
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Decodes the resource at full size; StickerView receives half the screen
                    // width as its size, for example 540 on a 1080-wide screen.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (stickerIds[position]));
                    clearSelection();
                    StickerView stickerView = new StickerView(getApplicationContext(), bitmap, screenWidth / 2, screenWidth / 2);
                    editorLayout.addView(stickerView);
                    stickerView.setId(viewIdCounter++);
                    stickerView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            clearSelection();
                        }
                    });
                    stickerPanelVisible = false;
                    stickerPanel.setVisibility(View.GONE);
                    // Rebinds every cell, which also reinstalls the click listeners bound to each
                    // position.
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position)
        {
            bindSticker(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return stickerIds.length;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder

        {
            public ImageView imageView;
            RelativeLayout container;

            public StickerViewHolder(View view)
            {
                super(view);
                container = view.findViewById(R.id.container);
                imageView = view.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * Lists the frames in a two-column grid, with each cell half the screen width and half the
     * screen height; a tap loads that frame into backgroundImage.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder>
    {
        Context context;
        private List frames;

        public FrameAdapter(Context context, List frames)
        {
            this.context = context;
            this.frames = frames;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image, parent, false);
            return new FrameViewHolder(view);
        }

        public void bindFrame(FrameViewHolder holder, int position)
        {
            holder.container.getLayoutParams().width = screenWidth / 2;
            holder.container.getLayoutParams().height = screenHeight / 2;

            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext())
                    .load(((StickerItem) frames.get(position)).getImageId())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.imageView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position)
        {
            bindFrame(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return frames.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public ImageView imageView;
            RelativeLayout container;

            public FrameViewHolder(View itemView)
            {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                imageView = itemView.findViewById(R.id.imageView);
                itemView.setOnClickListener(this);
            }

            /**
             * Finds the tapped frame from the holder's current adapter position, hides both panels
             * through clearSelection and resets frameListVisible so the next frame-button tap
             * opens the panel again.
             */
            @Override
            public void onClick(View view)
            {
                clearSelection();
                Glide.with(getApplicationContext())
                        .load(((StickerItem) frames.get(getPosition())).getImageId())
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(backgroundImage);
                frameListVisible = false;
                framePanel.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws the text at 80 pixels with a one-pixel black shadow into a bitmap sized from the font
     * metrics. Drawing at baseline minus ascent puts the tops of the glyphs at the top edge. The
     * extra 50 pixels of width and 30 of height leave room at the right and bottom. For example,
     * an ascent of -74 and a descent of 20 give a baseline at 74 and a height of 124.
     */
    public Bitmap createTextBitmap(String text, int textColor, Typeface typeface)
    {
        Paint textPaint = new Paint();
        textPaint.setTextSize(80);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.LEFT);

        textPaint.setShadowLayer(1, 1, 1, Color.BLACK);
        textPaint.setAntiAlias(true);
        float baseline = -textPaint.ascent();

        float textWidth = textPaint.measureText(text) + 50;
        float textHeight = baseline + textPaint.descent() + 30;

        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(text, 0, baseline, textPaint);

        return bitmap;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The D-pad centre key goes to photoSortView and is consumed; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            photoSortView.onCenterKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles only request code 100 from withStoragePermission. The parked action runs only when
     * no result is a denial; on a denial a toast is shown and the action is not run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100)
        {
            boolean allGranted = true;
            for (int res : grantResults)
            {
                if (res != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted)
            {
                if (pendingPermissionAction != null)
                {
                    pendingPermissionAction.run();
                    // Cleared after running so a later grant for another request cannot run it
                    // again.
                    pendingPermissionAction = null;
                }
            }
            else
            {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
