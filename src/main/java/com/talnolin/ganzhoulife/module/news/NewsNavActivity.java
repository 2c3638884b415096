/*
 * Hosts three tabs, each running NewsActivity, and lets a radio-button bar choose which tab is
 * shown. onCreate loads the layout, builds the tabs and finds the bar in init, attaches the bar
 * listener, then shows tab 0. The Back key is intercepted to ask for confirmation before exiting.
 */
package com.talnolin.ganzhoulife.module.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.ConfirmHandler;
import com.talnolin.ganzhoulife.module.BaseTabActivity;

/**
 * 新闻中心导航栏
 * 
 */
public class NewsNavActivity extends BaseTabActivity {

        protected Context context;
        private TabHost contentTab;

        private RadioGroup mainMenuBar;


        @Override
        public void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                setContentView(R.layout.news_nva);
                setTitleLeftClickable(false);
                contentTab = getTabHost();
 
                // context must be set before init, because init builds each tab's Intent from it.
                context=this;
                init();
                // Must follow init, because init is where mainMenuBar is looked up. Calling this
                // first would dereference a null bar.
                registListener();
                switchActivity(0);

        }

        private void init() {
                contentTab.addTab(contentTab.newTabSpec("A").setIndicator("A")
                                .setContent(new Intent(context,NewsActivity.class)));
                contentTab.addTab(contentTab.newTabSpec("B").setIndicator("B")
                                .setContent(new Intent(context,NewsActivity.class)));
                contentTab.addTab(contentTab.newTabSpec("C").setIndicator("C")
                                .setContent(new Intent(context,NewsActivity.class)));


                mainMenuBar = (RadioGroup) findViewById(R.id.mainMenuBar); 
        }

        private void registListener() {
                mainMenuBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Maps the checked button to a tab index: rb01 gives 0, rb02 gives
                                // 1 and rb03 gives 2. Any other id returns without switching.
                                int index = -1;
                                if (R.id.rb01 == checkedId) {
                                        index = 0;
                                } else if (R.id.rb02 == checkedId) {
                                        index = 1;
                                } else if (R.id.rb03 == checkedId) {
                                        index = 2;
                                } else {
                                        return;
                                }
                                switchActivity(index);

                        }
                });
        }

        /**
         * The index follows the order the tabs were added in init, so 0 to 2 are the only tabs
         * that exist.
         */
        protected void switchActivity(int i) {
                contentTab.getCurrentTab();
                contentTab.setCurrentTab(i);               
        }


        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back always reports the key as handled, so the activity does not finish on its
                // own; exit() runs only if the user confirms the dialog. Every other key goes to
                // the base class.
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handled = true;
                        MessageAlert("真的要退出吗？", new ConfirmHandler() {

                                @Override
                                public void confirm() {
                                        exit();
                                }
                        });
                } else {
                        handled = super.onKeyDown(keyCode, event);
                }
                return handled;
        }
}
