package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Bus schedules: opens with its title (the manifest's label). */
public class BusScheduleActivity extends BaseActivity {
}
