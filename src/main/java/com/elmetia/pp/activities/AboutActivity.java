/*
 * Shows an about page with links to terms, privacy and the website, plus a call button. Tapping
 * the phone entry asks ImagePicker to request call permission with resultCallback. The outcome
 * then arrives in onRouteResult, which places the call only for route 6 on success. Any failure
 * shows the same "forbidden" toast.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImagePicker;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
  private View callButton;

  @Override
  public void onRouteResult(final int routeId, boolean success) {
    // Only route 6 is handled here; other route ids are ignored.
    if (routeId == 6) {
      if (success) {
        try {
          // Fills the number into the formatted tag string and parses it as the call URI. An
          // exception from starting the call, such as a missing call permission or no handler,
          // falls back to the toast below.
          String tagNumber = String.format(getString(R.string.pp_about_tag_tel_number),
              getString(R.string.pp_about_tel_number));
          Intent intent = new Intent(android.content.Intent.ACTION_CALL,
              Uri.parse(tagNumber));
          startActivity(intent);

        } catch (Exception e) {
          showToast(R.string.pp_about_tel_service_forbidden);
          e.printStackTrace();
        }
      } else {
        showToast(R.string.pp_about_tel_service_forbidden);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_about);
    setPageTag("AboutActivity");
    initView();
  }

  private void initView() {
    initHeader();

    titleText.setText(R.string.pp_about_title);

    callButton = findViewById(R.id.phone);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_left: {
        Intent intent = new Intent(this, WebWithShareActivity.class);
        intent.putExtra("ext_normal1", "https://www.app.example/terms.html");
        this.startActivity(intent);
        break;
      }
      case R.id.btn_right: {
        Intent intent = new Intent(this, WebWithShareActivity.class);
        intent.putExtra("ext_normal1", "https://www.app.example/privacy.html");
        this.startActivity(intent);
        break;
      }
      case R.id.phone: {
        // The button is disabled for 200 ms so that repeated taps do not start several permission
        // requests; the posted runnable turns it back on.
        callButton.setEnabled(false);
        ImagePicker.getInstance().requestCallPermission(AboutActivity.this, resultCallback);
        new Handler().postDelayed(new Runnable() {
          public void run() {
            try {
              callButton.setEnabled(true);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, 200);
        break;
      }
      case R.id.web: {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.app.example"));
        this.startActivity(intent);
        break;
      }
    }
  }
}
