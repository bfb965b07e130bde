/*
 * Answers to whatever type string it was built with, and keeps the base createLoader, which builds
 * no loader.
 */
package com.telmeno.core.adcore.ad.source;

/** A source named in a config that no SDK in the app provides. */
public class EmptyComponentAdSource extends AdSource {
    private final String sourceType;

    public EmptyComponentAdSource(String sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }
}
