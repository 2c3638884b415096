package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Crew violations: opens with its title (the manifest's label). */
public class CheckSailorWZActivity extends BaseActivity {
}
