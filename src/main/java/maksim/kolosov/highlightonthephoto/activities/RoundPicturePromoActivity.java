/*
 * Shows a full-screen promotion for a rounded-corner photo app that the user cannot leave during
 * its first three seconds. onCreate clears the two flags, finds and wires the close and open
 * views, and hides the action bar if there is one. Two delayed tasks then follow: one after three
 * seconds unlocks closing and reveals the close icon, and one after 25 seconds finishes the
 * activity. Every user path to closing checks mPromoCanBeClosed, and onDestroy clears both
 * handlers' queues.
 */
package maksim.kolosov.highlightonthephoto.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import maksim.kolosov.highlightonthephoto.R;

public class RoundPicturePromoActivity extends AppCompatActivity {

    Context mContext;
    ImageView mImageViewRoundPicturePromoClose;
    TextView mTextViewRoundPicturePromoOpenAppPage;
    /**
     * False until the three-second task runs; the close icon, back button and open view all read
     * it.
     */
    boolean mPromoCanBeClosed;
    boolean mButtonOpenAppHasBeenPushed;
    Handler mHandler;
    Handler mHandler2 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_picture_promo);
        mContext = this;
        mPromoCanBeClosed = false;
        mButtonOpenAppHasBeenPushed = false;
        findViews();
        setViewsListeners();

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }

        // After 3 seconds the promo can be closed; it closes at once if the open button was already pushed
        mHandler = new Handler();
        mHandler.postDelayed( () ->
        {
            mPromoCanBeClosed = true;
            mImageViewRoundPicturePromoClose.setVisibility(View.VISIBLE);
            if (mButtonOpenAppHasBeenPushed) {
                finish();
            }
        }, 3000L);

        // After 25 seconds the promo closes automatically
        mHandler2 = new Handler();
        mHandler2.postDelayed( () ->
        {
            finish();

        }, 25000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the delayed tasks would still fire after the activity has been destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
    }

    private void findViews() {
        mImageViewRoundPicturePromoClose = findViewById(R.id.imageViewRoundPicturePromoClose);
        mTextViewRoundPicturePromoOpenAppPage = findViewById(R.id.textViewRoundPicturePromoOpenAppPage);
    }

    private void setViewsListeners() {
        mImageViewRoundPicturePromoClose.setOnClickListener(v -> {
            if (mPromoCanBeClosed) {
                finish();
            }
        });

        mTextViewRoundPicturePromoOpenAppPage.setOnClickListener(v -> {
            // Recorded before the launch attempt, so a tap in the first three seconds makes the
            // unlock task close the promo even if the launch failed.
            mButtonOpenAppHasBeenPushed = true;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.roundedcornersphoto")));
                if (mPromoCanBeClosed) {
                    finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during the locked period.
        if (mPromoCanBeClosed) {
            finish();
        }
    }
}
