/*
 * Reads res/raw/initdataset.xml into an InitDataset when the process starts and keeps it in a
 * static field for the screens to read.
 */
package com.talnolin.ganzhoulife;

import android.app.Application;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.vo.InitDataset;

import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

public class GangzhouLifeApp extends Application {

	/** The advertises, areas and cuisines, read at start-up from res/raw/initdataset.xml. */
	public static InitDataset initDataset;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			InputStream in = getResources().openRawResource(R.raw.initdataset);
			initDataset = new Persister().read(InitDataset.class, in);
			in.close();
		} catch (Exception e) {
			// Any read or parse failure is rethrown unchecked, so start-up fails instead of
			// leaving initDataset null.
			throw new RuntimeException("res/raw/initdataset.xml can't be read", e);
		}
	}
}
