/*
 * Builds a full-width popup holding a single-line search field and a voice label, shown at the top
 * edge of the activity's window. Voice input is started through the activity, so the recogniser's
 * result arrives in the activity, which must pass the result extras to restoreState to fill the
 * field. The popup holds the activity until release, which dismisses it and drops that reference;
 * after that, show and startVoiceRecognition return without doing anything.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Search box over the top of the map screen, typed into or filled by voice recognition (whose
 * result the activity hands back through restoreState, request code 1).
 */
public class SearchParkPop extends PopupWindow {

    public enum ShowType {
        VOICE, TEXT
    }

    /**
     * Not final so release can clear it; both public entry points check it for null before use.
     */
    private Activity activity;
    private final EditText searchEdit;

    public SearchParkPop(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setBackgroundColor(0xFFFFFFFF);
        // 10dp in pixels: at density 3 this is 30px, used around the content and to the left of
        // the voice label.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        searchEdit = new EditText(activity);
        searchEdit.setHint("搜索目的地或停车场");
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 lets the field take all the space the voice label leaves.
        content.addView(searchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView voice = new TextView(activity);
        voice.setText("语音");
        voice.setPadding(padding, 0, 0, 0);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });
        content.addView(voice);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the search field can receive keyboard input while the popup is showing.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(ShowType type) {
        if (activity == null) return;
        // Anchored to the decor view with top gravity, so the popup sits at the top of the window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        searchEdit.requestFocus();
        if (type == ShowType.VOICE) {
            startVoiceRecognition();
        }
    }

    public void startVoiceRecognition() {
        if (activity == null) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the first recognised phrase of a voice recognition result into the search box.
     */
    public void restoreState(Bundle extras) {
        ArrayList<String> results = extras == null ? null : extras.getStringArrayList(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            searchEdit.setText(results.get(0));
            searchEdit.setSelection(searchEdit.length());
        }
    }

    public void release() {
        dismiss();
        activity = null;
    }
}
