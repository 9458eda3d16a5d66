/*
 * Shows the start screen and opens one of the two editors: the portrait button starts
 * PortraitActivity, the square button SquareActivity, each with no extras, and this screen stays
 * beneath the editor.
 */
package com.evrorex.gardenphotoframes.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.gardenphotoframes.R;

/**
 * The launcher: opens the portrait or the square editor.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    RelativeLayout portraitButton, squareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        portraitButton = findViewById(R.id.portraitButton);
        portraitButton.setOnClickListener(this);

        squareButton = findViewById(R.id.squareButton);
        squareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // One listener serves both buttons, so the clicked view is told apart by identity with the
        // fields set in onCreate; any other view does nothing.
        if (view == portraitButton)
        {
            startActivity(new Intent(this, PortraitActivity.class));
        }
        else if (view == squareButton)
        {
            startActivity(new Intent(this, SquareActivity.class));
        }
    }
}
