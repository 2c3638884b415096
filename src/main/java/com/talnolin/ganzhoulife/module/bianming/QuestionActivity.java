package com.talnolin.ganzhoulife.module.bianming;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Questions and answers: opens with its title (the manifest's label). */
public class QuestionActivity extends BaseActivity {
}
