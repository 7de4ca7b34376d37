package com.evritra.dgscale.firmware;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritra.dgscale.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public class Activity_Firmware extends Activity {
	
	private ProgressBar spinner;
	static final int MAX = 10;
	TextView statusLabel; 
	TextView instructionsLabel; 
	DownloadWebpageTask task;
	private char downloadsComplete = 0;
	private ImageButton btn_connect_wifi;
	FileSettings setting = new FileSettings();

	byte[] firmwareB1Raw = new byte[64000];
	byte[] firmwareB2Raw = new byte[64000];
	byte[] firmwareB0Raw = new byte[128000];

	private static final String 
		PLIST = "https://firmware.example/EGFirmware/EGFirmware.plist",
		UPGRADE_B1 = "https://firmware.example/EGFirmware/UPGRADE_B1.bin",
		UPGRADE_B2 = "https://firmware.example/EGFirmware/UPGRADE_B2.bin",
		EG_B0 = "https://firmware.example/EGFirmware/EG_B0.bin";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
		spinner=(ProgressBar)findViewById(R.id.firmwareProgressBar);
		statusLabel = (TextView)findViewById(R.id.statusLabel);
		instructionsLabel = (TextView)findViewById(R.id.instructionsLabel);
		connect();

		btn_connect_wifi = (ImageButton) findViewById(R.id.btn_connect_wifi);
		btn_connect_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("btn_connect_wifi", "pressed");
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		    }
		});
	}
	
	@Override
	 public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() ==0 ) { 
			finish();
		} else {
			getFragmentManager().popBackStack();
		}
	 }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();
	}
	
	private void disconnect() {
		// No task exists when the network was unavailable at start
		if (task != null) {
			task.cancel(true);
		}
		task = null;
		spinner.setProgress(0);
	}
	
	private int connect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Check if wifi or mobile network is available or not. If any of them is 
		// available or connected then the downloads are started
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.d("connect", "Fetching First Data");
			// Downloads the firmware
			spinner.setVisibility(View.VISIBLE);
			spinner.setProgress(0);
			// Creates a new task from inner class DownloadWebpageTask
			task = new DownloadWebpageTask();
			// Executes the task with the firmware and plist URLs
			task.execute(UPGRADE_B1, UPGRADE_B2, PLIST, EG_B0);
		} else {
			statusLabel.setText("Network Error");
		}
		return (0);
	}
	// Given a string representation of a URL, sets up a connection and gets an input stream.
	private int downloadFirmwareB0(String myurl) throws IOException {
	    InputStream is = null;
	    HttpURLConnection conn = null;

	    try {
	        URL url = new URL(myurl);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        // Starts the query
	        conn.connect();
	        int response = conn.getResponseCode();
	        Log.d("downloadUrl", "The response is: " + response);
	        is = conn.getInputStream();
	        // Read the firmware image into the buffer
	        readItB0(is, firmwareB0Raw);
	        downloadsComplete ++;
			return 5;
	        
	    // Makes sure that the InputStream is closed after the app is
	    // finished using it.
	    } finally {
	        try {
	            if (is != null) {
	                is.close();
	            	Log.i("downloadFirmwareB0", "is: closed");
	            }
	            if (conn != null) {
	            conn.disconnect();
	            	Log.i("downloadFirmwareB0", "conn: closed");
	            }
	        } catch (IOException e) {
	        	Log.e("downloadFirmwareB0", "Fail: IOException");
	        } catch (Exception e) {
	        	Log.e("downloadFirmwareB0", "Fail: Exception");
	        }
	    }
	}


	// Given a string representation of a URL, sets up a connection and gets an input stream.
	private int downloadFirmwareB1(String myurl) throws IOException {
	    InputStream is = null;
	    HttpURLConnection conn = null;

	    try {
	        URL url = new URL(myurl);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        // Starts the query
	        conn.connect();
	        int response = conn.getResponseCode();
	        Log.d("downloadUrl", "The response is: " + response);
	        is = conn.getInputStream();
	        // Read the firmware image into the buffer
	        readIt(is, firmwareB1Raw);
	        downloadsComplete ++;
			return 5;
	        
	    // Makes sure that the InputStream is closed after the app is
	    // finished using it.
	    } finally {
	        try {
	            if (is != null) {
	                is.close();
	            	Log.i("downloadFirmwareB1", "is: closed");
	            }
	            if (conn != null) {
	            conn.disconnect();
	            	Log.i("downloadFirmwareB1", "conn: closed");
	            }
	        } catch (IOException e) {
	        	Log.e("downloadFirmwareB1", "Fail: IOException");
	        } catch (Exception e) {
	        	Log.e("downloadFirmwareB1", "Fail: Exception");
	        }
	    }
	}

	// Given a string representation of a URL, sets up a connection and gets an input stream.
	private int downloadFirmwareB2(String myurl) throws IOException {
	    InputStream is = null;
	    HttpURLConnection conn = null;

	    try {
	        URL url = new URL(myurl);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        // Starts the query
	        conn.connect();
	        int response = conn.getResponseCode();
	        Log.d("downloadUrl", "The response is: " + response);
	        is = conn.getInputStream();
	        // Read the firmware image into the buffer
	        readIt(is, firmwareB2Raw);
	        downloadsComplete++;
			if (downloadsComplete == 3) {
				downloadsComplete = 0;
				setting.saveFirmwareFileB0(firmwareB0Raw, this);
				setting.saveFirmwareFileB1(firmwareB1Raw, this);
				setting.saveFirmwareFileB2(firmwareB2Raw, this);
			}
			return 10;
	        
	    // Makes sure that the InputStream is closed after the app is
	    // finished using it.
	    } finally {
	        try {
	            if (is != null) {
	                is.close();
	            	Log.i("downloadFirmwareB2", "is: closed");
	            }
	            if (conn != null) {
	            conn.disconnect();
	            	Log.i("downloadFirmwareB2", "conn: closed");
	            }
	        } catch (IOException e) {
	        	Log.e("downloadFirmwareB2", "Fail: IOException");
	        } catch (Exception e) {
	        	Log.e("downloadFirmwareB2", "Fail: Exception");
	        }
	    }
	}

	// Given a string representation of a URL, sets up a connection and gets an input stream.
	private String downloadFirmwareInfo(String myurl) throws IOException, XmlPullParserException {
	    InputStream is = null;
	    HttpURLConnection conn = null;

	    try {
	        URL url = new URL(myurl);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        // Starts the query
	        conn.connect();
	        int response = conn.getResponseCode();
	        Log.d("downloadUrl", "The response is: " + response);
	        is = conn.getInputStream();
	        // Parse and store the firmware info, returning the version
	        String plist = setting.saveFirmwareInfo(is, this);
	        Log.d("downloadFirmwareInfo", "The plist is: " + plist);
	        return plist;
	    // Makes sure that the InputStream is closed after the app is
	    // finished using it.
	    } catch (Exception e){
	    	Log.e("downloadFirmwareInfo", "Fail: Exception");
	    	e.printStackTrace();
	    	throw e;
	    } finally {
	        try {
	            if (is != null) {
	            
	                is.close();
	            	Log.i("downloadFirmwareInfo", "is: closed");
	            }
	            if (conn != null) {
	            conn.disconnect();
	            	Log.i("downloadFirmwareInfo", "conn: closed");
		        } 
	        } catch (IOException e) {
	        	Log.e("downloadFirmwareInfo", "Fail: IOException");
	        } catch (Exception e) {
	        	Log.e("downloadFirmwareInfo", "Fail: Exception");
	        }
	    }
	}

	// Reads an InputStream into the given buffer until end of stream or a full buffer.
	private int readIt(InputStream stream, byte[] buffer) throws IOException, UnsupportedEncodingException {
		int bytesRead =0, bytesTotal = 0;
		while (bytesRead != -1 && bytesTotal < 64000) {
			bytesTotal += bytesRead;
			bytesRead = stream.read(buffer, bytesTotal, 64000 - bytesTotal);
		}
		Log.d("readIt", "No of bytes read: " + bytesTotal);
		return bytesRead;
	}
	// Reads an InputStream into the given buffer until end of stream or a full buffer.
	private int readItB0(InputStream stream, byte[] buffer) throws IOException, UnsupportedEncodingException {
		int bytesRead =0, bytesTotal = 0;
		while (bytesRead != -1 && bytesTotal < 128000) {
			bytesTotal += bytesRead;
			bytesRead = stream.read(buffer, bytesTotal, 128000 - bytesTotal);
		}
		Log.d("readIt", "No of bytes read: " + bytesTotal);
		return bytesRead;
	}
	
	private class DownloadWebpageTask extends AsyncTask<String, Integer, Boolean> {
		private String firmwareVersionNo;
		
		@Override
		protected void onPreExecute() {
			Log.i("AsyncTask", "onPreExecute");
		}
		
	    @Override
	    protected Boolean doInBackground(String... urls) {
			try {
				Log.d("AsyncTask", urls[0] + " + " + urls[1] + " + " + urls[2] + " + " + urls[3]);
				// download the plist first to get the current version number
				firmwareVersionNo = downloadFirmwareInfo(urls[2]);
				publishProgress(downloadFirmwareB0(urls[3]));
				publishProgress(downloadFirmwareB1(urls[0]));
				publishProgress(downloadFirmwareB2(urls[1]));
	    	} catch (Exception e) {
	    		Log.e("Activity_Firmware", "doInBackground: Unable to retrieve web page. URL may be invalid." );
	    		return false;
	    	}
	    	return (true);
	    }
	    @Override
	    protected void onProgressUpdate(Integer... progresses) {
	    	super.onProgressUpdate();
	    }

	    // onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(Boolean status) {
			if (status == true) {
				statusLabel.setText("Software version " + firmwareVersionNo + " ready");
				spinner.setVisibility (View.INVISIBLE);
				spinner.setProgress(100);
				instructionsLabel.setVisibility(View.VISIBLE);
				addFragment();
			} else {
				statusLabel.setText("Firmware failed to download");
			}
		}
	}

	private void addFragment() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment_DgUpgradeProtocol yModemFragment = new Fragment_DgUpgradeProtocol();
		transaction.add(R.id.fragment_container, yModemFragment);
		transaction.commit();
	}
	
	public void changeStatusTextView(String text) {
		this.statusLabel.setText(text);
	}
	
	public void changeInstrTextView(String text) {
		this.instructionsLabel.setText(text);
	}
}
