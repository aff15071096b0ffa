package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumSignInActivity extends AppCompatActivity {
}
