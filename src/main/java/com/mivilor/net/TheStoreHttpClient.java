package com.mivilor.net;

import org.apache.http.impl.client.DefaultHttpClient;

/** The HTTP client of the store calls. */
@SuppressWarnings("deprecation")
public class TheStoreHttpClient extends DefaultHttpClient {
}
