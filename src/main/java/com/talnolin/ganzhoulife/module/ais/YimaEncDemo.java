package com.talnolin.ganzhoulife.module.ais;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** AIS ship positions: opens with its title (the manifest's label). */
public class YimaEncDemo extends BaseActivity {
}
