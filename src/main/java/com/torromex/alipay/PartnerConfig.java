/*
 * Partner, seller and RSA key constants plus the plugin file name, shared by the payment
 * integration.
 */
package com.torromex.alipay;

public class PartnerConfig {

	public static final String PARTNER = "";

	public static final String SELLER = "";

	public static final String RSA_PRIVATE = "";

	public static final String RSA_ALIPAY_PUBLIC = "";

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
