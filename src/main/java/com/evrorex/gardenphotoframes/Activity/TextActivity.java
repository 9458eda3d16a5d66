package com.evrorex.gardenphotoframes.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.gardenphotoframes.R;

import common.AppConfig;

/**
 * Takes the text of a text sticker with its colour and font. Done puts the colour and font in
 * AppConfig and returns the text under "TADA", empty when nothing was typed. Back cancels.
 */
public class TextActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The font row's buttons, in order, choose these.
     */
    Typeface[] fonts = {Typeface.DEFAULT, Typeface.SERIF, Typeface.MONOSPACE};
    EditText textInput;
    LinearLayout colorRow, fontRow;
    RelativeLayout doneButton;
    int textColor = AppConfig.textColor;
    Typeface textTypeface = AppConfig.textTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        textInput = findViewById(R.id.textInput);
        textInput.setTextColor(textColor);
        textInput.setTypeface(textTypeface);

        colorRow = findViewById(R.id.colorRow);
        fontRow = findViewById(R.id.fontRow);
        for (int i = 0; i < colorRow.getChildCount(); i++)
        {
            colorRow.getChildAt(i).setOnClickListener(this);
        }
        for (int i = 0; i < fontRow.getChildCount(); i++)
        {
            fontRow.getChildAt(i).setOnClickListener(this);
        }

        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if (view == doneButton)
        {
            AppConfig.textColor = textColor;
            AppConfig.textTypeface = textTypeface;
            Intent result = new Intent();
            result.putExtra("TADA", textInput.getText().toString());
            setResult(RESULT_OK, result);
            finish();
        }
        else if (view.getParent() == colorRow)
        {
            // The field shows the text in the chosen colour and font.
            textColor = ((ColorDrawable) view.getBackground()).getColor();
            textInput.setTextColor(textColor);
        }
        else
        {
            textTypeface = fonts[fontRow.indexOfChild(view)];
            textInput.setTypeface(textTypeface);
        }
    }
}
