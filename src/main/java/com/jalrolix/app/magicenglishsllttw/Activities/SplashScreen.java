/*
 * Shows a splash screen, then after 3000 ms opens ParentHomeWithNavDrawer if a non-empty userID is
 * stored in the userIDPreference preferences, or LoginActivity if not. Without an active
 * connection neither navigation is scheduled. Instead the screen shows a message and stays open,
 * and nothing here checks the connection again.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.R;

public class SplashScreen extends AppCompatActivity
{
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("userIDPreference", MODE_PRIVATE);
        // A missing key yields null, which sends the user to login just as an empty string does.
        userID = preferences.getString("userID",null);

        if(isConnectedToNetwork())
        {
            if (userID!=null && !userID.isEmpty())
            {
                // Handler() binds to the looper of the thread running onCreate, so the Runnable
                // runs on the UI thread after 3000 ms. It finishes the splash so that Back does
                // not return to it.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent parentHome = new Intent(SplashScreen.this, ParentHomeWithNavDrawer.class);

                        startActivity(parentHome);
                        finish();
                    }
                }, 3000);
            }
            else
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent mainIntent = new Intent(SplashScreen.this, LoginActivity.class);

                        startActivity(mainIntent);
                        finish();
                    }
                }, 3000);
            }
        }
        else
        {
            TextView internetOn = findViewById(R.id.internetOn);
            internetOn.setText("No Internet Access.. \nSwitch On Internet to Continue..");
        }
    }

    private boolean isConnectedToNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, so a null result and a network that exists but is not
        // connected both count as offline.
        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
