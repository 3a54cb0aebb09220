/*
 * Hosts the stories and rhymes screens for a chosen kit, swapping them in one container under a
 * toolbar whose title names the one shown. It opens on stories, and the two buttons replace the
 * content with a fresh fragment on every tap. Back, from the key or the toolbar button, starts
 * ParentHomeWithNavDrawer with the child details this screen was started with and finishes this
 * one.
 */
package com.jalrolix.app.magicenglishsllttw.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrolix.app.magicenglishsllttw.Fragments.RhymesFragment;
import com.jalrolix.app.magicenglishsllttw.Fragments.StoriesFragment;
import com.jalrolix.app.magicenglishsllttw.R;

public class MainActivity extends AppCompatActivity{
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private Fragment fragment;

    private Button rhymes;
    private Button stories;

    private String videoID;
    /**
     * Kept from onCreate so onBackPressed can forward the launching extras.
     */
    private Intent data;

    ImageButton back;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        data = getIntent();
        toolbarTitle = findViewById(R.id.toolbar_title);

        // Every onCreate, including one after a rotation, starts on stories with its title.
        showFragment(new StoriesFragment(), "Stories");

        stories = findViewById(R.id.stories);
        stories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showFragment(new StoriesFragment(), "Stories");
            }
        });
        rhymes = findViewById(R.id.rhymes);
        rhymes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showFragment(new RhymesFragment(), "Rhymes");
            }
        });

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }


    /**
     * replace removes whatever fragment the container holds, so repeated taps do not stack
     * fragments; the transaction is not added to the back stack, so back never steps between them.
     */
    private void showFragment(Fragment newFragment, String title)
    {
        fragment = newFragment;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
        toolbarTitle.setText(title);
    }

    @Override
    public void onBackPressed()
    {

        // The extras are copied by name from the intent this screen received; kitID is not among
        // them.
        Intent parentHome = new Intent(MainActivity.this,ParentHomeWithNavDrawer.class);
        parentHome.putExtra("childID",data.getStringExtra("childID"));
        parentHome.putExtra("parentID",data.getStringExtra("parentID"));
        parentHome.putExtra("kidName",data.getStringExtra("kidName"));
        parentHome.putExtra("gender",data.getStringExtra("gender"));
        parentHome.putExtra("schoolName",data.getStringExtra("schoolName"));

        startActivity(parentHome);
        finish();
    }

}
