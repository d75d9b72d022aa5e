/*
 * Same shape as TestRequest: one public mdn field set by the constructor.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request;

/**
 * <pre>
 * TestRequest2
 * </pre>
 */
public class TestRequest2 extends ComRequest {

    public String mdn;

    public TestRequest2(final String mdn) {
        this.mdn = mdn;
    }

}
