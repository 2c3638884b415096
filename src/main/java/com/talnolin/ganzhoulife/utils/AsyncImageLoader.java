package com.talnolin.ganzhoulife.utils;

/** HomeActivity only declares a field of this type; SyncImageLoader does the loading. */
public class AsyncImageLoader {
}
