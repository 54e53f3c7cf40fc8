/*
 * Displays a fixed layout with no behaviour of its own; it extends AppCompatActivity directly
 * rather than BaseActivity.
 */
package com.belrilin.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrilin.infosense.R;

public class MoreInfoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
    }
}
