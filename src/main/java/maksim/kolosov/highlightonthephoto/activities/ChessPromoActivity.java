/*
 * Shows a full-screen promotion for chess apps that cannot be dismissed during its first three
 * seconds. onCreate resets two flags, fills the link list and wires the close and open views. It
 * then posts two delayed tasks on the current thread's looper: one unlocks closing and reveals the
 * close icon, and the other ends the activity regardless. The close icon, the back button and the
 * open view all check mPromoCanBeClosed, so closing stays blocked until the first task runs.
 * Tapping the open view opens one store link picked at random, and onDestroy drops both pending
 * tasks.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import maksim.kolosov.highlightonthephoto.R;

public class ChessPromoActivity extends AppCompatActivity {

    Context mContext;
    ImageView mImageViewChessPromoClose;
    TextView mTextViewChessPromoOpenAppPage;
    /**
     * Set only by the first delayed task; it gates every way of closing except the 25-second
     * timeout.
     */
    boolean mPromoCanBeClosed;
    /**
     * Lets the first delayed task close the promo after an early tap, because a tap made before
     * the unlock does not close it itself.
     */
    boolean mButtonOpenAppHasBeenPushed;
    List<String> mChessAppsLinks;
    Handler mHandler;
    Handler mHandler2 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chess_promo);
        mContext = this;
        mPromoCanBeClosed = false;
        mButtonOpenAppHasBeenPushed = false;
        // Must run before any tap on the open view, which picks from this list.
        initializeChessAppsLinks();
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
            mImageViewChessPromoClose.setVisibility(View.VISIBLE);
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
        // Removes both pending tasks so they cannot call finish or touch the close icon after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
    }

    private void findViews() {
        mImageViewChessPromoClose = findViewById(R.id.imageViewChessPromoClose);
        mTextViewChessPromoOpenAppPage = findViewById(R.id.textViewChessPromoOpenAppPage);
    }

    private void setViewsListeners() {
        mImageViewChessPromoClose.setOnClickListener(v -> {
            if (mPromoCanBeClosed) {
                finish();
            }
        });

        mTextViewChessPromoOpenAppPage.setOnClickListener(v -> {
            // Set before the launch is tried, so a launch that throws still counts as pushed and
            // the promo closes when the first task runs.
            mButtonOpenAppHasBeenPushed = true;
            String chessAppLink = randomChessAppLink();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chessAppLink)));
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
        if (mPromoCanBeClosed) {
            finish();
        }
    }

    private void initializeChessAppsLinks() {
        mChessAppsLinks = new ArrayList<>();
        mChessAppsLinks.add("market://details?id=com.example.chessschool.combinationsinthespanishgamelite");
        mChessAppsLinks.add("market://details?id=com.example.chessschool.knightforkslite");
        mChessAppsLinks.add("market://details?id=com.example.chessschool.najdorfvariationofthesiciliandefenselite");
        mChessAppsLinks.add("market://details?id=com.example.chessschool.combinationsintheitalianopeninglite");
        mChessAppsLinks.add("market://details?id=com.example.chessschool.kingsindiandefenselite");
        mChessAppsLinks.add("market://details?id=com.example.chesscoach.scottishgambitlite");
        mChessAppsLinks.add("market://details?id=com.example.chesscoach.londonsystemlite");
    }

    private String randomChessAppLink() {
        Random rand = new Random();
        // Gives 0 to size minus 1, which is 0 to 6 with the seven links added above, so get below
        // stays in range.
        int i = rand.nextInt(mChessAppsLinks.size());
        if (i > mChessAppsLinks.size() -1) {
            i = mChessAppsLinks.size() -1;
        }
        return mChessAppsLinks.get(i);
    }
}
