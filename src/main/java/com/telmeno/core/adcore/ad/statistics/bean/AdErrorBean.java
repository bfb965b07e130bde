package com.telmeno.core.adcore.ad.statistics.bean;

/** Base of the beans sent as error events through StatisticsHelp.collectError. */
public class AdErrorBean {
}
