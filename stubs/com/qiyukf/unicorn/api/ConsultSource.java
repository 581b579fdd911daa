// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.ConsultSource), written for this project.
package com.qiyukf.unicorn.api;

/** Where a consultation starts from: page address, page title and free text. */
public class ConsultSource {

    public final String sourceUri;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUri, String sourceTitle, String custom) {
        this.sourceUri = sourceUri;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}
