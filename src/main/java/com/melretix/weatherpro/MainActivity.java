/*
 * Shows the current weather and a forecast list for a chosen city, and routes every view update
 * through one main-thread Handler. Start-up with a stored woeid, the refresh button, the unit
 * toggle and a city returned from the selection screen all lead to updateWeather. When the city's
 * woeid matches the stored one, updateWeather first redraws from the XML cached in shared
 * preferences. It then fetches fresh XML on a worker thread. The fetched text is cached with a
 * timestamp and parsed on the main thread into mCurWeatherinfo and forcastList, and
 * GET_WEATHER_RESULT then copies those into the views and sends a broadcast. The preference helper
 * holds the city, its woeid, the unit flag, the cached XML and the last update time, which
 * onResume and each refresh read.
 */
package com.melretix.weatherpro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.melretix.apapter.WeatherPagerAdapter;
import com.melretix.app.Application;
import com.melretix.bean.City;
import com.melretix.bean.Forcast;
import com.melretix.bean.NewCity;
import com.melretix.bean.SimpleWeatherinfo;
import com.melretix.bean.Weatherinfo;
import com.melretix.db.CityDB;
import com.melretix.util.IphoneDialog;
import com.melretix.util.NetUtil;
import com.melretix.util.SharePreferenceUtil;
import com.melretix.util.T;
import com.melretix.util.TimeUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Adds itself to Application.mListeners in initData and removes itself in onDestroy, so it gets
 * onCityComplite and onNetChange only while alive.
 */
