/*
 * Template for a landing screen. onCreate fills one shared layout with a toolbar title, an image
 * and texts whose resource ids each subclass returns. The button opens a link with an ACTION_VIEW
 * intent. The link is itself a string resource, looked up only when the button is tapped.
 */
package com.galvemex.phonak.dsapp.views.opener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.menu.SettingsToolbarFragment;

/**
 * A landing page for a web address: header image, title, subtitle, body and a button that opens
 * the address in the browser. Subclasses give the resource ids.
 */
public abstract class WebOpenerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_opener);
        ((SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment))
                .setTitle(getTitleId());
        ((ImageView) findViewById(R.id.web_opener_image)).setImageResource(getImageId());
        ((TextView) findViewById(R.id.web_opener_subtitle)).setText(getSubtitleId());
        ((TextView) findViewById(R.id.web_opener_body)).setText(getBodyId());
        Button button = findViewById(R.id.web_opener_button);
        button.setText(getButtonTextId());
        // The link string is resolved and parsed to a Uri on each tap, then handed to the system
        // as a view intent.
        button.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(getLinkId())))));
    }

    /**
     * The title goes to the toolbar fragment, which the layout must hold under the id
     * toolbarfragment.
     */
    protected abstract int getTitleId();

    protected abstract int getSubtitleId();

    protected abstract int getBodyId();

    protected abstract int getImageId();

    protected abstract int getLinkId();

    protected abstract int getButtonTextId();
}
