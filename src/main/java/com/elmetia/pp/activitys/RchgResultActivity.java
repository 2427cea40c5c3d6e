/*
 * Shows the outcome of a recharge from intent extras. On success it displays the user's mobile and
 * the amount and adds the amount to the stored user balance. On failure it hides those details and
 * shows a done button that leads to wallet recharge. The cancel action either opens the main
 * screen or closes this one, depending on which page it came from.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.User;

public class RchgResultActivity extends BaseActivity
{

    private TextView  mobileText;
    private TextView  amountText;
    private TextView  titleText;
    private Button    doneButton;
    private ImageView statusIcon;
    private int       amount;
    private boolean   success;
    private String    fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rchg_result);
        Intent sourceIntent = getIntent();
        // An integer amount, added unchanged to the balance below; 0 when the extra is missing.
        amount = sourceIntent.getIntExtra("ext_normal1", 0);
        success = sourceIntent.getBooleanExtra("ext_normal2", false);
        fromPage = sourceIntent.getStringExtra("ext_normal4");
        initViews();
        titleView.setText("");
        leftImage.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("");
        mobileText = (TextView) findViewById(R.id.mobile);
        amountText = (TextView) findViewById(R.id.amount);
        titleText = (TextView) findViewById(R.id.rchgTitle);
        doneButton = (Button) findViewById(R.id.done);
        statusIcon = (ImageView) findViewById(R.id.rchgResultIcon);
        if (success)
        {
            titleText.setText("");
            statusIcon.setImageResource(R.drawable.ic_libao_To);
            // The plain strings set on the next two lines replace these coloured versions.
            mobileText.setText(buildColoredText("", AppApplication.getInstance().getUser().getMobile()));
            amountText.setText(buildColoredText("", amount + ""));
            mobileText.setText("" + AppApplication.getInstance().getUser().getMobile());
            amountText.setText("" + String.format("", amount / 100.0) + "");
            // Credited once: a screen recreated from saved state has done it already.
            if (savedInstanceState == null)
            {
                User u = AppApplication.getInstance().getUser();
                // A balance of 500 and an amount of 200 give 700, and saveUser then stores the
                // changed user.
                u.setBalance(u.getBalance() + amount);
                AppApplication.getInstance().saveUser(u);
            }
        } else
        {
            titleText.setText("");
            statusIcon.setImageResource(R.drawable.ic_libao_To_Un);
            titleText.setTextColor(getResources().getColor(R.color.valid_red));
            doneButton.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.INVISIBLE);
            amountText.setVisibility(View.INVISIBLE);
            findViewById(R.id.mobileTitle).setVisibility(View.GONE);
        }
    }

    private SpannableStringBuilder buildColoredText(String mpart, String npart)
    {
        SpannableStringBuilder stateSsb = new SpannableStringBuilder(mpart + npart);
        // The span covers only npart: with an mpart of length 3 and an npart of length 4 it runs
        // from 3 to 7, and exclusive bounds keep text inserted at either edge uncoloured.
        int nl = stateSsb.toString().length();
        ForegroundColorSpan fcs = new ForegroundColorSpan(
                getResources().getColor(R.color.yellow));
        stateSsb.setSpan(fcs, mpart.length(), nl, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stateSsb;
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.done:
            startActivityAndFinish(new Intent(this, WalletRchgActivity.class), true);
            break;
        case R.id.btnCancel:
            // A null fromPage takes the same branch as OrderActivity: the user is flagged for
            // update and only this screen closes; any other source opens MainActivity.
            if (fromPage != null && !"OrderActivity".equals(fromPage))
            {
                startActivityAndFinish(new Intent(this, MainActivity.class), true);
            } else
            {
                AppApplication.getInstance().getUser().setUpdate(true);
                finish();
            }
            break;
        }
    }
}
