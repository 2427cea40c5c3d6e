/*
 * Builds a menu screen of reusable entry rows, each given an icon and label in onCreate and sent
 * to the activity's single click handler. onClick dispatches on view id to open other screens,
 * open the store listing, flip the map auto-update preference or start an update check. The update
 * check shows a progress dialog and passes an UpdateCheckCallback to NetHelper.
 * handleUpdateResponse closes that dialog, stores the parsed Update on the application instance
 * and shows either a confirm dialog with the badge or a toast. onCreate reads the same stored
 * Update, so a result from an earlier check sets the badge on later visits.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import com.google.gson.Gson;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.prefs.PrefStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.Update;
import com.elmetia.pp.services.UpdateService;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout guideEntry;
    private RelativeLayout updateEntry;
    private RelativeLayout rateEntry;
    private RelativeLayout aboutEntry;
    private RelativeLayout ppOfflineEntry;
    private RelativeLayout bdOfflineEntry;
    ImageView updateBadge;
    ImageView autoUpdateSwitch;

    // Parses the update-check response and offers the new version if one is available.
    protected final void handleUpdateResponse(byte[] bytes) {
        // Closes the progress dialog opened in the updateEntry branch first, so it is dismissed
        // even when the response is null or empty and nothing else happens.
        dismissDialog();
        if (bytes != null && bytes.length > 0) {
            LogUtils.log(new String(bytes));
            // Keeps the parsed Update on the application instance so onCreate can restore the
            // badge when this screen is opened again.
            final Update update = new Gson().fromJson(new String(bytes), Update.class);
            AppApplication.getInstance().update = update;
            if (update.needUpdate()) {
                updateBadge.setVisibility(View.VISIBLE);
                // The text is the release note, a blank line, then the version label followed by
                // the version number.
                String msg = update.getNote() + "\n\n" + getString(R.string.lab_ver) + update.getVer();
                // Only the confirm button gets a listener: an UpdateDialogListener holding this
                // activity and the parsed update. Cancel passes null.
                new ConfirmDialog(this, R.layout.dialog_update, getString(R.string.lab_updateTip), msg, getString(R.string.btn_sure), null, getString(R.string.btn_cancel),
                        new UpdateDialogListener(this, update), null).show();
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the row layout.
                updateBadge.setVisibility(View.INVISIBLE);
                ToastHelper.show(this, R.string.tip_latest);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guideEntry: {
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("ext_normal1", false);
                startActivity(intent);
            }
            break;
            case R.id.updateEntry:
                // Checks run in order: without a network a toast is shown; while UpdateService's
                // static updating flag is set, a downloading toast is shown instead of starting a
                // second check; otherwise the check starts.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastHelper.show(this, R.string.tip_network_error);
                } else {
                    if (UpdateService.updating) {
                        ToastHelper.show(this, getString(R.string.tip_downloading));
                    } else {
                        // This dialog stays up until handleUpdateResponse dismisses it.
                        showDialogByStringId(R.string.tip_updateChecking);
                        NetHelper.request(new UpdateCheckCallback(MoreActivity.this));
                    }
                }
                break;
            case R.id.rateEntry:
                try {
                    // market_link is a format string whose placeholder receives this app's package
                    // name.
                    String str = String.format(getString(R.string.market_link), getPackageName());
                    Uri uri = Uri.parse(str);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app can handle the URI, startActivity throws and the catch
                    // shows a store-not-found toast instead.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastHelper.show(this, getString(R.string.tip_market_not_found));
                }
                break;
            case R.id.aboutEntry:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.ppOfflineEntry: {
                startActivity(new Intent(this, PPOfflineActivity.class));
            }
            break;
            case R.id.bdOfflineEntry: {
                startActivity(new Intent(this, BdOfflineActivity.class));
            }

            break;
            case R.id.autoUpdateSwitch:
                // Flips the selected state, then saves the new value under map_auto_update.
                // onCreate reads the same key with a default of true.
                autoUpdateSwitch.setSelected(!autoUpdateSwitch.isSelected());
                PrefStore.getInstance().put("map_auto_update", autoUpdateSwitch.isSelected());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // Called after setContentView and before titleView is used on the next line.
        initViews();
        titleView.setText(R.string.btn_more);
        ppOfflineEntry = (RelativeLayout) findViewById(R.id.ppOfflineEntry);
        bdOfflineEntry = (RelativeLayout) findViewById(R.id.bdOfflineEntry);
        guideEntry = (RelativeLayout) findViewById(R.id.guideEntry);
        updateEntry = (RelativeLayout) findViewById(R.id.updateEntry);
        rateEntry = (RelativeLayout) findViewById(R.id.rateEntry);
        aboutEntry = (RelativeLayout) findViewById(R.id.aboutEntry);
        // Lookups go through the row rather than the activity because every row reuses the same
        // child ids. Only the about row hides its moreDetailEntry child.
        aboutEntry.findViewById(R.id.moreDetailEntry).setVisibility(View.INVISIBLE);
        // All six rows share this activity as listener, and onClick tells them apart by view id.
        ppOfflineEntry.setOnClickListener(this);
        bdOfflineEntry.setOnClickListener(this);
        guideEntry.setOnClickListener(this);
        updateEntry.setOnClickListener(this);
        rateEntry.setOnClickListener(this);
        aboutEntry.setOnClickListener(this);

        ((TextView) ppOfflineEntry.findViewById(R.id.moreEntryTextView)).setText(R.string.btn_ppMapDownload);
        ((TextView) bdOfflineEntry.findViewById(R.id.moreEntryTextView)).setText(R.string.btn_bdMapDownload);


        ((ImageView) ppOfflineEntry.findViewById(R.id.moreIconImageView)).setImageResource(R.drawable.more_pp_offline);
        ((ImageView) bdOfflineEntry.findViewById(R.id.moreIconImageView)).setImageResource(R.drawable.more_bd_offline);
        ((ImageView) guideEntry.findViewById(R.id.moreIconImageView)).setImageResource(R.drawable.more_guide);
        ((TextView) guideEntry.findViewById(R.id.moreEntryTextView)).setText(R.string.btn_guide);
        ((ImageView) updateEntry.findViewById(R.id.moreIconImageView)).setImageResource(R.drawable.more_update);
        ((TextView) updateEntry.findViewById(R.id.moreEntryTextView)).setText(R.string.btn_updateApp);
        ((ImageView) rateEntry.findViewById(R.id.moreIconImageView)).setImageResource(R.drawable.more_rate);
        ((TextView) rateEntry.findViewById(R.id.moreEntryTextView)).setText(R.string.btn_rate);
        ((ImageView) aboutEntry.findViewById(R.id.moreIconImageView)).setImageResource(R.drawable.more_about);
        ((TextView) aboutEntry.findViewById(R.id.moreEntryTextView)).setText(R.string.tit_about);
        updateBadge = (ImageView) updateEntry.findViewById(R.id.updateBadgeImageView);
        // The badge is made visible only when an earlier check in this process stored an Update
        // that needs updating. Otherwise it keeps the layout's own visibility.
        if (AppApplication.getInstance().update != null && AppApplication.getInstance().update.needUpdate()) {
            updateBadge.setVisibility(View.VISIBLE);
        }
        autoUpdateSwitch = (ImageView) findViewById(R.id.autoUpdateSwitch);
        // The switch starts selected when the preference has never been saved.
        autoUpdateSwitch.setSelected(PrefStore.getInstance().get("map_auto_update", true));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
