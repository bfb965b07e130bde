/*
 * Two public strings, which an AdErrorSerializer built for this class names error_scene and
 * error_message.
 */
package com.telmeno.core.adcore.ad.statistics.bean;

/** An SDK error: where it happened and what it said. */
public class StatisticsErrorBean extends AdErrorBean {
    public String errorScene;
    public String errorMessage;
}
