package com.talnolin.ganzhoulife;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Ship video: opens with its title (the manifest's label). */
public class ShipVideoActivity extends BaseActivity {
}
