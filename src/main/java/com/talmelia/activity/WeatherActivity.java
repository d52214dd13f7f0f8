/*
 * Looks up the device location, then queries a weather service for the reported city and shows the
 * parsed result. A click on doClick requests a location. The listener registered in setListeners
 * shows each location update in one field. Once a complete location arrives, the listener starts a
 * background thread that fetches JSON for the city and posts it to mHandler. mHandler runs on the
 * main thread, parses the JSON into a WeatherInfo and writes its toString into the other field.
 * Analytics calls in onResume and onPause bracket each visible period.
 */
package com.talmelia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.location.ILocationManager;
import com.talmelia.location.KLocation;
import com.talmelia.location.KLocationListener;
import com.talmelia.location.KLocationManagerFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;

import org.json.JSONObject;

public class WeatherActivity extends CommonActivity {
    private String TAG = "Weather";

    EditText t_weather;
    EditText atextView;

    ILocationManager locManager;
    KLocation location;

    /**
     * Holds the most recent parsed result; mHandler replaces it with a new instance on every
     * successful lookup, on the main thread.
     */
    WeatherInfo weather;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_weather);

        // Order matters: initViews assigns locManager and setListeners dereferences it, so
        // swapping these calls would throw a NullPointerException.
        initResources();

        initViews();

        setListeners();

        ComonLog.d(TAG, "Main thread id = " + Thread.currentThread().getId());
    }

    private void initResources() {
    }

    private void initViews() {
        // The pairing is crossed: t_weather is bound to view t_location and receives the weather
        // text, while atextView is bound to view t_weather and receives the location text.
        t_weather = (EditText) findViewById(R.id.t_location);
        atextView= (EditText) findViewById(R.id.t_weather);

        // The manager comes from a factory and is kept for the activity's lifetime; setListeners
        // and doClick both use this same instance.
        locManager = KLocationManagerFactory.getLocationManager();

    }

    private void setListeners() {
        // One listener receives both interim and final results, but only the completed callback
        // starts the network call.
        locManager.setKLocationListener(new KLocationListener() {

            @Override
            public void onLocationChanged(KLocation location) {

                ComonLog.d("================Amap",location.toString());
                // Each update overwrites the previous text, so the field shows only the latest
                // location.
                atextView.setText(location.toString());
            }

            /**
             * 获取到完整的定位信息后回调
             * @param location
             */
            @Override
            public void onLocationCompleted(final KLocation location) {

                //call weather service
                new Thread() {
                    // The network work runs off the main thread; this thread never touches views
                    // and only builds a Message for mHandler.
                    public void run() {

                        ComonLog.d("Weather", "执行天气查询......");
                        ComonLog.d(TAG, "天气查询 thread id = " + Thread.currentThread().getId());
                        JSONObject resultInfo = null;
                        try {

                            // With no city, no request is made and resultInfo stays null; it is
                            // still posted, and isSuccessful decides which code it gets.
                            String city = location.getCity();
                            if(city != null) {
                                // A trailing 市 character is dropped before the query is built, so
                                // a city reported as "X市" is sent as city=X.
                                if(city.endsWith("市"))
                                    city = city.substring(0, city.length() - 1);
                                // The request URL is the service base taken from the string
                                // resource plus a city query parameter.
                                String urlString = getServiceUrl(R.string.obtain_weather_url_v2) + "?city=" + city;
                                ComonLog.d("Weather", "执行URL:" + urlString);
                                resultInfo = Util.getWeatherInfo(urlString);

                            }
                        }catch(Exception e) {
                            // An exception only prints a stack trace; resultInfo keeps whatever
                            // value it had, and a Message is still sent below.
                            e.printStackTrace();
                        }

                        // Message.obtain takes a Message from the shared pool instead of
                        // allocating a new one each time.
                        Message mMsg = Message.obtain();
                        mMsg.obj = resultInfo;
                        // Code 1 marks a usable result and code 2 a failed one.
                        if(isSuccessful(resultInfo)) {
                            mMsg.what = 1;
                        }else {
                            mMsg.what = 2;
                        }

                        // Posting to mHandler moves the result back to the main thread, where the
                        // views can be updated.
                        mHandler.sendMessage(mMsg);
                    }
                }.start();
            }
        });
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. As a
     * field initializer it is created with the activity on the main thread, so handleMessage runs
     * there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 is handled; a message with code 2 shows no toast and leaves the views
            // unchanged.
            switch (msg.what) {
                case 1:
                    Toast.makeText(WeatherActivity.this, "开始获取天气！", Toast.LENGTH_SHORT).show();
                    JSONObject json = (JSONObject) msg.obj;

                    // A fresh WeatherInfo is built for each result, so no field keeps a value from
                    // an earlier response.
                    weather = new WeatherInfo();
                    weather.fillWeatherInfo(json);
                    t_weather.setText(weather.toString());


                    break;
            }
        }
    };

    /**
     * onClick method
     *
     * @param v
     */
    public void doClick(View v) {
        // Starts a location request; the results come back through the listener registered in
        // setListeners, not as a return value.
        locManager.requestLocation(this);
    }

    /**
     * Weather Info class for parse result
     */
    class WeatherInfo {

        /**
         * Each field holds a string read by fillWeatherInfo from one section of the JSON response,
         * and all stay null until that call.
         */
        private String h_temperature;
        private String l_temperature;
        private String weather;
        private String dressingHint, dressingDesc;
        private String sportsHint, sportsDesc;
        /**
         * These two hold the hint and des values of the cold section.
         */
        private String codeHint, codeDesc;
        private String pmIndex, pmLevel;

        public String getH_temperature() {
            return h_temperature;
        }

        public String getL_temperature() {
            return l_temperature;
        }

        public String getWeather() {
            return weather;
        }

        public String getDressingHint() {
            return dressingHint;
        }

        public String getDressingDesc() {
            return dressingDesc;
        }

        public String getSportsHint() {
            return sportsHint;
        }

        public String getSportsDesc() {
            return sportsDesc;
        }

        public String getCodeHint() {
            return codeHint;
        }

        public String getCodeDesc() {
            return codeDesc;
        }

        public String getPmIndex() {
            return pmIndex;
        }

        public String getPmLevel() {
            return pmLevel;
        }

        /**
         * First takes the five named sections out of the response, then each fill method reads its
         * keys from one section; the getters return null until this has run.
         */
        public void fillWeatherInfo(JSONObject json) {

            // Each section is passed on exactly as getJSONObjectInJSON returns it, including when
            // a key is absent.
            JSONObject json_weather = Util.getJSONObjectInJSON(json, "weatherInfo");
            JSONObject json_dressing = Util.getJSONObjectInJSON(json, "dressing");
            JSONObject json_sports = Util.getJSONObjectInJSON(json, "sports");
            JSONObject json_cold = Util.getJSONObjectInJSON(json, "cold");
            JSONObject json_pmIndex = Util.getJSONObjectInJSON(json, "pmIndex");

            fillBasicWeather(json_weather);
            fillDressingInfo(json_dressing);
            fillSportsInfo(json_sports);
            fillColdInfo(json_cold);
            fillPmInfo(json_pmIndex);
        }

        /**
         * fill the basic weather which include high and low temperature, and weather condition
         *
         * @param json_weather
         */
        private void fillBasicWeather(JSONObject json_weather) {

            h_temperature = Util.getStringValueInJSON(json_weather, "high");
            l_temperature = Util.getStringValueInJSON(json_weather, "low");
            weather = Util.getStringValueInJSON(json_weather, "weather");

        }

        /**
         * fill the dressing information
         *
         * @param json_dressing
         */
        private void fillDressingInfo(JSONObject json_dressing) {
            dressingHint = Util.getStringValueInJSON(json_dressing, "hint");
            dressingDesc = Util.getStringValueInJSON(json_dressing, "des");
        }

        /**
         * fill the sports information
         *
         * @param json_sport
         */
        private void fillSportsInfo(JSONObject json_sport) {
            sportsHint = Util.getStringValueInJSON(json_sport, "hint");
            sportsDesc = Util.getStringValueInJSON(json_sport, "des");
        }

        /**
         * fill the cold information
         *
         * @param json_code
         */
        private void fillColdInfo(JSONObject json_code) {
            codeHint = Util.getStringValueInJSON(json_code, "hint");
            codeDesc = Util.getStringValueInJSON(json_code, "des");
        }

        /**
         * fill the pm information
         *
         * @param json_pm
         */
        private void fillPmInfo(JSONObject json_pm) {
            // The PM section uses the keys pm and level, where the other sections use hint and
            // des.
            pmIndex = Util.getStringValueInJSON(json_pm, "pm");
            pmLevel = Util.getStringValueInJSON(json_pm, "level");
        }

        /**
         * Its output is the display text shown in t_weather; any unset field prints as the word
         * null.
         */
        public String toString() {
            return "WeatherInfo{" +
                    "h_temperature='" + h_temperature + '\'' +
                    ", l_temperature='" + l_temperature + '\'' +
                    ", weather='" + weather + '\'' +
                    ", dressingHint='" + dressingHint + '\'' +
                    ", dressingDesc='" + dressingDesc + '\'' +
                    ", sportsHint='" + sportsHint + '\'' +
                    ", sportsDesc='" + sportsDesc + '\'' +
                    ", codeHint='" + codeHint + '\'' +
                    ", codeDesc='" + codeDesc + '\'' +
                    ", pmIndex='" + pmIndex + '\'' +
                    ", pmLevel='" + pmLevel + '\'' +
                    '}';
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityPause below so the analyser sees each visible period of this
        // screen.
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
}
