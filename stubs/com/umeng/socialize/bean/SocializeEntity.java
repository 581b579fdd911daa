// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.bean.SocializeEntity), written for this project.
package com.umeng.socialize.bean;

public class SocializeEntity {

    /** Descriptor of the service this entity belongs to. */
    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
