/*
 * Shows a full-screen list built from resources, with one row per entry of the home_ad_links
 * array, each row showing a picture and a name. Tapping a row passes its link to
 * CheckInternetActivity and closes this screen. The close button only finishes the activity.
 */
package net.mivira.android.graffitinotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mivira.android.graffitinotes.R;

public class MyFullScreenAdsActivity extends Activity {

    /**
     * Pictures are matched to the link and name string arrays by index, so their order must follow
     * those arrays. This array needs at least as many entries as home_ad_links.
     */
    private final static int[] advPicturesRes = {
            R.drawable.adv_bell, R.drawable.adv_birthday, R.drawable.adv_bequiet,
            R.drawable.adv_dice, R.drawable.adv_cont, R.drawable.adv_kt, R.drawable.adv_light,
            R.drawable.adv_pm, R.drawable.adv_rsw, R.drawable.adv_sixdice, R.drawable.adv_sr, R.drawable.adv_sticker,
            R.drawable.adv_ts, R.drawable.adv_torch
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads);

        String[] advAdress = getResources().getStringArray(R.array.home_ad_links);
        String[] advNames = getResources().getStringArray(R.array.home_ad_names);

        LinearLayout conteiner = (LinearLayout) this.findViewById(R.id.adv_conteiner);

        ImageButton closeAdsButton = (ImageButton) this.findViewById(R.id.ads_close);
        closeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The link array's length sets the number of rows. advNames and advPicturesRes are read
        // with the same i, so each must be at least that long or the lookup throws.
        for(int i =0; i < advAdress.length; i++) {
            LinearLayout item = (LinearLayout) View.inflate(this, R.layout.adv_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            item.setLayoutParams(layoutParams);
            ImageView image = (ImageView) item.findViewById(R.id.adv_item_image);
            image.setImageResource(advPicturesRes[i]);
            TextView label = (TextView) item.findViewById(R.id.adv_item_text);
            label.setText(advNames[i]);
            // The link is stored as the row's tag so the click listener can read it from the
            // clicked view instead of capturing the loop index.
            item.setTag(advAdress[i]);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CheckInternetActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The receiving activity must read the link under this exact "AdvPackage" key.
                    intent.putExtra("AdvPackage", (String)v.getTag());
                    startActivity(intent);
                    // Finishing here means the list is not left on the back stack behind the
                    // started activity.
                    finish();
                }
            });

            conteiner.addView(item);
        }
    }

}