public class MainActivity extends FragmentActivity implements Application.EventHandler, View.OnClickListener {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A network state of 0 means no connection, and then only a toast is shown. Otherwise the
        // screen is rebuilt once the last successful fetch is older than UPDATE_TIMEOUT. For
        // example, an update at 10:00:00 and a resume at 10:01:30 gives 90,000 ms, which is more
        // than 60,000, so it refreshes. The first resume after onCreate skips it, as onCreate has
        // just built the screen.
        if (NetUtil.getNetworkState(this) == 0) {
            T.showLong(this, R.string.net_err);
        } else if (!mJustCreated && System.currentTimeMillis() - mSpUtil.getUpdateTime() > UPDATE_TIMEOUT) {
            initView();
        }
        mJustCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the interstitial as soon as loading finishes, whenever that is. A failed load is only
     * logged. The listener is attached only when initData finds that ads may be shown.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            interstitial.show();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("load ad", "fail");
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread running the field initializer,
     * which is the main thread, so each case here may touch views. Worker code posts here instead
     * of touching widgets itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOCATION_OK:
                    break;
                case ON_NEW_INTENT:
                    // mNewIntentCity was stored by onActivityResult. Only the city name is taken
                    // from it; the woeid is read back from the preferences.
                    mCurCity = mNewIntentCity;
                    mSpUtil.setCity(mCurCity.getCity());
                    mNewCurCity = new NewCity(mCurCity.getCity(), mSpUtil.getWoeid());
                    cityTv.setText(mCurCity.getCity());
                    updateWeather(true);
                    break;
                case UPDATE_EXISTS_CITY:
                    // Rebuilds the current city from the stored name and woeid, so this path needs
                    // no City object.
                    mNewCurCity = new NewCity(mSpUtil.getCity(), mSpUtil.getWoeid());
                    updateWeather(true);
                    break;
                case GET_WEATHER_RESULT:
                    // The worker thread posts its parse Runnable before it sends this message, and
                    // both go to the same queue in order. The parse has therefore already run by
                    // now. If the fetch returned nothing, no parse was posted, and whatever
                    // mCurWeatherinfo held is drawn.
                    updateWeatherInfo();
                    updateWidgetWeather();
                    mUpdateBtn.setVisibility(View.VISIBLE);
                    mUpdateProgressBar.setVisibility(View.GONE);
                    break;
            }
        };
    };

    /**
     * The location client calls this after requestLocation is triggered from the location button.
     */
    BDLocationListener mLocationListener = new BDLocationListener() {

        @Override
        public void onReceivePoi(BDLocation arg0) {
        }

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The progress state is reset before any checks, so a failed fix also restores the
            // refresh button.
            mUpdateBtn.setVisibility(View.VISIBLE);
            mUpdateProgressBar.setVisibility(View.GONE);
            // A null result or one with no city name opens a two-button dialog. Its OK button
            // launches the city selection screen for a result, which comes back through
            // onActivityResult.
            if (location == null || TextUtils.isEmpty(location.getCity())) {
                final Dialog dialog = IphoneDialog.getTwoBtnDialog(MainActivity.this, "定位失败", "是否手动选择城市?");
                Button ok = dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        startActivityForResult();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }

            String cityName = location.getCity();
            // Stops the client after a usable fix so it does not keep reporting. The next press of
            // the location button starts it again.
            mLocationClient.stop();
            // Posts the city name as the message object under LOCATION_OK.
            Message msg = mHandler.obtainMessage();
            msg.what = LOCATION_OK;
            msg.obj = cityName;
            mHandler.sendMessage(msg);
        }
    };

    public static final String UPDATE_WIDGET_WEATHER_ACTION = "com.way.action.update_weather";
    /**
     * Sends an implicit broadcast with just the action string and no extras. Any receiver must
     * read the weather data from somewhere else.
     */
    private void updateWidgetWeather() {
        Intent it = new Intent(UPDATE_WIDGET_WEATHER_ACTION);
        sendBroadcast(it);
    }

    /**
     * Last City returned by the selection screen.
     */
    private City mCurCity;
    /**
     * The city being shown and fetched, as name plus woeid. It stays null until a handler message
     * sets it, which updateWeather checks.
     */
    private NewCity mNewCurCity;
    /**
     * Hand-off slot between onActivityResult and the ON_NEW_INTENT case.
     */
    private City mNewIntentCity;
    /**
     * Result of the last parse. Null leads updateWeatherInfo to its "N/A" branch.
     */
    private Weatherinfo mCurWeatherinfo;
    private SimpleWeatherinfo mCurSimpleWeatherinfo;
    private Button temp_unit;
    protected InterstitialAd interstitial;

    private TextView temperatureTv;
    private TextView climateTv;
    private TextView cityTv;
    private TextView timeTv;
    private ImageView weatherImg;
    private TextView windTv;
    private TextView pressureTv;
    private TextView humidityTv;
    private TextView visibilityTv;
    private TextView weekTv;
    private LinearLayout temp;

    private ListView forcastListView;
    private ForcastAdapter adapter;
    /**
     * Staleness limit in milliseconds that onResume compares against the stored update time.
     */
    public static final int UPDATE_TIMEOUT = 60 * 1000;
    private static final String WEATHER_INFO_FILENAME = "_weather.json";
    private ArrayList<Forcast> forcastList;
    private LocationClient mLocationClient;
    private CityDB mCityDB;
    private SharePreferenceUtil mSpUtil;
    /**
     * Message codes for mHandler. Their values only need to differ from each other.
     */
    private static final int LOCATION_OK = 0;
    private static final int ON_NEW_INTENT = 1;
    private static final int UPDATE_EXISTS_CITY = 2;
    private static final int GET_WEATHER_RESULT = 3;
    private List<Fragment> fragments;
    private Application mApplication;
    /**
     * True between onCreate and the first onResume, so that resume does not rebuild a screen that
     * was just built.
     */
    private boolean mJustCreated;
    private ImageView mCityManagerBtn;
    private ImageView mUpdateBtn;
    private ImageView mShareBtn;
    private ImageView mLocationBtn;
    private ProgressBar mUpdateProgressBar;
    private TextView mTitleTextView;
    private Gson mGson;
    private ViewPager mViewPager;
    private WeatherPagerAdapter mWeatherPagerAdapter;

    /**
     * Query base. getWeatherUrl appends the unit and "w=", and getWeatherInfo appends the woeid.
     */
    public static final String WEATHER_URL = "http://weather.yahooapis.com/forecastrss?";
    public static final String CLIMATE_ICON_URL = "http://l.yimg.com/a/i/us/we/52/";

    public static final String WEATHER_BASE_URL = "http://m.weather.com.cn/data/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBg();
        // initData must run before initView, because initView reads mSpUtil right away to choose
        // between the selection screen and a refresh.
        initData();
        initView();
        // Set last, so the onResume that follows skips its staleness rebuild.
        mJustCreated = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the application's reference so a finished activity gets no more callbacks.
        Application.mListeners.remove(this);
    }

    private static String mYear;
    private static String mMonth;
    private static String mDay;
    private static String mWay;
    /**
     * Picks a background by weekday in GMT+8. Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7
     * (Saturday), so a Wednesday gives "4" and bg3, and Saturday's "7" falls to the final bg1.
     */
    private void setBg() {
        final Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        LinearLayout mainLayout = this.findViewById(R.id.Weather_info);
        Drawable dr;
        if("1".equals(mWay))
            dr = getResources().getDrawable(R.drawable.bg7);
        else if("2".equals(mWay))
            dr = getResources().getDrawable(R.drawable.bg8);
        else if("3".equals(mWay))
            dr = getResources().getDrawable(R.drawable.bg11);
        else if("4".equals(mWay))
            dr = getResources().getDrawable(R.drawable.bg3);
        else if("5".equals(mWay))
            dr = getResources().getDrawable(R.drawable.bg4);
        else if("6".equals(mWay))
            dr = getResources().getDrawable(R.drawable.bg5);
        else
            dr = getResources().getDrawable(R.drawable.bg1);
        mainLayout.setBackgroundDrawable(dr);
        // 180 out of 255 leaves the background about 71% opaque.
        mainLayout.getBackground().setAlpha(180);
    }

    /**
     * Request code 0 is the one onActivityResult accepts.
     */
    private void startActivityForResult() {
        Intent i = new Intent(this, SelectCtiyActivity.class);
        startActivityForResult(i, 0);
    }

    /**
     * Runs from onCreate and again from onResume when data is stale. Each run rebinds the views
     * and listeners and resets forcastList to placeholder rows.
     */
    private void initView() {
        mCityManagerBtn = findViewById(R.id.title_city_manager);
        mUpdateBtn = findViewById(R.id.title_update_btn);
        mShareBtn = findViewById(R.id.title_share);
        mLocationBtn = findViewById(R.id.title_location);

        mCityManagerBtn.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);

        mShareBtn.setVisibility(View.GONE);

        mUpdateProgressBar = findViewById(R.id.title_update_progress);
        mTitleTextView = findViewById(R.id.title_city_name);

        temp_unit = this.findViewById(R.id.temp_unit);
        forcastListView = this.findViewById(R.id.forcast_list);
        cityTv = this.findViewById(R.id.city);
        timeTv = this.findViewById(R.id.time);
        humidityTv = this.findViewById(R.id.humidity);
        visibilityTv = this.findViewById(R.id.visibility);
        pressureTv = this.findViewById(R.id.pressure);
        temperatureTv = this.findViewById(R.id.temperature);
        climateTv = this.findViewById(R.id.climate);
        windTv = this.findViewById(R.id.wind);
        weatherImg = this.findViewById(R.id.weather_img);

        // The adapter reads the forcastList field on every call, so later replacing the field
        // changes the rows it shows.
        adapter = new ForcastAdapter(this);
        forcastList = new ArrayList<Forcast>();
        // Five placeholder rows with code "-1", which getView takes to mean no icon, until a parse
        // replaces the list.
        for (int i = 0; i < 5; i++) {
            forcastList.add(new Forcast("N/A", "N/A", "-1"));
        }
        forcastListView.setAdapter(adapter);

        // Without a stored woeid there is nothing to fetch, so the selection screen opens. It uses
        // plain startActivity, so onActivityResult does not fire for this launch.
        if (TextUtils.isEmpty(mSpUtil.getWoeid())) {
            Intent intent = new Intent(this, SelectCtiyActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Log.i("update-=============", "update data");
            // Sent as a message rather than called directly, so the fetch starts after initView
            // has finished setting up temp_unit.
            mHandler.sendEmptyMessage(UPDATE_EXISTS_CITY);
        }

        // 1 = Celsius, 0 = Fahrenheit
        if (mSpUtil.getTempUnit() == 1) {
            temp_unit.setBackgroundResource(R.drawable.unit_c);
        } else {
            temp_unit.setBackgroundResource(R.drawable.unit_f);
        }
        // The unit is part of the request URL, so flipping the stored flag triggers a new fetch.
        // The shown numbers change only when that fetch returns.
        temp_unit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("unit:", String.valueOf(mSpUtil.getTempUnit()));
                if (mSpUtil.getTempUnit() == 1) {
                    temp_unit.setBackgroundResource(R.drawable.unit_f);
                    mSpUtil.setTempUnit(0);
                } else {
                    temp_unit.setBackgroundResource(R.drawable.unit_c);
                    mSpUtil.setTempUnit(1);
                }
                updateWeather(true);
            }
        });

    }

    /**
     * The location client is registered here but not started. The location button starts it on
     * demand.
     */
    private void initData() {
        mApplication = Application.getInstance();
        Application.mListeners.add(this);
        mSpUtil = mApplication.getSharePreferenceUtil();
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(mLocationListener);
        if (mApplication.canShowAd()) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Every caller passes true, so with no network this stops after the cache redraw and the title
     * update.
     */
    private void updateWeather(final boolean isRefresh) {
        if (mNewCurCity == null) {
            T.showLong(mApplication, "Can't find the city,please choose again...");
            return;
        }
        // The cache holds XML for the stored city only, so it is drawn just when the city being
        // shown is that one.
        if (mNewCurCity.getWoeid().equals(mSpUtil.getWoeid())) {
            getWeatherInfoFromCache();
        }

        if (!TextUtils.isEmpty(mNewCurCity.getCityName())) {
            mTitleTextView.setText(mNewCurCity.getCityName());
        }

        if (NetUtil.getNetworkState(this) == 0 && isRefresh) {
            T.showLong(this, R.string.net_err);
            return;
        }

        // The button is hidden and the spinner shown until GET_WEATHER_RESULT restores them.
        timeTv.setText("loading...");
        mUpdateBtn.setVisibility(View.GONE);
        mUpdateProgressBar.setVisibility(View.VISIBLE);
        // The HTTP call blocks, and Android rejects network calls on the main thread.
        // GET_WEATHER_RESULT is sent whether or not the fetch succeeded.
        new Thread() {

            public void run() {
                super.run();
                getWeatherInfo(isRefresh);
                mHandler.sendEmptyMessage(GET_WEATHER_RESULT);
            };
        }.start();
    }

    private String getWeatherUrl() {
        // With unit flag 1 and woeid "12345", getWeatherInfo builds WEATHER_URL + "u=c&w=12345".
        // Any other flag value gives "u=f".
        return (mSpUtil.getTempUnit() == 1) ? WEATHER_URL + "u=c&w=" : WEATHER_URL + "u=f&w=";
    }

    /**
     * Parses and draws synchronously on the calling thread. With an empty cache it does nothing
     * and leaves the current views as they are.
     */
    private void getWeatherInfoFromCache() {
        String infoXml = mSpUtil.getWeather();
        if(TextUtils.isEmpty(infoXml)) return;
        parseWeatherInfo(NetUtil.getWeatherUrl(mNewCurCity.getWoeid(), this), infoXml, true);
        updateWeatherInfo();
    }

    /**
     * Runs on the worker thread started by updateWeather.
     */
    private void getWeatherInfo(final boolean isRefresh) {
        final String url = getWeatherUrl() + mNewCurCity.getWoeid();
        final String weatherResult = connServerForResult(NetUtil.getWeatherUrl(mNewCurCity.getWoeid(), this));
        // connServerForResult returns an empty string when offline, on a non-200 status and on any
        // exception. In those cases nothing is cached or parsed.
        if (!TextUtils.isEmpty(weatherResult)) {
            mSpUtil.setWeather(weatherResult);
            // The raw text and timestamp are stored before parsing, so even text that later fails
            // to parse counts as a fresh update for onResume.
            mSpUtil.setUpdateTime(System.currentTimeMillis());
            // Parsed on the main thread, before GET_WEATHER_RESULT, since it replaces the list
            // that the forecast ListView reads.
            mHandler.post(new Runnable() {
                public void run() {
                    parseWeatherInfo(url, weatherResult, true);
                }
            });
        }
    }

    /**
     * Fills mCurWeatherinfo and forcastList from the feed's XML elements and attributes. It must
     * run on the main thread, since the adapter reads forcastList.
     */
    private void parseWeatherInfo(String url, String result, boolean isRefreshWeather) {
        mCurWeatherinfo = null;
        mApplication.setmCurWeatherinfo(null);
        mCurWeatherinfo = new Weatherinfo();
        // On empty input or a response containing the not-found marker, this returns with a blank
        // Weatherinfo rather than null, and forcastList is left as it was.
        if (TextUtils.isEmpty(result) || result.contains("页面没有找到")) return;

        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8"); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // A fresh list per document, so forecast rows replace the previous ones
                        // instead of adding to them. Three forecast tags give three rows.
                        forcastList = new ArrayList<Forcast>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("location")) {
                            mCurWeatherinfo.setCity(parser.getAttributeValue(null, "city"));
                            mCurWeatherinfo.setCity_en(parser.getAttributeValue(null, "city"));
                        } else if (parser.getName().equals("pubDate")) {
                            String pubDate = parser.nextText();
                            mCurWeatherinfo.setFchh(pubDate);
                        } else if (parser.getName().equals("atmosphere")) {
                            // Units are appended as text, so humidity "80" becomes "80%" and
                            // visibility "6" becomes "6mi".
                            mCurWeatherinfo.setHumidity(parser.getAttributeValue(null, "humidity") + "%");
                            mCurWeatherinfo.setPressure(parser.getAttributeValue(null, "pressure"));
                            mCurWeatherinfo.setVisibility(parser.getAttributeValue(null, "visibility") + "mi");
                        } else if (parser.getName().equals("wind")) {
                            mCurWeatherinfo.setWind(parser.getAttributeValue(null, "speed") + " mph");
                        } else if (parser.getName().equals("condition")) {
                            mCurWeatherinfo.setTemp(parser.getAttributeValue(null, "temp") + "°");
                            mCurWeatherinfo.setClimate(parser.getAttributeValue(null, "text"));
                            mCurWeatherinfo.setClimateCode(parser.getAttributeValue(null, "code"));
                        } else if (parser.getName().equals("forecast")) {
                            // The range is built from two attributes, so low "12" and high "20"
                            // give "12°~20°". The condition code picks the row icon.
                            Forcast forcast = new Forcast(parser.getAttributeValue(null, "date"), parser.getAttributeValue(null, "low") + "°~" + parser.getAttributeValue(null, "high") + "°",
                                    parser.getAttributeValue(null, "code"));
                            forcastList.add(forcast);
                        }
                        eventType = parser.next(); // 获取下一个事件类型
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("condition")) {
                            mCurWeatherinfo.setTemp(parser.getAttributeValue(null, "temp"));
                            mCurWeatherinfo.setClimate(parser.getAttributeValue(null, "text"));
                            mCurWeatherinfo.setClimateCode(parser.getAttributeValue(null, "code"));
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the named private app file with the string's bytes. It returns false if opening
     * or writing throws.
     */
    private boolean save2File(String result, String fileName) {
        try {
            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(result.getBytes());
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the whole file into a buffer sized by available(). It returns an empty string if the
     * file cannot be opened or read.
     */
    private String getInfoFromFile(String fileName) {
        String result = "";
        try {
            FileInputStream fis = openFileInput(fileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            result = new String(buffer);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void updateWeatherInfo() {
        if (mCurWeatherinfo != null) {
            // Publishes the parsed info to the application object for other components.
            mApplication.setmCurWeatherinfo(mCurWeatherinfo);
            temperatureTv.setText(mCurWeatherinfo.getTemp());
            cityTv.setText(mCurWeatherinfo.getCity());
            if (!mCurWeatherinfo.getFchh().equals("")) {
                timeTv.setText(TimeUtil.getShortTime(mCurWeatherinfo.getFchh()));
            }
            windTv.setText(mCurWeatherinfo.getWind());
            String climate = mCurWeatherinfo.getClimate();
            climateTv.setText(climate);
            humidityTv.setText(mCurWeatherinfo.getHumidity());
            if (TextUtils.isEmpty(mCurWeatherinfo.getVisibility())) {
                visibilityTv.setText("--");
            } else {
                visibilityTv.setText(mCurWeatherinfo.getVisibility());
            }
            pressureTv.setText(mCurWeatherinfo.getPressure());
            // Setting the adapter again makes the list query getCount and rebuild its rows from
            // the current forcastList.
            forcastListView.setAdapter(adapter);
            // The icon is looked up by name at run time, so condition code "32" resolves the
            // drawable "climate_32".
            weatherImg.setImageResource(getResources().getIdentifier("climate_" + mCurWeatherinfo.getClimateCode(), "drawable", "com.melretix.weatherpro"));
        } else {
            temperatureTv.setText("N/A");
            // Without parsed data, only the city name and "N/A" texts are shown, and a toast
            // reports the failure.
            cityTv.setText(mNewCurCity.getCityName());
            windTv.setText("N/A");
            climateTv.setText("N/A");
            weatherImg.setImageResource(R.drawable.biz_plugin_weather_qing);
            T.showLong(mApplication, "获取天气信息失败");
        }
    }

    /**
     * Blocking GET meant for the worker thread. The address is built from the current woeid by
     * NetUtil. An empty string stands for every failure, which is the value getWeatherInfo checks
     * for.
     */
    private String connServerForResult(String url) {
        String newUrl = NetUtil.getWeatherUrl(mNewCurCity.getWoeid(), this);

        HttpGet httpRequest = new HttpGet(newUrl);
        String strResult = "";
        if (NetUtil.getNetworkState(this) == 0) {
            return strResult;
        } else {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the request-code-0 launch is handled. The chosen City is
        // passed through the handler so the update runs as a queued message.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mNewIntentCity = (City) data.getSerializableExtra("city");
            mHandler.sendEmptyMessage(ON_NEW_INTENT);
        }
    }

    /**
     * Non-static inner class, so each call reads the activity's current forcastList field rather
     * than a copy.
     */
    public class ForcastAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;

        public ForcastAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return forcastList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            Forcast forcast = forcastList.get(position);
            // Recycled rows reuse the Holder stored in their tag, which skips inflating and view
            // lookups.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.biz_plugin_forcast, null);
                holder.forcastIcon = convertView.findViewById(R.id.forcast_icon);
                holder.forcastDay = convertView.findViewById(R.id.forcast_day);
                holder.forcastTemp = convertView.findViewById(R.id.forcast_temp);
                convertView.setTag(holder);
            }
            // "-1" marks a placeholder row, and no icon is set for it.
            if (!forcast.getCode().equals("-1")) {
                holder.forcastIcon.setImageResource(getResources().getIdentifier("climate_" + forcast.getCode(), "drawable", "com.melretix.weatherpro"));
            }
            holder.forcastTemp.setText(forcast.getTemp());
            // The first row is labelled "Today" whatever date the feed gives for it.
            if (position == 0) {
                holder.forcastDay.setText("Today");
            } else {
                holder.forcastDay.setText(forcast.getDay());
            }
            return convertView;
        }

        class Holder {
            public TextView forcastDay;
            public ImageView forcastIcon;
            public TextView forcastTemp;
        }
    }

    @Override
    public void onCityComplite() {
    }

    @Override
    public void onNetChange() {
        // Only shows a toast when the connection is lost.
        if (NetUtil.getNetworkState(this) == 0) {
            T.showLong(this, R.string.net_err);
        } else {
            if (TextUtils.isEmpty(mSpUtil.getCity())) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_city_manager:
                startActivityForResult();
                break;
            case R.id.title_location:
                if (NetUtil.getNetworkState(this) == 0) {
                    T.showShort(this, R.string.net_err);
                    return;
                } else {
                    // The client is started once and kept running. Each press then asks for a new
                    // fix, which arrives in mLocationListener.
                    if (!mLocationClient.isStarted()) {
                        mLocationClient.start();
                    }
                    mLocationClient.requestLocation();
                    T.showShort(this, "正在定位...");
                }
                break;
            // The share button is hidden in initView. Here it only reports a missing connection.
            case R.id.title_share:
                if (NetUtil.getNetworkState(this) == 0) {
                    T.showShort(this, R.string.net_err);
                }
                break;
            case R.id.title_update_btn:
                if (NetUtil.getNetworkState(this) == 0) {
                    T.showShort(this, R.string.net_err);
                } else {
                    // A refresh needs a stored city name. Both the name and the woeid are then
                    // read from the preferences.
                    if (TextUtils.isEmpty(mSpUtil.getCity())) {
                        T.showShort(this, R.string.select_city_hint);
                    } else {
                        mNewCurCity = new NewCity(mSpUtil.getCity(), mSpUtil.getWoeid());
                        updateWeather(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, finishes the activity. Back keys are
        // consumed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
