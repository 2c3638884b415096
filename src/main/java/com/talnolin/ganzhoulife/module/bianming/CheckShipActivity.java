package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Ship look-up: opens with its title (the manifest's label). */
public class CheckShipActivity extends BaseActivity {
}
