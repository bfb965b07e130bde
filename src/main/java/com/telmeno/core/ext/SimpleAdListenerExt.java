package com.telmeno.core.ext;

import com.telmeno.core.adcore.ad.listener.SimpleAdListener;

/** The app's ad listener base: override what you need. */
public class SimpleAdListenerExt extends SimpleAdListener {
}
