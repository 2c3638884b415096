package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Crew look-up: opens with its title (the manifest's label). */
public class CheckSailorActivity extends BaseActivity {
}
