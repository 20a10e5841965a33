package com.dalrira.mcblite.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Telephony;
import com.dalrira.entities.Users;
import com.dalrira.mcblite.CrashHandling.UnknownExceptionHandler;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.transaction.model.ConnectionDetector;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Timer;

/**
 * Launch screen. After a four-second wait on a background thread it opens login if a saved "key"
 * preference exists, and registration otherwise, unless Back closed the splash meanwhile. After
 * Home the next screen opens once the splash is back. onAnimationEnd makes the same choice.
 */
public class SplashScreenActivity extends Activity implements Animation.AnimationListener {

    Context ctx;
    ImageView myAnimation;

    AnimationDrawable myAnimationDrawable;
    Animation animFadeout;
    Timer timer;
    Activity context;

    /** Detect Internet Connection status **/
    ConnectionDetector cd;


    Boolean isInternetPresent = false;

    /** Home hid the splash; the wait ended while it was hidden. */
    boolean stopped, routePending;

    /**
     * Brings the platform security provider up to date through Google Play services. Both a
     * repairable error and absent Play services are caught, so startup continues either way.
     */
    private void updateAndroidSecurityProvider(Activity mContext) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed,
            // up-to-date, or enabled
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), mContext, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of setup, so any later uncaught exception goes to
        // UnknownExceptionHandler. That includes exceptions on the welcome thread.
        Thread.setDefaultUncaughtExceptionHandler(new UnknownExceptionHandler(this));
        // Must run before setContentView below, because Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // create session so that at any time we can get user details from this object
        new Session(this).initialize();

        setContentView(R.layout.activity_splash_screen);

        updateAndroidSecurityProvider(this);

        context = this;
        cd = new ConnectionDetector(getApplicationContext());


        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        // Holds the splash for 4000 ms. Routing sits in finally, so an interrupt only cuts the
        // wait short and the next screen still opens.
        Thread  WelcomeScreen= new Thread() {
            public void run() {
                try {
                    sleep(4000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                } finally {
                    // Back during the wait has finished the splash, so no next screen is opened.
                    if (isFinishing()) {
                        return;
                    }
                    // Home during the wait has hidden the splash: onRestart opens the next screen.
                    synchronized (SplashScreenActivity.this) {
                        if (stopped) {
                            routePending = true;
                            return;
                        }
                    }

                    // A non-null saved "key" leads to login with a placeholder user: ID 0, no
                    // number, only the key. It is put in the static Session.registeredUser before
                    // the next screen starts.
                    if(PersistanceMemory.getSavedPreferences("key")!=null)
                    {
                        Users users =new Users();
                        users.setID(0);
                        users.setmNumber(null);
                        users.setSEC_KEY(PersistanceMemory.getSavedPreferences("key"));
                        Session.registeredUser=users;

                        Intent i=new Intent(SplashScreenActivity.this,LoginPageActivity.class);
                        startActivity(i);
                        // Must directly follow startActivity so the fade applies to this
                        // transition.
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        // Finishing removes the splash, so Back from the next screen does not
                        // return here.
                        finish();
                    }
                    else
                    {

                        Intent i=new Intent(SplashScreenActivity.this,RegistrationPageActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();

                    }
                }
            }
        };
        WelcomeScreen.start();

    }

    @Override
    protected synchronized void onStop() {
        super.onStop();
        stopped = true;
    }

    /** Back after Home: opens the next screen if the wait ended meanwhile. */
    @Override
    protected synchronized void onRestart() {
        super.onRestart();
        stopped = false;
        if (routePending) {
            onAnimationEnd(null);
        }
    }

    /**
     * Same routing as the welcome thread, except that this path also sets the device id from
     * Telephony.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if(PersistanceMemory.getSavedPreferences("key")!=null)
        {
            Users users =new Users();
            users.setID(0);
            users.setmNumber(null);
            users.setSEC_KEY(PersistanceMemory.getSavedPreferences("key"));
            users.setdID(Telephony.getdID(context));
            Session.registeredUser=users;
            startActivity(new Intent(SplashScreenActivity.this, LoginPageActivity.class));
        finish();
        }
        else
        {
            startActivity(new Intent(this, RegistrationPageActivity.class));
            finish();
        }




    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Function to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - success/failure (used to set icon)
     * */
    public void showAlertDialog(Context context, String title, String message,Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // Empty handler, because an AlertDialog button dismisses the dialog by itself.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
}
