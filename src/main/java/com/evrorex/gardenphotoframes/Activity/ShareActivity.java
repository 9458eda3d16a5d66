/*
 * Displays a saved picture and offers it to other apps. onCreate parses the Uri string passed by
 * the caller once and has Glide show it. Each tap of the share button then sends that same Uri
 * through a system chooser.
 */
package com.evrorex.gardenphotoframes.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evrorex.gardenphotoframes.R;

/**
 * Shows the saved picture, given as the string extra "imageUri", and shares it.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener
{
    Uri imageUri;
    RelativeLayout shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
        ImageView sharedImage = findViewById(R.id.sharedImage);
        // Glide loads in the background; the launcher icon shows while it loads and stays if the
        // Uri cannot be read.
        Glide.with(getApplicationContext())
                .load(imageUri)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(sharedImage);

        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The read grant lets the chosen app open a content Uri it has no permission of its own
        // for.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }
}
