/*
 * Sends one asynchronous form POST each time init runs. The constructors only store the parameter
 * list, the optional object and the response handler, and nothing goes out before init. Each init
 * builds a new client, so calling it twice sends two requests. init returns before any reply
 * arrives, and callers see the outcome only through the handler's callbacks.
 */
package com.dalrira.http;

import android.util.Log;

import com.dalrira.Utilities.NameValuePair;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Posts paramsKeyValue to the servlet url (system property mcblite.server.url, else the bank's) with AsyncHttpClient, and results reach
 * responseHandler through the library's callbacks.
 */
public class HTTP_ {

	/**
	 * Read once, when the instance is built, so a system property set after construction does not
	 * change this instance's target.
	 */
	String url = System.getProperty("mcblite.server.url", "https://www.bankapp.example/app/AgMainServlet");
	List<NameValuePair> paramsKeyValue;
	AsyncHttpResponseHandler responseHandler;
	Object objectDto;
	
	/**
	 * Only stores its arguments, so the list must be non-null by the time init iterates it.
	 */
	public HTTP_(List<NameValuePair> paramsKeyValue,
			AsyncHttpResponseHandler responseHandler) {
		super();
		this.paramsKeyValue = paramsKeyValue;
		this.responseHandler = responseHandler;
	}

	public HTTP_(List<NameValuePair> paramsKeyValue, Object objectDto,
			AsyncHttpResponseHandler responseHandler) {
		super();
		this.paramsKeyValue = paramsKeyValue;
		this.objectDto = objectDto;
		this.responseHandler = responseHandler;
	}

	public void init() {

		// Ports 80 and 443 are used for http and https URLs that name no port.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		// The timeout is in milliseconds, so 200000 is 200 seconds.
		client.setTimeout(200000);
		try {
			// the serialized object upload is disabled; parameters are always posted
			objectDto = null;
			if (objectDto != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(objectDto);
				oos.close();
				byte[] requestByte = bos.toByteArray();

				RequestParams rp = new RequestParams();

				rp.put(objectDto.getClass().getSimpleName(),
						new ByteArrayInputStream(requestByte), "FILE");

				client.post(url, rp, responseHandler);

			} else {
				System.out.println("Request Submitted>>> " + url);
				RequestParams requestParams = new RequestParams();
				// Each pair becomes one form field, and a name that appears twice keeps only the
				// later value. A null list throws NullPointerException here, which the IOException
				// catch does not handle.
				for (NameValuePair nameValuePair : paramsKeyValue) {
					requestParams.put(nameValuePair.getName(),
							nameValuePair.getValue());
				}
				Log.e("reqquest under else",url);
				client.post(url, requestParams, responseHandler);

			}
		} catch (IOException e) {
			// Only the serialization branch can throw IOException; it prints the trace and sends
			// no request.
			e.printStackTrace();
		}
	}
}
