/*
 * Shows a title and a body text on one screen. start() packs both strings into the launch intent,
 * and onCreate reads them back and binds them to the layout's two text views. The back button
 * closes the screen unless ClickThrottle reports a rapid click.
 */
package com.veltetor.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veltetor.parent.base.utils.ClickThrottle;
import com.veltetor.parent.databinding.TextViewerActivityBinding;

public class TextViewerActivity extends AppCompatActivity {
    private static final String TITLE_KEY = "title";
    private static final String CONTENT_KEY = "content";

    private String title = "";
    private String content = "";

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null here, which overwrites the empty default.
            title = intent.getStringExtra(TITLE_KEY);
            content = intent.getStringExtra(CONTENT_KEY);
        }
    }

    public static void start(Context context, String title, String content) {
        Intent intent = new Intent(context, TextViewerActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(CONTENT_KEY, content);

        context.startActivity(intent);
    }

    private void setUpViews() {
        TextViewerActivityBinding binding = TextViewerActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.titleTv.setText(title);
        binding.contentTv.setText(content);

        binding.backBtn.setOnClickListener(view -> onCloseClicked(view));
    }

    private void onCloseClicked(View view) {
        if (ClickThrottle.isRapidClick()) return;

        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before setUpViews, because that method binds title and content.
        readIntentExtras();

        setUpViews();
    }
}
