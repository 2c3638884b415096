package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Traffic fines: opens with its title (the manifest's label). */
public class WeizhangActivity extends BaseActivity {
}
