/*
 * Lets the user type a place name, shows matching places fetched over HTTP as XML, and on a tap
 * saves the chosen place's woeid and name to preferences and opens MainActivity. Each text change
 * starts a worker thread running getDataRun, which either reuses a cached list or fetches and
 * parses a new one. The result goes into readySugList, and updateSugRun is posted through a
 * Handler tied to the UI thread. updateSugRun installs that list as newSugList, from which
 * SugAdapter builds the rows. The background image is chosen by weekday when the screen is
 * created.
 */
package com.melretix.weatherpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melretix.app.Application;
import com.melretix.bean.NewCity;
import com.melretix.util.NetUtil;
import com.melretix.util.SharePreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SelectCtiyActivity extends Activity {

	private LinearLayout search_city_layout;
	private EditText searchTv;
	private ListView sugLv;

	private SugAdapter sugAdapter;
	private ArrayList<String> sugList = new ArrayList<String>();
	private ArrayList<SugCity> newSugList = new ArrayList<SugCity>();
	/**
	 * The list a worker thread has ready. updateSugRun installs it as newSugList on the UI thread,
	 * where the adapter reads it.
	 */
	private volatile ArrayList<SugCity> readySugList;
	private ArrayList<NewCity> cityList = new ArrayList<NewCity>();

	private Button cancelBtn;
	private String key, url;
	private Handler handler;
	private Runnable getDataRun, updateSugRun;
	/**
	 * Keyed by the URL-encoded query text. Only non-empty parse results are stored, so a query
	 * that found nothing is fetched again the next time it is typed.
	 */
	Map<String, ArrayList<SugCity>> cacheMap = new HashMap<String, ArrayList<SugCity>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_city_item);
		mSpUtil = Application.getInstance().getSharePreferenceUtil();

		searchTv = findViewById(R.id.search_city_tv);
		sugLv = findViewById(R.id.sug_list);

		search_city_layout = findViewById(R.id.search_city_layout);
		netErrTip = findViewById(R.id.net_err_tip);
		cancelBtn = findViewById(R.id.cancel_search);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		setBg();
		sugAdapter = new SugAdapter(this);
		sugLv.setAdapter(sugAdapter);

		// Created in onCreate with no looper given, so it binds to the UI thread's looper, and
		// every post made from the worker threads runs on the UI thread.
		handler = new Handler();

		// Runs on a worker thread started for each text change, because it makes a blocking
		// network request. The workers run one at a time, so they never share key, url or cacheMap,
		// and each reads the text as it is when its turn comes.
		getDataRun = new Runnable() {

			@Override
			public synchronized void run() {
				key = searchTv.getText().toString();
				try {
					// Encoding gives the URL and the cache key the same form; for example "New
					// York" becomes "New+York".
					key = URLEncoder.encode(key, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Broken VM does not support UTF-8");
				}
				if (!TextUtils.isEmpty(key)) {
					// A cache hit skips the network and only posts the stored list.
					if (cacheMap.containsKey(key)) {
						readySugList = cacheMap.get(key);
						handler.post(updateSugRun);
					} else {
						url = "http://sugg.us.search.yahoo.net/gossip-gl-location/?appid=weather&output=xml&lc=en-US&command=" + key;
						String searchRet = connServerForResult(url);
						if (TextUtils.isEmpty(searchRet)) {
							// views may only be touched on the UI thread
							handler.post(new Runnable() {
								@Override
								public void run() {
									empty_city = findViewById(R.id.empty_city);
									empty_city.setVisibility(View.VISIBLE);
								}
							});
						}
						parseSearchInfo(url, searchRet, true);
					}

				}

			}
		};

		updateSugRun = new Runnable() {

			@Override
			public void run() {
				newSugList = readySugList;
				// Setting the adapter again makes the ListView re-read getCount and rebuild its
				// rows from the list just installed.
				sugLv.setAdapter(sugAdapter);
				sugLv.setVisibility(View.VISIBLE);
			}
		};
		searchTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 0: no network connection
				if (NetUtil.getNetworkState(SelectCtiyActivity.this) == 0) {
					netErrTip.setVisibility(View.VISIBLE);
				} else {
					// An empty field hides the tip and the list instead of starting a search.
					if (!TextUtils.isEmpty(searchTv.getText().toString())) {
						new Thread(getDataRun).start();
					} else {
						netErrTip.setVisibility(View.GONE);
						sugLv.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private TextView empty_city;

	private void setBg() {

		String mWay;

		Calendar c = Calendar.getInstance();

		// The weekday is computed in GMT+8 whatever the device's own zone is, so near midnight it
		// can differ from the local day.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

		Drawable dr;

		// Calendar numbers days from 1 for Sunday to 7 for Saturday. Saturday (7) matches no
		// branch and falls through to bg1, as any other value would.
		if ("1".equals(mWay)) {
			dr = getResources().getDrawable(R.drawable.bg7);
		} else if ("2".equals(mWay)) {
			dr = getResources().getDrawable(R.drawable.bg8);
		} else if ("3".equals(mWay)) {
			dr = getResources().getDrawable(R.drawable.bg11);
		} else if ("4".equals(mWay)) {
			dr = getResources().getDrawable(R.drawable.bg3);
		} else if ("5".equals(mWay)) {
			dr = getResources().getDrawable(R.drawable.bg4);
		} else if ("6".equals(mWay)) {
			dr = getResources().getDrawable(R.drawable.bg5);
		} else {
			dr = getResources().getDrawable(R.drawable.bg1);
		}
		search_city_layout.setBackgroundDrawable(dr);

	}

	// returns the response body of a GET request, or an empty string on failure
	private String connServerForResult(String newUrl) {
		HttpGet httpRequest = new HttpGet(newUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// A status other than 200 leaves strResult as "", and so does any exception, since it
			// is caught and only printed.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	private SharePreferenceUtil mSpUtil;
	private TextView netErrTip;

	/**
	 * Builds a new suggestion list from the XML reply, for updateSugRun to show. One SugCity is made
	 * per "s" element.
	 */
	private void parseSearchInfo(String url, String result, boolean isRefreshWeather) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		ArrayList<SugCity> parsedList = null;
		try {
			xmlPullParser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Starts a new list at the start of each parse, so suggestions never pile up
					// across searches.
					parsedList = new ArrayList<SugCity>();
					xmlPullParser.next();
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("s")) {
						String fullCityName = xmlPullParser.getAttributeValue(null, "k");
						SugCity sugCity = new SugCity(fullCityName);
						// "d" holds query-string style details such as woeid, state and country
						String cityInfo = xmlPullParser.getAttributeValue(null, "d");
						// fullCityName is set only inside this branch. An element whose "d" is
						// empty keeps just the name passed to the constructor.
						if (!cityInfo.equals("")) {
							Map<String, String> vMap = new HashMap<String, String>();
							String[] entries = cityInfo.split("&");
							for (String s1 : entries) {
								// For "woeid=12&s=Ile&c=France" the pairs are woeid→12, s→Ile and
								// c→France. A piece with no "=" or no value after it gives a
								// one-element array and is dropped, and for "a=b=c" only "b" is
								// kept.
								String[] keyValue = s1.split("=");
								if (keyValue.length > 1) {
									vMap.put(keyValue[0], keyValue[1]);
								}
							}

							if (vMap.containsKey("woeid")) {
								sugCity.setWoeid(vMap.get("woeid"));
							}
							// Extra parts are appended in state-then-country order. With k="Paris"
							// and the map above, the full name becomes "Paris,Ile,France".
							if (vMap.containsKey("s")) {
								fullCityName += "," + vMap.get("s");
							}
							if (vMap.containsKey("c")) {
								fullCityName += "," + vMap.get("c");
							}
							sugCity.setFullCityName(fullCityName);
						}

						parsedList.add(sugCity);
					}
					xmlPullParser.next();
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}

			// When nothing was parsed, neither the cache nor readySugList changes, so the
			// suggestions already on screen stay.
			if (parsedList.size() > 0) {
				// key is the field set earlier in this same run of getDataRun, so the cache entry
				// matches the query that was fetched.
				cacheMap.put(key, parsedList);
				readySugList = parsedList;
				new Thread() {
					@Override
					public void run() {
						// The handler queues updateSugRun on the UI thread, where it copies
						// readySugList into newSugList.
						handler.post(updateSugRun);
					}
				}.start();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one suggestion: the short name from the "k" attribute, the display name with state and
	 * country appended, and the woeid that identifies the place.
	 */
	public class SugCity {

		public SugCity(String cityName) {
			this.cityName = cityName;
		}

		public SugCity(String cityName, String fullCityName, String woeid) {
			super();
			this.cityName = cityName;
			this.fullCityName = fullCityName;
			this.woeid = woeid;
		}

		private String cityName;
		private String fullCityName;
		private String woeid;

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public String getFullCityName() {
			return fullCityName;
		}

		public void setFullCityName(String fullCityName) {
			this.fullCityName = fullCityName;
		}

		public String getWoeid() {
			return woeid;
		}

		public void setWoeid(String woeid) {
			this.woeid = woeid;
		}

	}

	/**
	 * Binds newSugList to the rows. Each row is a single TextView, and tapping it selects that
	 * place.
	 */
	public class SugAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public SugAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads newSugList directly, so the count follows whatever list updateSugRun last
			// installed.
			return newSugList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			SugCity sugCity = newSugList.get(position);

			// Rows handed back for reuse keep their Holder in the view tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.sug_list_item, null);
				holder.sugItem = convertView.findViewById(R.id.sug_item);
				convertView.setTag(holder);
			}

			holder.sugItem.setText(sugCity.getFullCityName());

			// A new listener is attached on every bind, so it captures this row's current position
			// and holder rather than those of an earlier use of the recycled view.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == holder.sugItem) {

						String woeid = newSugList.get(position).getWoeid();
						// Rows with a null or empty woeid ignore taps, so preferences are written
						// only for a place that has an identifier.
						if (woeid != null && !woeid.equals("")) {
							mSpUtil.setWoeid(woeid);

							// Stores the short "k" name, not the full display name with state and
							// country.
							mSpUtil.setCity(newSugList.get(position).getCityName());

							Intent intent = new Intent(SelectCtiyActivity.this, MainActivity.class);

							Bundle bundle = new Bundle();

							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so Back from
							// MainActivity does not return to the search.
							finish();
						}
					}

				}
			};

			holder.sugItem.setOnClickListener(listener);

			return convertView;
		}

		class Holder {
			public TextView sugItem;
		}

	}

}
