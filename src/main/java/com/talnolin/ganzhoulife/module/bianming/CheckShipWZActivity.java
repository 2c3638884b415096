package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Ship violations: opens with its title (the manifest's label). */
public class CheckShipWZActivity extends BaseActivity {
}
