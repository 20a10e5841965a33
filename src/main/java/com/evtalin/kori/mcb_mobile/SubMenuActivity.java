/*
 * Hosts the sub-menu screen. On creation it installs a crash handler, updates the platform
 * security provider, hides the action bar, wires the logout and home buttons and places the main
 * menu fragment in its container. Session timing is shared through static fields of
 * TimeCalculation: creation sets timeStart, and each user interaction stamps timeEnd. The
 * interaction then either sends the user to the login screen when the session has expired or
 * restarts timeStart. Logout, home and expiry all start a new activity and then finish this one.
 */
package com.evtalin.kori.mcb_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.dalrira.Utilities.TimeCalculation;
import com.dalrira.mcblite.CrashHandling.UnknownExceptionHandler;
import com.dalrira.mcblite.R;
import com.dalrira.mcblite.fragments.LoginPageActivity;
import com.dalrira.mcblite.fragments.MainMenuFragment;
import com.dalrira.mcblite.transaction.model.SessionTimer;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Date;
import java.util.List;

public class SubMenuActivity  extends Activity {
    private static final String TAG = "com.evtalin.kori.mcb_mobile.SubMenuActivity";
    Button logoutbtn;
    public static String otpField="";
    public static String LiteAccount="";
    public static String HRAAccount="";
    public static String startIndex="";
    public static String endIndex="";
    public static String senderNum="";
    static TabHost tabHost;
   static List<Fragment> tabContentFragments;
    /**
     * Updates the security provider through Google Play services. A repairable failure shows
     * Play's own error dialog over callingActivity with request code 0, while an unavailable
     * service is only logged and the screen goes on without the update.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
            // getErrorDialog can return null for a status it has no dialog for, so the null check
            // keeps show() from being called on nothing.
            if (errorDialog != null) {
                errorDialog.show();
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on each key, touch or trackball event dispatched to the activity, so the inactivity
        // window is measured from the last interaction rather than from creation.
        TimeCalculation.timeEnd = new Date();
        if (TimeCalculation.isSessionExpired()) {
            Toast.makeText(getApplicationContext(),"Session Time Out", Toast.LENGTH_LONG).show();
            Intent myNewIntent = new Intent(SubMenuActivity.this,LoginPageActivity.class);
            startActivity(myNewIntent);
            // Finishing after starting login keeps the expired screen off the back stack.
            SubMenuActivity.this.finish();
        }
        else {
            // Only a live session gets its start stamp moved forward, restarting the window from
            // this interaction.
            TimeCalculation.timeStart = new Date();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        TimeCalculation.timeEnd = new Date();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so failures during the rest of creation also reach the
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new UnknownExceptionHandler(this));
        SessionTimer.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);
        updateAndroidSecurityProvider(this);
        TimeCalculation.timeStart = new Date();
        ActionBar actionBar = getActionBar();
        actionBar.hide();
        final ImageView homeButton=findViewById(R.id.btnHomeTop);
        logoutbtn=findViewById(R.id.textView1LogOutMenu);
        logoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myNewIntent = new Intent(SubMenuActivity.this,LoginPageActivity.class);
                startActivity(myNewIntent);
                SubMenuActivity.this.finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches this activity as a fresh instance. Its savedInstanceState is null, so
                // the main menu fragment is added anew and anything opened over it is dropped.
                Intent myNewIntent = new Intent(SubMenuActivity.this,SubMenuActivity.class);
                startActivity(myNewIntent);
                SubMenuActivity.this.finish();
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final MainMenuFragment mainMenuFragment = new MainMenuFragment();
        // On recreation the fragment manager restores the main menu and what was opened over it.
        if (savedInstanceState == null) {
            // The tag lets the fragment be found again with findFragmentByTag.
            fragmentTransaction.add(R.id.mainMenuContainer, mainMenuFragment, "MainMenuFragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
