package maksim.kolosov.highlightonthephoto.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.Random
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
import maksim.kolosov.highlightonthephoto.databases.DictionariesDatabaseMaster
import maksim.kolosov.highlightonthephoto.databases.RateApplicationDatabaseMaster
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import maksim.kolosov.highlightonthephoto.enums.JointType
import maksim.kolosov.highlightonthephoto.enums.UserActionMode
import maksim.kolosov.highlightonthephoto.models.FilesNamesDictionary
import maksim.kolosov.highlightonthephoto.models.RateApplication
import maksim.kolosov.highlightonthephoto.models.TextsDictionary

class MainActivity : AppCompatActivity() {

    lateinit var mRateApplicationDatabaseMaster: RateApplicationDatabaseMaster
    lateinit var mRateApplication: RateApplication
    private lateinit var mDictionariesDatabaseMaster: DictionariesDatabaseMaster
    private lateinit var mTextsDictionary: TextsDictionary
    private lateinit var mFilesNamesDictionary: FilesNamesDictionary

    // Text view region
    lateinit var mTextView: TextView
    lateinit var mTextView2: TextView
    lateinit var mTextView3: TextView
    private var mScreenWidth: Int = 2500
    // End text view region

    lateinit var mMainLayout: LinearLayout
    lateinit var mColorLayout: LinearLayout
    lateinit var mRegLayout: LinearLayout

    // Image views region
    lateinit var mImageView: ImageView
    lateinit var mImageView2: ImageView
    lateinit var mImageView3: ImageView
    lateinit var mImageView4: ImageView
    lateinit var mImageView5: ImageView
    lateinit var mImageView6: ImageView
    lateinit var mImageView7: ImageView
    lateinit var mImageView8: ImageView
    lateinit var mImageView9: ImageView
    lateinit var mImageView10: ImageView
    lateinit var mImageView11: ImageView
    lateinit var mImageView12: ImageView
    lateinit var mImageView13: ImageView
    // End image views region

    private val mRequestPermissionCode = 1

    // Activity result stuff
    private val mRequestUploadPhoto = 2
    private var mBufferInt: Int = 0
    private var mXfingerDown: Int = 0
    private var mYfingerDown: Int = 0
    private var mDrawColor: Int = 0
    private var mCurrentBitmapWidth: Int = 0
    private var mCurrentBitmapHeight: Int = 0
    private var mBaseResizedBitmap: Bitmap? = null
    private var mResizedBitmap: Bitmap? = null
    private var mCurrentBitmap: Bitmap? = null
    private var mAsyncTaskIsRunning: Boolean = false
    private var mDrawPointsWhenFingerDown = mutableListOf<Point>()
    private var mDrawPoints = mutableListOf<Point>()
    private var mText = ""
    private var mJointType = JointType.None
    private var mAlertDialog: AlertDialog? = null


    // Upload photo stuff
    private var mFileName = ""
    private var mBuffer = ""
    private var mCurrentBitmapIndex: Int = 0

    // Should we use 'day' or 'night' background
    private var mDayUIBackground: Boolean = false

    private var mUserActionMode = UserActionMode.DRAW

    private var mDrawShape = DrawShape.CIRCLE
    private var mDrawLineThickness = DrawLineThickness.MIDDLE

    // Cached instance of The DatabaseMaster object
    private lateinit var mDatabaseMaster: DatabaseMaster
    val mContext: Context = this

    private var mPromoActivityCanBeShown: Boolean = false

    lateinit var mHandler: Handler

    private var mActivityIsInForeground: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViews()
        mDatabaseMaster = DatabaseMaster(mContext)
        mRateApplicationDatabaseMaster = RateApplicationDatabaseMaster(mContext)
        mRateApplication = mRateApplicationDatabaseMaster.loadRateApplication()
        mDictionariesDatabaseMaster = DictionariesDatabaseMaster(mContext)
        mTextsDictionary = mDictionariesDatabaseMaster.loadTextsDictionary()
        mFilesNamesDictionary = mDictionariesDatabaseMaster.loadFilesNamesDictionary()

        // This replaces the 2500 placeholder with the real display width in pixels.
        mScreenWidth = resources.displayMetrics.widthPixels

        // The getColor overload that takes a theme exists only from API 23. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mDrawColor = mContext.resources.getColor(R.color.colorGreenDark, null)
        else
            mDrawColor = mContext.resources.getColor(R.color.colorGreenDark)

        mText = mContext.getString(R.string.text)

        updateUI()

        setViewsListeners()

        supportActionBar?.hide()


        // The no-argument Handler uses the current thread's looper, which is the main thread here.
        mHandler = Handler()
        // Periodically shows one of the promo activities, chosen at random
        mHandler.post(object : Runnable {
            override fun run() {
                // The value is 0 to 3. The value 0 falls to the else branch, so each of the four
                // promo activities has a one in four chance.
                val r = Random().nextInt(4)

                // This flag is true only between onResume and onPause, so no promo is started
                // while the activity is in the background. The timer keeps running regardless.
                if (mActivityIsInForeground) {
                    if (mPromoActivityCanBeShown) {
                        when(r){
                            1 -> startActivity(Intent(applicationContext, PhotoReportPromoActivity::class.java))
                            2 -> startActivity(Intent(applicationContext, RoundPicturePromoActivity::class.java))
                            3 -> startActivity(Intent(applicationContext, WebsitePromoActivity::class.java))
                            else -> {
                                startActivity(Intent(applicationContext, ChessPromoActivity::class.java))
                            }
                        }
                    }
                }

                if (!mPromoActivityCanBeShown) {
                    mPromoActivityCanBeShown = true
                }

                // The runnable re-posts itself every 50000 ms (50 s). The loop runs until
                // onDestroy removes it.
                mHandler.postDelayed(this, 50000)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        mActivityIsInForeground = true
    }

    override fun onPause() {
        super.onPause()

        mActivityIsInForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()

        // A null token removes every pending callback and message on this handler, which ends the
        // promo loop. Without it the runnable would keep firing after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);

        // Stored pictures are wiped whenever this activity is destroyed. That includes recreation
        // after a configuration change such as rotation.
        mDatabaseMaster.deleteAllPictures()
        mDatabaseMaster.deleteAllPicturesToSend()
    }

}
