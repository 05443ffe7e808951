/*
 * Fetches a URL with a plain HTTP connection instrumented for Firebase Performance and returns the
 * body as one string. Any error while opening or reading is logged and yields an empty string. The
 * stream and connection are released in finally, where closing can still throw the declared
 * IOException.
 */
package com.jalrera.starcke.services;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {

	@SuppressLint("LongLogTag")
	public String readUrl(final String mapsApiDirectionsUrl) throws IOException{
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection =null;

		try{
			URL url = new URL(mapsApiDirectionsUrl);
			urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader( new InputStreamReader(iStream));
			StringBuffer sb  = new StringBuffer();
			String line = "";
			// readLine strips line breaks and none are added back, so a body "a\nb" comes back as
			// "ab".
			while( ( line = br.readLine()) != null)
				sb.append(line);

		data = sb.toString();
			
			br.close();

		}catch(Exception e){
			// The exception is swallowed, so an empty result can mean either a failure or an empty
			// body.
			Log.d("Exception while reading url",e.toString());		   
		}finally{
			// Either may still be null when opening or connecting failed
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}
}
