package com.talnolin.ganzhoulife;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** User feedback: opens with its title (the manifest's label). */
public class FeedBackActivity extends BaseActivity {
}
